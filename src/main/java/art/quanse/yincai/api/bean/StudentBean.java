/*
 * Models a nested result: a message string plus a LoginBean. The LoginBean holds a session string,
 * an optional organization id, a disable flag and a UserBean with an id and two names. Each level
 * only stores and returns its fields, so a caller reaches the user's id through getLogin and then
 * getUser.
 */
package art.quanse.yincai.api.bean;

public class StudentBean {

    private String message;
    private LoginBean login;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public LoginBean getLogin() {
        return login;
    }

    public void setLogin(LoginBean login) {
        this.login = login;
    }

    public static class LoginBean {

        private String session3;
        /**
         * A boxed Long, so null stays distinct from 0. Unboxing it into a long while it is null
         * throws a NullPointerException.
         */
        private Long orgId;
        /**
         * Defaults to false when never set.
         */
        private boolean disable;
        private UserBean user;

        public String getSession3() {
            return session3;
        }

        public void setSession3(String session3) {
            this.session3 = session3;
        }

        public Long getOrgId() {
            return orgId;
        }

        public void setOrgId(Long orgId) {
            this.orgId = orgId;
        }

        public boolean isDisable() {
            return disable;
        }

        public void setDisable(boolean disable) {
            this.disable = disable;
        }

        public UserBean getUser() {
            return user;
        }

        public void setUser(UserBean user) {
            this.user = user;
        }

        public static class UserBean {

            private long id;
            private String userName;
            /**
             * Kept separate from userName, and the two strings are independent.
             */
            private String name;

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

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }
        }
    }
}
