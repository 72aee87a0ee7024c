/*
 * Holds a user's name, profile link and gender as plain strings, each read back exactly as stored;
 * no value is checked or trimmed.
 */
package art.quanse.yincai.api.bean;

public class MyUserInfoBean {

    private String userName;
    private String profileUrl;
    private String gender;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getProfileUrl() {
        return profileUrl;
    }

    public void setProfileUrl(String profileUrl) {
        this.profileUrl = profileUrl;
    }

    public String getGender() {
        return gender;
    }
}
