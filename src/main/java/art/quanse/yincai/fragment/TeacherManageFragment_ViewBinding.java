/*
 * Butter Knife view binding for TeacherManageFragment: the constructor finds each required view by
 * id in source, casts it and assigns it to the fragment's field. The two clickable views get
 * debouncing click listeners that forward to the fragment's onViewClicked. unbind clears those
 * fields and listeners, and a second call throws.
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

public class TeacherManageFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a repeated unbind is detected.
   */
  private TeacherManageFragment target;

  /**
   * Views kept only so unbind can remove the click listeners attached to them.
   */
  private View addTeacherView;
  private View tvAttestationView;

  @UiThread
  public TeacherManageFragment_ViewBinding(final TeacherManageFragment target, View source) {
    this.target = target;

    View view;
    target.etTeacher = Utils.findRequiredViewAsType(source, R.id.et_teacher, "field 'etTeacher'", EditText.class);
    // findRequiredView throws when the id is missing from the layout; the description string is
    // used in that error message.
    view = Utils.findRequiredView(source, R.id.addTeacher, "field 'addTeacher' and method 'onViewClicked'");
    target.addTeacher = Utils.castView(view, R.id.addTeacher, "field 'addTeacher'", TextView.class);
    addTeacherView = view;
    // The debouncing listener drops clicks that arrive too close together before calling
    // onViewClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.teacherRl = Utils.findRequiredViewAsType(source, R.id.teacher_rl, "field 'teacherRl'", RecyclerView.class);
    target.downRefresh = Utils.findRequiredViewAsType(source, R.id.down_refresh, "field 'downRefresh'", SwipeRefreshLayout.class);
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
  }

  @Override
  @CallSuper
  public void unbind() {
    TeacherManageFragment target = this.target;
    // Once unbind has run, target is null, so a second call throws instead of clearing fields
    // silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etTeacher = null;
    target.addTeacher = null;
    target.teacherRl = null;
    target.downRefresh = null;
    target.tvAttestation = null;
    target.llNon = null;

    // Removing the listeners ends the views' references back to the fragment via these anonymous
    // classes.
    addTeacherView.setOnClickListener(null);
    addTeacherView = null;
    tvAttestationView.setOnClickListener(null);
    tvAttestationView = null;
  }
}
