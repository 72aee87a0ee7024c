/*
 * Holds a list of entries, each a ContentBean carrying an id, descriptive strings, a decimal
 * charge, an open flag and a creation time. The outer class only stores and returns the list, and
 * the nested class only stores and returns its eleven fields. No field is checked or computed, so
 * every value is exactly what was last set.
 */
package art.quanse.yincai.api.bean;

import java.math.BigDecimal;
import java.util.List;

public class SeekAllStudentBean {

    /**
     * Null until set, because no empty list is created by default.
     */
    private List<ContentBean> content;

    public List<ContentBean> getContent() {
        return content;
    }

    public void setContent(List<ContentBean> content) {
        this.content = content;
    }

    /**
     * Static nested, so entries can be created without an instance of the outer class.
     */
    public static class ContentBean {

        private long id;
        private String title;
        private String teaSubject;
        private String grade;
        /**
         * Text rather than a number, so no range is enforced.
         */
        private String teaYear;
        /**
         * BigDecimal keeps the charge exact, and the field is null until set.
         */
        private BigDecimal chargeStandard;
        private String detail;
        /**
         * The accessors are isIsopen and setIsopen, so JavaBeans introspection derives the
         * property name isopen from them.
         */
        private boolean isopen;
        private String userName;
        private String gender;
        /**
         * Stored as a string, so no date parsing or time zone handling happens here.
         */
        private String createTime;

        public long getId() {
            return id;
        }

        public void setId(long id) {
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

        public String getDetail() {
            return detail;
        }

        public void setDetail(String detail) {
            this.detail = detail;
        }

        public boolean isIsopen() {
            return isopen;
        }

        public void setIsopen(boolean isopen) {
            this.isopen = isopen;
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
