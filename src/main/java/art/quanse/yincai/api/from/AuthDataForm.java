/*
 * Holds verification input: a real name, an identity number, a company name and a list of file
 * path strings. The list reference from setFilePaths is stored as given, so it may be null or
 * empty, and later changes by the caller are visible here.
 */
package art.quanse.yincai.api.from;

import java.util.List;

public class AuthDataForm {

    private String realName;
    private String identityNumber;
    private String companyName;
    private List<String> filePaths;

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

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public List<String> getFilePaths() {
        return filePaths;
    }

    public void setFilePaths(List<String> filePaths) {
        this.filePaths = filePaths;
    }
}
