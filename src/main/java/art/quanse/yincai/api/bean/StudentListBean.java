/*
 * Holds a list where each ContentBean wraps one StudentBean with an id, a name, a mobile number
 * and a select flag. Because of the extra wrapping level, a caller reaches a student through
 * getContent and then getStudent.
 */
package art.quanse.yincai.api.bean;

import java.util.List;

public class StudentListBean {

    private List<ContentBean> content;

    public List<ContentBean> getContent() {
        return content;
    }

    public void setContent(List<ContentBean> content) {
        this.content = content;
    }

    public static class ContentBean {

        private StudentBean student;

        public StudentBean getStudent() {
            return student;
        }

        public void setStudent(StudentBean student) {
            this.student = student;
        }

        /**
         * Separate from the top-level StudentBean class in this package. This nested one is
         * referenced as StudentListBean.ContentBean.StudentBean.
         */
        public static class StudentBean {

            private long id;
            private String userName;
            private String mobile;
            /**
             * A mutable boolean, false until set, which a caller can toggle for each student
             * without touching the other fields.
             */
            private boolean select;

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

            public boolean isSelect() {
                return select;
            }

            public void setSelect(boolean select) {
                this.select = select;
            }
        }
    }
}
