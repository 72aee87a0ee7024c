/*
 * Butter Knife view binding for TodayFragment: the constructor looks up the required list and
 * pull-to-refresh views by id and stores them in the fragment, and unbind clears them once.
 */
package art.quanse.yincai.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import art.quanse.yincai.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class TodayFragment_ViewBinding implements Unbinder {
  private TodayFragment target;

  @UiThread
  public TodayFragment_ViewBinding(TodayFragment target, View source) {
    this.target = target;

    target.todayRecyclerView = Utils.findRequiredViewAsType(source, R.id.todayRecyclerView, "field 'todayRecyclerView'", RecyclerView.class);
    target.downRefresh = Utils.findRequiredViewAsType(source, R.id.down_refresh, "field 'downRefresh'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TodayFragment target = this.target;
    // A second unbind finds target null and throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.todayRecyclerView = null;
    target.downRefresh = null;
  }
}
