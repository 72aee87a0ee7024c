/*
 * Loads one published job by the id passed in the launching intent and shows it: a header with
 * title, deadline, author and text, a six-column image grid, and one student list that switches
 * between the submitted and not-submitted groups. onResume reads the id and calls initData, whose
 * callback fills three cached student lists and the header views. The tab handlers then rebuild
 * the list's rows from those caches without a new request. Other clicks open a full image, a
 * submission's details or the edit screen, send a reminder to the not-submitted students, or copy
 * their names to the clipboard.
 */
package art.quanse.yincai.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import art.quanse.yincai.R;
import art.quanse.yincai.adapter.TaskItemImagesAdapter;
import art.quanse.yincai.adapter.TaskStudentsAdapter;
import art.quanse.yincai.api.HttpUtils;
import art.quanse.yincai.api.UserApi;
import art.quanse.yincai.api.bean.Hs;
import art.quanse.yincai.api.bean.JobDetailsBean;
import art.quanse.yincai.util.ButtomAdaptationUtil;
import art.quanse.yincai.util.Check;
import art.quanse.yincai.util.CircleImageTransformer;
import art.quanse.yincai.util.MyLinearLayoutManager;
import art.quanse.yincai.util.TimeUtil;
import art.quanse.yincai.util.Utils;
import art.quanse.yincai.util.WaitDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * onCreate only wires views and adapters. The request runs from onResume, so the data is fetched
 * again each time the screen returns to the foreground, for example after coming back from the
 * edit screen.
 */
public class TaskDetailsActivity extends AppCompatActivity {

    @BindView(R.id.iv_back)
    RelativeLayout ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_change)
    TextView tvChange;
    @BindView(R.id.ll_details)
    LinearLayout llDetails;
    @BindView(R.id.ll_open)
    LinearLayout llOpen;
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
    @BindView(R.id.rv_students)
    RecyclerView rvStudents;
    @BindView(R.id.ll_submitted)
    LinearLayout llSubmitted;
    @BindView(R.id.v_submitted)
    View vSubmitted;
    @BindView(R.id.ll_not_submitted)
    LinearLayout llNotSubmitted;
    @BindView(R.id.v_not_submitted)
    View vNotSubmitted;
    @BindView(R.id.tv_submitted)
    TextView tvSubmitted;
    @BindView(R.id.tv_not_submitted)
    TextView tvNotSubmitted;
    @BindView(R.id.tv_not_evaluated)
    TextView tvNotEvaluated;
    @BindView(R.id.tv_remind)
    TextView tvRemind;
    @BindView(R.id.tv_copy)
    TextView tvCopy;
    @BindView(R.id.iv_open)
    ImageView ivOpen;
    @BindView(R.id.tv_end_time)
    TextView tvEndTime;

    private TaskItemImagesAdapter taskItemImagesAdapter;
    /**
     * Image entries from the job's comma-separated url field, handed to the image adapter in
     * onCreate. Later loads clear and refill this same list rather than assigning a new one.
     */
    private ArrayList<String> myImages = new ArrayList<>();
    private TaskStudentsAdapter taskStudentsAdapter;
    /**
     * Despite its name, this holds whichever group is currently listed: submitted rows
     * (uncommented first, then commented) or not-submitted rows. Row clicks look up students in it
     * by adapter position.
     */
    private ArrayList<JobDetailsBean.NoUploadedStudentBean> submittedList = new ArrayList<>();
    /**
     * A new dialog is created on each reminder click and dismissed by that request's callbacks.
     */
    private WaitDialog waitDialog;
    /**
     * The not-submitted students from the last successful load. It feeds the not-submitted tab,
     * the reminder ids and the copied names.
     */
    private ArrayList<JobDetailsBean.NoUploadedStudentBean> noUploadedStudent = new ArrayList<>();
    /**
     * Rebuilt from noUploadedStudent on every reminder click and sent as the request's id list.
     */
    private ArrayList<Long> noUploadedStudents = new ArrayList<>();
    private ArrayList<JobDetailsBean.NoUploadedStudentBean> uploadedCommentStudent = new ArrayList<>();
    private ArrayList<JobDetailsBean.NoUploadedStudentBean>  uploadedNoCommentStudent = new ArrayList<>();
    /**
     * Read from the intent in onResume, or -1 when the extra is absent. It is sent to both API
     * calls and passed on to SubmittedDetailsActivity.
     */
    private long jobId;
    /**
     * Null until a load succeeds. After that it is passed unchanged to the edit screen.
     */
    private JobDetailsBean.PublishJobDomBean publishJobDomBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean hasNavigationBar = ButtomAdaptationUtil.hasNavigationBar(TaskDetailsActivity.this);
        // Adjusts the root content view only on devices where ButtomAdaptationUtil reports a
        // navigation bar.
        if (hasNavigationBar) {
            ButtomAdaptationUtil.initActivity(findViewById(android.R.id.content));
        }
        setContentView(R.layout.activity_task_details);
        // Must follow setContentView so the bound views exist; this also attaches the @OnClick
        // handler below.
        ButterKnife.bind(this);
        Utils.mTransparent(getWindow());
        rvTaskImages.setItemAnimator(null);
        // Six columns stacked vertically, so seven images fill one full row and one cell of a
        // second row.
        rvTaskImages.setLayoutManager(new GridLayoutManager(this, 6, LinearLayoutManager.VERTICAL, false));
        taskItemImagesAdapter = new TaskItemImagesAdapter(myImages);
        rvTaskImages.setAdapter(taskItemImagesAdapter);
        taskItemImagesAdapter.setOnItemClickListener(new TaskItemImagesAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(TaskDetailsActivity.this, FullImageActivity.class);
                // The path is the raw comma-split segment at the clicked position in myImages.
                intent.putExtra("path",myImages.get(position));
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });
        rvStudents.setItemAnimator(null);
        rvStudents.setLayoutManager(new MyLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        taskStudentsAdapter = new TaskStudentsAdapter(submittedList);
        rvStudents.setAdapter(taskStudentsAdapter);
        // The student list takes no focus and does not join nested scrolling, so it is laid out
        // and scrolled as part of its parent.
        rvStudents.setFocusable(false);
        rvStudents.setNestedScrollingEnabled(false);
        taskStudentsAdapter.setOnItemClickListener(new TaskStudentsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Rows whose isSubmissionStatus is false ignore clicks; others open that student's
                // submission for this job.
                if (submittedList.get(position).isSubmissionStatus()){
                    Intent intent = new Intent(TaskDetailsActivity.this,SubmittedDetailsActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("jobId",jobId);
                    intent.putExtra("studentId",submittedList.get(position).getStudentId());
                    startActivity(intent);
                }
            }
        });
        taskStudentsAdapter.setOnItemHeadClickListener(new TaskStudentsAdapter.OnItemHeadClickListener() {
            @Override
            public void onItemHeadClick(View view, int position) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The id is re-read on every resume before the request is sent.
        jobId = getIntent().getLongExtra("jobId",-1);
        initData();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Retrofit enqueues the call and delivers both callbacks on the main thread, so the views
        // are updated directly. Each successful response replaces all cached lists.
        HttpUtils.create(this).create(UserApi.class).teacherJobDetails(jobId).enqueue(new Callback<Hs<JobDetailsBean>>() {
            @Override
            public void onResponse(Call<Hs<JobDetailsBean>> call, Response<Hs<JobDetailsBean>> response) {
                try {
                    // A non-2xx response has a null body, so this line throws and the catch below
                    // reports it. The same catch ends the update partway if any later step throws,
                    // and tells the user that the load failed.
                    if (response.body().getErrcode()==0){
                        JobDetailsBean bean = response.body().getBean();
                        // Kept for the edit button, which forwards it to AssignmentActivity.
                        publishJobDomBean = bean.getPublishJobDom();
                        tvTitle.setText(bean.getPublishJobDom().getTitle());
                        String deadTime = bean.getPublishJobDom().getDeadTime();
                        String time = TimeUtil.getTimeText(deadTime);
                        String week = TimeUtil.getWeek(deadTime);
                        // substring(11,16) takes characters 11–15, which is HH:mm for a
                        // "yyyy-MM-dd HH:mm:ss" shaped value. A shorter string throws, and the
                        // catch stops the rest of this update.
                        tvEndTime.setText("截止提交时间："+time+" "+week+" "+deadTime.substring(11,16));
                        // The edit button shows only while nobody has submitted. Commented 0 +
                        // uncommented 0 shows it; 1 + 0 hides it.
                        if (bean.getUploadedCommentStudent().size()+bean.getUploadedNoCommentStudent().size()>0){
                            tvChange.setVisibility(View.GONE);
                        }else {
                            tvChange.setVisibility(View.VISIBLE);
                        }
                        // The submitted count adds commented and uncommented students, e.g. 2 + 3
                        // gives "已提交(5)".
                        tvSubmitted.setText("已提交("+(bean.getUploadedCommentStudent().size()+bean.getUploadedNoCommentStudent().size())+")");
                        tvNotSubmitted.setText("未提交("+bean.getNoUploadedStudent().size()+")");
                        // Picasso shows the placeholder while loading and the same image on error,
                        // and crops the result to a circle.
                        Picasso.with(Utils.getContext()).load(bean.getPublishJobDom().getProfileUrl()).placeholder(R.mipmap.touxiang).transform(new CircleImageTransformer()).error(R.mipmap.touxiang).into(ivPic);
                        tvName.setText(bean.getPublishJobDom().getUserName());
                        // The same HH:mm slice as the deadline, taken from the update time.
                        tvTime.setText(bean.getPublishJobDom().getUpdateTime().substring(11,16));
                        tvContent.setText(bean.getPublishJobDom().getContent());
                        String url = bean.getPublishJobDom().getUrl();
                        myImages.clear();
                        // A null url leaves the grid empty. "a,b" yields two entries, and an empty
                        // string yields one empty entry.
                        if (url != null) {
                            ArrayList arrayList = new ArrayList<>(Arrays.asList(url.split(",")));
                            myImages.addAll(arrayList);
                        }
                        taskItemImagesAdapter.notifyDataSetChanged();
                        // The caches are cleared before refilling, so repeated resumes replace
                        // rows instead of appending duplicates.
                        noUploadedStudent.clear();
                        uploadedCommentStudent.clear();
                        uploadedNoCommentStudent.clear();
                        noUploadedStudent.addAll(bean.getNoUploadedStudent());
                        uploadedCommentStudent.addAll(bean.getUploadedCommentStudent());
                        uploadedNoCommentStudent.addAll(bean.getUploadedNoCommentStudent());
                        // Builds the list exactly as initSubmittedData does, so after every load
                        // the rows show the submitted group.
                        submittedList.clear();
                        submittedList.addAll(uploadedNoCommentStudent);
                        submittedList.addAll(uploadedCommentStudent);
                        tvNotEvaluated.setText("未点评("+uploadedNoCommentStudent.size()+"人)");
                        taskStudentsAdapter.notifyDataSetChanged();
                    }else {
                        // The server's error code is shown directly followed by its message, with
                        // no separator.
                        Toast.makeText(TaskDetailsActivity.this,response.body().getErrcode()+response.body().getErrmsg(),Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){
                    Toast.makeText(TaskDetailsActivity.this,"加载失败",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<Hs<JobDetailsBean>> call, Throwable t) {
                Toast.makeText(TaskDetailsActivity.this,"加载失败",Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 显示已提交的数据
     */
    private void initSubmittedData(){
        // Uncommented submissions come first so they head the list. The label counts only those,
        // e.g. 3 uncommented and 4 commented lists 7 rows under "未点评(3人)".
        submittedList.clear();
        submittedList.addAll(uploadedNoCommentStudent);
        submittedList.addAll(uploadedCommentStudent);
        tvNotEvaluated.setText("未点评("+uploadedNoCommentStudent.size()+"人)");
        taskStudentsAdapter.notifyDataSetChanged();
    }

    /**
     * 显示未提交的数据
     */
    private void initNotSubmittedData() {
        // The same label view here shows the not-submitted count, e.g. 2 students gives "未点评(2人)".
        submittedList.clear();
        submittedList.addAll(noUploadedStudent);
        tvNotEvaluated.setText("未点评("+noUploadedStudent.size()+"人)");
        taskStudentsAdapter.notifyDataSetChanged();
    }

    /**
     * One handler serves all seven clickable views, branching on the view id.
     */
    @OnClick({R.id.iv_back,R.id.ll_open, R.id.ll_submitted, R.id.ll_not_submitted, R.id.tv_remind, R.id.tv_copy,R.id.tv_change})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                // Proceeds only when Check.isFastClick returns true; otherwise the click is
                // dropped.
                if (!Check.isFastClick()) {
                    return;
                }
                finish();
                break;
            case R.id.ll_open:
                // Collapses or expands the details block and swaps the arrow icon to match the new
                // state.
                if (llDetails.getVisibility() == View.VISIBLE) {
                    llDetails.setVisibility(View.GONE);
                    ivOpen.setBackgroundResource(R.mipmap.task_open);
                } else {
                    llDetails.setVisibility(View.VISIBLE);
                    ivOpen.setBackgroundResource(R.mipmap.task_retract);
                }
                break;
            case R.id.ll_submitted:
                // Resets both tabs first, then highlights the chosen one. Remind and copy appear
                // only on the not-submitted tab.
                setSelectedAll();
                tvSubmitted.setTextColor(Color.parseColor("#EF1E1E"));
                vSubmitted.setVisibility(View.VISIBLE);
                tvRemind.setVisibility(View.GONE);
                tvCopy.setVisibility(View.GONE);
                initSubmittedData();
                break;
            case R.id.ll_not_submitted:
                setSelectedAll();
                tvNotSubmitted.setTextColor(Color.parseColor("#EF1E1E"));
                vNotSubmitted.setVisibility(View.VISIBLE);
                tvRemind.setVisibility(View.VISIBLE);
                tvCopy.setVisibility(View.VISIBLE);
                initNotSubmittedData();
                break;
            case R.id.tv_remind:
                if (!Check.isFastClick()) {
                    return;
                }
                waitDialog = new WaitDialog(this);
                waitDialog.setContent("正在提醒...");
                // The dialog cannot be dismissed by the user, so it closes only from this
                // request's callbacks.
                waitDialog.setCanceledOnTouchOutside(false);
                waitDialog.setCancelable(false);
                waitDialog.show();
                // Ids come from the last loaded not-submitted list; if that list is empty, an
                // empty list is sent.
                noUploadedStudents.clear();
                for (int i = 0; i < noUploadedStudent.size(); i++) {
                    noUploadedStudents.add(noUploadedStudent.get(i).getStudentId());
                }
                HttpUtils.create(this).create(UserApi.class).jobReminder(jobId,noUploadedStudents).enqueue(new Callback<Hs>() {
                    @Override
                    public void onResponse(Call<Hs> call, Response<Hs> response) {
                        try {
                            if (response.body().getErrcode()==0){
                                Toast.makeText(TaskDetailsActivity.this,"提醒成功",Toast.LENGTH_SHORT).show();
                            }else {
                                Toast.makeText(TaskDetailsActivity.this,response.body().getErrcode()+response.body().getErrmsg(),Toast.LENGTH_SHORT).show();
                            }
                            // The dialog is dismissed on success, on a server error, on an
                            // exception and on network failure. Only network failure shows no
                            // message.
                            if (waitDialog != null) {
                                waitDialog.dismiss();
                            }
                        }catch (Exception e){
                            if (waitDialog != null) {
                                waitDialog.dismiss();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<Hs> call, Throwable t) {
                        if (waitDialog != null) {
                            waitDialog.dismiss();
                        }
                    }
                });
                break;
            case R.id.tv_copy:
                // Names are joined with commas after the fixed prefix. With no not-submitted
                // students, only the prefix is copied.
                ArrayList<String> list = new ArrayList<>();
                for (int i = 0; i < noUploadedStudent.size(); i++) {
                    list.add(noUploadedStudent.get(i).getUserName());
                }
                ClipboardManager myClipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
                ClipData myClip = ClipData.newPlainText("mobile", "未提交作业的学生有："+ StringUtils.join(list,","));
                myClipboard.setPrimaryClip(myClip);
                Toast.makeText(this, "复制成功", Toast.LENGTH_SHORT).show();
                break;
            case R.id.tv_change:
                Intent intent = new Intent(TaskDetailsActivity.this,AssignmentActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // Before a load succeeds this extra is null.
                intent.putExtra("taskBean",publishJobDomBean);
                startActivity(intent);
                break;
        }
    }

    /**
     * 重置标题按钮
     */
    private void setSelectedAll() {
        // Sets both tab labels back to grey and hides both underlines, leaving no tab highlighted
        // until the caller marks one.
        tvSubmitted.setTextColor(Color.parseColor("#666666"));
        tvNotSubmitted.setTextColor(Color.parseColor("#666666"));
        vSubmitted.setVisibility(View.GONE);
        vNotSubmitted.setVisibility(View.GONE);
    }

}
