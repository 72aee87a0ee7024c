/*
 * Gson parses the two flags into primitive booleans, so a key missing from the reply reads as
 * false rather than null.
 */
package art.quanse.yincai.api.bean;

public class MessageStateBean {

    /**
     * balance : true
     * sys : false
     */
    private boolean balance;
    private boolean sys;

    public boolean isBalance() {
        return balance;
    }

    public void setBalance(boolean balance) {
        this.balance = balance;
    }

    public boolean isSys() {
        return sys;
    }

    public void setSys(boolean sys) {
        this.sys = sys;
    }
}
