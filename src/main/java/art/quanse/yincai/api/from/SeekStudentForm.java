/*
 * Holds one job posting in which a teacher looks for students: its title, subject, grade, teaching
 * years, fee and free-text detail, all behind plain getters and setters.
 */
package art.quanse.yincai.api.from;

import java.math.BigDecimal;

//教师寻找学生From
public class SeekStudentForm {
    /**
     * A boxed Long, so unlike the primitive ids in the other forms it can be null when unset.
     */
    private Long id;//求职Id
    private String title;//标题，
    private String teaSubject;//教授科目，
    private String grade;//年级，
    private String teaYear;//教龄，
    /**
     * BigDecimal keeps the fee as an exact decimal, free of floating-point rounding.
     */
    private BigDecimal chargeStandard;//收费标准,
    private String detail;//详细说明

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTeaSubject() {
        return teaSubject;
    }

    public void setTeaSubject(String teaSubject) {
        this.teaSubject = teaSubject;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getTeaYear() {
        return teaYear;
    }

    public void setTeaYear(String teaYear) {
        this.teaYear = teaYear;
    }

    public BigDecimal getChargeStandard() {
        return chargeStandard;
    }

    public void setChargeStandard(BigDecimal chargeStandard) {
        this.chargeStandard = chargeStandard;
    }

    /**
     * The describe accessor pair reads and writes the detail field; there is no getDetail or
     * setDetail, so code must use these two names.
     */
    public String getDescribe() {
        return detail;
    }

    public void setDescribe(String describe) {
        this.detail = describe;
    }
}
