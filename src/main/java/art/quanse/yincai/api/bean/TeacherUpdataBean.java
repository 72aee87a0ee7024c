/*
 * Gson fills the three numbers by field name. All are primitives, so an absent key reads as 0.
 */
package art.quanse.yincai.api.bean;

/**
 * 接收 老师学生数量和金额的bean
 */
public class TeacherUpdataBean {


    /**
     * balance : 10080
     * consumption : 884
     * person : 2
     */

    private long balance;
    /**
     * balance and consumption are long and person is an int, and the class does no arithmetic
     * between them.
     */
    private long consumption;
    private int person;

    public long getBalance() {
        return balance;
    }

    public void setBalance(long balance) {
        this.balance = balance;
    }

    public long getConsumption() {
        return consumption;
    }

    public void setConsumption(long consumption) {
        this.consumption = consumption;
    }

    public int getPerson() {
        return person;
    }

    public void setPerson(int person) {
        this.person = person;
    }
}
