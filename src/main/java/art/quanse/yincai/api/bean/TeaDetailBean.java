/*
 * Holds a teacher detail record as Gson maps it by field name, with the counts of
 * OrgTeaInformationBean plus a profile URL, a remaining time and the two flags of
 * RelationshipBean. The flags are Boolean, yet their getters use the is prefix. Because the return
 * type is boxed, a reply without the key yields null, and using such a getter directly in a
 * condition then throws a NullPointerException.
 */
package art.quanse.yincai.api.bean;

public class TeaDetailBean {


    private Boolean claForbidden;
    /**
     * Counts, duration and remainTime are int here, while OrgTeaInformationBean uses long for the
     * same counts, so values above 2,147,483,647 fail to parse into this class.
     */
    private int closedCount;
    private String mobile;
    private long orgTeaId;
    private String profileUrl;
    private int remainTime;
    /**
     * state is a primitive int, so an absent key reads as 0.
     */
    private int state;
    private Boolean stuForbidden;
    private long teacherId;
    private int totalCount;
    private int totalDuration;
    private String userName;

    public Boolean isClaForbidden() {
        return claForbidden;
    }

    public void setClaForbidden(Boolean claForbidden) {
        this.claForbidden = claForbidden;
    }

    public int getClosedCount() {
        return closedCount;
    }

    public void setClosedCount(int closedCount) {
        this.closedCount = closedCount;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public long getOrgTeaId() {
        return orgTeaId;
    }

    public void setOrgTeaId(long orgTeaId) {
        this.orgTeaId = orgTeaId;
    }

    public String getProfileUrl() {
        return profileUrl;
    }

    public void setProfileUrl(String profileUrl) {
        this.profileUrl = profileUrl;
    }

    public int getRemainTime() {
        return remainTime;
    }

    public void setRemainTime(int remainTime) {
        this.remainTime = remainTime;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public Boolean isStuForbidden() {
        return stuForbidden;
    }

    public void setStuForbidden(Boolean stuForbidden) {
        this.stuForbidden = stuForbidden;
    }

    public long getTeacherId() {
        return teacherId;
    }

    public void setTeacherId(long teacherId) {
        this.teacherId = teacherId;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getTotalDuration() {
        return totalDuration;
    }

    public void setTotalDuration(int totalDuration) {
        this.totalDuration = totalDuration;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
