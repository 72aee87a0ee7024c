/*
 * Finds the list view and the swipe-refresh layout by id in the inflated view and assigns them to
 * StudentTaskFragment's fields, then nulls those fields on unbind. findRequiredViewAsType fails if
 * a view is missing or has another type. unbind works once, and a second call throws
 * IllegalStateException.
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

public class StudentTaskFragment_ViewBinding implements Unbinder {
  private StudentTaskFragment target;

  @UiThread
  public StudentTaskFragment_ViewBinding(StudentTaskFragment target, View source) {
    this.target = target;

    target.taskRl = Utils.findRequiredViewAsType(source, R.id.task_rl, "field 'taskRl'", RecyclerView.class);
    target.downRefresh = Utils.findRequiredViewAsType(source, R.id.down_refresh, "field 'downRefresh'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StudentTaskFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.taskRl = null;
    target.downRefresh = null;
  }
}
