/*
 * Screen where a user writes a posting with a title, a grade, a subject and a description, and
 * sends it to the server. onCreate binds the views and starts a background fetch that fills
 * classData and subjectData. When the intent carries an id above zero, it also fills the fields so
 * an existing posting can be edited. Each onResume asks the server for the certification state and
 * shows or hides the notice panel. Tapping a triangle builds a fresh popup over the matching list,
 * and the chosen entry goes into a text view that the submit button later checks and sends.
 */
package art.quanse.yincai.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import art.quanse.yincai.R;
import art.quanse.yincai.adapter.MyPopupWindowAdapter;
import art.quanse.yincai.api.HttpUtils;
import art.quanse.yincai.api.UserApi;
import art.quanse.yincai.api.bean.Hs;
import art.quanse.yincai.api.bean.MyListBean;
import art.quanse.yincai.api.from.SeekTeacherForm;
import art.quanse.yincai.util.Check;
import art.quanse.yincai.util.DensityUtil;
import art.quanse.yincai.util.SPUtils;
import art.quanse.yincai.util.Utils;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReleaseSeekTeacherActivity extends AppCompatActivity {

    @BindView(R.id.iv_back)
    RelativeLayout ivBack;
    @BindView(R.id.et_title)
    EditText etTitle;
    @BindView(R.id.et_class)
    TextView etClass;
    @BindView(R.id.rl_class_triangle)
    RelativeLayout rlClassTriangle;
    @BindView(R.id.et_subject)
    TextView etSubject;
    @BindView(R.id.rl_subject_triangle)
    RelativeLayout rlSubjectTriangle;
    @BindView(R.id.et_detailed)
    EditText etDetailed;
    @BindView(R.id.btn_authentication)
    Button btnAuthentication;
    @BindView(R.id.tv_rule)
    TextView tvRule;
    @BindView(R.id.ll_no_authentication)
    LinearLayout llNoAuthentication;
    @BindView(R.id.btn_de_authentication)
    Button btnDeAuthentication;
    @BindView(R.id.tv_content)
    TextView tvContent;

    /**
     * Holds -1 when the intent has no "id" extra. Only a value above zero is copied into the
     * submitted form, which is how an edit differs from a new posting.
     */
    private long id;
    /**
     * Filled asynchronously by initData; each popup adapter wraps this same list, so a popup
     * opened before the server answers has no entries.
     */
    private List<String> classData;
    private List<String> subjectData;
    /**
     * Replaced on every triangle tap, so this field only ever refers to the most recently built
     * popup.
     */
    private ListPopupWindow typeSelectPopup;
    private MyPopupWindowAdapter adapter;
    private String title;
    private String grade;
    private String teaSubject;
    private String detail;
    private SeekTeacherForm seekTeacherForm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_release_seek_teacher);
        ButterKnife.bind(this);
        Utils.mTransparent(getWindow());

        // Both lists must exist before initData runs, because its callback appends to them with
        // addAll.
        classData = new ArrayList<>();
        subjectData = new ArrayList<>();
        initData();

        // These extras are read once, when the screen is created. When id > 0, the fields are
        // filled from the intent here, so edits survive a return to the front, such as after
        // the authentication screen.
        id = getIntent().getLongExtra("id", -1);
        title = getIntent().getStringExtra("title");
        grade = getIntent().getStringExtra("grade");
        teaSubject = getIntent().getStringExtra("teaSubject");
        detail = getIntent().getStringExtra("detail");

        if (id > 0) {
            etTitle.setText(title);
            etClass.setText(grade);
            etSubject.setText(teaSubject);
            etDetailed.setText(detail);
        }
    }

    /**
     * Clears both lists and then enqueues the request, so new entries are appended to empty lists.
     * Retrofit on Android delivers the callback on the main thread, which is why it can touch the
     * lists and show toasts directly.
     */
    private void initData() {
        if (classData != null) {
            classData.clear();
        }
        if (subjectData != null) {
            subjectData.clear();
        }
        HttpUtils.create(Utils.getContext()).create(UserApi.class)
                .myList()
                .enqueue(new Callback<Hs<MyListBean>>() {
                    @Override
                    public void onResponse(Call<Hs<MyListBean>> call, Response<Hs<MyListBean>> response) {
                        try {
                            // A null body throws here, and the catch turns it into the generic
                            // failure toast. With errcode 0, both lists are appended in server
                            // order.
                            if (response.body().getErrcode() == 0) {
                                classData.addAll(response.body().getBean().getGrade());
                                subjectData.addAll(response.body().getBean().getSubject());
                                // The first entry of each list from the server is dropped, so it
                                // never shows in the pickers. An empty list is left as it is.
                                if (!classData.isEmpty()) {
                                    classData.remove(0);
                                }
                                if (!subjectData.isEmpty()) {
                                    subjectData.remove(0);
                                }
                            } else {
                                Toast.makeText(ReleaseSeekTeacherActivity.this, response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            Toast.makeText(ReleaseSeekTeacherActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    // A network failure leaves both lists empty and shows nothing, so the pickers
                    // just open empty.
                    @Override
                    public void onFailure(Call<Hs<MyListBean>> call, Throwable t) {

                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one right after onCreate and the return from
        // an authentication screen, so the panel follows the latest server state.
        HttpUtils.create(Utils.getContext()).create(UserApi.class)
                .iscertifie()
                .enqueue(new Callback<Hs>() {
                    @Override
                    public void onResponse(Call<Hs> call, Response<Hs> response) {
                        try {
                            // Only errcode 2 hides the panel; any other code shows it. The text
                            // depends on whether the stored "identity" equals "Student". A null
                            // body or a missing identity throws, and the swallowed exception
                            // leaves the panel as it was.
                            if (response.body().getErrcode() != 2) {
                                llNoAuthentication.setVisibility(View.VISIBLE);
                                if (SPUtils.share().getString("identity").equals("Student")) {
                                    tvContent.setText("您目前没有认证。可以点击个人模块-认证 进行认证，认证后可立即寻找平台优质老师");
                                } else {
                                    tvContent.setText("您目前没有认证。可以点击个人模块-认证 进行认证，认证后可立即寻找平台优质学生");
                                }
                            } else {
                                llNoAuthentication.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {

                        }
                    }

                    @Override
                    public void onFailure(Call<Hs> call, Throwable t) {

                    }
                });
    }

    /**
     * Back, submit and authentication taps are ignored whenever Check.isFastClick returns false.
     * The two triangle taps skip that check.
     */
    @OnClick({R.id.iv_back, R.id.btn_authentication,  R.id.rl_subject_triangle, R.id.rl_class_triangle, R.id.btn_de_authentication})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                if (!Check.isFastClick()) {
                    return;
                }
                finish();
                break;
            case R.id.btn_authentication:
                if (!Check.isFastClick()) {
                    return;
                }
                // All four values are trimmed, so input made only of spaces counts as empty and
                // fails the checks below.
                String mTitle = etTitle.getText().toString().trim();
                String mClass = etClass.getText().toString().trim();
                String mSubject = etSubject.getText().toString().trim();
                String mDetailed = etDetailed.getText().toString().trim();

                // Checks run in order, and the first failure shows its toast and stops the submit.
                // Length counts UTF-16 chars: "ab cd" is 5 and passes, "abcd" is 4 and fails; five
                // Chinese characters also pass.
                if (mTitle.equals("")) {
                    Toast.makeText(this, "请输入标题", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (mTitle.length() < 5) {
                    Toast.makeText(this, "标题不得少于5个字", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (mClass.equals("")) {
                    Toast.makeText(this, "请选择授课年级", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (mSubject.equals("")) {
                    Toast.makeText(this, "请选择教学学科", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (mDetailed.equals("")) {
                    Toast.makeText(this, "请输入详细描述", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (mDetailed.length() < 5) {
                    Toast.makeText(this, "描述不得少于5个字", Toast.LENGTH_SHORT).show();
                    return;
                }
                // A new form is built on each submit. Without an id set, the server receives the
                // posting as a new one.
                seekTeacherForm = new SeekTeacherForm();
                if (id > 0) {
                    seekTeacherForm.setId(id);
                }
                seekTeacherForm.setTitle(mTitle);
                seekTeacherForm.setGrade(mClass);
                seekTeacherForm.setTeaSubject(mSubject);
                seekTeacherForm.setDetail(mDetailed);
                HttpUtils.create(this).create(UserApi.class)
                        .saveSeekTeacher(seekTeacherForm)
                        .enqueue(new Callback<Hs>() {
                            @Override
                            public void onResponse(Call<Hs> call, Response<Hs> response) {
                                try {
                                    // Retrofit gives a null body for a non-2xx HTTP status, and
                                    // that case gets a plain failure toast.
                                    if (response.body() == null) {
                                        Toast.makeText(ReleaseSeekTeacherActivity.this, "发布失败", Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    // Only errcode 0 closes the screen; any other code shows the
                                    // server's errmsg and keeps the input for another try.
                                    if (response.body().getErrcode() == 0) {
                                        Toast.makeText(ReleaseSeekTeacherActivity.this, "发布成功", Toast.LENGTH_SHORT).show();
                                        ReleaseSeekTeacherActivity.this.finish();
                                    } else {
                                        Toast.makeText(ReleaseSeekTeacherActivity.this, response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {

                                }
                            }

                            // A network failure on submit shows nothing, so the user sees no
                            // change and may tap again.
                            @Override
                            public void onFailure(Call<Hs> call, Throwable t) {

                            }
                        });
                break;
            case R.id.btn_de_authentication:
                if (!Check.isFastClick()) {
                    return;
                }
                // The identity stored in SPUtils picks the student or teacher screen. When the
                // user comes back, onResume re-runs the certification check.
                if (SPUtils.share().getString("identity").equals("Student")) {
                    startActivity(new Intent(ReleaseSeekTeacherActivity.this, SAuthenticationActivity.class));
                } else {
                    startActivity(new Intent(ReleaseSeekTeacherActivity.this, TAuthenticationActivity.class));
                }
                break;
            case R.id.rl_class_triangle:
                // A new popup over the class list is built before each show. setDropDownGravity
                // only exists from API 19, so older devices keep the default alignment.
                initSelectPopup("class");
                if (typeSelectPopup != null && !typeSelectPopup.isShowing()) {
                    if (Build.VERSION.SDK_INT >= 19) {
                        typeSelectPopup.setDropDownGravity(Gravity.END);
                    }
                    // Anchoring to the text view places the list under the field it fills.
                    typeSelectPopup.setAnchorView(etClass);
                    typeSelectPopup.show();
                }
                break;
            case R.id.rl_subject_triangle:
                initSelectPopup("subject");
                if (typeSelectPopup != null && !typeSelectPopup.isShowing()) {
                    if (Build.VERSION.SDK_INT >= 19) {
                        typeSelectPopup.setDropDownGravity(Gravity.END);
                    }
                    typeSelectPopup.setAnchorView(etSubject);
                    typeSelectPopup.show();
                }
                break;
        }
    }


    /**
     * Builds a modal ListPopupWindow of fixed size, 100 by 191 dp converted to pixels for this
     * screen's density. Its adapter wraps the live list chosen by select, so the entries shown are
     * whatever the server callback has appended so far.
     */
    private void initSelectPopup(final String select) {
        if (select.equals("class")) {
            adapter = new MyPopupWindowAdapter(this, classData);
        } else {
            adapter = new MyPopupWindowAdapter(this, subjectData);
        }
        typeSelectPopup = new ListPopupWindow(this);
        typeSelectPopup.setAdapter(adapter);
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.bg_corner);
        typeSelectPopup.setBackgroundDrawable(drawable);
        int width = DensityUtil.dip2px(this, 100);
        int height = DensityUtil.dip2px(this, 191);
        typeSelectPopup.setWidth(width);
        typeSelectPopup.setHeight(height);
        // A modal popup takes focus, so a touch outside dismisses it instead of reaching the views
        // below.
        typeSelectPopup.setModal(true);
        typeSelectPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // select is captured when the popup is built, so each popup always writes to the
                // field it was opened for. position indexes the same list the adapter shows: a
                // server list [a, b, c] shows as [b, c] after the first entry is dropped, and
                // position 0 yields b.
                if (select.equals("class")) {
                    String value = classData.get(position);
                    etClass.setText(value);
                } else {
                    String value = subjectData.get(position);
                    etSubject.setText(value);
                }
                // The popup is dismissed after the text is set, so a selection never leaves it
                // open.
                typeSelectPopup.dismiss();
            }
        });
    }
}
