/*
 * Holds a login reply: a message, a session3 string, a role, an organization id, a disable flag
 * and a nested UserBean with a student id, a teacher id and a name. Fields are only stored and
 * returned, with no checks.
 */
package art.quanse.yincai.api.bean;

public class WXLoginBean {

    private String message;
    private String session3;
    private String role;
    /**
     * orgId is a boxed Long, so it is null until set, and unboxing it into a long would then
     * throw.
     */
    private Long orgId;
    private boolean disable;
    private UserBean user;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getSession3() {
        return session3;
    }

    public void setSession3(String session3) {
        this.session3 = session3;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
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

    /**
     * UserBean uses boxed Long ids, so either studentId or teacherId may be null; nothing here
     * requires exactly one of them to be set.
     */
    public static class UserBean {

        private Long studentId;
        private Long teacherId;
        private String name;

        public Long getStudentId() {
            return studentId;
        }

        public void setStudentId(Long studentId) {
            this.studentId = studentId;
        }

        public Long getTeacherId() {
            return teacherId;
        }

        public void setTeacherId(Long teacherId) {
            this.teacherId = teacherId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
