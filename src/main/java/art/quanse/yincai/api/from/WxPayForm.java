/*
 * Carries the data for one payment request: the student and teacher ids, an integer fee, a body
 * text and the id of a recharge record.
 */
package art.quanse.yincai.api.from;

public class WxPayForm {
    private long studentInfoId;
    private long teacherInfoId;
    /**
     * An int, so this form cannot hold a fractional amount.
     */
    private int fee;
    private String Body;
    private long rechargeId;

    public long getStudentInfoId() {
        return studentInfoId;
    }

    public void setStudentInfoId(long studentInfoId) {
        this.studentInfoId = studentInfoId;
    }

    public long getTeacherInfoId() {
        return teacherInfoId;
    }

    public void setTeacherInfoId(long teacherInfoId) {
        this.teacherInfoId = teacherInfoId;
    }

    public int getFee() {
        return fee;
    }

    public void setFee(int fee) {
        this.fee = fee;
    }

    public String getBody() {
        return Body;
    }

    /**
     * The field Body differs from the parameter body only in letter case, so the assignment needs
     * no this prefix.
     */
    public void setBody(String body) {
        Body = body;
    }

    public long getRechargeId() {
        return rechargeId;
    }

    public void setRechargeId(long rechargeId) {
        this.rechargeId = rechargeId;
    }
}
