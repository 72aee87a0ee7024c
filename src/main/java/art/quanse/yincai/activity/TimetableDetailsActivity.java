/*
 * Shows one timetable entry fetched by its id and lets the user open its courseware, delete it or
 * edit it, depending on the stored identity and the entry's status. onCreate binds the views and
 * reads the id extra. onResume sets a first guess at button visibility, requests the entry, and
 * when the response arrives fills in the time, status, teacher, up to four students and the first
 * courseware name, then refines the buttons. The loaded bean is kept in a field so the click
 * handler can pass it to the courseware and edit screens. Deletion goes through a confirmation
 * dialog that sends the delete request and finishes the screen on success.
 */
package art.quanse.yincai.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import art.quanse.yincai.R;
import art.quanse.yincai.api.HttpUtils;
import art.quanse.yincai.api.UserApi;
import art.quanse.yincai.api.bean.Hs;
import art.quanse.yincai.api.bean.TimeTableDetailsBean;
import art.quanse.yincai.util.Check;
import art.quanse.yincai.util.CircleImageTransformer;
import art.quanse.yincai.util.DensityUtil;
import art.quanse.yincai.util.SPUtils;
import art.quanse.yincai.util.Utils;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.picasso.Picasso;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * The screen is driven by two fields: id, which is fixed when the screen is created, and bean,
 * which is replaced on every successful load in onResume.
 */
public class TimetableDetailsActivity extends AppCompatActivity {

    /**
     * ButterKnife.bind in onCreate fills these view fields from the layout, so none of them may be
     * touched before setContentView and bind have run.
     */
    @BindView(R.id.iv_pic)
    ImageView ivPic;
    @BindView(R.id.tv_teacher_name)
    TextView tvTeacherName;
    @BindView(R.id.tv_class_name)
    TextView tvClassName;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.tv_enclosure_name)
    TextView tvEnclosureName;
    @BindView(R.id.tv_edit)
    TextView tvEdit;
    @BindView(R.id.iv_student_pic1)
    ImageView ivStudentPic1;
    @BindView(R.id.tv_student_name1)
    TextView tvStudentName1;
    @BindView(R.id.iv_student_pic2)
    ImageView ivStudentPic2;
    @BindView(R.id.tv_student_name2)
    TextView tvStudentName2;
    @BindView(R.id.iv_student_pic3)
    ImageView ivStudentPic3;
    @BindView(R.id.tv_student_name3)
    TextView tvStudentName3;
    @BindView(R.id.iv_student_pic4)
    ImageView ivStudentPic4;
    @BindView(R.id.tv_student_name4)
    TextView tvStudentName4;
    @BindView(R.id.btn_delete)
    Button btnDelete;
    @BindView(R.id.btn_change)
    Button btnChange;
    /**
     * This back control is declared as a RelativeLayout, not an ImageView, so the bound type must
     * match the layout's view for that id.
     */
    @BindView(R.id.iv_back)
    RelativeLayout ivBack;
    @BindView(R.id.tv_states)
    TextView tvStates;
    /**
     * The four student slots are fixed. The load callback shows one slot per student for lists of
     * zero to four entries and fills the slots in list order.
     */
    @BindView(R.id.rl_student1)
    LinearLayout rlStudent1;
    @BindView(R.id.rl_student2)
    LinearLayout rlStudent2;
    @BindView(R.id.rl_student3)
    LinearLayout rlStudent3;
    @BindView(R.id.rl_student4)
    LinearLayout rlStudent4;
    /**
     * Timetable id from the launching intent, used by both the load request and the delete
     * request. It is -1 when the extra is missing.
     */
    private long id;
    /**
     * Last entry loaded from the server. It is null until the first successful response, and the
     * edit and courseware clicks pass it on as it stands.
     */
    private TimeTableDetailsBean bean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timetable_details);
        ButterKnife.bind(this);
        Utils.mTransparent(getWindow());
        tvEdit.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
        // getLongExtra returns the default -1 when the caller put no "id" extra, and that value is
        // then sent to the server unchanged.
        id = getIntent().getLongExtra("id", -1);
    }

    /**
     * The load runs here rather than in onCreate, so coming back from the edit or courseware
     * screens fetches the entry again and shows any changes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // This first pass depends only on the identity. A Student sees the courseware link alone,
        // and every other identity sees all three controls until the response narrows them by
        // status.
        if (SPUtils.share().getString("identity").equals("Student")) {
            btnDelete.setVisibility(View.GONE);
            btnChange.setVisibility(View.GONE);
            tvEdit.setVisibility(View.VISIBLE);
        } else {
            tvEdit.setVisibility(View.VISIBLE);
            btnDelete.setVisibility(View.VISIBLE);
            btnChange.setVisibility(View.VISIBLE);
        }
        // The request is queued asynchronously. Its callback runs later and writes straight into
        // the bound views and the bean field.
        Retrofit retrofit = HttpUtils.create(TimetableDetailsActivity.this);
        retrofit.create(UserApi.class)
                .timeTableFind(id).enqueue(new Callback<Hs<TimeTableDetailsBean>>() {
            @Override
            public void onResponse(Call<Hs<TimeTableDetailsBean>> call, Response<Hs<TimeTableDetailsBean>> response) {
                // Any exception in the block below, such as a missing body, a null field or a time
                // string shorter than 16 characters, ends up in the catch and shows the "load
                // failed" toast. Views already set before the failure keep their new values.
                try {
                    if (response.body().getErrcode() == 0) {
                        bean = response.body().getBean();
                        tvClassName.setText(bean.getName());
                        String appointmentTime = bean.getAppointmentTime();
                        String endAppointTime = bean.getEndAppointTime();
                        String createTime = bean.getCreateTime();
                        String endTime = bean.getEndTime();
                        String mTime;
                        // A non-null endTime selects the createTime/endTime pair, and otherwise
                        // the appointment pair is used. For a value laid out as yyyy-MM-dd
                        // HH:mm:ss, substring(0, 10) gives the yyyy-MM-dd part and substring(11,
                        // 16) gives HH:mm, so the label reads "yyyy-MM-dd 14:30-15:15".
                        if (endTime != null) {
                            String mCreateTime = createTime.substring(11, 16);
                            String mEndTime = endTime.substring(11, 16);
                            mTime = createTime.substring(0, 10) + " " + mCreateTime + "-" + mEndTime;
                        } else {
                            String mCreateTime = appointmentTime.substring(11, 16);
                            String mEndTime = endAppointTime.substring(11, 16);
                            mTime = appointmentTime.substring(0, 10) + " " + mCreateTime + "-" + mEndTime;
                        }
                        tvTime.setText(mTime);
                        // Status picks the label and colour: "closed" means ended, "acting" means
                        // in class, and any other value, null excepted, means not started.
                        // Visibility by identity: Student always sees only the courseware link.
                        // Org sees link and delete when closed, the link alone when acting, and
                        // all three when not started. Any other identity gets the Org layout
                        // unless the stored claForbidden flag is true, in which case all three are
                        // hidden.
                        String status = bean.getStatus();
                        if (status.equals("closed")) {
                            tvStates.setText("已结束");
                            tvStates.setTextColor(Color.parseColor("#F03E3E"));
                            if (SPUtils.share().getString("identity").equals("Student")) {
                                btnDelete.setVisibility(View.GONE);
                                btnChange.setVisibility(View.GONE);
                                tvEdit.setVisibility(View.VISIBLE);
                            } else if (SPUtils.share().getString("identity").equals("Org")) {
                                tvEdit.setVisibility(View.VISIBLE);
                                btnDelete.setVisibility(View.VISIBLE);
                                btnChange.setVisibility(View.GONE);
                            } else {
                                // claForbidden defaults to false, so an identity other than
                                // Student or Org keeps its controls unless the flag was stored as
                                // true.
                                boolean claForbidden = SPUtils.share().getBoolean("claForbidden", false);
                                if (claForbidden) {
                                    btnDelete.setVisibility(View.GONE);
                                    btnChange.setVisibility(View.GONE);
                                    tvEdit.setVisibility(View.GONE);
                                } else {
                                    tvEdit.setVisibility(View.VISIBLE);
                                    btnDelete.setVisibility(View.VISIBLE);
                                    btnChange.setVisibility(View.GONE);
                                }
                            }
                        } else if (status.equals("acting")) {
                            tvStates.setText("正在上课");
                            tvStates.setTextColor(Color.parseColor("#FAB005"));
                            if (SPUtils.share().getString("identity").equals("Student")) {
                                btnDelete.setVisibility(View.GONE);
                                btnChange.setVisibility(View.GONE);
                                tvEdit.setVisibility(View.VISIBLE);
                            } else if (SPUtils.share().getString("identity").equals("Org")) {
                                tvEdit.setVisibility(View.VISIBLE);
                                btnDelete.setVisibility(View.GONE);
                                btnChange.setVisibility(View.GONE);
                            } else {
                                boolean claForbidden = SPUtils.share().getBoolean("claForbidden", false);
                                if (claForbidden) {
                                    btnDelete.setVisibility(View.GONE);
                                    btnChange.setVisibility(View.GONE);
                                    tvEdit.setVisibility(View.GONE);
                                } else {
                                    tvEdit.setVisibility(View.VISIBLE);
                                    btnDelete.setVisibility(View.GONE);
                                    btnChange.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            tvStates.setText("未开始");
                            tvStates.setTextColor(Color.parseColor("#51CF66"));
                            if (SPUtils.share().getString("identity").equals("Student")) {
                                btnDelete.setVisibility(View.GONE);
                                btnChange.setVisibility(View.GONE);
                                tvEdit.setVisibility(View.VISIBLE);
                            } else if (SPUtils.share().getString("identity").equals("Org")) {
                                tvEdit.setVisibility(View.VISIBLE);
                                btnDelete.setVisibility(View.VISIBLE);
                                btnChange.setVisibility(View.VISIBLE);
                            } else {
                                boolean claForbidden = SPUtils.share().getBoolean("claForbidden", false);
                                if (claForbidden) {
                                    btnDelete.setVisibility(View.GONE);
                                    btnChange.setVisibility(View.GONE);
                                    tvEdit.setVisibility(View.GONE);
                                } else {
                                    tvEdit.setVisibility(View.VISIBLE);
                                    btnDelete.setVisibility(View.VISIBLE);
                                    btnChange.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                        // The teacher avatar loads without a null check, unlike the student
                        // avatars, and is cropped by CircleImageTransformer into the header image.
                        tvTeacherName.setText(bean.getTeacherName());
                        String teacherProfileUrl = bean.getTeacherProfileUrl();
                        Picasso.with(Utils.getContext()).load(teacherProfileUrl).noPlaceholder().transform(new CircleImageTransformer()).into(ivPic);

                        // Each size from 0 to 4 sets the visibility of all four slots, so a
                        // shorter list hides the slots left over from a previous load. A list of
                        // five or more matches no branch, and all slots keep their earlier state
                        // and content.
                        List<TimeTableDetailsBean.StudentsBean> students = bean.getStudents();

                        if (students.size() == 0) {
                            rlStudent1.setVisibility(View.INVISIBLE);
                            rlStudent2.setVisibility(View.INVISIBLE);
                            rlStudent3.setVisibility(View.INVISIBLE);
                            rlStudent4.setVisibility(View.INVISIBLE);
                        }
                        if (students.size() == 1) {
                            rlStudent1.setVisibility(View.VISIBLE);
                            rlStudent2.setVisibility(View.INVISIBLE);
                            rlStudent3.setVisibility(View.INVISIBLE);
                            rlStudent4.setVisibility(View.INVISIBLE);
                            // A student with a null profile URL keeps whatever image the slot
                            // already shows, because that load is skipped, while the name is still
                            // set.
                            String studentProfileUrl = students.get(0).getStudentProfileUrl();
                            if (studentProfileUrl != null) {
                                Picasso.with(Utils.getContext()).load(studentProfileUrl).noPlaceholder().transform(new CircleImageTransformer()).into(ivStudentPic1);
                            }
                            tvStudentName1.setText(students.get(0).getStudentName());
                        }
                        if (students.size() == 2) {
                            rlStudent1.setVisibility(View.VISIBLE);
                            rlStudent2.setVisibility(View.VISIBLE);
                            rlStudent3.setVisibility(View.INVISIBLE);
                            rlStudent4.setVisibility(View.INVISIBLE);
                            String studentProfileUrl = students.get(0).getStudentProfileUrl();
                            if (studentProfileUrl != null) {
                                Picasso.with(Utils.getContext()).load(studentProfileUrl).noPlaceholder().transform(new CircleImageTransformer()).into(ivStudentPic1);
                            }
                            tvStudentName1.setText(students.get(0).getStudentName());
                            String studentProfileUrl1 = students.get(1).getStudentProfileUrl();
                            if (studentProfileUrl1 != null) {
                                Picasso.with(Utils.getContext()).load(studentProfileUrl1).noPlaceholder().transform(new CircleImageTransformer()).into(ivStudentPic2);
                            }
                            tvStudentName2.setText(students.get(1).getStudentName());
                        }
                        if (students.size() == 3) {
                            rlStudent1.setVisibility(View.VISIBLE);
                            rlStudent2.setVisibility(View.VISIBLE);
                            rlStudent3.setVisibility(View.VISIBLE);
                            rlStudent4.setVisibility(View.INVISIBLE);
                            String studentProfileUrl = students.get(0).getStudentProfileUrl();
                            if (studentProfileUrl != null) {
                                Picasso.with(Utils.getContext()).load(studentProfileUrl).noPlaceholder().transform(new CircleImageTransformer()).into(ivStudentPic1);
                            }
                            tvStudentName1.setText(students.get(0).getStudentName());
                            String studentProfileUrl1 = students.get(1).getStudentProfileUrl();
                            if (studentProfileUrl1 != null) {
                                Picasso.with(Utils.getContext()).load(studentProfileUrl1).noPlaceholder().transform(new CircleImageTransformer()).into(ivStudentPic2);
                            }
                            tvStudentName2.setText(students.get(1).getStudentName());
                            String studentProfileUrl2 = students.get(2).getStudentProfileUrl();
                            if (studentProfileUrl2 != null) {
                                Picasso.with(Utils.getContext()).load(studentProfileUrl2).noPlaceholder().transform(new CircleImageTransformer()).into(ivStudentPic3);
                            }
                            tvStudentName3.setText(students.get(2).getStudentName());
                        }
                        if (students.size() == 4) {
                            rlStudent1.setVisibility(View.VISIBLE);
                            rlStudent2.setVisibility(View.VISIBLE);
                            rlStudent3.setVisibility(View.VISIBLE);
                            rlStudent4.setVisibility(View.VISIBLE);
                            String studentProfileUrl = students.get(0).getStudentProfileUrl();
                            if (studentProfileUrl != null) {
                                Picasso.with(Utils.getContext()).load(studentProfileUrl).noPlaceholder().transform(new CircleImageTransformer()).into(ivStudentPic1);
                            }

                            tvStudentName1.setText(students.get(0).getStudentName());
                            String studentProfileUrl1 = students.get(1).getStudentProfileUrl();
                            if (studentProfileUrl1 != null) {
                                Picasso.with(Utils.getContext()).load(studentProfileUrl1).noPlaceholder().transform(new CircleImageTransformer()).into(ivStudentPic2);
                            }
                            tvStudentName2.setText(students.get(1).getStudentName());
                            String studentProfileUrl2 = students.get(2).getStudentProfileUrl();
                            if (studentProfileUrl2 != null) {
                                Picasso.with(Utils.getContext()).load(studentProfileUrl2).noPlaceholder().transform(new CircleImageTransformer()).into(ivStudentPic3);
                            }
                            tvStudentName3.setText(students.get(2).getStudentName());
                            String studentProfileUrl3 = students.get(3).getStudentProfileUrl();
                            if (studentProfileUrl3 != null) {
                                Picasso.with(Utils.getContext()).load(studentProfileUrl3).noPlaceholder().transform(new CircleImageTransformer()).into(ivStudentPic4);
                            }
                            tvStudentName4.setText(students.get(3).getStudentName());
                        }

                        // Only the first courseware's name is shown. An empty list leaves the
                        // label's previous text, and a null list throws and goes to the "load
                        // failed" toast.
                        List<TimeTableDetailsBean.CoursewareUrl> coursewareUrls = bean.getCoursewareUrls();
                        if (coursewareUrls.size() > 0) {
                            tvEnclosureName.setText(coursewareUrls.get(0).getName());
                        }
                    } else
                        Toast.makeText(TimetableDetailsActivity.this, response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Toast.makeText(TimetableDetailsActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
                }
            }

            // A network failure is ignored, so the screen keeps whatever it showed before and
            // gives no message.
            @Override
            public void onFailure(Call<Hs<TimeTableDetailsBean>> call, Throwable t) {

            }
        });
    }

    /**
     * Builds a custom confirmation dialog. The size and background are applied after show(),
     * because the dialog's window only takes its final attributes once shown. Buttons are looked
     * up through the window for the same reason.
     */
    private void showDeleteDialog() {
        AlertDialog mAlertDialog = new AlertDialog.Builder(this).create();
        View view = LayoutInflater.from(Utils.getContext()).inflate(R.layout.delete_class_dialog, null, false);
        mAlertDialog.setView(view);
        mAlertDialog.show();
        // Clearing the window background removes the default dialog frame, so only the inflated
        // layout's own background is visible.
        mAlertDialog.getWindow().setBackgroundDrawable(null);
        Window window = mAlertDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The width is fixed at 240 dp converted to pixels for the current screen density, the
        // height wraps the content, and the dialog is centred.
        int w = DensityUtil.dip2px(this, 240);
        lp.width = w;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        Button tv_confirm = window.findViewById(R.id.tv_confirm);
        Button tv_cancel = window.findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAlertDialog.dismiss();
            }
        });
        // Confirm sends the delete request for the same id that was loaded, so a missing extra
        // sends -1 here as well.
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Retrofit retrofit = HttpUtils.create(TimetableDetailsActivity.this);
                retrofit.create(UserApi.class)
                        .deleteBigTimetable(id).enqueue(new Callback<Hs>() {
                    @Override
                    public void onResponse(Call<Hs> call, Response<Hs> response) {
                        try {
                            if (response.body().getErrcode() == 0) {
                                Toast.makeText(TimetableDetailsActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                                // finish() closes the details screen after a successful delete, so
                                // it is not reloaded for an entry that no longer exists.
                                finish();
                            } else
                                Toast.makeText(TimetableDetailsActivity.this, response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            Toast.makeText(TimetableDetailsActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<Hs> call, Throwable t) {

                    }
                });
                // The dialog closes as soon as the request is queued, without waiting for the
                // result. Success finishes this screen, an error code shows the server message,
                // an unreadable response shows a generic message, and a network failure shows
                // nothing.
                mAlertDialog.dismiss();
            }
        });
        // Returning false leaves every key to default handling, so the back key can still cancel
        // the dialog even though outside taps cannot.
        mAlertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return false;
            }
        });
        mAlertDialog.setCanceledOnTouchOutside(false);
    }

    @OnClick({R.id.iv_back, R.id.tv_edit, R.id.btn_delete, R.id.btn_change})
    public void onViewClicked(View view) {
        // A single handler serves all four controls. Only back and change are throttled through
        // Check.isFastClick, and the handler returns early when that call is false.
        switch (view.getId()) {
            case R.id.iv_back:
                if (!Check.isFastClick()) return;
                finish();
                break;
            case R.id.tv_edit:
                // Opens the courseware screen with the current bean as serializable "data" and an
                // "org" extra. It runs for every identity that can see the link.
                Intent intent = new Intent(TimetableDetailsActivity.this, CoursewareUrlsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", bean);
                intent.putExtras(bundle);
                intent.putExtra("org", "org");
                startActivity(intent);
                break;
            // The delete dialog is not throttled, so quick repeated taps can open more than one
            // dialog.
            case R.id.btn_delete:
                showDeleteDialog();
                break;
            case R.id.btn_change:
                if (!Check.isFastClick())return;
                // Org users go to OrgAddClassRoomActivity and every other identity goes to
                // AddClassRoomActivity. Both get the same bean and a "change" extra to signal an
                // edit of an existing entry.
                if (SPUtils.share().getString("identity").equals("Org")) {
                    Intent intent1 = new Intent(TimetableDetailsActivity.this, OrgAddClassRoomActivity.class);
                    Bundle bundle1 = new Bundle();
                    bundle1.putSerializable("data", bean);
                    intent1.putExtras(bundle1);
                    intent1.putExtra("change", "change");
                    startActivity(intent1);
                } else {
                    Intent intent1 = new Intent(TimetableDetailsActivity.this, AddClassRoomActivity.class);
                    Bundle bundle1 = new Bundle();
                    bundle1.putSerializable("data", bean);
                    intent1.putExtras(bundle1);
                    intent1.putExtra("change", "change");
                    startActivity(intent1);
                }
                break;
        }
    }
}
