/*
 * Holds one organisation–teacher link id and whether that link should be enabled or disabled; it
 * has OrgTeacherStateForm's first two fields, without the flag.
 */
package art.quanse.yincai.api.from;

//停用启用老师
public class TeacherStateForm {
    private long orgTeaId;//机构老师关联唯一标识orgTeaId
    private boolean enable;//true为启用，false为停用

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
