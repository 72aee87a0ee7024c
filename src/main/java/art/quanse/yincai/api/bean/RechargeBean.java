/*
 * Describes one recharge option with an id, two integer durations, two prices and a first-pay
 * flag, all plain fields with getters and setters.
 */
package art.quanse.yincai.api.bean;

import java.math.BigDecimal;

public class RechargeBean {

    private long id;
    private int duration;
    private int givenDuration;
    /**
     * BigDecimal keeps each price as an exact decimal, without the rounding error a double would
     * add. Both prices are null until set, while the int and boolean fields default to 0 and
     * false.
     */
    private BigDecimal price;
    private BigDecimal discountPrice;
    private boolean firstPay;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getGivenDuration() {
        return givenDuration;
    }

    public void setGivenDuration(int givenDuration) {
        this.givenDuration = givenDuration;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public BigDecimal getDiscountPrice() {
        return discountPrice;
    }

    public void setDiscountPrice(BigDecimal discountPrice) {
        this.discountPrice = discountPrice;
    }

    public boolean isFirstPay() {
        return firstPay;
    }

    public void setFirstPay(boolean firstPay) {
        this.firstPay = firstPay;
    }
}
