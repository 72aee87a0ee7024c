/*
 * Holds a list of student records, each with a long id, a name, a mobile number, an attendance
 * value, a late time and an int total time.
 */
package art.quanse.yincai.api.bean;

import java.util.List;

public class OrgStudentBean {

    /**
     * Null until set; the setter keeps the caller's list rather than a copy.
     */
    private List<ContentBean> content;

    public List<ContentBean> getContent() {
        return content;
    }

    public void setContent(List<ContentBean> content) {
        this.content = content;
    }

    public static class ContentBean {

        private long studentId;
        private String userName;
        private String mobile;
        /**
         * hadAttend and lateTime are strings, not a boolean and a number, so callers must parse or
         * compare them as text.
         */
        private String hadAttend;
        private String lateTime;
        /**
         * A primitive int, so a missing value reads as 0 rather than null.
         */
        private int totalTime;

        public long getStudentId() {
            return studentId;
        }

        public void setStudentId(long studentId) {
            this.studentId = studentId;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public String getHadAttend() {
            return hadAttend;
        }

        public void setHadAttend(String hadAttend) {
            this.hadAttend = hadAttend;
        }

        public String getLateTime() {
            return lateTime;
        }

        public void setLateTime(String lateTime) {
            this.lateTime = lateTime;
        }

        public int getTotalTime() {
            return totalTime;
        }

        public void setTotalTime(int totalTime) {
            this.totalTime = totalTime;
        }
    }
}
