/*
 * Groups five string fields, paySign among them, behind plain getters and setters. Nothing here
 * computes, checks or combines these values.
 */
package art.quanse.yincai.api.bean;

public class PaySignBean {

    private String partnerid;
    private String prepayid;
    private String nonceStr;
    /**
     * A String rather than a number, so this class fixes no unit or format for the timestamp.
     */
    private String timestamp;
    private String paySign;

    public String getPartnerid() {
        return partnerid;
    }

    public void setPartnerid(String partnerid) {
        this.partnerid = partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public void setPrepayid(String prepayid) {
        this.prepayid = prepayid;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public void setNonceStr(String nonceStr) {
        this.nonceStr = nonceStr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getPaySign() {
        return paySign;
    }

    public void setPaySign(String paySign) {
        this.paySign = paySign;
    }
}
