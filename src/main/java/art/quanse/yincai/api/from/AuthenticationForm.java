/*
 * Holds three strings: a user name, an ID number and a proof URL, each stored and returned as
 * given with no validation.
 */
package art.quanse.yincai.api.from;

public class AuthenticationForm {

    private String userName;
    private String idNumber;
    private String proveUrl;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }

    public String getProveUrl() {
        return proveUrl;
    }

    public void setProveUrl(String proveUrl) {
        this.proveUrl = proveUrl;
    }
}
