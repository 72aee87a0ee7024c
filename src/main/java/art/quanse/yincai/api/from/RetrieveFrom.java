/*
 * Holds a mobile number, a password and a code as three strings, each stored and returned
 * unchanged; unset fields stay null.
 */
package art.quanse.yincai.api.from;

public class RetrieveFrom {

    private String mobile;
    private String password;
    private String code;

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
}
