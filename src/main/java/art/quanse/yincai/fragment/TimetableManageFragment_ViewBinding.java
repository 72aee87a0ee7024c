/*
 * Butter Knife view binding for TimetableManageFragment: the constructor looks up every required
 * view by id, casts it to the declared field type and stores it in the fragment. The five
 * clickable views (arrange, authentication, previous month, next month, back to today) each get a
 * debouncing click listener that calls the same onViewClicked, which tells them apart by view id.
 * unbind nulls every bound field and removes those listeners; it may run only once.
 */
package art.quanse.yincai.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import art.quanse.yincai.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ldf.calendar.view.MonthPager;

public class TimetableManageFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind uses the null value to refuse a second call.
   */
  private TimetableManageFragment target;

  /**
   * References to the clickable views, kept so unbind can detach their listeners after the target
   * fields are cleared.
   */
  private View tvArrangeView;
  private View btnAuthenticationView;
  private View ivLastMonthView;
  private View ivNextMonthView;
  private View backTodayView;

  @UiThread
  public TimetableManageFragment_ViewBinding(final TimetableManageFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws with this description if the layout has no tv_arrange, so the layout
    // and the fragment fields must stay in step.
    view = Utils.findRequiredView(source, R.id.tv_arrange, "field 'tvArrange' and method 'onViewClicked'");
    target.tvArrange = Utils.castView(view, R.id.tv_arrange, "field 'tvArrange'", TextView.class);
    tvArrangeView = view;
    // All five listeners forward to one onViewClicked, so a new clickable id also needs a branch
    // there.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Views without a click handler are found and cast in one call with findRequiredViewAsType.
    target.tvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_authentication, "field 'btnAuthentication' and method 'onViewClicked'");
    target.btnAuthentication = Utils.castView(view, R.id.btn_authentication, "field 'btnAuthentication'", Button.class);
    btnAuthenticationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.llNoTime = Utils.findRequiredViewAsType(source, R.id.ll_no_time, "field 'llNoTime'", LinearLayout.class);
    target.tvYears = Utils.findRequiredViewAsType(source, R.id.tv_years, "field 'tvYears'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_last_month, "field 'ivLastMonth' and method 'onViewClicked'");
    target.ivLastMonth = Utils.castView(view, R.id.iv_last_month, "field 'ivLastMonth'", RelativeLayout.class);
    ivLastMonthView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_next_month, "field 'ivNextMonth' and method 'onViewClicked'");
    target.ivNextMonth = Utils.castView(view, R.id.iv_next_month, "field 'ivNextMonth'", RelativeLayout.class);
    ivNextMonthView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The calendar field is a MonthPager from the com.ldf.calendar library, so the layout must
    // declare that type at calendar_view or the cast fails.
    target.calendarView = Utils.findRequiredViewAsType(source, R.id.calendar_view, "field 'calendarView'", MonthPager.class);
    target.rvTimeTable = Utils.findRequiredViewAsType(source, R.id.rv_time_table, "field 'rvTimeTable'", RecyclerView.class);
    target.downRefresh = Utils.findRequiredViewAsType(source, R.id.down_refresh, "field 'downRefresh'", SwipeRefreshLayout.class);
    target.llNot = Utils.findRequiredViewAsType(source, R.id.ll_not, "field 'llNot'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.back_today, "field 'backToday' and method 'onViewClicked'");
    target.backToday = Utils.castView(view, R.id.back_today, "field 'backToday'", TextView.class);
    backTodayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Title bar is the last required view; a missing id here fails binding even after the earlier
    // fields were set.
    target.tlTitle = Utils.findRequiredViewAsType(source, R.id.tl_title, "field 'tlTitle'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TimetableManageFragment target = this.target;
    // Guard against a double unbind, which would otherwise reach the listener views after they
    // were set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared first, so the guard above also holds if a later line throws.
    this.target = null;

    // Each field bound in the constructor is nulled so the fragment no longer holds views after
    // unbind.
    target.tvArrange = null;
    target.tvContent = null;
    target.btnAuthentication = null;
    target.llNoTime = null;
    target.tvYears = null;
    target.ivLastMonth = null;
    target.ivNextMonth = null;
    target.calendarView = null;
    target.rvTimeTable = null;
    target.downRefresh = null;
    target.llNot = null;
    target.backToday = null;
    target.tlTitle = null;

    // Listeners are removed before the references are dropped; removing them in another order
    // would not change the result.
    tvArrangeView.setOnClickListener(null);
    tvArrangeView = null;
    btnAuthenticationView.setOnClickListener(null);
    btnAuthenticationView = null;
    ivLastMonthView.setOnClickListener(null);
    ivLastMonthView = null;
    ivNextMonthView.setOnClickListener(null);
    ivNextMonthView = null;
    backTodayView.setOnClickListener(null);
    backTodayView = null;
  }
}
