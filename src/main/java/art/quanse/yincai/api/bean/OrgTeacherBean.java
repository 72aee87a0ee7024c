/*
 * Holds one teacher record as four plain properties with matching getters and setters and no
 * logic, so each value reads back exactly as it was last set.
 */
package art.quanse.yincai.api.bean;

public class OrgTeacherBean {

    /**
     * A primitive long, so an id that was never set reads as 0 rather than null.
     */
    private long id;
    private String userName;
    private String mobile;
    private String gender;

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

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }
}
