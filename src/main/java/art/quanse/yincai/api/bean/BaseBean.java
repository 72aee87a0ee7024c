package art.quanse.yincai.api.bean;

/**
 * Reply without payload: errcode 0 means success, errmsg carries the message.
 */
public class BaseBean {

    private int errcode;
    private String errmsg;

    public int getErrcode() {
        return errcode;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }
}
