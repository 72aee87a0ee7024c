/*
 * Holds a mobile number, a code and a reason as three strings, each stored and returned unchanged
 * with no checks. Unset fields stay null.
 */
package art.quanse.yincai.api.from;

public class LogoutUserForm {

    private String mobile;
    private String code;
    private String reason;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
