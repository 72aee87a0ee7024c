/*
 * Holds a single long time balance that reads 0 until setTimeBalance is called.
 */
package art.quanse.yincai.api.bean;

public class OrgInfoBean {

    private long timeBalance;

    public long getTimeBalance() {
        return timeBalance;
    }

    public void setTimeBalance(long timeBalance) {
        this.timeBalance = timeBalance;
    }
}
