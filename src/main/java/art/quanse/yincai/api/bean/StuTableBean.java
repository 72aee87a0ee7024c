/*
 * Holds a list of student rows. Each ContentBean row stores an id, a name, a mobile number, a
 * grade and a flag, and each is read back unchanged.
 */
package art.quanse.yincai.api.bean;

import java.util.List;

public class StuTableBean {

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

        private long id;
        private String userName;
        private String mobile;
        private String grade;
        /**
         * A String rather than a boolean, so it can carry any text and reads as null, not false,
         * when unset.
         */
        private String flag;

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

        public String getGrade() {
            return grade;
        }

        public void setGrade(String grade) {
            this.grade = grade;
        }

        public String getFlag() {
            return flag;
        }

        public void setFlag(String flag) {
            this.flag = flag;
        }
    }
}
