/*
 * Holds a list of consumption records, each with three durations, a money amount, a remark and a
 * creation time kept as text. Nothing here links the three durations to each other or checks their
 * values; each is a plain long that reads 0 when unset.
 */
package art.quanse.yincai.api.bean;

import java.math.BigDecimal;
import java.util.List;

public class ConsumptionBean {

    private List<ContentBean> content;

    public List<ContentBean> getContent() {
        return content;
    }

    public void setContent(List<ContentBean> content) {
        this.content = content;
    }

    public static class ContentBean {

        private long beginDuration;
        private long duration;
        private long afterDuration;
        /**
         * BigDecimal keeps exact decimal values, but equals also compares scale, so 2.0 and 2.00
         * are unequal; use compareTo to compare amounts. Null until set.
         */
        private BigDecimal amount;
        private String remark;
        /**
         * Kept as a raw string; no parsing or format check happens here.
         */
        private String createTime;

        public long getBeginDuration() {
            return beginDuration;
        }

        public void setBeginDuration(long beginDuration) {
            this.beginDuration = beginDuration;
        }

        public long getDuration() {
            return duration;
        }

        public void setDuration(long duration) {
            this.duration = duration;
        }

        public long getAfterDuration() {
            return afterDuration;
        }

        public void setAfterDuration(long afterDuration) {
            this.afterDuration = afterDuration;
        }

        public BigDecimal getAmount() {
            return amount;
        }

        public void setAmount(BigDecimal amount) {
            this.amount = amount;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }
    }
}
