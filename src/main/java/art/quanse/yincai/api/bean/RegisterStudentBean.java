/*
 * Adds a single string, hs, to the fields it inherits from BaseBean.
 */
package art.quanse.yincai.api.bean;

public class RegisterStudentBean extends BaseBean {

    private String hs;
    public String getHs() {
        return hs;
    }

    public void setHs(String hs) {
        this.hs = hs;
    }
}
