/*
 * Carries three strings, an organization name, a time balance and a profile link, through getters
 * and setters with no logic.
 */
package art.quanse.yincai.api.bean;

public class OrgTimeBean {

    private String orgName;
    /**
     * Kept as text, so no arithmetic or parsing happens here.
     */
    private String timeBalance;
    private String profileUrl;

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getTimeBalance() {
        return timeBalance;
    }

    public void setTimeBalance(String timeBalance) {
        this.timeBalance = timeBalance;
    }

    public String getProfileUrl() {
        return profileUrl;
    }

    public void setProfileUrl(String profileUrl) {
        this.profileUrl = profileUrl;
    }
}
