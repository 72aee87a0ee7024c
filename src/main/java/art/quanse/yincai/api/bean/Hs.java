/*
 * Generic reply holder whose payload type is chosen per use, so one class serves replies carrying
 * any bean type.
 */
package art.quanse.yincai.api.bean;

/**
 * Common reply wrapper: errcode 0 means success, errmsg carries the message and bean the payload.
 */
public class Hs<T> {

    private int errcode;
    private String errmsg;
    private T bean;

    /**
     * Leaves the code at 0 and both message and payload null.
     */
    public Hs() {
    }

    /**
     * Sets only code and message; the payload stays null until setBean is called.
     */
    public Hs(int errcode, String errmsg) {
        this.errcode = errcode;
        this.errmsg = errmsg;
    }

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

    public T getBean() {
        return bean;
    }

    public void setBean(T bean) {
        this.bean = bean;
    }
}
