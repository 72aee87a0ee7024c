// Stand-in for the app's backend, which can't be had: time balances, recharge packs, WeChat pay
// orders (created and left unpaid: WeChat is not on the machine), consumption records, config 52.
package art.quanse.yincai.backend;

import static art.quanse.yincai.backend.BackendServer.ApiError;
import static art.quanse.yincai.backend.BackendServer.map;
import static art.quanse.yincai.backend.BackendServer.ok;
import static art.quanse.yincai.backend.BackendServer.page;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * rechargeItem, indexInfo, getTimebal, search / orgDetailed (consumption records), configOne,
 * sendWXPayOrder (recharge) and sendWXPrepay (seeing a marketplace contact). Orders stay "NOTPAY":
 * only WeChat's pay notification would settle one, and WeChat is not on the machine. A test that
 * needs a paid account writes its own SUCCESS order into {@link State#orders}.
 */
public final class MoneyPaths {

    /** A recharge pack. discountPrice is what a first payment costs (null = no discount). */
    public static final class Pack {
        public final long id;
        public final int duration;
        public final int givenDuration;
        public final BigDecimal price;
        public final BigDecimal discountPrice;

        public Pack(long id, int duration, int givenDuration, String price, String discountPrice) {
            this.id = id;
            this.duration = duration;
            this.givenDuration = givenDuration;
            this.price = new BigDecimal(price);
            this.discountPrice = discountPrice == null ? null : new BigDecimal(discountPrice);
        }

        /** The price the recharge screen shows (and sends ×100). */
        public BigDecimal payable(boolean firstPay) {
            return firstPay && discountPrice != null ? discountPrice : price;
        }
    }

    public static final class Order {
        public final String outTradeNo = UUID.randomUUID().toString().replace("-", "");
        public final String prepayId = "wx" + UUID.randomUUID().toString().replace("-", "");
        public final long userId;
        /** "recharge" or "contact". */
        public final String kind;
        public final long rechargeId;
        /** For "contact": the posting whose contact is bought. */
        public final long postingId;
        public final int fee;
        public final String body;
        public final String createTime = BackendServer.now();
        /** NOTPAY until WeChat notifies SUCCESS. */
        public volatile String state = "NOTPAY";

        public Order(long userId, String kind, long rechargeId, long postingId, int fee, String body) {
            this.userId = userId;
            this.kind = kind;
            this.rechargeId = rechargeId;
            this.postingId = postingId;
            this.fee = fee;
            this.body = body;
        }
    }

    /** Packs, the experience card, config 52 and the orders. */
    public static final class State {
        public final List<Pack> packs = new ArrayList<>();
        /** Offered (as a 4th item) only until the account's first payment. */
        public Pack experienceCard = new Pack(4, 60, 0, "9.9", null);
        public final List<Order> orders = Collections.synchronizedList(new ArrayList<Order>());
        /** Merchant id and key of the pay signature. */
        public final String partnerId = "stand-in-mch";
        public final String appId = "YOUR_WX_APP_ID";
        public final byte[] key = UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8);
        /** Config 52 (ConfigBean): pay rules, certification texts, grade text and the contact fee. */
        public final Map<String, Object> config = map(
                "stuPayRule1", "查看老师联系方式需支付信息费。",
                "stuPayRule2", "支付成功后可随时在“我找到的老师”中查看。",
                "stuPayRule3", "信息费一经支付不予退还。",
                "teaPayRule1", "查看学生联系方式需支付信息费。",
                "teaPayRule2", "支付成功后可随时在“我找到的学生”中查看。",
                "teaPayRule3", "信息费一经支付不予退还。",
                "teaAuthentication", "请上传身份证正反面照片，审核通过后即可发布求职信息。",
                "stuAuthentication", "请上传身份证正反面照片，审核通过后即可发布找老师信息。",
                "grade", "一年级,二年级,三年级,四年级,五年级,六年级,初一,初二,初三,高一,高二,高三",
                "fee", "10");

        public State() {
            packs.add(new Pack(1, 600, 60, "300", null));
            packs.add(new Pack(2, 1200, 180, "580", "520"));
            packs.add(new Pack(3, 3000, 600, "1380", "1200"));
        }

        public Pack pack(long id) {
            for (Pack p : packs) {
                if (p.id == id) {
                    return p;
                }
            }
            return experienceCard != null && experienceCard.id == id ? experienceCard : null;
        }

        /** True when the user has a paid recharge. */
        public boolean hasPaid(long userId) {
            synchronized (orders) {
                for (Order o : orders) {
                    if (o.userId == userId && o.kind.equals("recharge") && o.state.equals("SUCCESS")) {
                        return true;
                    }
                }
            }
            return false;
        }

        /** True when the user has paid for the contact of the posting. */
        public boolean paidContact(long userId, long postingId) {
            synchronized (orders) {
                for (Order o : orders) {
                    if (o.userId == userId && o.kind.equals("contact") && o.postingId == postingId && o.state.equals("SUCCESS")) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    private MoneyPaths() {
    }

    public static void register(final BackendServer s) {
        s.get("api/recharge/item/v5/WX", r -> {
            Store.User u = r.user(Store.TEACHER, Store.ORG);
            State st = r.store.domain(State.class);
            boolean first = !st.hasPaid(u.id);
            List<Object> items = new ArrayList<>();
            for (Pack p : st.packs) {
                items.add(packMap(p, first));
            }
            if (first && st.experienceCard != null) {
                items.add(packMap(st.experienceCard, first));
            }
            return ok(items);
        });
        s.get("api/org/index/info", r -> ok(map("timeBalance", r.user(Store.ORG).timeBalance)));
        s.get("api/account/getTimebal", r -> ok(String.valueOf(r.user(Store.TEACHER, Store.ORG).timeBalance)));
        s.get("api/consumption/search/v3", r -> {
            Store.User u = r.user(Store.TEACHER, Store.ORG);
            return ok(page(consumptionRows(r.store.consumptionsOf(u.id)), r.qInt("page", 0), r.qInt("size", 10)));
        });
        s.get("api/org/consumption/page", r -> {
            Store.User u = r.user(Store.ORG);
            return ok(page(consumptionRows(r.store.consumptionsOf(u.id)), r.qInt("page", 0), r.qInt("size", 10)));
        });
        s.get("api/config/one", r -> {
            r.user();
            if (r.qLong("id", 52) != 52) {
                throw new ApiError(1, "没有该配置");
            }
            return ok(r.store.domain(State.class).config);
        });
        s.post("api/wxpay/wx/prepay/v3", r -> {
            Store.User u = r.user(Store.TEACHER, Store.ORG);
            State st = r.store.domain(State.class);
            boolean first = !st.hasPaid(u.id);
            Pack p = st.pack(r.jLong("rechargeId", 0));
            if (p == null || (p == st.experienceCard && !first)) {
                throw new ApiError(1, "充值项目不存在");
            }
            int fee = (int) r.jLong("fee", -1);
            int expected = p.payable(first).multiply(new BigDecimal(100)).intValue();
            if (fee != expected) {
                throw new ApiError(1, "支付金额有误");
            }
            return ok(prepay(r, st, new Order(u.id, "recharge", p.id, 0, fee, r.js("Body"))));
        });
        s.post("api/wxpay/wx/prepay/info", r -> {
            Store.User u = r.user(Store.STUDENT, Store.TEACHER);
            State st = r.store.domain(State.class);
            long postingId = u.role.equals(Store.STUDENT) ? r.jLong("teacherInfoId", 0) : r.jLong("studentInfoId", 0);
            SeekPaths.Posting p = r.store.domain(SeekPaths.Postings.class).get(postingId);
            // A student buys a teacher's posting, a teacher a student's.
            if (p == null || p.deleted || p.ownerRole.equals(u.role)) {
                throw new ApiError(1, "该信息不存在");
            }
            if (p.ownerId == u.id || st.paidContact(u.id, p.id)) {
                throw new ApiError(1, "您已可以查看该联系方式");
            }
            int fee = (int) r.jLong("fee", -1);
            if (fee != new BigDecimal(String.valueOf(st.config.get("fee"))).intValue()) {
                throw new ApiError(1, "支付金额有误");
            }
            return ok(prepay(r, st, new Order(u.id, "contact", 0, p.id, fee, r.js("Body"))));
        });
    }

    private static Map<String, Object> packMap(Pack p, boolean first) {
        return map("id", p.id, "duration", p.duration, "givenDuration", p.givenDuration, "price", p.price,
                "discountPrice", p.discountPrice, "firstPay", first);
    }

    private static List<Object> consumptionRows(List<Store.Consumption> cs) {
        List<Object> rows = new ArrayList<>();
        for (Store.Consumption c : cs) {
            rows.add(map("id", c.id, "beginDuration", c.beginDuration, "duration", c.duration,
                    "afterDuration", c.afterDuration, "amount", c.amount, "remark", c.remark, "createTime", c.createTime));
        }
        return rows;
    }

    /** Records the unpaid order and answers PaySignBean, the fields the app puts into its PayReq. */
    private static Map<String, Object> prepay(Req r, State st, Order o) throws Exception {
        st.orders.add(o);
        String nonce = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        String text = "appid=" + st.appId + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=" + st.partnerId
                + "&prepayid=" + o.prepayId + "&timestamp=" + timestamp;
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(st.key, "HmacSHA256"));
        StringBuilder sign = new StringBuilder();
        for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
            sign.append(String.format("%02X", b));
        }
        r.server.log("order " + o.outTradeNo + " (" + o.kind + ", fee " + o.fee + ") created, unpaid");
        return map("partnerid", st.partnerId, "prepayid", o.prepayId, "nonceStr", nonce, "timestamp", timestamp,
                "paySign", sign.toString());
    }
}
