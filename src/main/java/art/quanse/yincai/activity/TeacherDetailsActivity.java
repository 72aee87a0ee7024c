/*
 * Shows an organization's view of one teacher. It loads the teacher's profile and permission
 * switches, lists the students assigned to that teacher, and lets the user flip those switches,
 * remove or assign students, and delete the teacher. onCreate builds the student list and shows a
 * blocking wait dialog. Each onResume sets the page size to 500 and fires the detail request and
 * the first-page list request, and the first-page callback closes that dialog. The adapters share
 * studentList, while page and isLoadMore drive paging. The boolean switch fields mirror the server
 * values and are flipped locally only after a successful toggle request.
 */
package art.quanse.yincai.activity;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import art.quanse.yincai.R;
import art.quanse.yincai.adapter.StudentDialogAdapter;
import art.quanse.yincai.adapter.StudentManageAdapter;
import art.quanse.yincai.api.HttpUtils;
import art.quanse.yincai.api.UserApi;
import art.quanse.yincai.api.bean.Hs;
import art.quanse.yincai.api.bean.OrgStudentBean;
import art.quanse.yincai.api.bean.StuTableBean;
import art.quanse.yincai.api.bean.TeaDetailBean;
import art.quanse.yincai.api.from.DistributionForm;
import art.quanse.yincai.api.from.OrgTeacherStateForm;
import art.quanse.yincai.util.Check;
import art.quanse.yincai.util.CircleImageTransformer;
import art.quanse.yincai.util.DensityUtil;
import art.quanse.yincai.util.MyLinearLayoutManager;
import art.quanse.yincai.util.Utils;
import art.quanse.yincai.util.WaitDialog;
import art.quanse.yincai.wrapper.EndlessRecyclerOnScrollListener;
import art.quanse.yincai.wrapper.LoadMoreWrapper;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 教师详情activity
 */
public class TeacherDetailsActivity extends AppCompatActivity {

    /**
     * Every view field below is null until ButterKnife.bind runs in onCreate, so no code may touch
     * them before setContentView and bind have both run.
     */
    @BindView(R.id.iv_back)
    RelativeLayout ivBack;
    @BindView(R.id.iv_pic)
    ImageView ivPic;
    @BindView(R.id.tv_nick_name)
    TextView tvNickName;
    @BindView(R.id.tv_order_number)
    TextView tvOrderNumber;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.tv_frequency)
    TextView tvFrequency;
    @BindView(R.id.btn_detailed)
    Button btnDetailed;
    @BindView(R.id.rv_student)
    RecyclerView rvStudent;
    @BindView(R.id.distribution_student)
    TextView distributionStudent;
    @BindView(R.id.iv_disable)
    ImageView ivDisable;
    @BindView(R.id.btn_delete)
    Button btnDelete;
    @BindView(R.id.textViewStart)
    View textViewStart;
    @BindView(R.id.rl_copy)
    RelativeLayout rlCopy;
    @BindView(R.id.tv_phone)
    TextView tvPhone;
    @BindView(R.id.iv_class_emendation)
    ImageView ivClassEmendation;
    @BindView(R.id.tv_timetable)
    TextView tvTimetable;
    @BindView(R.id.iv_student_emendation)
    ImageView ivStudentEmendation;
    @BindView(R.id.tv_student)
    TextView tvStudent;
    @BindView(R.id.iv_see_surplus)
    ImageView ivSeeSurplus;
    /**
     * Read from the "teacherId" intent extra, with -1 when the extra is missing. It is sent with
     * the detail, list, assignment and removal requests and is passed on to
     * TeacherDetailedActivity.
     */
    private long teacherId;
    private StudentManageAdapter studentManageAdapter;

    /**
     * Zero-based page index for orgStuTeacherList. initData resets it to 0, onLoadMore increments
     * it before each request, and loadMoreFailed steps it back after a failed page.
     */
    private int page = 0;
    /**
     * Gate read by onLoadMore. initData sets it true, and a short page turns it off, after which
     * further scrolls only show the end state.
     */
    private boolean isLoadMore;
    /**
     * This wrapper, not studentManageAdapter, is the adapter attached to rvStudent, so every
     * change notification for the student list goes through it. onConfigurationChanged replaces
     * it, and the scroll listener reads this field, so it follows the replacement.
     */
    private LoadMoreWrapper loadMoreWrapper;
    /**
     * Page size for the student list. It is 0 until onResume sets it to 500, so paging requests
     * are only meaningful after the first onResume. initLoadMore also uses it as the short-page
     * threshold.
     */
    private int size;
    /**
     * Student list inside the assignment popup. initDialog looks it up again and rebinds it each
     * time the popup opens.
     */
    private RecyclerView dialog_student;
    /**
     * Recreated on every initDialog call over the shared allocationList, so each popup gets a
     * fresh adapter and listener.
     */
    private StudentDialogAdapter studentDialogAdapter;
    /**
     * Rows shown in rvStudent. The list is final and is handed to each StudentManageAdapter, so
     * rebuilding the adapters keeps the rows already loaded. Removal finds rows with indexOf,
     * which compares entries with equals.
     */
    private final ArrayList<OrgStudentBean.ContentBean> studentList = new ArrayList<>();
    /**
     * Students offered in the assignment popup. It is cleared and refilled only when orgStuTable
     * succeeds, so a new popup shows the previous rows until that response arrives.
     */
    private final ArrayList<StuTableBean.ContentBean> allocationList = new ArrayList<>();
    /**
     * Pending assignment changes for the popup. isContain keeps at most one entry per student id.
     * The save callbacks clear it after any outcome, but Cancel leaves it as it is.
     */
    private final ArrayList<DistributionForm.OrgStuDistributionForm> sList = new ArrayList<>();
    /**
     * Holds whichever wait dialog was created last. initDialog replaces it, and the initData
     * callbacks dismiss the instance held here at the moment the response arrives.
     */
    private WaitDialog waitDialog;
    /**
     * True when the server reports state 0, which shows the on icon, and false for state 1. Any
     * other state leaves both the field and the icon unchanged.
     */
    private boolean isState;
    /**
     * Kept in a field so that onConfigurationChanged can attach the same listener to the rebuilt
     * adapter. A tap opens the removal confirmation for the tapped row.
     */
    private final StudentManageAdapter.OnItemDeleteListener deleteListener = new StudentManageAdapter.OnItemDeleteListener() {
        @Override
        public void onItemDeleteClick(View view, int position) {
            showDeteleDialog(position);
        }
    };
    /**
     * Organization-level teacher id taken from the detail response. It stays 0 until initDetails
     * succeeds, and it is used by the switch forms and by deleteTeacher.
     */
    private long orgTeaId;
    /**
     * Latest selection built by the popup listener. isContain appends this field as its
     * replacement entry, so the field must be assigned before isContain is called.
     */
    private DistributionForm.OrgStuDistributionForm orgStuDistributionForm;
    /**
     * True means the class switch shows on. A server value of true sets it false, while false or
     * null sets it true.
     */
    private boolean isClaForbidden;
    /**
     * Same mapping as isClaForbidden, applied to the student add/remove switch.
     */
    private boolean isStuForbidden;
    /**
     * True for a remainTime of 1 and false for 2. Other values leave it unchanged.
     */
    private boolean isRemainTime;
    /**
     * Form built by the most recent switch tap. The form is passed explicitly into showMyDialog
     * and changeState, so those methods do not read this field.
     */
    private OrgTeacherStateForm orgTeacherStateForm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before ButterKnife.bind, because bind looks the views up in
        // it.
        setContentView(R.layout.activity_teacher_details);
        ButterKnife.bind(this);
        Utils.mTransparent(getWindow());
        // With the extra missing, -1 is what the detail, list, assignment and removal requests
        // send as the teacher id.
        teacherId = getIntent().getLongExtra("teacherId", -1);
        // With no item animator, the remove and range-changed notifications in the deletion
        // callback update rows without animation.
        rvStudent.setItemAnimator(null);
        rvStudent.setLayoutManager(new MyLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        studentManageAdapter = new StudentManageAdapter(studentList);
        loadMoreWrapper = new LoadMoreWrapper(studentManageAdapter);
        rvStudent.setAdapter(loadMoreWrapper);
        // Nested scrolling is turned off, so this list does not dispatch nested scroll events to
        // an enclosing scrolling view.
        rvStudent.setFocusable(false);
        rvStudent.setNestedScrollingEnabled(false);
        rvStudent.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadMore() {
                // isLoadMore is set to true by initData and turned off by the response checks.
                // LOADING is set before a request, LOADING_COMPLETE after items arrive, and
                // LOADING_END when no request is made.
                if (isLoadMore) {
                    loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING);
                    // The page is incremented before the request, so initLoadMore receives the new
                    // value and a failure can compare against it. Example: page 0 becomes 1 and
                    // page 1 is requested; if that fails, loadMoreFailed sets page back to 0.
                    TeacherDetailsActivity.this.page++;
                    initLoadMore(page);
                } else {
                    loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING_END);
                }
            }
        });

        //子项的点击事件
        studentManageAdapter.setOnItemDeleteListener(deleteListener);

        //添加加载框
        waitDialog = new WaitDialog(this);
        // The dialog cannot be dismissed by the user. It is closed on every callback path of
        // initData, which the first onResume triggers.
        waitDialog.setContent("");
        waitDialog.setCanceledOnTouchOutside(false);
        waitDialog.setCancelable(false);
        waitDialog.show();
    }

    //加载更多
    private void initLoadMore(int page) {
        // Requests the given page using the current size. The response is appended rather than
        // replacing the list.
        HttpUtils.create(Utils.getContext()).create(UserApi.class).orgStuTeacherList(page, size, teacherId).enqueue(new Callback<Hs<OrgStudentBean>>() {
            @Override
            public void onResponse(Call<Hs<OrgStudentBean>> call, Response<Hs<OrgStudentBean>> response) {
                try {
                    // For a non-2xx response Retrofit returns a null body. The resulting exception
                    // is caught and the page is rolled back, so a later scroll retries it.
                    if (response.body().getErrcode() == 0) {
                        // New rows go after the existing ones, so the order of pages is kept.
                        studentList.addAll(response.body().getBean().getContent());
                        loadMoreWrapper.notifyDataSetChanged();
                        loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING_COMPLETE);
                        // A page shorter than size ends paging. Example: with size 500, a page of
                        // 120 rows sets isLoadMore false, so the next scroll shows LOADING_END
                        // instead of sending a request.
                        if (response.body().getBean().getContent().size() < size) {
                            isLoadMore = false;
                        }
                    } else {
                        // The page is rolled back before the server's error text is shown, so
                        // scrolling again asks for the same page.
                        loadMoreFailed(page);
                        Toast.makeText(TeacherDetailsActivity.this, response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Exceptions thrown while updating the list also land here and roll the page
                    // back.
                    loadMoreFailed(page);
                }
            }

            @Override
            public void onFailure(Call<Hs<OrgStudentBean>> call, Throwable t) {
                loadMoreFailed(page);
            }
        });
    }

    //加载更多失败时回退页码
    private void loadMoreFailed(int failedPage) {
        // The page is only stepped back if no reset happened in between. Example: page 1 fails
        // after initData has already reset page to 0; failedPage 1 does not equal 0, so page stays
        // at 0. The footer is set to LOADING_COMPLETE in either case.
        if (page == failedPage) {
            page--;
        }
        loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING_COMPLETE);
    }

    //屏幕横竖屏切换
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Rebuilds both adapters over the same studentList, so rows already loaded survive the
        // rotation. The scroll listener added in onCreate stays on rvStudent and reaches the new
        // wrapper through the loadMoreWrapper field.
        super.onConfigurationChanged(newConfig);
        rvStudent.setItemAnimator(null);
        rvStudent.setLayoutManager(new MyLinearLayoutManager(Utils.getContext(), LinearLayoutManager.VERTICAL, false));
        studentManageAdapter = new StudentManageAdapter(studentList);
        loadMoreWrapper = new LoadMoreWrapper(studentManageAdapter);
        rvStudent.setAdapter(loadMoreWrapper);
        rvStudent.setFocusable(false);
        rvStudent.setNestedScrollingEnabled(false);
        // The new adapter starts without a delete listener, so the shared one is attached again.
        studentManageAdapter.setOnItemDeleteListener(deleteListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set before both requests, because initData and later initLoadMore calls both read it.
        size = 500;
        // Runs on every resume, so returning from another screen reloads the header and restarts
        // the list from page 0.
        initDetails();
        initData();
    }

    //教师详情
    private void initDetails() {
        // Fills the header text, the switch icons and the avatar from a single detail response.
        // Any error shows a load-failure toast and leaves the header as it was.
        HttpUtils.create(TeacherDetailsActivity.this).create(UserApi.class).orgTeaDetail(teacherId).enqueue(new Callback<Hs<TeaDetailBean>>() {
            @Override
            public void onResponse(Call<Hs<TeaDetailBean>> call, Response<Hs<TeaDetailBean>> response) {
                try {
                    if (response.body().getErrcode() == 0) {
                        //手机号
                        tvPhone.setText(response.body().getBean().getMobile());
                        //昵称
                        tvNickName.setText("昵称：" + response.body().getBean().getUserName());
                        //总预约次数
                        tvOrderNumber.setText("总预约次数：" + response.body().getBean().getTotalCount());
                        //上课时长
                        int time = response.body().getBean().getTotalDuration();
                        tvTime.setText("上课时长：" + Utils.formatTimeC(time));
                        //已上课次数
                        tvFrequency.setText("已上课次数：" + response.body().getBean().getClosedCount());
                        //机构教师ID
                        orgTeaId = response.body().getBean().getOrgTeaId();

                        //教师状态
                        int state = response.body().getBean().getState();
                        //课程增删权限
                        Boolean claForbidden = response.body().getBean().isClaForbidden();
                        //学生增删权限
                        Boolean stuForbidden = response.body().getBean().isStuForbidden();
                        //查看机构时长权限
                        int remainTime = response.body().getBean().getRemainTime();
                        // Only states 0 and 1 change the account switch. Any other value keeps the
                        // previous isState and icon.
                        if (state == 0) {
                            isState = true;
                            ivDisable.setBackgroundResource(R.mipmap.on);
                        } else if (state == 1) {
                            isState = false;
                            ivDisable.setBackgroundResource(R.mipmap.off);
                        }
                        //课程增删权限
                        if (claForbidden != null) {
                            if (claForbidden) {
                                isClaForbidden = false;
                                ivClassEmendation.setBackgroundResource(R.mipmap.off);
                                tvTimetable.setText("课程增删取消");
                            } else {
                                isClaForbidden = true;
                                ivClassEmendation.setBackgroundResource(R.mipmap.on);
                                tvTimetable.setText("课程增删");
                            }
                        } else {
                            isClaForbidden = true;
                            ivClassEmendation.setBackgroundResource(R.mipmap.on);
                            tvTimetable.setText("课程增删");
                        }
                        //学生增删权限
                        if (stuForbidden != null) {
                            if (stuForbidden) {
                                isStuForbidden = false;
                                ivStudentEmendation.setBackgroundResource(R.mipmap.off);
                                tvStudent.setText("学生增删取消");
                            } else {
                                isStuForbidden = true;
                                ivStudentEmendation.setBackgroundResource(R.mipmap.on);
                                tvStudent.setText("学生增删");
                            }
                        } else {
                            isStuForbidden = true;
                            ivStudentEmendation.setBackgroundResource(R.mipmap.on);
                            tvStudent.setText("学生增删");
                        }
                        //查看机构时长权限
                        if (remainTime == 1) {
                            isRemainTime = true;
                            ivSeeSurplus.setBackgroundResource(R.mipmap.on);
                        } else if (remainTime == 2) {
                            isRemainTime = false;
                            ivSeeSurplus.setBackgroundResource(R.mipmap.off);
                        }
                        //头像
                        Picasso.with(Utils.getContext())
                                .load(response.body().getBean().getProfileUrl())
                                .noPlaceholder()
                                .transform(new CircleImageTransformer())
                                .into(ivPic);

                    } else {
                        Toast.makeText(TeacherDetailsActivity.this, response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(TeacherDetailsActivity.this, "教师详情加载失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<Hs<TeaDetailBean>> call, Throwable t) {
                Toast.makeText(TeacherDetailsActivity.this, "教师详情加载失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    //加载页面数据
    private void initData() {
        // Resets paging and empties the list before the request, so the screen shows no rows until
        // the first page arrives.
        isLoadMore = true;
        page = 0;
        if (studentList != null) {
            studentList.clear();
            loadMoreWrapper.notifyDataSetChanged();
        }
        // Always asks for page 0 with the current size.
        HttpUtils.create(TeacherDetailsActivity.this).create(UserApi.class).orgStuTeacherList(page, size, teacherId).enqueue(new Callback<Hs<OrgStudentBean>>() {
            @Override
            public void onResponse(Call<Hs<OrgStudentBean>> call, Response<Hs<OrgStudentBean>> response) {
                try {
                    if (response.body().getErrcode() == 0) {
                        // Every path through this callback closes the wait dialog, so the blocking
                        // dialog from onCreate always goes away once the first page answers or
                        // fails.
                        if (waitDialog != null) {
                            waitDialog.dismiss();
                        }
                        studentList.addAll(response.body().getBean().getContent());
                        loadMoreWrapper.notifyDataSetChanged();
                        loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING_COMPLETE);
                        // The first page ends paging when fewer than 10 rows are loaded. Example:
                        // 7 rows set isLoadMore false; 10 to 499 rows leave it true, so the next
                        // scroll requests page 1.
                        if (studentList.size() < 10) {
                            isLoadMore = false;
                        }
                    } else {
                        if (waitDialog != null) {
                            waitDialog.dismiss();
                        }
                        Toast.makeText(TeacherDetailsActivity.this, response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    if (waitDialog != null) {
                        waitDialog.dismiss();
                    }
                }
            }

            @Override
            public void onFailure(Call<Hs<OrgStudentBean>> call, Throwable t) {
                if (waitDialog != null) {
                    waitDialog.dismiss();
                }
            }
        });
    }

    /**
     * Most cases return early when Check.isFastClick returns false. Only the delete and copy
     * buttons skip that check.
     */
    @OnClick({R.id.iv_back, R.id.btn_detailed, R.id.distribution_student, R.id.iv_disable, R.id.btn_delete, R.id.rl_copy, R.id.iv_class_emendation, R.id.iv_student_emendation, R.id.iv_see_surplus})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                if (!Check.isFastClick()) {
                    return;
                }
                finish();
                break;
            case R.id.btn_detailed:
                //快速点击
                if (!Check.isFastClick()) {
                    return;
                }
                // The detail screen receives the same teacherId and the string "org" under
                // "isOrg".
                Intent intent = new Intent(this, TeacherDetailedActivity.class);
                intent.putExtra("teacherId", teacherId);
                intent.putExtra("isOrg", "org");
                startActivity(intent);
                break;
            case R.id.distribution_student:
                //快速点击
                if (!Check.isFastClick()) {
                    return;
                }
                initDialog();
                break;
            case R.id.iv_disable:
                //快速点击
                if (!Check.isFastClick()) {
                    return;
                }
                // Flag 1 selects the account switch, and enable mirrors isState. A confirmation
                // dialog appears only when isState is false; otherwise the form is sent straight
                // away.
                orgTeacherStateForm = new OrgTeacherStateForm();
                orgTeacherStateForm.setOrgTeaId(orgTeaId);
                orgTeacherStateForm.setFlag(1);
                if (isState) {
                    orgTeacherStateForm.setEnable(true);
                } else {
                    orgTeacherStateForm.setEnable(false);
                }
                if (!isState) {
                    showMyDialog(1, orgTeacherStateForm);
                } else {
                    changeState(orgTeacherStateForm);
                }
                break;
            case R.id.btn_delete:
                showDialog();
                break;
            case R.id.rl_copy:
                // Copies the phone number exactly as it is shown, under the clip label "mobile".
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("mobile", tvPhone.getText().toString());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(TeacherDetailsActivity.this, "复制成功", Toast.LENGTH_SHORT).show();
                break;
            case R.id.iv_class_emendation:
                //快速点击
                if (!Check.isFastClick()) {
                    return;
                }
                // Flag 3 selects the class switch. The confirmation appears when isClaForbidden is
                // true, and the form is sent directly when it is false.
                orgTeacherStateForm = new OrgTeacherStateForm();
                orgTeacherStateForm.setOrgTeaId(orgTeaId);
                orgTeacherStateForm.setFlag(3);
                if (isClaForbidden) {
                    orgTeacherStateForm.setEnable(true);
                } else {
                    orgTeacherStateForm.setEnable(false);
                }
                if (isClaForbidden) {
                    showMyDialog(3, orgTeacherStateForm);
                } else {
                    changeState(orgTeacherStateForm);
                }
                break;
            case R.id.iv_student_emendation:
                //快速点击
                if (!Check.isFastClick()) {
                    return;
                }
                // Flag 2 selects the student switch, using the same confirm-or-send rule on
                // isStuForbidden.
                orgTeacherStateForm = new OrgTeacherStateForm();
                orgTeacherStateForm.setOrgTeaId(orgTeaId);
                orgTeacherStateForm.setFlag(2);
                if (isStuForbidden) {
                    orgTeacherStateForm.setEnable(true);
                } else {
                    orgTeacherStateForm.setEnable(false);
                }
                if (isStuForbidden) {
                    showMyDialog(2, orgTeacherStateForm);
                } else {
                    changeState(orgTeacherStateForm);
                }
                break;
            case R.id.iv_see_surplus:
                //快速点击
                if (!Check.isFastClick()) {
                    return;
                }

                // When isRemainTime is true, a confirmation appears first; when false, the request
                // is sent at once. The jurisdiction request carries only teacherId and no target
                // value, and on success the app flips the local flag and icon.
                if(isRemainTime){
                    showSeeDialog();
                } else {
                    HttpUtils.create(Utils.getContext()).create(UserApi.class).jurisdiction(teacherId).enqueue(new Callback<Hs>() {
                        @Override
                        public void onResponse(Call<Hs> call, Response<Hs> response) {
                            try {
                                if (response.body().getErrcode() == 0) {
                                    if (isRemainTime) {
                                        isRemainTime = false;
                                        ivSeeSurplus.setBackgroundResource(R.mipmap.off);
                                    } else {
                                        isRemainTime = true;
                                        ivSeeSurplus.setBackgroundResource(R.mipmap.on);
                                    }
                                } else {
                                    Toast.makeText(TeacherDetailsActivity.this, response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void onFailure(Call<Hs> call, Throwable t) {
                        }
                    });
                }
                break;
        }
    }

    //禁用查看机构时长提示框
    private void showSeeDialog() {
        // Builds a confirmation dialog from the shared delete_teacher_dialog layout. Its window is
        // sized after show(): 240dp wide, content height, centred, and with the default window
        // background removed.
        AlertDialog mAlertDialog = new AlertDialog.Builder(this).create();
        View view = LayoutInflater.from(Utils.getContext()).inflate(R.layout.delete_teacher_dialog, null, false);
        mAlertDialog.setView(view);
        mAlertDialog.show();
        mAlertDialog.getWindow().setBackgroundDrawable(null);
        Window window = mAlertDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = DensityUtil.dip2px(this, 240);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        // The buttons and text are found through the window, because the view passed to setView is
        // attached once the dialog has been shown.
        final Button tv_confirm = (Button) window.findViewById(R.id.tv_confirm);
        final Button tv_cancel = (Button) window.findViewById(R.id.tv_cancel);
        TextView tv_content = (TextView) window.findViewById(R.id.tv_content);
        tv_content.setText("禁用后教师将无法查看机构时长，确定禁用？");
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAlertDialog.dismiss();

            }
        });
        tv_confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sends the same toggle request as the direct path. On success the flag and icon
                // are flipped, an error code shows the server message, and other failures are
                // ignored.
                HttpUtils.create(Utils.getContext()).create(UserApi.class).jurisdiction(teacherId).enqueue(new Callback<Hs>() {
                    @Override
                    public void onResponse(Call<Hs> call, Response<Hs> response) {
                        try {
                            if (response.body().getErrcode() == 0) {
                                if (isRemainTime) {
                                    isRemainTime = false;
                                    ivSeeSurplus.setBackgroundResource(R.mipmap.off);
                                } else {
                                    isRemainTime = true;
                                    ivSeeSurplus.setBackgroundResource(R.mipmap.on);
                                }
                            } else {
                                Toast.makeText(TeacherDetailsActivity.this, response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onFailure(Call<Hs> call, Throwable t) {
                    }
                });
                // The dialog closes as soon as the request is queued, and the icon updates later
                // when the response arrives.
                mAlertDialog.dismiss();
            }
        });

        //按键事件不拦截
        mAlertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return false;
            }
        });

        //点击外部是否关闭Dialog
        mAlertDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * 提示框
     *
     * @param position            1 账号禁用  2 学生增删  3 课程增删
     * @param orgTeacherStateForm 要提交的状态
     */
    private void showMyDialog(int position, OrgTeacherStateForm orgTeacherStateForm) {
        AlertDialog mAlertDialog = new AlertDialog.Builder(this).create();
        View view = LayoutInflater.from(Utils.getContext()).inflate(R.layout.delete_teacher_dialog, null, false);
        mAlertDialog.setView(view);
        mAlertDialog.show();
        mAlertDialog.getWindow().setBackgroundDrawable(null);
        Window window = mAlertDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = DensityUtil.dip2px(this, 240);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        final Button tv_confirm = (Button) window.findViewById(R.id.tv_confirm);
        final Button tv_cancel = (Button) window.findViewById(R.id.tv_cancel);
        TextView tv_content = (TextView) window.findViewById(R.id.tv_content);
        if (position == 1) {
            tv_content.setText("禁用后教师将无法使用账号，确定禁用？");
        } else if (position == 2) {
            tv_content.setText("禁用后教师将无法编辑学生权限，确定禁用？");
        } else if (position == 3) {
            tv_content.setText("禁用后教师将无法编辑课堂权限，确定禁用？");
        }
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAlertDialog.dismiss();
            }
        });
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeState(orgTeacherStateForm);
                mAlertDialog.dismiss();
            }
        });

        //按键事件不拦截
        mAlertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return false;
            }
        });

        //点击外部是否关闭Dialog
        mAlertDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * 删除学生提示框
     *
     * @param position 学生在列表中的位置
     */
    private void showDeteleDialog(int position) {
        // position must be a valid index into studentList at the moment the dialog opens, because
        // the row is read immediately.
        AlertDialog mAlertDialog = new AlertDialog.Builder(this).create();
        View view = LayoutInflater.from(Utils.getContext()).inflate(R.layout.delete_teacher_dialog, null, false);
        mAlertDialog.setView(view);
        mAlertDialog.show();
        mAlertDialog.getWindow().setBackgroundDrawable(null);
        Window window = mAlertDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = DensityUtil.dip2px(this, 240);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        final Button tv_confirm = (Button) window.findViewById(R.id.tv_confirm);
        final Button tv_cancel = (Button) window.findViewById(R.id.tv_cancel);
        TextView tv_content = (TextView) window.findViewById(R.id.tv_content);
        tv_content.setText("确认从老师下移除此学生？");
        final OrgStudentBean.ContentBean student = studentList.get(position);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAlertDialog.dismiss();
            }
        });
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The student was captured when the dialog opened. Its current index is looked up
                // to remove the row after the response arrives.
                HttpUtils.create(Utils.getContext()).create(UserApi.class).deleteTeaStu(student.getStudentId(), teacherId).enqueue(new Callback<Hs>() {
                    @Override
                    public void onResponse(Call<Hs> call, Response<Hs> response) {
                        try {
                            if (response.body().getErrcode() == 0) {
                                // After a removal the later rows shift up, so they are rebound
                                // from index onward. Example: removing index 2 of 5 leaves 4 rows;
                                // position 2 is notified as removed and rows from 2 onward are
                                // refreshed.
                                int index = studentList.indexOf(student);
                                // A negative index means the row is already gone, for example
                                // because initData cleared the list in the meantime. In that case
                                // nothing is notified.
                                if (index >= 0) {
                                    studentList.remove(index);
                                    loadMoreWrapper.notifyItemRemoved(index);
                                    loadMoreWrapper.notifyItemRangeChanged(index, studentList.size());
                                }
                            } else {
                                Toast.makeText(TeacherDetailsActivity.this, response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onFailure(Call<Hs> call, Throwable t) {
                    }
                });
                mAlertDialog.dismiss();
            }
        });

        //按键事件不拦截
        mAlertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return false;
            }
        });

        //点击外部是否关闭Dialog
        mAlertDialog.setCanceledOnTouchOutside(false);
    }

    //状态改变
    private void changeState(OrgTeacherStateForm orgTeacherStateForm) {
        // On success the form's flag decides which local switch flips; enable is not read back.
        // Example: flag 2 with isStuForbidden true sets it false, shows the off icon and the
        // cancelled label. An error code shows the server message, and other failures change
        // nothing.
        HttpUtils.create(TeacherDetailsActivity.this).create(UserApi.class).changState(orgTeacherStateForm).enqueue(new Callback<Hs>() {
            @Override
            public void onResponse(Call<Hs> call, Response<Hs> response) {
                try {
                    if (response.body().getErrcode() == 0) {
                        if (orgTeacherStateForm.getFlag() == 1) {
                            if (isState) {
                                isState = false;
                                ivDisable.setBackgroundResource(R.mipmap.off);
                            } else {
                                isState = true;
                                ivDisable.setBackgroundResource(R.mipmap.on);
                            }
                        } else if (orgTeacherStateForm.getFlag() == 2) {
                            if (isStuForbidden) {
                                isStuForbidden = false;
                                ivStudentEmendation.setBackgroundResource(R.mipmap.off);
                                tvStudent.setText("学生增删取消");
                            } else {
                                isStuForbidden = true;
                                ivStudentEmendation.setBackgroundResource(R.mipmap.on);
                                tvStudent.setText("学生增删");
                            }
                        } else if (orgTeacherStateForm.getFlag() == 3) {
                            if (isClaForbidden) {
                                isClaForbidden = false;
                                ivClassEmendation.setBackgroundResource(R.mipmap.off);
                                tvTimetable.setText("课程增删取消");
                            } else {
                                isClaForbidden = true;
                                ivClassEmendation.setBackgroundResource(R.mipmap.on);
                                tvTimetable.setText("课程增删");
                            }
                        }
                    } else {
                        Toast.makeText(TeacherDetailsActivity.this, response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(Call<Hs> call, Throwable t) {
            }
        });
    }

    //分配学生弹出Dialog
    private void initDialog() {
        // A new adapter is made over the shared allocationList, so the rows from the previous
        // popup show until this request succeeds.
        studentDialogAdapter = new StudentDialogAdapter(allocationList);
        //添加加载框
        waitDialog = new WaitDialog(this);
        waitDialog.setCanceledOnTouchOutside(false);
        waitDialog.setCancelable(false);
        waitDialog.show();
        //可分配学生列表
        HttpUtils.create(TeacherDetailsActivity.this).create(UserApi.class).orgStuTable(teacherId, 0, 500).enqueue(new Callback<Hs<StuTableBean>>() {
            @Override
            public void onResponse(Call<Hs<StuTableBean>> call, Response<Hs<StuTableBean>> response) {
                try {
                    if (response.body().getErrcode() == 0) {
                        allocationList.clear();
                        allocationList.addAll(response.body().getBean().getContent());
                        studentDialogAdapter.notifyDataSetChanged();
                        if (waitDialog != null) {
                            waitDialog.dismiss();
                        }
                    } else {
                        if (waitDialog != null) {
                            waitDialog.dismiss();
                        }
                        Toast.makeText(TeacherDetailsActivity.this, response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    if (waitDialog != null) {
                        waitDialog.dismiss();
                    }
                }
            }

            @Override
            public void onFailure(Call<Hs<StuTableBean>> call, Throwable t) {
                if (waitDialog != null) {
                    waitDialog.dismiss();
                }
            }
        });
        final View view = LayoutInflater.from(TeacherDetailsActivity.this).inflate(R.layout.distribution_student, null);
        final Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
        final Button btn_save = (Button) view.findViewById(R.id.btn_save);
        dialog_student = (RecyclerView) view.findViewById(R.id.dialog_student);
        int h = DensityUtil.dip2px(this, 240);
        // The popup spans the full width and is 240dp tall.
        final PopupWindow popupWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, h);
        // With a background drawable set and outside touch enabled, a touch outside the popup
        // dismisses it, and that dismissal runs the listener that restores the window alpha.
        popupWindow.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        dialog_student.setItemAnimator(null);
        dialog_student.setLayoutManager(new MyLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        dialog_student.setAdapter(studentDialogAdapter);

        // Records one pending change per student, and the newest flag wins. isContain swaps out an
        // existing entry for the same id and returns false; a new id returns true and is added.
        // Example: choosing student 7 with flag 1 and then flag 0 leaves a single entry for 7 with
        // flag 0.
        studentDialogAdapter.setOnItemDeleteListener(new StudentDialogAdapter.OnItemDeleteListener() {
            @Override
            public void onItemDeleteClick(View view, int position, int flag) {
                // position indexes allocationList, the list this adapter was built over.
                long studentId = allocationList.get(position).getId();
                orgStuDistributionForm = new DistributionForm.OrgStuDistributionForm();
                orgStuDistributionForm.setStudentId(studentId);
                orgStuDistributionForm.setFlag(flag);

                if (sList.size() == 0) {
                    sList.add(orgStuDistributionForm);
                } else {
                    boolean b = isContain(studentId);
                    if (b) {
                        sList.add(orgStuDistributionForm);
                    }
                }
            }
        });
        View parent = LayoutInflater.from(TeacherDetailsActivity.this).inflate(R.layout.my_fragment, null);
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        // The activity window is dimmed to half alpha while the popup is shown. Every way of
        // closing the popup runs the listener below, which restores full alpha.
        final WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.5f;
        getWindow().setAttributes(params);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                params.alpha = 1.0f;
                getWindow().setAttributes(params);
            }
        });
        // Sends teacherId with all of sList, even when the list is empty. Success clears sList,
        // reloads the student list from page 0 and closes the popup. An error code, an exception
        // or a network failure also clears sList and closes the popup, but does not reload the
        // list.
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DistributionForm distributionForm = new DistributionForm();
                distributionForm.setTeacherId(teacherId);
                distributionForm.setList(sList);
                HttpUtils.create(TeacherDetailsActivity.this).create(UserApi.class).orgStuDistribution(distributionForm).enqueue(new Callback<Hs>() {
                    @Override
                    public void onResponse(Call<Hs> call, Response<Hs> response) {
                        try {
                            if (response.body().getErrcode() == 0) {
                                if (sList != null) {
                                    sList.clear();
                                }
                                initData();
                                if (popupWindow != null) {
                                    popupWindow.dismiss();
                                }
                                Toast.makeText(TeacherDetailsActivity.this, "分配成功", Toast.LENGTH_SHORT).show();
                            } else {
                                if (sList != null) {
                                    sList.clear();
                                }
                                if (popupWindow != null) {
                                    popupWindow.dismiss();
                                }
                                Toast.makeText(TeacherDetailsActivity.this, response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            if (sList != null) {
                                sList.clear();
                            }
                            if (popupWindow != null) {
                                popupWindow.dismiss();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<Hs> call, Throwable t) {
                        if (sList != null) {
                            sList.clear();
                        }
                        if (popupWindow != null) {
                            popupWindow.dismiss();
                        }
                    }
                });
            }
        });

        // Cancel only closes the popup, so unsent selections stay in sList and are included in the
        // next save.
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    //判断集合中是否有重复的，有则替换为当前选择并返回false
    private boolean isContain(long studentId) {
        // Returns false after replacing a matching entry, and true when the id is not present. A
        // replaced entry is removed at its position and the orgStuDistributionForm field is
        // appended at the end, so the entry moves to the back of sList.
        for (int i = 0; i < sList.size(); i++) {
            if (studentId == sList.get(i).getStudentId()) {
                sList.remove(i);
                sList.add(orgStuDistributionForm);
                return false;
            }
        }
        return true;
    }

    //删除教师提示框
    private void showDialog() {
        // Confirmation for deleting the teacher. No prompt text is set, so the text from the
        // layout is shown.
        AlertDialog mAlertDialog = new AlertDialog.Builder(this).create();
        View view = LayoutInflater.from(Utils.getContext()).inflate(R.layout.delete_teacher_dialog, null, false);
        mAlertDialog.setView(view);
        mAlertDialog.show();
        mAlertDialog.getWindow().setBackgroundDrawable(null);
        Window window = mAlertDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = DensityUtil.dip2px(this, 240);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        final Button tv_confirm = (Button) window.findViewById(R.id.tv_confirm);
        final Button tv_cancel = (Button) window.findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAlertDialog.dismiss();
            }
        });
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes the teacher by orgTeaId. On success it shows a toast and finishes this
                // activity; an error code shows the server message, and other failures are
                // ignored.
                HttpUtils.create(Utils.getContext()).create(UserApi.class).deleteTeacher(orgTeaId).enqueue(new Callback<Hs>() {
                    @Override
                    public void onResponse(Call<Hs> call, Response<Hs> response) {
                        try {
                            if (response.body().getErrcode() == 0) {
                                Toast.makeText(TeacherDetailsActivity.this, "移除成功", Toast.LENGTH_SHORT).show();
                                TeacherDetailsActivity.this.finish();
                            } else {
                                Toast.makeText(TeacherDetailsActivity.this, response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onFailure(Call<Hs> call, Throwable t) {
                    }
                });

                // The dialog closes as soon as the request is queued, whatever the result turns
                // out to be.
                mAlertDialog.dismiss();
            }
        });

        //按键事件不拦截
        mAlertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return false;
            }
        });

        //点击外部是否关闭Dialog
        mAlertDialog.setCanceledOnTouchOutside(false);
    }
}
