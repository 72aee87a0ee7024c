/*
 * Lets a teacher rate one student's job with one to five stars, pick one or more comment tags and
 * write a suggestion, then submits all of it. onResume reads the job id, student id, name and
 * avatar URL from the intent, shows the name and a circular avatar, and has initData fetch the tag
 * texts. Tag taps toggle the selected flag in evaluateList and keep commentList holding the
 * selected texts, while star taps set starsNumber. The send button checks all three inputs before
 * posting a TeacherCommentForm and closes the screen on success.
 */
package art.quanse.yincai.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import art.quanse.yincai.R;
import art.quanse.yincai.adapter.EvaluateStudentAdapter;
import art.quanse.yincai.api.HttpUtils;
import art.quanse.yincai.api.UserApi;
import art.quanse.yincai.api.bean.CommentBean;
import art.quanse.yincai.api.bean.Hs;
import art.quanse.yincai.api.from.TeacherCommentForm;
import art.quanse.yincai.util.ButtomAdaptationUtil;
import art.quanse.yincai.util.Check;
import art.quanse.yincai.util.CircleImageTransformer;
import art.quanse.yincai.util.Utils;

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

public class CommentStudentActivity extends AppCompatActivity implements TextWatcher {

    @BindView(R.id.iv_back)
    RelativeLayout ivBack;
    @BindView(R.id.rv_comment)
    RecyclerView rvComment;
    @BindView(R.id.iv_pic)
    ImageView ivPic;
    @BindView(R.id.tv_name)
    TextView tvName;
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
    @BindView(R.id.et_comment)
    EditText etComment;
    @BindView(R.id.tv_number)
    TextView tvNumber;
    @BindView(R.id.tv_send_comment)
    TextView tvSendComment;
    private long jobId;
    private long studentId;
    private String studentName;
    private String studentUrl;
    private EvaluateStudentAdapter evaluateStudentAdapter;
    /**
     * Every tag from the server with its selected flag; the adapter renders this same list object.
     */
    private ArrayList<CommentBean> evaluateList = new ArrayList<>();
    /**
     * Texts of the selected tags in the order they were picked; that order is what gets joined and
     * sent.
     */
    private ArrayList<String> commentList = new ArrayList<>();
    /**
     * 0 means no rating yet and blocks sending; star taps set it to 1 through 5. It is not reset
     * when the tags reload on resume, so a rating survives the reload.
     */
    private int starsNumber = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ButtomAdaptationUtil.hasNavigationBar(this)) {
            ButtomAdaptationUtil.initActivity(findViewById(android.R.id.content));
        }
        setContentView(R.layout.activity_comment_student);
        ButterKnife.bind(this);
        Utils.mTransparent(getWindow());
        evaluateList.clear();
        rvComment.setItemAnimator(null);
        rvComment.setLayoutManager(new GridLayoutManager(this, 8, GridLayoutManager.VERTICAL, false));
        evaluateStudentAdapter = new EvaluateStudentAdapter(evaluateList);
        rvComment.setAdapter(evaluateStudentAdapter);
        evaluateStudentAdapter.setOnItemClickListener(new EvaluateStudentAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                CommentBean commentBean = evaluateList.get(position);
                if (commentBean.isSelect()) {
                    commentBean.setSelect(false);
                    // remove(Object) drops the first equal string, so if two tags share the same
                    // text, untoggling either one removes one occurrence.
                    commentList.remove(commentBean.getContent());//移除
                } else {
                    commentBean.setSelect(true);
                    commentList.add(commentBean.getContent());
                }
                // Removes and reinserts the same object at the same index, so the list order is
                // unchanged; the full notify then redraws the toggled tag.
                evaluateList.remove(position);
                evaluateList.add(position, commentBean);
                evaluateStudentAdapter.notifyDataSetChanged();
            }
        });
        // The activity is its own watcher; only onTextChanged does any work, updating the
        // character counter.
        etComment.addTextChangedListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Missing ids fall back to -1 and are sent as they are.
        jobId = getIntent().getLongExtra("jobId", -1);
        studentId = getIntent().getLongExtra("studentId", -1);
        studentName = getIntent().getStringExtra("studentName");
        studentUrl = getIntent().getStringExtra("studentUrl");
        tvName.setText(studentName);
        // The default avatar image shows while loading and again if the URL fails to load.
        Picasso.with(Utils.getContext())
                .load(studentUrl)
                .placeholder(R.mipmap.touxiang)
                .transform(new CircleImageTransformer())
                .error(R.mipmap.touxiang)
                .into(ivPic);
        // This rebuilds evaluateList with every tag unselected. commentList is cleared along with it.
        initData();
    }

    private void initData() {
        HttpUtils.create(this).create(UserApi.class).configComment().enqueue(new Callback<Hs>() {
            @Override
            public void onResponse(Call<Hs> call, Response<Hs> response) {
                try {
                    if (response.body().getErrcode() == 0) {
                        // Clearing happens only when the server answers with code 0; on an error
                        // code or an exception the earlier tags and selections stay on screen.
                        evaluateList.clear();
                        commentList.clear();
                        // The bean is expected to be one comma-separated string, for example
                        // "a,b,c" gives three tags. split() drops trailing empty pieces, so
                        // "a,b,," gives two. A non-String bean throws, and the catch shows a
                        // load error.
                        String bean = (String) response.body().getBean();
                        ArrayList<String> list = new ArrayList<>(Arrays.asList(bean.split(",")));
                        for (int i = 0; i < list.size(); i++) {
                            CommentBean commentBean = new CommentBean();
                            commentBean.setContent(list.get(i));
                            commentBean.setSelect(false);
                            evaluateList.add(commentBean);
                        }
                        evaluateStudentAdapter.notifyDataSetChanged();
                    } else {
                        // The code and message are joined with nothing between them, so code 3
                        // with message "x" shows "3x".
                        Toast.makeText(CommentStudentActivity.this, response.body().getErrcode() + response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e){
                    Toast.makeText(CommentStudentActivity.this, "评价标签加载失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<Hs> call, Throwable t) {

            }
        });
    }

    @OnClick({R.id.iv_back, R.id.iv_stars1, R.id.iv_stars2, R.id.iv_stars3, R.id.iv_stars4, R.id.iv_stars5,R.id.tv_send_comment
    })
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                if (!Check.isFastClick()) {
                    return;
                }
                finish();
                break;
            case R.id.iv_stars1:
                // Each star tap first resets all five stars to the empty image and then fills
                // stars 1 to n, so picking 2 after 4 leaves exactly two filled; setSelectedAll and
                // the starsNumber assignment are independent, so their order in each case does not
                // matter.
                setSelectedAll();
                starsNumber = 1;
                ivStars1.setBackgroundResource(R.mipmap.stars_yellow);
                break;
            case R.id.iv_stars2:
                setSelectedAll();
                starsNumber = 2;
                ivStars1.setBackgroundResource(R.mipmap.stars_yellow);
                ivStars2.setBackgroundResource(R.mipmap.stars_yellow);
                break;
            case R.id.iv_stars3:
                starsNumber = 3;
                setSelectedAll();
                ivStars1.setBackgroundResource(R.mipmap.stars_yellow);
                ivStars2.setBackgroundResource(R.mipmap.stars_yellow);
                ivStars3.setBackgroundResource(R.mipmap.stars_yellow);
                break;
            case R.id.iv_stars4:
                starsNumber = 4;
                setSelectedAll();
                ivStars1.setBackgroundResource(R.mipmap.stars_yellow);
                ivStars2.setBackgroundResource(R.mipmap.stars_yellow);
                ivStars3.setBackgroundResource(R.mipmap.stars_yellow);
                ivStars4.setBackgroundResource(R.mipmap.stars_yellow);
                break;
            case R.id.iv_stars5:
                starsNumber = 5;
                setSelectedAll();
                ivStars1.setBackgroundResource(R.mipmap.stars_yellow);
                ivStars2.setBackgroundResource(R.mipmap.stars_yellow);
                ivStars3.setBackgroundResource(R.mipmap.stars_yellow);
                ivStars4.setBackgroundResource(R.mipmap.stars_yellow);
                ivStars5.setBackgroundResource(R.mipmap.stars_yellow);
                break;
            case R.id.tv_send_comment:
                if (!Check.isFastClick()) {
                    return;
                }
                // Checks run in order: rating, then at least one tag, then a suggestion that is
                // not blank after trimming; only the first failing check shows a toast and nothing
                // is sent.
                if (starsNumber == 0) {
                    Toast.makeText(CommentStudentActivity.this, "请选择星级", Toast.LENGTH_SHORT).show();
                } else if (commentList.size() == 0) {
                    Toast.makeText(CommentStudentActivity.this, "请选择评价", Toast.LENGTH_SHORT).show();
                } else if (etComment.getText().toString().trim().equals("")) {
                    Toast.makeText(CommentStudentActivity.this, "请填写建议", Toast.LENGTH_SHORT).show();
                } else {
                    TeacherCommentForm teacherCommentForm = new TeacherCommentForm();
                    teacherCommentForm.setStudentId(studentId);
                    teacherCommentForm.setPublishJobId(jobId);
                    teacherCommentForm.setCommentStar(starsNumber);
                    // Tags go out in picking order, so picking "b" then "a" sends "b,a".
                    teacherCommentForm.setComment(StringUtils.join(commentList, ","));//把list的数据转为如：1,2,3,4 形式的String
                    // The suggestion is sent untrimmed; trimming was used only for the blank
                    // check.
                    teacherCommentForm.setCommentContent(etComment.getText().toString());
                    HttpUtils.create(this).create(UserApi.class).teacherComment(teacherCommentForm).enqueue(new Callback<Hs>() {
                        @Override
                        public void onResponse(Call<Hs> call, Response<Hs> response) {
                            try {
                                if (response.body().getErrcode() == 0) {
                                    Toast.makeText(CommentStudentActivity.this, "点评成功", Toast.LENGTH_SHORT).show();
                                    // The screen closes only on code 0; on an error code it stays
                                    // open with the entered data, so the teacher can send again.
                                    finish();
                                } else {
                                    Toast.makeText(CommentStudentActivity.this, response.body().getErrcode() + response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e){
                                Toast.makeText(CommentStudentActivity.this, "点评失败", Toast.LENGTH_SHORT).show();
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

    /**
     * Resets all five stars to the unfilled image; each star case calls it before filling its own
     * stars.
     */
    private void setSelectedAll() {
        ivStars1.setBackgroundResource(R.mipmap.stars);
        ivStars2.setBackgroundResource(R.mipmap.stars);
        ivStars3.setBackgroundResource(R.mipmap.stars);
        ivStars4.setBackgroundResource(R.mipmap.stars);
        ivStars5.setBackgroundResource(R.mipmap.stars);

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Counts the whole field text, so 12 characters show "12/500"; this method only updates
        // the label.
        tvNumber.setText(etComment.getText().toString().length() + "/500");
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
