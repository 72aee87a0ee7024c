/*
 * Carries ten text settings that Gson copies from JSON keys matching the field names. A key
 * missing from the reply leaves its field null, so any getter here may return null. The class does
 * no checks or conversion, so callers must parse and validate any value they need as a number.
 */
package art.quanse.yincai.api.bean;

/**
 * 协议配置的Bean
 *
 */
public class ConfigBean {


    /**
     * The three student rules and the three teacher rules below are separate fields rather than a
     * list, so a fourth rule needs a new field and its accessor pair.
     */
    private String stuPayRule1;
    private String stuPayRule2;
    private String stuPayRule3;
    private String teaPayRule1;
    private String teaPayRule2;
    private String teaPayRule3;
    private String teaAuthentication;
    private String stuAuthentication;
    /**
     * grade and fee are held as String, so a JSON number such as 12.5 is kept as its text rather
     * than parsed.
     */
    private String grade;
    private String fee;

    public String getStuPayRule1() {
        return stuPayRule1;
    }

    public void setStuPayRule1(String stuPayRule1) {
        this.stuPayRule1 = stuPayRule1;
    }

    public String getStuPayRule2() {
        return stuPayRule2;
    }

    public void setStuPayRule2(String stuPayRule2) {
        this.stuPayRule2 = stuPayRule2;
    }

    public String getStuPayRule3() {
        return stuPayRule3;
    }

    public void setStuPayRule3(String stuPayRule3) {
        this.stuPayRule3 = stuPayRule3;
    }

    public String getTeaPayRule1() {
        return teaPayRule1;
    }

    public void setTeaPayRule1(String teaPayRule1) {
        this.teaPayRule1 = teaPayRule1;
    }

    public String getTeaPayRule2() {
        return teaPayRule2;
    }

    public void setTeaPayRule2(String teaPayRule2) {
        this.teaPayRule2 = teaPayRule2;
    }

    public String getTeaPayRule3() {
        return teaPayRule3;
    }

    public void setTeaPayRule3(String teaPayRule3) {
        this.teaPayRule3 = teaPayRule3;
    }

    public String getTeaAuthentication() {
        return teaAuthentication;
    }

    public void setTeaAuthentication(String teaAuthentication) {
        this.teaAuthentication = teaAuthentication;
    }

    public String getStuAuthentication() {
        return stuAuthentication;
    }

    public void setStuAuthentication(String stuAuthentication) {
        this.stuAuthentication = stuAuthentication;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getFee() {
        return fee;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }
}
