/*
 * Holds one student's id, number and nickname together with a select flag, as a plain mutable bean
 * with a getter and setter for each field.
 */
package art.quanse.yincai.api.bean;

public class AddClassStudentsBean {

    private long id;
    private String number;
    private String nickName;
    /**
     * A primitive boolean, so it starts false until setSelect is called.
     */
    private boolean select;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
