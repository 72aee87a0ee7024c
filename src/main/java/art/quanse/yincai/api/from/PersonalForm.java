/*
 * Holds a real name and an identity number as two strings, each stored and returned unchanged with
 * no format check.
 */
package art.quanse.yincai.api.from;

public class PersonalForm {

    private String realName;
    private String identityNumber;

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getIdentityNumber() {
        return identityNumber;
    }

    public void setIdentityNumber(String identityNumber) {
        this.identityNumber = identityNumber;
    }
}
