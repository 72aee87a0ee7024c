/*
 * Gson fills allow and lastAuthTime from a reply, and a missing allow key reads as false.
 */
package art.quanse.yincai.api.bean;

public class AllowBean {


    /**
     * allow : true
     * lastAuthTime : 123456789101
     */


    private boolean allow;
    /**
     * Kept as text, since the sample value 123456789101 is beyond int range.
     */
    private String lastAuthTime;

    public boolean isAllow() {
        return allow;
    }

    public void setAllow(boolean allow) {
        this.allow = allow;
    }

    public String getLastAuthTime() {
        return lastAuthTime;
    }

    public void setLastAuthTime(String lastAuthTime) {
        this.lastAuthTime = lastAuthTime;
    }
}
