/*
 * Binds StudentManageFragment's view fields to views found in an inflated layout and routes clicks
 * on addStudent and tv_attestation to onViewClicked. The constructor does every lookup and fails
 * if a required view is missing or has the wrong type. unbind reverses the binding once by nulling
 * the fragment's fields and detaching the click listeners.
 */
package art.quanse.yincai.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import art.quanse.yincai.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class StudentManageFragment_ViewBinding implements Unbinder {
  /**
   * The fragment being bound. It is set to null on unbind and marks the bindings as cleared.
   */
  private StudentManageFragment target;

  /**
   * Kept so unbind can detach the click listener after the fragment's own field has been nulled.
   */
  private View addStudentView;

  private View tvAttestationView;

  @UiThread
  public StudentManageFragment_ViewBinding(final StudentManageFragment target, View source) {
    this.target = target;

    // The description string only labels the error if the view is absent or of another type.
    target.etStudent = Utils.findRequiredViewAsType(source, R.id.et_student, "field 'etStudent'", EditText.class);
    View view;
    view = Utils.findRequiredView(source, R.id.addStudent, "field 'addStudent' and method 'onViewClicked'");
    target.addStudent = Utils.castView(view, R.id.addStudent, "field 'addStudent'", TextView.class);
    addStudentView = view;
    // The debouncing listener drops rapid repeat clicks before calling the fragment's
    // onViewClicked with the clicked view.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_attestation, "field 'tvAttestation' and method 'onViewClicked'");
    target.tvAttestation = Utils.castView(view, R.id.tv_attestation, "field 'tvAttestation'", TextView.class);
    tvAttestationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.llNon = Utils.findRequiredViewAsType(source, R.id.ll_non, "field 'llNon'", LinearLayout.class);
    target.studentRl = Utils.findRequiredViewAsType(source, R.id.student_rl, "field 'studentRl'", RecyclerView.class);
    target.downRefresh = Utils.findRequiredViewAsType(source, R.id.down_refresh, "field 'downRefresh'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StudentManageFragment target = this.target;
    // A second unbind throws, because the first one has already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etStudent = null;
    target.addStudent = null;
    target.tvAttestation = null;
    target.llNon = null;
    target.studentRl = null;
    target.downRefresh = null;

    // Removing the listeners stops the views from holding a reference to the fragment after
    // unbinding.
    addStudentView.setOnClickListener(null);
    addStudentView = null;
    tvAttestationView.setOnClickListener(null);
    tvAttestationView = null;
  }
}
