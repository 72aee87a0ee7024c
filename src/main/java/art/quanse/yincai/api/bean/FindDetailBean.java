/*
 * Holds a detail record with a payment flag, a mobile number and two nested profiles, one for a
 * teacher and one for a student. The two profile types share title, subject, grade, detail, user
 * name, gender and creation time; only the teacher profile adds a charge standard. Either profile
 * is null until its setter runs, so readers should test each before use.
 */
package art.quanse.yincai.api.bean;

import java.math.BigDecimal;

public class FindDetailBean {

    /**
     * A primitive boolean, so an absent value reads as false rather than null.
     */
    private boolean payment;
    private String mobile;
    /**
     * Null until setTeacherInfo is called; the setter keeps the given object, so later edits to it
     * show through this bean.
     */
    private TeacherInfoBean teacherInfo;
    private StudentInfoBean studentInfo;

    public boolean isPayment() {
        return payment;
    }

    public void setPayment(boolean payment) {
        this.payment = payment;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public TeacherInfoBean getTeacherInfo() {
        return teacherInfo;
    }

    public void setTeacherInfo(TeacherInfoBean teacherInfo) {
        this.teacherInfo = teacherInfo;
    }

    public StudentInfoBean getStudentInfo() {
        return studentInfo;
    }

    public void setStudentInfo(StudentInfoBean studentInfo) {
        this.studentInfo = studentInfo;
    }

    /**
     * Teacher side of the detail; all fields start null and are stored exactly as passed.
     */
    public static class TeacherInfoBean {

        private String title;
        /**
         * Subject and grade are free text; no set of allowed values is checked.
         */
        private String teaSubject;
        private String grade;
        /**
         * BigDecimal keeps the charge exact; compare with compareTo, since equals also weighs
         * scale, so 50.0 and 50.00 differ under equals.
         */
        private BigDecimal chargeStandard;
        private String detail;
        private String userName;
        private String gender;
        /**
         * Time kept as text, not parsed or validated here.
         */
        private String createTime;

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

        public BigDecimal getChargeStandard() {
            return chargeStandard;
        }

        public void setChargeStandard(BigDecimal chargeStandard) {
            this.chargeStandard = chargeStandard;
        }

        public String getDetail() {
            return detail;
        }

        public void setDetail(String detail) {
            this.detail = detail;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getGender() {
            return gender;
        }

        public void setGender(String gender) {
            this.gender = gender;
        }

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }
    }

    /**
     * Mirrors TeacherInfoBean without the charge standard; the two share no parent type, so code
     * handling both must treat them separately.
     */
    public static class StudentInfoBean {

        private String title;
        private String teaSubject;
        private String grade;
        private String detail;
        private String userName;
        private String gender;
        private String createTime;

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

        public String getDetail() {
            return detail;
        }

        public void setDetail(String detail) {
            this.detail = detail;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getGender() {
            return gender;
        }

        public void setGender(String gender) {
            this.gender = gender;
        }

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }
    }
}
