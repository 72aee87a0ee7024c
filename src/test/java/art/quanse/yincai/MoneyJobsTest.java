/*
 * Tests the recharge tab, the balance detail screen, and paying to see a posting's contact,
 * comparing screen text against backend.store. Balances are set up with addBalance, past payments
 * with paid, and lessons with LessonStore, all before sign-in. Each payment path is tried twice.
 * Without the WeChat app the app shows a toast and makes no order. After FakeWeChat.install, it
 * makes an order in MoneyPaths.State and hands a PayReq to FakeWeChat. Nothing reports payment
 * back, so the order stays NOTPAY and neither balance nor contact access changes. The orders
 * helper filters the store's orders by user, while view and shown read a fragment's views.
 */
package art.quanse.yincai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import art.quanse.yincai.activity.DetailedActivity;
import art.quanse.yincai.activity.HomeMechanismActivity;
import art.quanse.yincai.activity.HomeTeacherActivity;
import art.quanse.yincai.activity.TSDetailedActivity;
import art.quanse.yincai.backend.LessonStore;
import art.quanse.yincai.backend.MoneyPaths;
import art.quanse.yincai.backend.SeekPaths;
import art.quanse.yincai.backend.Store;
import art.quanse.yincai.fragment.RechargeFragment;
import art.quanse.yincai.fragment.SeekFragment;

import com.tencent.mm.opensdk.modelpay.PayReq;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;

import org.junit.Test;

/** Buying teaching time and paying to see a posting's contact: WeChat is not here, so all stays unpaid. */
public class MoneyJobsTest extends AppTest {

    @Test
    public void teacherWithoutAnOrgSeesPacksBalanceAndRulesAndStaysUnpaid() {
        Store.User teacher = account(Store.TEACHER, "充值老师");
        // A gifted balance of 45 gives a non-zero figure that can be checked as unchanged after
        // the failed purchase.
        backend.store.addBalance(teacher, 45, "赠送", null);
        signIn(teacher);
        HomeTeacherActivity home = launch(HomeTeacherActivity.class);
        // A teacher outside any org gets the recharge tab; teacherInAnOrgHasNoRechargeTab checks
        // the opposite case.
        assertEquals(View.VISIBLE, home.findViewById(R.id.btnRecharge).getVisibility());

        RechargeFragment recharge = tab(home, R.id.btnRecharge, RechargeFragment.class);
        // Packs, balance and rule texts can arrive separately, so the wait covers all four before
        // any assertion.
        waitFor("packs, balance and rules", () -> shown(recharge, R.id.tv_recharge1).equals("600")
                && shown(recharge, R.id.tv_minute).equals("45") && !shown(recharge, R.id.tv_range).isEmpty()
                && !shown(recharge, R.id.tv_duration_rule).isEmpty());
        // First payment: packs 2 and 3 offer their discount, and the experience card is offered.
        assertEquals("300", shown(recharge, R.id.tv_price1));
        // On a first payment pack 2 shows 520 against a full 580, and pack 3 shows 1200 against
        // the 1380 that the org test sees.
        assertEquals("520", shown(recharge, R.id.tv_discount_two));
        assertEquals("1200", shown(recharge, R.id.tv_discount_three));
        assertEquals("580元", shown(recharge, R.id.tv_actual_two));
        assertEquals(View.GONE, view(recharge, R.id.ll_card_two).getVisibility());
        assertEquals(View.VISIBLE, view(recharge, R.id.ll_discount_two).getVisibility());
        assertEquals(View.VISIBLE, view(recharge, R.id.ll_experience).getVisibility());
        assertEquals("9.9", shown(recharge, R.id.tv_price0));
        // The rule and range texts are compared with the store's texts entries, so the test does
        // not fix their wording.
        assertEquals(backend.store.texts.get(43L), shown(recharge, R.id.tv_duration_rule));
        assertEquals("使用范围：" + backend.store.texts.get(38L), shown(recharge, R.id.tv_range));

        click(view(recharge, R.id.btn2));
        // No WeChat app: the app says so and asks for no order; nothing is paid.
        assertEquals("请安装微信", lastToast());
        // With no order made there is nothing to pay.
        assertTrue(orders(teacher).isEmpty());
        assertEquals(45, backend.store.user(teacher.id).timeBalance);
        assertEquals("45", shown(recharge, R.id.tv_minute));

        // With WeChat on the phone the order is made and handed to it; nothing answers, so it stays unpaid.
        FakeWeChat.install();
        click(view(recharge, R.id.btn2));
        // The order is created asynchronously after the click.
        waitFor("the order at the stand-in", () -> !orders(teacher).isEmpty());
        // 52000 is 520 × 100, the discounted pack-2 price in hundredths.
        assertEquals(52000, orders(teacher).get(0).fee);
        assertEquals("NOTPAY", orders(teacher).get(0).state);
        // The PayReq handed to WeChat must carry the order's prepay id.
        PayReq pay = FakeWeChat.nextPay();
        assertEquals(orders(teacher).get(0).prepayId, pay.prepayId);
        // Button btn2 maps to recharge pack 2.
        assertEquals(2, orders(teacher).get(0).rechargeId);
        assertEquals(45, backend.store.user(teacher.id).timeBalance);
    }

    @Test
    public void orgAfterAPaidRechargeSeesFullPricesAndStaysUnpaid() {
        Store.User org = account(Store.ORG, "充值机构");
        // A recorded paid recharge means this is no longer a first payment, so full prices and no
        // experience card are expected.
        paid(org, "recharge", 1, 0);
        backend.store.addBalance(org, 660, "充值600分钟，赠送60分钟", new BigDecimal("300"));
        signIn(org);
        HomeMechanismActivity home = launch(HomeMechanismActivity.class);

        RechargeFragment recharge = tab(home, R.id.btnRecharge, RechargeFragment.class);
        // Pack 3 shows the full 1380 here.
        waitFor("packs and balance", () -> shown(recharge, R.id.tv_price3).equals("1380")
                && shown(recharge, R.id.tv_minute).equals("660"));
        assertEquals("580", shown(recharge, R.id.tv_price2));
        assertEquals(View.GONE, view(recharge, R.id.ll_discount_two).getVisibility());
        assertEquals(View.VISIBLE, view(recharge, R.id.ll_card_two).getVisibility());
        assertEquals(View.GONE, view(recharge, R.id.ll_experience).getVisibility());

        click(view(recharge, R.id.btn3));
        assertEquals("请安装微信", lastToast());
        // The one order is the earlier paid recharge; the new attempt adds none.
        assertEquals(1, orders(org).size());
        assertEquals(660, backend.store.user(org.id).timeBalance);
    }

    @Test
    public void teacherInAnOrgHasNoRechargeTab() {
        Store.User org = account(Store.ORG, "带老师的机构");
        Store.User teacher = account(Store.TEACHER, "机构老师");
        // Once the teacher is in an org, the recharge tab is hidden.
        backend.store.joinOrg(org, teacher);
        signIn(teacher);
        HomeTeacherActivity home = launch(HomeTeacherActivity.class);
        assertEquals(View.GONE, home.findViewById(R.id.btnRecharge).getVisibility());
    }

    @Test
    public void teacherSeesTheTimeBoughtAndSpent() {
        Store.User teacher = account(Store.TEACHER, "明细老师");
        paid(teacher, "recharge", 1, 0);
        backend.store.addBalance(teacher, 660, "充值600分钟，赠送60分钟", new BigDecimal("300"));
        // A 45-minute lesson booked an hour ago is started, then finished 40 minutes later, so 40
        // minutes are charged: 660 − 40 = 620.
        LessonStore lessons = LessonStore.of(backend.store);
        Date at = new Date(System.currentTimeMillis() - 3600_000L);
        LessonStore.Timetable lesson = lessons.book(teacher, 0, "钢琴一对一", at, 45,
                Collections.<Long>emptyList());
        lessons.start(lesson, at);
        lessons.finish(lesson, new Date(at.getTime() + 40 * 60_000L));
        signIn(teacher);
        HomeTeacherActivity home = launch(HomeTeacherActivity.class);
        RechargeFragment recharge = tab(home, R.id.btnRecharge, RechargeFragment.class);
        waitFor("balance", () -> shown(recharge, R.id.tv_minute).equals("620"));

        click(view(recharge, R.id.tv_detailed));
        DetailedActivity detailed = next(home, DetailedActivity.class);
        RecyclerView list = detailed.findViewById(R.id.detailed_rl);
        // The two records are the recharge and the lesson charge.
        waitFor("two records", () -> list.getAdapter().getItemCount() == 2);
        String rows = texts(list).toString();
        assertTrue(rows, rows.contains("充值600分钟，赠送60分钟") && rows.contains("300"));
        assertTrue(rows, rows.contains("上课消费：钢琴一对一") && rows.contains("-40") && rows.contains("620"));
    }

    @Test
    public void teacherOpensAStudentPostingAndItsContactStaysUnpaid() {
        Store.User student = account(Store.STUDENT, "找老师的学生");
        SeekPaths.Posting posting = posting(student, "找钢琴老师" + System.nanoTime(), "初二", "钢琴");
        Store.User teacher = account(Store.TEACHER, "看联系方式的老师");
        signIn(teacher);
        HomeTeacherActivity home = launch(HomeTeacherActivity.class);
        SeekFragment seek = tab(home, R.id.btnNew, SeekFragment.class);
        RecyclerView list = seek.getView().findViewById(R.id.rlv_seek);
        waitFor("the posting in the list", () -> row(list, posting.title) != null);

        click(row(list, posting.title));
        TSDetailedActivity detail = next(home, TSDetailedActivity.class);
        waitFor("the posting and the pay rules", () -> text(detail, R.id.tv_title).equals(posting.title)
                && text(detail, R.id.tv_rule).length() > 0);
        MoneyPaths.State money = backend.store.domain(MoneyPaths.State.class);
        // The rule text is the three config rules joined in order.
        assertEquals("" + money.config.get("teaPayRule1") + money.config.get("teaPayRule2") + money.config.get("teaPayRule3"),
                text(detail, R.id.tv_rule));
        assertEquals("初二", text(detail, R.id.tv_class));
        assertEquals("找老师的学生", text(detail, R.id.tv_name));
        // While unpaid, the read-rules box shows and the phone stays hidden.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_read).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.ll_phone_number).getVisibility());

        click(detail, R.id.btn_authentication);
        // Paying is refused until the rules box is ticked.
        assertEquals("请阅读支付规则", lastToast());
        ((CheckBox) detail.findViewById(R.id.cb_read)).setChecked(true);
        click(detail, R.id.btn_authentication);
        assertEquals("请安装微信", lastToast());
        assertTrue(orders(teacher).isEmpty());
        assertFalse(money.paidContact(teacher.id, posting.id));
        assertEquals(View.GONE, detail.findViewById(R.id.ll_phone_number).getVisibility());

        // With WeChat on the phone the contact order is made and handed to it; it stays unpaid.
        FakeWeChat.install();
        click(detail, R.id.btn_authentication);
        waitFor("the contact order at the stand-in", () -> !orders(teacher).isEmpty());
        assertEquals("NOTPAY", orders(teacher).get(0).state);
        PayReq pay = FakeWeChat.nextPay();
        assertEquals(orders(teacher).get(0).prepayId, pay.prepayId);
        // The contact order is tied to this posting through postingId.
        assertEquals(posting.id, orders(teacher).get(0).postingId);
        assertFalse(money.paidContact(teacher.id, posting.id));
        assertEquals(View.GONE, detail.findViewById(R.id.ll_phone_number).getVisibility());
    }

    @Test
    public void aPaidContactShowsTheNumberToDial() {
        Store.User student = account(Store.STUDENT, "已付费的学生");
        SeekPaths.Posting posting = posting(student, "找古筝老师" + System.nanoTime(), "高一", "古筝");
        Store.User teacher = account(Store.TEACHER, "已付费的老师");
        // A paid contact for this posting makes the detail screen show the number at once.
        paid(teacher, "contact", 0, posting.id);
        signIn(teacher);
        HomeTeacherActivity home = launch(HomeTeacherActivity.class);
        RecyclerView list = tab(home, R.id.btnNew, SeekFragment.class).getView().findViewById(R.id.rlv_seek);
        waitFor("the posting in the list", () -> row(list, posting.title) != null);
        click(row(list, posting.title));
        TSDetailedActivity detail = next(home, TSDetailedActivity.class);

        waitFor("the contact", () -> detail.findViewById(R.id.ll_phone_number).getVisibility() == View.VISIBLE);
        assertEquals("联系方式：" + student.mobile, text(detail, R.id.tv_phone));
        assertEquals(View.GONE, detail.findViewById(R.id.ll_read).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.btn_authentication).getVisibility());
        click(detail, R.id.tv_contact);
        // Tapping the contact starts an activity whose data is a tel: URI with the student's
        // number.
        assertEquals("tel:" + student.mobile, shadowOf(detail).getNextStartedActivity().getData().toString());
    }

    // ---- helpers

    private static java.util.List<MoneyPaths.Order> orders(Store.User user) {
        java.util.List<MoneyPaths.Order> out = new java.util.ArrayList<>();
        for (MoneyPaths.Order o : backend.store.domain(MoneyPaths.State.class).orders) {
            if (o.userId == user.id) {
                out.add(o);
            }
        }
        return out;
    }

    private static View view(Fragment fragment, int id) {
        View v = fragment.getView().findViewById(id);
        // Fails here when the id is missing, not with a NullPointerException later.
        assertNotNull(v);
        return v;
    }

    private static String shown(Fragment fragment, int id) {
        return ((TextView) view(fragment, id)).getText().toString();
    }
}
