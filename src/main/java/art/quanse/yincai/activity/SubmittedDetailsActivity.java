/*
 * Shows one student's submitted homework for a job, with the teacher's star rating and comment
 * images when a comment exists, and lets the teacher open the comment screen. onCreate builds the
 * two image grids over the lists myImages and evaluateList. onResume reads jobId and studentId
 * from the intent and calls initData, which fetches the detail through
 * UserApi.seekStudentJobDetail. The response callback refills those lists, sets the texts and
 * calls initStars. The student name and avatar URL kept from that response are passed to
 * CommentStudentActivity, together with the two ids, when the comment button is tapped.
 */
package art.quanse.yincai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import art.quanse.yincai.api.bean.StudentJobDetailBean;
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
import retrofit2.Response;

/**
 * 已提交作业详情
 */
public class SubmittedDetailsActivity extends AppCompatActivity {
    @BindView(R.id.iv_back)
    RelativeLayout ivBack;
    @BindView(R.id.iv_pic)
    ImageView ivPic;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_content)
    TextView tvContent;
    @BindView(R.id.rv_task_images)
    RecyclerView rvTaskImages;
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
    @BindView(R.id.tv_proposal)
    TextView tvProposal;
    @BindView(R.id.tv_comment_time)
    TextView tvCommentTime;
    @BindView(R.id.tv_commented)
    TextView tvCommented;
    @BindView(R.id.tv_comment)
    TextView tvComment;
    @BindView(R.id.ll_evaluate)
    LinearLayout llEvaluate;
    @BindView(R.id.rv_evaluate)
    RecyclerView rvEvaluate;

    /**
     * Backing list handed to TaskItemImagesAdapter; initData clears and refills it in place and
     * then notifies the adapter, and the click handler reads the tapped URL from it by position.
     */
    private ArrayList<String> myImages = new ArrayList<>();
    private TaskItemImagesAdapter taskItemImagesAdapter;
    /**
     * Same pattern for TaskEvaluateAdapter, holding the entries split from the server's
     * comma-separated comment field.
     */
    private ArrayList<String> evaluateList = new ArrayList<>();
    private TaskEvaluateAdapter taskEvaluateAdapter;
    /**
     * Both ids are read from the intent on every resume and default to -1 when the extra is
     * absent; they are sent to the server and forwarded to CommentStudentActivity.
     */
    private long jobId;
    private long studentId;
    /**
     * Set only after a successful response, so a tap on the comment button before the load
     * completes forwards null for both.
     */
    private String studentName;
    private String studentUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When ButtomAdaptationUtil reports a navigation bar, the content root is handed to its
        // initActivity before the layout is inflated.
        if (ButtomAdaptationUtil.hasNavigationBar(this)) {
            View contentView = findViewById(android.R.id.content);
            ButtomAdaptationUtil.initActivity(contentView);
        }
        setContentView(R.layout.activity_submitted_details);
        ButterKnife.bind(this);
        Utils.mTransparent(getWindow());
        rvTaskImages.setItemAnimator(null);
        // Submitted images are laid out six per row; the comment images further down use eight per
        // row.
        rvTaskImages.setLayoutManager(new GridLayoutManager(this, 6, GridLayoutManager.VERTICAL, false));
        taskItemImagesAdapter = new TaskItemImagesAdapter(myImages);
        rvTaskImages.setAdapter(taskItemImagesAdapter);
        taskItemImagesAdapter.setOnItemClickListener(new TaskItemImagesAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                Intent intent = new Intent(SubmittedDetailsActivity.this, FullImageActivity.class);
                intent.putExtra("path", myImages.get(position));
                // SINGLE_TOP keeps a second FullImageActivity from being stacked when one is
                // already on top.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });
        rvEvaluate.setItemAnimator(null);
        rvEvaluate.setLayoutManager(new GridLayoutManager(this, 8, GridLayoutManager.VERTICAL, false));
        taskEvaluateAdapter = new TaskEvaluateAdapter(evaluateList);
        rvEvaluate.setAdapter(taskEvaluateAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate means the detail is fetched again every time the
        // screen comes back, for example after CommentStudentActivity closes.
        jobId = getIntent().getLongExtra("jobId", -1);
        studentId = getIntent().getLongExtra("studentId", -1);
        initData();
    }

    private void initData() {
        HttpUtils.create(this).create(UserApi.class).seekStudentJobDetail(jobId, studentId).enqueue(new retrofit2.Callback<Hs<StudentJobDetailBean>>() {
            @Override
            public void onResponse(Call<Hs<StudentJobDetailBean>> call, Response<Hs<StudentJobDetailBean>> response) {
                try {
                    // errcode 0 means success; any other code shows a toast of the code followed
                    // directly by errmsg, e.g. code 3 with message "x" shows "3x".
                    if (response.body().getErrcode() == 0) {
                        StudentJobDetailBean studentJobInfo = response.body().getBean();
                        studentName = studentJobInfo.getStudentJob().getUserName();
                        studentUrl = studentJobInfo.getStudentJob().getStudentUrl();
                        Picasso.with(Utils.getContext()).load(studentJobInfo.getStudentJob().getStudentUrl()).placeholder(R.mipmap.touxiang).transform(new CircleImageTransformer()).error(R.mipmap.touxiang).into(ivPic);
                        tvName.setText(studentJobInfo.getStudentJob().getUserName());
                        String submissionTime = studentJobInfo.getStudentJob().getSubmissionTime();
                        // For a value shaped like "yyyy-MM-ddTHH:mm:ss", replacing T gives
                        // "yyyy-MM-dd HH:mm:ss", so characters 11 to 15 are "HH:mm", and TimeUtil
                        // supplies the day text in front. A string shorter than 16 characters
                        // throws here, the catch below logs it, and the later views stay unset.
                        String podTime = submissionTime.replaceAll("T", " ");
                        String year1 = TimeUtil.getTimeText(podTime);
                        tvTime.setText(year1 + " " + podTime.substring(11, 16));
                        tvTitle.setText(studentJobInfo.getPublishJob().getTitle());
                        tvContent.setText(studentJobInfo.getStudentJob().getContent());
                        String urls = studentJobInfo.getStudentJob().getUrl();
                        // Cleared before refilling so a reload does not append to the previous
                        // images; a null url leaves the grid empty, and "a,b" yields two entries.
                        myImages.clear();
                        if (urls != null) {
                            ArrayList<String> myUrls = new ArrayList(Arrays.asList(urls.split(",")));
                            myImages.addAll(myUrls);
                        }
                        taskItemImagesAdapter.notifyDataSetChanged();
                        // A commented job shows the rating block and labels the button as editing
                        // the comment; otherwise the block is hidden and the button offers to
                        // comment.
                        if (studentJobInfo.getStudentJob().isCommentStatus()) {
                            tvCommented.setVisibility(View.VISIBLE);
                            llEvaluate.setVisibility(View.VISIBLE);
                            tvComment.setText("修改点评");
                            initStars(studentJobInfo.getStudentJob().getCommentStar());
                            String comments = studentJobInfo.getStudentJob().getComment();
                            // Cleared for the same reason as myImages, so repeated resumes do not
                            // duplicate comment entries.
                            evaluateList.clear();
                            if (comments != null) {
                                ArrayList<String> commentsArrs = new ArrayList(Arrays.asList(comments.split(",")));
                                evaluateList.addAll(commentsArrs);
                            }
                            taskEvaluateAdapter.notifyDataSetChanged();
                            tvProposal.setText(studentJobInfo.getStudentJob().getCommentContent());
                            String commentTime = studentJobInfo.getStudentJob().getCommentTime();
                            // Same time formatting and length requirement as the submission time
                            // above.
                            String pTime = commentTime.replaceAll("T", " ");
                            String yearmonthday = TimeUtil.getTimeText(pTime);
                            tvCommentTime.setText(yearmonthday + " " + pTime.substring(11, 16));
                        } else {
                            tvComment.setText("点评作业");
                            tvCommented.setVisibility(View.GONE);
                            llEvaluate.setVisibility(View.GONE);
                        }
                    } else {
                        Toast.makeText(SubmittedDetailsActivity.this, response.body().getErrcode() + response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Log.e("SubmittedDetails", "Failed to show job detail", e);
                }
            }

            @Override
            public void onFailure(Call<Hs<StudentJobDetailBean>> call, Throwable t) {
            }

        });
    }

    /**
     * Resets all five stars to the empty image and then fills the first star of them, e.g. 3 gives
     * stars one to three yellow and four and five plain; any value outside 1 to 5 leaves all five
     * empty. The reset keeps a higher earlier rating from staying yellow after a reload.
     */
    private void initStars(int star) {
        setSelectedAll();
        if (star == 1) {
            ivStars1.setBackgroundResource(R.mipmap.stars_yellow);
        } else if (star == 2) {
            ivStars1.setBackgroundResource(R.mipmap.stars_yellow);
            ivStars2.setBackgroundResource(R.mipmap.stars_yellow);
        } else if (star == 3) {
            ivStars1.setBackgroundResource(R.mipmap.stars_yellow);
            ivStars2.setBackgroundResource(R.mipmap.stars_yellow);
            ivStars3.setBackgroundResource(R.mipmap.stars_yellow);
        } else if (star == 4) {
            ivStars1.setBackgroundResource(R.mipmap.stars_yellow);
            ivStars2.setBackgroundResource(R.mipmap.stars_yellow);
            ivStars3.setBackgroundResource(R.mipmap.stars_yellow);
            ivStars4.setBackgroundResource(R.mipmap.stars_yellow);
        } else if (star == 5) {
            ivStars1.setBackgroundResource(R.mipmap.stars_yellow);
            ivStars2.setBackgroundResource(R.mipmap.stars_yellow);
            ivStars3.setBackgroundResource(R.mipmap.stars_yellow);
            ivStars4.setBackgroundResource(R.mipmap.stars_yellow);
            ivStars5.setBackgroundResource(R.mipmap.stars_yellow);
        }
    }

    /**
     * Puts the unfilled image on all five stars, which initStars relies on as its starting state.
     */
    private void setSelectedAll() {
        ivStars1.setBackgroundResource(R.mipmap.stars);
        ivStars2.setBackgroundResource(R.mipmap.stars);
        ivStars3.setBackgroundResource(R.mipmap.stars);
        ivStars4.setBackgroundResource(R.mipmap.stars);
        ivStars5.setBackgroundResource(R.mipmap.stars);
    }

    @OnClick({R.id.iv_back, R.id.tv_comment})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                // The back action finishes only when Check.isFastClick returns true; otherwise the
                // tap is ignored.
                if (!Check.isFastClick()) {
                    return;
                }
                finish();
                break;
            case R.id.tv_comment:
                // Forwards both ids and the student's name and avatar URL from the last load;
                // SINGLE_TOP reuses a CommentStudentActivity that is already on top instead of
                // stacking another.
                Intent intent = new Intent(SubmittedDetailsActivity.this, CommentStudentActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("studentId", studentId);
                intent.putExtra("jobId", jobId);
                intent.putExtra("studentName", studentName);
                intent.putExtra("studentUrl", studentUrl);
                startActivity(intent);
                break;
        }
    }
}
