/*
 * Holds a mobile number, a role and an image verification code as strings, each stored and
 * returned as given with no checks. Unset fields stay null.
 */
package art.quanse.yincai.api.from;

public class RegisteredForm {

    private String mobile;
    private String role;
    private String imgVerfyCode;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getImgVerfyCode() {
        return imgVerfyCode;
    }

    public void setImgVerfyCode(String imgVerfyCode) {
        this.imgVerfyCode = imgVerfyCode;
    }
}
