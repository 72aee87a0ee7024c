/*
 * Wraps a single boolean, false until set, behind a getter and setter.
 */
package art.quanse.yincai.api.bean;

public class RegisteredBean {

    private boolean value;

    public boolean isValue() {
        return value;
    }

    public void setValue(boolean value) {
        this.value = value;
    }
}
