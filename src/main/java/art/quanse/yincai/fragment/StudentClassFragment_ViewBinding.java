/*
 * Binds StudentClassFragment's three view fields from the inflated layout and routes clicks on the
 * join-class label to onViewClicked. unbind nulls those fields, detaches the click listener and
 * clears target, so a second unbind throws.
 */
package art.quanse.yincai.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import art.quanse.yincai.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class StudentClassFragment_ViewBinding implements Unbinder {
  private StudentClassFragment target;

  /**
   * Keeps the clicked view so unbind can remove its listener after the fragment's fields are
   * nulled.
   */
  private View view2131297211;

  @UiThread
  public StudentClassFragment_ViewBinding(final StudentClassFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tv_found_class, "field 'tvFoundClass' and method 'onViewClicked'");
    target.tvFoundClass = Utils.castView(view, R.id.tv_found_class, "field 'tvFoundClass'", TextView.class);
    view2131297211 = view;
    // ButterKnife's debouncing listener, so closely repeated taps do not each call onViewClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    target.rvClass = Utils.findRequiredViewAsType(source, R.id.rv_class, "field 'rvClass'", RecyclerView.class);
    target.downRefresh = Utils.findRequiredViewAsType(source, R.id.down_refresh, "field 'downRefresh'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StudentClassFragment target = this.target;
    // target is nulled below, so this check makes a second unbind fail instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvFoundClass = null;
    target.rvClass = null;
    target.downRefresh = null;

    view2131297211.setOnClickListener(null);
    view2131297211 = null;
  }
}
