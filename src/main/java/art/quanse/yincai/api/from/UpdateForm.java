/*
 * Holds mobile, password and gender strings and an Integer grade, each stored and returned as
 * given.
 */
package art.quanse.yincai.api.from;

public class UpdateForm {

    private String mobile;
    private String password;
    private String gender;
    /**
     * grade is a boxed Integer, so it stays null until set, and unboxing a null grade into an int
     * would throw.
     */
    private Integer grade;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public Integer getGrade() {
        return grade;
    }

    public void setGrade(Integer grade) {
        this.grade = grade;
    }
}
