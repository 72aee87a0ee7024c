/*
 * Carries a request to enable or disable one organisation–teacher link, plus an int flag choosing
 * what is removed for that teacher.
 */
package art.quanse.yincai.api.from;

//停用启用机构老师
public class OrgTeacherStateForm {
    private long orgTeaId;//机构老师关联唯一标识orgTeaId
    private boolean enable;//true为启用，false为停用
    /**
     * As a primitive int it reads 0 when never set, which is the first of the two meanings in the
     * comment.
     */
    private int flag;// 0删除老师选课;1删除老师信息

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public long getOrgTeaId() {
        return orgTeaId;
    }

    public void setOrgTeaId(long orgTeaId) {
        this.orgTeaId = orgTeaId;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
