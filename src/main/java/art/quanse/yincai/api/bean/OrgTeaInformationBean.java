/*
 * A plain holder that Gson fills from a teacher record, keyed by field name. Every numeric field
 * is a primitive, so an absent key reads as 0 and cannot be told apart from a real zero, while the
 * two strings stay null.
 */
package art.quanse.yincai.api.bean;

public class OrgTeaInformationBean {


    /**
     * Counts and duration are long here, so values beyond 2,147,483,647 still parse.
     */
    private long closedCount;
    private String mobile;
    private long orgTeaId;
    /**
     * state is a bare int, and this class gives its codes no meaning.
     */
    private int state;
    private long teacherId;
    private long totalCount;
    private long totalDuration;
    private String userName;

    public long getClosedCount() {
        return closedCount;
    }

    public void setClosedCount(long closedCount) {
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

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getTeacherId() {
        return teacherId;
    }

    public void setTeacherId(long teacherId) {
        this.teacherId = teacherId;
    }

    public long getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(long totalCount) {
        this.totalCount = totalCount;
    }

    public long getTotalDuration() {
        return totalDuration;
    }

    public void setTotalDuration(long totalDuration) {
        this.totalDuration = totalDuration;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
