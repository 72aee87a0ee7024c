/*
 * Binds ClassFragment's three view fields to views found by id in the inflated layout, and routes
 * clicks on tv_found_class to onViewClicked. unbind reverses this: it nulls the fields, removes
 * the click listener and refuses a second call.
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

public class ClassFragment_ViewBinding implements Unbinder {
  private ClassFragment target;

  private View tvFoundClassView;

  @UiThread
  public ClassFragment_ViewBinding(final ClassFragment target, View source) {
    this.target = target;

    View view;
    // One lookup serves both the field and the click handler, and the view is kept in
    // tvFoundClassView so unbind can detach its listener.
    view = Utils.findRequiredView(source, R.id.tv_found_class, "field 'tvFoundClass' and method 'onViewClicked'");
    target.tvFoundClass = Utils.castView(view, R.id.tv_found_class, "field 'tvFoundClass'", TextView.class);
    tvFoundClassView = view;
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
    ClassFragment target = this.target;
    // A second unbind finds target already null and throws instead of failing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvFoundClass = null;
    target.rvClass = null;
    target.downRefresh = null;

    tvFoundClassView.setOnClickListener(null);
    tvFoundClassView = null;
  }
}
