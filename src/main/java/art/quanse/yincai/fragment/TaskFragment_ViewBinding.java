/*
 * Connects a TaskFragment to its inflated layout. It looks up the tv_assignment, task_rl and
 * down_refresh views by id, stores them in the fragment's fields, and routes clicks on
 * tv_assignment to onViewClicked through a debouncing listener. unbind reverses these steps and
 * can run only once per binding.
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

public class TaskFragment_ViewBinding implements Unbinder {
  private TaskFragment target;

  /**
   * Kept so that unbind can detach the click listener after the fragment's fields have been
   * nulled.
   */
  private View tvAssignmentView;

  @UiThread
  public TaskFragment_ViewBinding(final TaskFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tv_assignment, "field 'tvAssignment' and method 'onViewClicked'");
    target.tvAssignment = Utils.castView(view, R.id.tv_assignment, "field 'tvAssignment'", TextView.class);
    tvAssignmentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    target.taskRl = Utils.findRequiredViewAsType(source, R.id.task_rl, "field 'taskRl'", RecyclerView.class);
    target.downRefresh = Utils.findRequiredViewAsType(source, R.id.down_refresh, "field 'downRefresh'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TaskFragment target = this.target;
    // A second unbind call fails here, because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvAssignment = null;
    target.taskRl = null;
    target.downRefresh = null;

    // Removing the listener stops the view's click handler from holding a reference to the
    // fragment.
    tvAssignmentView.setOnClickListener(null);
    tvAssignmentView = null;
  }
}
