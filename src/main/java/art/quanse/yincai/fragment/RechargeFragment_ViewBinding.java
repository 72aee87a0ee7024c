/*
 * Shows recharge options for a RechargeFragment by linking its view fields to the views inside a
 * root view, and undoes that link later. The constructor finds each required view by resource id,
 * casts it to the field's type and stores it in the fragment. Five clickable views also get a
 * debouncing click listener that calls the fragment's onViewClicked, and each of those views is
 * kept in a field of this binding. unbind clears the fragment's fields, removes those five
 * listeners and drops the stored views, and can succeed only once per binding.
 */
package art.quanse.yincai.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import art.quanse.yincai.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class RechargeFragment_ViewBinding implements Unbinder {
  /**
   * Holds the bound fragment until unbind sets it to null, and that null is what marks the binding
   * as cleared.
   */
  private RechargeFragment target;

  /**
   * Keeps the btn1 view so unbind can remove its listener after the fragment's own btn1 field has
   * been set to null.
   */
  private View view2131296327;

  private View view2131296328;

  private View view2131296329;

  /**
   * Keeps the tv_detailed view for the same reason, since it is clickable as well as bound to a
   * field.
   */
  private View view2131297186;

  /**
   * Keeps the btn0 view, which is bound last among the clickable views but is released in the same
   * way.
   */
  private View view2131296326;

  @UiThread
  public RechargeFragment_ViewBinding(final RechargeFragment target, View source) {
    this.target = target;

    target.tvMinute = Utils.findRequiredViewAsType(source, R.id.tv_minute, "field 'tvMinute'", TextView.class);
    target.tvRecharge1 = Utils.findRequiredViewAsType(source, R.id.tv_recharge1, "field 'tvRecharge1'", TextView.class);
    target.tvGive1 = Utils.findRequiredViewAsType(source, R.id.tv_give1, "field 'tvGive1'", TextView.class);
    target.tvPrice1 = Utils.findRequiredViewAsType(source, R.id.tv_price1, "field 'tvPrice1'", TextView.class);
    target.tvRecharge2 = Utils.findRequiredViewAsType(source, R.id.tv_recharge2, "field 'tvRecharge2'", TextView.class);
    target.tvGive2 = Utils.findRequiredViewAsType(source, R.id.tv_give2, "field 'tvGive2'", TextView.class);
    target.tvPrice2 = Utils.findRequiredViewAsType(source, R.id.tv_price2, "field 'tvPrice2'", TextView.class);
    target.tvRecharge3 = Utils.findRequiredViewAsType(source, R.id.tv_recharge3, "field 'tvRecharge3'", TextView.class);
    target.tvGive3 = Utils.findRequiredViewAsType(source, R.id.tv_give3, "field 'tvGive3'", TextView.class);
    target.tvPrice3 = Utils.findRequiredViewAsType(source, R.id.tv_price3, "field 'tvPrice3'", TextView.class);
    // For clickable views the raw View is looked up once and then cast in a separate step. This
    // lets the same object be both stored for unbind and given a listener, and its description
    // names the method as well as the field.
    View view = Utils.findRequiredView(source, R.id.btn1, "field 'btn1' and method 'onViewClicked'");
    target.btn1 = Utils.castView(view, R.id.btn1, "field 'btn1'", TextView.class);
    view2131296327 = view;
    // The debouncing listener ignores clicks that follow too closely, so a fast double tap gives
    // one call. All five views call the same onViewClicked, which has to tell them apart through
    // the view it is passed.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The local view variable is reused for each clickable view, so every one must be copied into
    // its own field before the next lookup.
    view = Utils.findRequiredView(source, R.id.btn2, "field 'btn2' and method 'onViewClicked'");
    target.btn2 = Utils.castView(view, R.id.btn2, "field 'btn2'", TextView.class);
    view2131296328 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn3, "field 'btn3' and method 'onViewClicked'");
    target.btn3 = Utils.castView(view, R.id.btn3, "field 'btn3'", TextView.class);
    view2131296329 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_detailed, "field 'tvDetailed' and method 'onViewClicked'");
    target.tvDetailed = Utils.castView(view, R.id.tv_detailed, "field 'tvDetailed'", TextView.class);
    view2131297186 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvDiscountOne = Utils.findRequiredViewAsType(source, R.id.tv_discount_one, "field 'tvDiscountOne'", TextView.class);
    target.tvActualOne = Utils.findRequiredViewAsType(source, R.id.tv_actual_one, "field 'tvActualOne'", TextView.class);
    target.llDiscountOne = Utils.findRequiredViewAsType(source, R.id.ll_discount_one, "field 'llDiscountOne'", LinearLayout.class);
    target.llCardOne = Utils.findRequiredViewAsType(source, R.id.ll_card_one, "field 'llCardOne'", LinearLayout.class);
    target.tvDiscountTwo = Utils.findRequiredViewAsType(source, R.id.tv_discount_two, "field 'tvDiscountTwo'", TextView.class);
    target.tvActualTwo = Utils.findRequiredViewAsType(source, R.id.tv_actual_two, "field 'tvActualTwo'", TextView.class);
    target.llDiscountTwo = Utils.findRequiredViewAsType(source, R.id.ll_discount_two, "field 'llDiscountTwo'", LinearLayout.class);
    target.llCardTwo = Utils.findRequiredViewAsType(source, R.id.ll_card_two, "field 'llCardTwo'", LinearLayout.class);
    target.tvDiscountThree = Utils.findRequiredViewAsType(source, R.id.tv_discount_three, "field 'tvDiscountThree'", TextView.class);
    target.tvActualThree = Utils.findRequiredViewAsType(source, R.id.tv_actual_three, "field 'tvActualThree'", TextView.class);
    target.llDiscountThree = Utils.findRequiredViewAsType(source, R.id.ll_discount_three, "field 'llDiscountThree'", LinearLayout.class);
    target.llCardThree = Utils.findRequiredViewAsType(source, R.id.ll_card_three, "field 'llCardThree'", LinearLayout.class);
    target.tvRecharge0 = Utils.findRequiredViewAsType(source, R.id.tv_recharge0, "field 'tvRecharge0'", TextView.class);
    target.tvPrice0 = Utils.findRequiredViewAsType(source, R.id.tv_price0, "field 'tvPrice0'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn0, "field 'btn0' and method 'onViewClicked'");
    target.btn0 = Utils.castView(view, R.id.btn0, "field 'btn0'", TextView.class);
    view2131296326 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.llExperience = Utils.findRequiredViewAsType(source, R.id.ll_experience, "field 'llExperience'", LinearLayout.class);
    target.tvRange = Utils.findRequiredViewAsType(source, R.id.tv_range, "field 'tvRange'", TextView.class);
    target.tvDurationRule = Utils.findRequiredViewAsType(source, R.id.tv_duration_rule, "field 'tvDurationRule'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RechargeFragment target = this.target;
    // A second call fails here, because the first call set target to null on the next line.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every view field leaves the fragment object with no references into the view tree.
    target.tvMinute = null;
    target.tvRecharge1 = null;
    target.tvGive1 = null;
    target.tvPrice1 = null;
    target.tvRecharge2 = null;
    target.tvGive2 = null;
    target.tvPrice2 = null;
    target.tvRecharge3 = null;
    target.tvGive3 = null;
    target.tvPrice3 = null;
    target.btn1 = null;
    target.btn2 = null;
    target.btn3 = null;
    target.tvDetailed = null;
    target.tvDiscountOne = null;
    target.tvActualOne = null;
    target.llDiscountOne = null;
    target.llCardOne = null;
    target.tvDiscountTwo = null;
    target.tvActualTwo = null;
    target.llDiscountTwo = null;
    target.llCardTwo = null;
    target.tvDiscountThree = null;
    target.tvActualThree = null;
    target.llDiscountThree = null;
    target.llCardThree = null;
    target.tvRecharge0 = null;
    target.tvPrice0 = null;
    target.btn0 = null;
    target.llExperience = null;
    target.tvRange = null;
    target.tvDurationRule = null;

    // Each anonymous listener captured target, so leaving them attached would keep the fragment
    // reachable from its views even after unbind.
    view2131296327.setOnClickListener(null);
    view2131296327 = null;
    view2131296328.setOnClickListener(null);
    view2131296328 = null;
    view2131296329.setOnClickListener(null);
    view2131296329 = null;
    view2131297186.setOnClickListener(null);
    view2131297186 = null;
    view2131296326.setOnClickListener(null);
    view2131296326 = null;
  }
}
