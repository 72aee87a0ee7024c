/*
 * Holds six strings: user name, mobile, password, code, text code and platform. Each is stored and
 * returned unchanged, so unset fields stay null.
 */
package art.quanse.yincai.api.from;

public class RegisterStudentForm {

    private String userName;
    private String mobile;
    private String password;
    private String code;
    /**
     * code and textCode are two separate strings; this class does not compare them or tie them to
     * each other.
     */
    private String textCode;
    private String platform;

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

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getTextCode() {
        return textCode;
    }

    public void setTextCode(String textCode) {
        this.textCode = textCode;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }
}
