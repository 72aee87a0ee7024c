/*
 * Holds a list of session rows, each a ContentBean with start and end time strings, an integer
 * duration and a student count.
 */
package art.quanse.yincai.api.bean;

import java.util.List;

public class TeacherDetailedBean {

    /**
     * Null until set, because no empty list is created by default.
     */
    private List<ContentBean> content;

    public List<ContentBean> getContent() {
        return content;
    }

    public void setContent(List<ContentBean> content) {
        this.content = content;
    }

    public static class ContentBean {

        private String actualStartTime;
        private String actualEndTime;
        /**
         * Stored directly rather than computed from the two time strings, so it can disagree with
         * them, and nothing here reconciles the values.
         */
        private int actualDuration;
        /**
         * Defaults to 0 and has no bound.
         */
        private int studentCount;

        public String getActualStartTime() {
            return actualStartTime;
        }

        public void setActualStartTime(String actualStartTime) {
            this.actualStartTime = actualStartTime;
        }

        public String getActualEndTime() {
            return actualEndTime;
        }

        public void setActualEndTime(String actualEndTime) {
            this.actualEndTime = actualEndTime;
        }

        public int getActualDuration() {
            return actualDuration;
        }

        public void setActualDuration(int actualDuration) {
            this.actualDuration = actualDuration;
        }

        public int getStudentCount() {
            return studentCount;
        }

        public void setStudentCount(int studentCount) {
            this.studentCount = studentCount;
        }
    }
}
