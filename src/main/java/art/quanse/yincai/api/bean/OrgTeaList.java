/*
 * Holds a list of teacher records with an id, a name, a mobile number, two int counters, an int
 * state and two nullable forbidden flags.
 */
package art.quanse.yincai.api.bean;

import java.util.List;

public class OrgTeaList {

    private List<ContentBean> content;

    public List<ContentBean> getContent() {
        return content;
    }

    public void setContent(List<ContentBean> content) {
        this.content = content;
    }

    public static class ContentBean {

        /**
         * A Long, so it may be null; unboxing a null id into a long throws NullPointerException.
         */
        private Long teacherId;
        private String userName;
        private String mobile;
        private int closedCount;
        private int totalDuration;
        /**
         * state is a raw int code; this class attaches no meaning to its values and checks no
         * range.
         */
        private int state;
        /**
         * Boxed Booleans with three states: true, false, and null when unset. Their getters use
         * the get prefix instead of is, and writing if (getClaForbidden()) on a null value throws
         * NullPointerException, so test with Boolean.TRUE.equals(...).
         */
        private Boolean claForbidden;
        private Boolean stuForbidden;

        public Long getTeacherId() {
            return teacherId;
        }

        public void setTeacherId(Long teacherId) {
            this.teacherId = teacherId;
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

        public int getClosedCount() {
            return closedCount;
        }

        public void setClosedCount(int closedCount) {
            this.closedCount = closedCount;
        }

        public int getTotalDuration() {
            return totalDuration;
        }

        public void setTotalDuration(int totalDuration) {
            this.totalDuration = totalDuration;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        public Boolean getClaForbidden() {
            return claForbidden;
        }

        public void setClaForbidden(Boolean claForbidden) {
            this.claForbidden = claForbidden;
        }

        public Boolean getStuForbidden() {
            return stuForbidden;
        }

        public void setStuForbidden(Boolean stuForbidden) {
            this.stuForbidden = stuForbidden;
        }
    }
}
