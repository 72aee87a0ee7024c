/*
 * Shows a student one homework task: the teacher's assignment, the student's own submission if
 * there is one, and the teacher's review if there is one. onCreate binds the views and wires three
 * grids to list fields. onResume reads jobId and classId from the intent and calls initData on
 * every resume, so the page reloads whenever the user comes back to it. initData requests the job
 * through UserApi.studentJobDetail and, in its Retrofit callback, refills the three lists and
 * shows or hides the submission and review sections by the bean's status flags. The text written
 * into tvChange also acts as state: onViewClicked reads it to decide whether SubmitTaskActivity
 * opens for a new submission or for an edit.
 */
package art.quanse.yincai.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import art.quanse.yincai.R;
import art.quanse.yincai.adapter.TaskEvaluateAdapter;
import art.quanse.yincai.adapter.TaskItemImagesAdapter;
import art.quanse.yincai.api.HttpUtils;
import art.quanse.yincai.api.UserApi;
import art.quanse.yincai.api.bean.Hs;
import art.quanse.yincai.api.bean.StudentSeekJobDetailBean;
import art.quanse.yincai.util.ButtomAdaptationUtil;
import art.quanse.yincai.util.Check;
import art.quanse.yincai.util.CircleImageTransformer;
import art.quanse.yincai.util.TimeUtil;
import art.quanse.yincai.util.Utils;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StudentTaskDetailsActivity extends AppCompatActivity {

    @BindView(R.id.iv_back)
    RelativeLayout ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_end_time)
    TextView tvEndTime;
    @BindView(R.id.iv_open)
    ImageView ivOpen;
    @BindView(R.id.ll_open)
    LinearLayout llOpen;
    @BindView(R.id.ll_details)
    LinearLayout llDetails;
    @BindView(R.id.iv_pic)
    ImageView ivPic;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.tv_content)
    TextView tvContent;
    @BindView(R.id.rv_task_images)
    RecyclerView rvTaskImages;
    /**
     * Image URLs of the teacher's task, backing taskItemImagesAdapter; initData fills it by
     * splitting the task's comma-separated url, and the click handler indexes it by adapter
     * position.
     */
    private ArrayList<String> teacherImages = new ArrayList<>();
    private TaskItemImagesAdapter taskItemImagesAdapter;
    @BindView(R.id.tv_student_title)
    TextView tvStudentTitle;
    @BindView(R.id.tv_student_content)
    TextView tvStudentContent;
    @BindView(R.id.rv_student_task_images)
    RecyclerView rvStudentTaskImages;
    /**
     * Image URLs of the student's submission, backing taskStudentImagesAdapter; it is filled the
     * same way from studentUploadJob's url.
     */
    private ArrayList<String> studentImages = new ArrayList<>();
    private TaskItemImagesAdapter taskStudentImagesAdapter;
    @BindView(R.id.tv_student_time)
    TextView tvStudentTime;
    @BindView(R.id.iv_stars1)
    ImageView ivStars1;
    @BindView(R.id.iv_stars2)
    ImageView ivStars2;
    @BindView(R.id.iv_stars3)
    ImageView ivStars3;
    @BindView(R.id.iv_stars4)
    ImageView ivStars4;
    @BindView(R.id.iv_stars5)
    ImageView ivStars5;
    @BindView(R.id.rv_evaluate)
    RecyclerView rvEvaluate;
    private TaskEvaluateAdapter taskEvaluateAdapter;
    /**
     * Review tags split from the review's comma-separated comment string; they back rvEvaluate.
     */
    private ArrayList<String> evaluateList = new ArrayList<>();
    @BindView(R.id.tv_proposal)
    TextView tvProposal;
    @BindView(R.id.tv_comment_time)
    TextView tvCommentTime;
    @BindView(R.id.tv_change)
    TextView tvChange;
    @BindView(R.id.ll_comment_task)
    LinearLayout llCommentTask;
    @BindView(R.id.ll_submit_task)
    LinearLayout llSubmitTask;
    /**
     * Both ids come from the intent in onResume, defaulting to -1 when the extra is missing; jobId
     * selects the detail request, and both are forwarded to SubmitTaskActivity.
     */
    private long jobId;
    private long classId;
    /**
     * The submission from the last successful load, kept so the edit path in onViewClicked can
     * pass it on as an extra; it is null until a response with errcode 0 arrives.
     */
    private StudentSeekJobDetailBean.StudentUploadJobBean studentUploadJob;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView comes after this call, and initActivity runs only when hasNavigationBar
        // reports a navigation bar.
        if (ButtomAdaptationUtil.hasNavigationBar(this)) {
            ButtomAdaptationUtil.initActivity(this.findViewById(android.R.id.content));
        }
        setContentView(R.layout.activity_student_task_details);
        ButterKnife.bind(this);
        Utils.mTransparent(getWindow());
        //上传图片
        rvTaskImages.setItemAnimator(null);
        // Six thumbnails per row, so for example 8 URLs fill one row and put 2 on the next.
        rvTaskImages.setLayoutManager(new GridLayoutManager(this, 6, GridLayoutManager.VERTICAL, false));
        taskItemImagesAdapter = new TaskItemImagesAdapter(teacherImages);
        rvTaskImages.setAdapter(taskItemImagesAdapter);
        taskItemImagesAdapter.setOnItemClickListener(new TaskItemImagesAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                //点击打开大图
                Intent intent = new Intent(StudentTaskDetailsActivity.this, FullImageActivity.class);
                // The position comes from the adapter over teacherImages, so the tapped
                // thumbnail's own URL is passed to FullImageActivity.
                intent.putExtra("path", teacherImages.get(position));
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);

            }
        });
        //学生完成作业图片
        rvStudentTaskImages.setItemAnimator(null);
        rvStudentTaskImages.setLayoutManager(new GridLayoutManager(this, 6, GridLayoutManager.VERTICAL, false));
        taskStudentImagesAdapter = new TaskItemImagesAdapter(studentImages);
        rvStudentTaskImages.setAdapter(taskStudentImagesAdapter);
        taskStudentImagesAdapter.setOnItemClickListener(new TaskItemImagesAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                //点击打开大图
                Intent intent = new Intent(StudentTaskDetailsActivity.this, FullImageActivity.class);
                // Same lookup as the teacher grid, but against studentImages.
                intent.putExtra("path", studentImages.get(position));
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);

            }
        });
        //点评进度
        rvEvaluate.setItemAnimator(null);
        // Eight review tags per row.
        rvEvaluate.setLayoutManager(new GridLayoutManager(this, 8, GridLayoutManager.VERTICAL, false));
        taskEvaluateAdapter = new TaskEvaluateAdapter(evaluateList);
        rvEvaluate.setAdapter(taskEvaluateAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reading the extras here rather than in onCreate, followed by initData, means every
        // return to this screen (for example after SubmitTaskActivity) fetches fresh data.
        jobId = getIntent().getLongExtra("jobId", -1);
        classId = getIntent().getLongExtra("classId", -1);
        initData();
    }

    private void initData() {
        UserApi forum = HttpUtils.create(this).create(UserApi.class);
        forum.studentJobDetail(jobId)
                .enqueue(new Callback<Hs<StudentSeekJobDetailBean>>() {
                    @Override
                    public void onResponse(Call<Hs<StudentSeekJobDetailBean>> call, Response<Hs<StudentSeekJobDetailBean>> response) {
                        // Any exception stops the update partway and is logged and reported to the
                        // user, so views set before it keep their new values and later ones keep
                        // their old ones. A
                        // null body(), which Retrofit gives for a non-2xx response, ends up here
                        // too.
                        try {
                            // Only errcode 0 fills the views; any other code goes to the toast in
                            // the else branch.
                            if (response.body().getErrcode() == 0) {
                                StudentSeekJobDetailBean bean = response.body().getBean();
                                tvTitle.setText(bean.getPublishJob().getTitle());
                                String deadTime = bean.getPublishJob().getDeadTime();
                                String timeText = TimeUtil.getTimeText(deadTime);
                                String week = TimeUtil.getWeek(deadTime);
                                // substring(11, 16) assumes at least 16 characters; for a value
                                // shaped like yyyy-MM-dd HH:mm:ss it yields HH:mm. A shorter
                                // string throws and is handled by the catch below.
                                tvEndTime.setText("截止提交时间：" + timeText + " " + week + " " + deadTime.substring(11, 16));
                                // The boolean from timeCompare alone picks the colour, red for
                                // true and grey for false.
                                if (TimeUtil.timeCompare(deadTime)) {
                                    //当前大于待提交时间
                                    tvEndTime.setTextColor(Color.parseColor("#EF1E1E"));
                                } else {
                                    //当前小于待提交时间
                                    tvEndTime.setTextColor(Color.parseColor("#666666"));
                                }
                                // Picasso loads the avatar asynchronously and crops it to a
                                // circle; the same mipmap serves as both the loading placeholder
                                // and the error image.
                                Picasso.with(Utils.getContext())
                                        .load(bean.getPublishJob().getProfileUrl())
                                        .placeholder(R.mipmap.touxiang)
                                        .transform(new CircleImageTransformer())
                                        .error(R.mipmap.touxiang)
                                        .into(ivPic);
                                tvName.setText(bean.getPublishJob().getUserName());
                                tvTime.setText(bean.getPublishJob().getUpdateTime().substring(11, 16));
                                tvContent.setText(bean.getPublishJob().getContent());

                                String url1 = bean.getPublishJob().getUrl();
                                // The list is cleared before refilling so repeated loads from
                                // onResume do not append duplicates. A null url leaves it empty,
                                // and split drops trailing empty pieces, so "a,b," gives two
                                // entries.
                                teacherImages.clear();
                                if (url1 != null) {
                                    ArrayList<String> list = new ArrayList<>(Arrays.asList(url1.split(",")));
                                    teacherImages.addAll(list);
                                }
                                taskItemImagesAdapter.notifyDataSetChanged();

                                studentUploadJob = bean.getStudentUploadJob();
                                // The whole student section depends on this flag; if
                                // getStudentUploadJob returned null, the call would throw into the
                                // catch.
                                if (studentUploadJob.isSubmissionStatus()) {
                                    //提交了作业----回显
                                    tvChange.setText("修改作业");//可以修改作业
                                    llSubmitTask.setVisibility(View.VISIBLE);
                                    tvStudentTitle.setText(studentUploadJob.getUserName() + "完成的作业");
                                    tvStudentContent.setText(studentUploadJob.getContent());

                                    String url = studentUploadJob.getUrl();
                                    studentImages.clear();
                                    if (url != null) {
                                        ArrayList<String> list = new ArrayList<>(Arrays.asList(url.split(",")));
                                        studentImages.addAll(list);
                                    }
                                    String submissionTime = studentUploadJob.getSubmissionTime();
                                    // Replacing the ISO 'T' separator with a space gives
                                    // getTimeText the space form and keeps the time at characters
                                    // 11–16, so the same substring slice works for either form.
                                    String mySubmissionTime = submissionTime.replaceAll("T", " ");
                                    String subTimeText = TimeUtil.getTimeText(mySubmissionTime);
                                    tvStudentTime.setText(subTimeText + " " + mySubmissionTime.substring(11, 16));
                                    // The adapter is notified only after the list has been
                                    // refilled in place.
                                    taskStudentImagesAdapter.notifyDataSetChanged();

                                    // A review can show only inside the submitted branch, so it
                                    // needs both the submission and the comment flags to be true.
                                    if (studentUploadJob.isCommentStatus()) {
                                        //提交了评论----回显
                                        llCommentTask.setVisibility(View.VISIBLE);
                                        // commentStar drives how many of the five stars turn
                                        // yellow; see initStars for out-of-range values.
                                        initStars(studentUploadJob.getCommentStar());

                                        String comment = studentUploadJob.getComment();
                                        evaluateList.clear();
                                        if (comment != null) {
                                            ArrayList<String> list = new ArrayList<>(Arrays.asList(comment.split(",")));
                                            evaluateList.addAll(list);
                                        }
                                        // Like the image lists, the tags are cleared and refilled
                                        // in place before the adapter is notified.
                                        taskEvaluateAdapter.notifyDataSetChanged();

                                        tvProposal.setText(studentUploadJob.getCommentContent());

                                        String commentTime = studentUploadJob.getCommentTime();
                                        String comTime = commentTime.replaceAll("T", " ");
                                        String comTimeText = TimeUtil.getTimeText(comTime);
                                        // Same 'T' replacement and HH:mm slice as the submission
                                        // time.
                                        tvCommentTime.setText(comTimeText + " " + comTime.substring(11, 16));

                                    } else {
                                        llCommentTask.setVisibility(View.GONE);
                                    }

                                } else {
                                    // onViewClicked compares tvChange's text against the label set
                                    // in the submitted branch, so these two labels decide whether
                                    // the edit extras are sent.
                                    tvChange.setText("提交作业");//可以提交作业
                                    // Without a submission, the review section is hidden as well,
                                    // whatever the comment flag holds.
                                    llSubmitTask.setVisibility(View.GONE);
                                    llCommentTask.setVisibility(View.GONE);
                                }

                            } else {
                                // The int errcode and the String errmsg are concatenated with no
                                // separator, so errcode 5 with errmsg "x" shows "5x".
                                Toast.makeText(StudentTaskDetailsActivity.this, response.body().getErrcode() + response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            Log.e("TAG", "000000000000eee==" + e.toString());
                            Toast.makeText(StudentTaskDetailsActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<Hs<StudentSeekJobDetailBean>> call, Throwable t) {

                    }
                });
    }

    @OnClick({R.id.iv_back, R.id.ll_open, R.id.tv_change})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                // finish runs only when Check.isFastClick() returns true; otherwise the tap is
                // ignored.
                if (!Check.isFastClick()) {
                    return;
                }
                finish();
                break;
            case R.id.ll_open:
                // Each tap flips llDetails between shown and hidden and swaps the arrow icon to
                // match.
                if (llDetails.getVisibility() == View.VISIBLE) {
                    llDetails.setVisibility(View.GONE);
                    ivOpen.setBackgroundResource(R.mipmap.task_open);
                } else {
                    llDetails.setVisibility(View.VISIBLE);
                    ivOpen.setBackgroundResource(R.mipmap.task_retract);
                }
                break;
            case R.id.tv_change:
                Intent intent = new Intent(this, SubmitTaskActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("jobId", jobId);
                // The label set in initData is the only signal here, so before the first
                // successful load neither branch has set it and the edit extras are not sent.
                if (tvChange.getText().toString().equals("修改作业")) {
                    intent.putExtra("change", "change");
                    // Passed along with the "change" flag so SubmitTaskActivity receives the
                    // submission that was loaded.
                    intent.putExtra("studentUploadJob", studentUploadJob);
                }
                intent.putExtra("classId", classId);
                startActivity(intent);
                break;
        }
    }

    /**
     * 设置星星
     */
    private void initStars(int commentStar) {
        // Resetting all five first stops a lower rating from leaving yellow stars behind from an
        // earlier load. A value of 3 turns stars 1–3 yellow and leaves 4–5 at the default, and any
        // value outside 1–5, such as 0, leaves all five at the default.
        setSelectedAll();
        if (commentStar == 1) {
            ivStars1.setBackgroundResource(R.mipmap.stars_yellow);
        } else if (commentStar == 2) {
            ivStars1.setBackgroundResource(R.mipmap.stars_yellow);
            ivStars2.setBackgroundResource(R.mipmap.stars_yellow);
        } else if (commentStar == 3) {
            ivStars1.setBackgroundResource(R.mipmap.stars_yellow);
            ivStars2.setBackgroundResource(R.mipmap.stars_yellow);
            ivStars3.setBackgroundResource(R.mipmap.stars_yellow);
        } else if (commentStar == 4) {
            ivStars1.setBackgroundResource(R.mipmap.stars_yellow);
            ivStars2.setBackgroundResource(R.mipmap.stars_yellow);
            ivStars3.setBackgroundResource(R.mipmap.stars_yellow);
            ivStars4.setBackgroundResource(R.mipmap.stars_yellow);
        } else if (commentStar == 5) {
            ivStars1.setBackgroundResource(R.mipmap.stars_yellow);
            ivStars2.setBackgroundResource(R.mipmap.stars_yellow);
            ivStars3.setBackgroundResource(R.mipmap.stars_yellow);
            ivStars4.setBackgroundResource(R.mipmap.stars_yellow);
            ivStars5.setBackgroundResource(R.mipmap.stars_yellow);
        }
    }

    /**
     * Puts the default star background on all five stars; initStars calls it before colouring any
     * of them.
     */
    private void setSelectedAll() {
        ivStars1.setBackgroundResource(R.mipmap.stars);
        ivStars2.setBackgroundResource(R.mipmap.stars);
        ivStars3.setBackgroundResource(R.mipmap.stars);
        ivStars4.setBackgroundResource(R.mipmap.stars);
        ivStars5.setBackgroundResource(R.mipmap.stars);
    }
}
