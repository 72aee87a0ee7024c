/*
 * Wraps a list of per-student entries, each pairing a student id and a nested student record with
 * a lesson count, a last date and a total time length. The nested record holds an id, user name,
 * mobile and profile URL. All three levels are plain mutable beans with only getters and setters,
 * and no values are checked or converted.
 */
package art.quanse.yincai.api.bean;

import java.util.List;

public class AllStudentBean {

    /**
     * Null until setList is called; getList returns exactly the list that was last set.
     */
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    public static class ListBean {

        /**
         * Boxed Long, so unlike the primitive ids it can be null when no value was set.
         */
        private Long studentId;
        private StudentBean student;
        /**
         * Primitive ints start at 0 when never set, so 0 cannot be told apart from an absent
         * value.
         */
        private int givenLessonsCount;
        /**
         * Kept as text; nothing here parses it as a date.
         */
        private String lastDate;
        private int totalTimeLength;

        public Long getStudentId() {
            return studentId;
        }

        public void setStudentId(Long studentId) {
            this.studentId = studentId;
        }

        public StudentBean getStudent() {
            return student;
        }

        public void setStudent(StudentBean student) {
            this.student = student;
        }

        public int getGivenLessonsCount() {
            return givenLessonsCount;
        }

        public void setGivenLessonsCount(int givenLessonsCount) {
            this.givenLessonsCount = givenLessonsCount;
        }

        public String getLastDate() {
            return lastDate;
        }

        public void setLastDate(String lastDate) {
            this.lastDate = lastDate;
        }

        public int getTotalTimeLength() {
            return totalTimeLength;
        }

        public void setTotalTimeLength(int totalTimeLength) {
            this.totalTimeLength = totalTimeLength;
        }

        public static class StudentBean {

            /**
             * Primitive long, defaulting to 0 when unset, unlike the boxed studentId of the
             * enclosing entry.
             */
            private long id;
            private String userName;
            private String mobile;
            private String profileUrl;

            public long getId() {
                return id;
            }

            public void setId(long id) {
                this.id = id;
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

            public String getProfileUrl() {
                return profileUrl;
            }

            public void setProfileUrl(String profileUrl) {
                this.profileUrl = profileUrl;
            }
        }
    }
}
