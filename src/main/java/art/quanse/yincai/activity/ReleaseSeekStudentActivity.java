/*
 * Publishes a post seeking students, or edits an existing one, through a form with title, grade,
 * subject, teaching years, charge standard and description. On creation it fetches grade and
 * subject choices into two lists that back drop-down popups. Each resume asks the server for
 * certification status to show or hide a notice and, in edit mode, fills the form once from intent
 * extras. The submit button checks the fields in order, builds a SeekStudentForm and sends it,
 * closing the screen on success. A popup item tap writes the chosen entry into the grade or
 * subject view.
 */
package art.quanse.yincai.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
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
import art.quanse.yincai.api.from.SeekStudentForm;
import art.quanse.yincai.util.Check;
import art.quanse.yincai.util.DensityUtil;
import art.quanse.yincai.util.MoneyValueFilter;
import art.quanse.yincai.util.SPUtils;
import art.quanse.yincai.util.Utils;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReleaseSeekStudentActivity extends AppCompatActivity {

    @BindView(R.id.iv_back)
    RelativeLayout ivBack;
    @BindView(R.id.btn_authentication)
    Button btnAuthentication;
    @BindView(R.id.btn_de_authentication)
    Button btnDeAuthentication;
    @BindView(R.id.ll_no_authentication)
    LinearLayout llNoAuthentication;
    @BindView(R.id.et_title)
    EditText etTitle;
    @BindView(R.id.et_class)
    TextView etClass;
    @BindView(R.id.et_subject)
    TextView etSubject;
    @BindView(R.id.et_age)
    EditText etAge;
    @BindView(R.id.et_standard)
    EditText etStandard;
    @BindView(R.id.et_detailed)
    EditText etDetailed;
    @BindView(R.id.rl_class_triangle)
    RelativeLayout rlClassTriangle;
    @BindView(R.id.rl_subject_triangle)
    RelativeLayout rlSubjectTriangle;
    @BindView(R.id.tv_content)
    TextView tvContent;

    /**
     * Both lists are created in onCreate and stay empty until the myList response arrives, so a
     * popup opened before then shows no items; the popup adapters read them by position.
     */
    private List<String> classData;
    private List<String> subjectData;
    /**
     * Rebuilt from scratch on every submit that passes validation, so nothing from an earlier
     * attempt carries over.
     */
    private SeekStudentForm seekStudentForm;
    private MyPopupWindowAdapter adapter;
    /**
     * Replaced by a new popup each time a triangle is tapped; only the latest instance is kept
     * here and dismissed by its item listener.
     */
    private ListPopupWindow typeSelectPopup;

    /**
     * Taken from the "id" extra with -1 as default; a value above zero marks edit mode both for
     * refilling the form and for attaching the id on submit.
     */
    private long id;
    /**
     * Starts false on each new instance and flips once in onResume, so the extras overwrite the
     * fields at most once per instance.
     */
    private boolean fieldsFilled;
    /**
     * These hold the raw extras and may be null when the caller did not supply them; setText then
     * leaves the field empty.
     */
    private String title;
    private String grade;
    private String teaSubject;
    private String teaYear;
    private String chargeStandard;
    private String detail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_release_seek_student);
        // Views must be bound before any code below touches them, including the filter on
        // etStandard.
        ButterKnife.bind(this);
        Utils.mTransparent(getWindow());
        // The lists are created before initData so its callback can append to them.
        classData = new ArrayList<>();
        subjectData = new ArrayList<>();
        initData();
        // Limits what can be typed into the charge field; the submit step later parses this text
        // as a BigDecimal.
        etStandard.setFilters(new InputFilter[]{new MoneyValueFilter()});
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from a certification screen refreshes the notice.
        // An errcode of 2 hides the notice and any other code shows it.
        HttpUtils.create(Utils.getContext()).create(UserApi.class).iscertifie().enqueue(new Callback<Hs>() {
            @Override
            public void onResponse(@NonNull Call<Hs> call, @NonNull Response<Hs> response) {
                try {
                    // A null body throws here and is swallowed, leaving the notice as it was.
                    if (response.body().getErrcode() != 2) {
                        llNoAuthentication.setVisibility(View.VISIBLE);
                        // A stored identity of "Student" picks the text about finding teachers;
                        // any other identity gets the text about finding students.
                        if (SPUtils.share().getString("identity").equals("Student")) {
                            tvContent.setText("您目前没有认证。可以点击个人模块-认证 进行认证，认证后可立即寻找平台优质老师");
                        } else {
                            tvContent.setText("您目前没有认证。可以点击个人模块-认证 进行认证，认证后可立即寻找平台优质学生");
                        }
                    } else {
                        llNoAuthentication.setVisibility(View.GONE);
                    }
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onFailure(@NonNull Call<Hs> call, @NonNull Throwable t) {
            }
        });

        // Re-read from the same intent on every resume; only the guarded block below decides
        // whether the form is touched.
        id = getIntent().getLongExtra("id", -1);

        title = getIntent().getStringExtra("title");
        grade = getIntent().getStringExtra("grade");
        teaSubject = getIntent().getStringExtra("teaSubject");
        teaYear = getIntent().getStringExtra("teaYear");
        chargeStandard = getIntent().getStringExtra("chargeStandard");
        detail = getIntent().getStringExtra("detail");

        // Fields are refilled only in edit mode: the extra defaults to -1, so a missing or
        // non-positive id leaves the form as typed. The extras are written only on the first
        // resume, so later returns to this screen keep the user's edits.
        if (id > 0 && !fieldsFilled) {
            fieldsFilled = true;
            etTitle.setText(title);
            etClass.setText(grade);
            etSubject.setText(teaSubject);
            etAge.setText(teaYear);
            etStandard.setText(chargeStandard);
            etDetailed.setText(detail);
        }
    }

    /**
     * Clears both lists before the request so a repeated call does not append duplicates to
     * earlier results.
     */
    private void initData() {
        if (classData != null) {
            classData.clear();
        }
        if (subjectData != null) {
            subjectData.clear();
        }
        HttpUtils.create(Utils.getContext()).create(UserApi.class).myList().enqueue(new Callback<Hs<MyListBean>>() {
            @Override
            public void onResponse(@NonNull Call<Hs<MyListBean>> call, @NonNull Response<Hs<MyListBean>> response) {
                try {
                    // Errcode 0 is success; any other code shows the server's message and leaves
                    // the lists empty.
                    if (response.body().getErrcode() == 0) {
                        // An empty server list is left as it is; the other list still drops its
                        // first entry.
                        classData.addAll(response.body().getBean().getGrade());
                        subjectData.addAll(response.body().getBean().getSubject());
                        // the first entry of each list is not offered for selection
                        if (!classData.isEmpty()) {
                            classData.remove(0);
                        }
                        if (!subjectData.isEmpty()) {
                            subjectData.remove(0);
                        }
                    } else {
                        Toast.makeText(ReleaseSeekStudentActivity.this, response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ignored) {
                    // Reached when the body, its bean or a list inside it is null.
                    Toast.makeText(ReleaseSeekStudentActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<Hs<MyListBean>> call, @NonNull Throwable t) {
            }
        });
    }

    @OnClick({R.id.iv_back, R.id.btn_authentication, R.id.btn_de_authentication, R.id.rl_class_triangle, R.id.rl_subject_triangle})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                // The action proceeds only when Check.isFastClick() returns true; otherwise the
                // tap is ignored.
                if (!Check.isFastClick()) {
                    return;
                }
                finish();
                break;
            case R.id.btn_authentication:
                if (!Check.isFastClick()) {
                    return;
                }
                // Values are trimmed, so input of only spaces counts as empty.
                String mTitle = etTitle.getText().toString().trim();
                String mClass = etClass.getText().toString().trim();
                String mSubject = etSubject.getText().toString().trim();
                String mAge = etAge.getText().toString().trim();
                String mStandard = etStandard.getText().toString().trim();
                String mDetailed = etDetailed.getText().toString().trim();

                // Checks run in form order and stop at the first failure, so only one toast
                // appears. For example, a title "abcd" passes the empty check, fails the length
                // check with 4 characters, and the grade is never examined.
                if (mTitle.equals("")) {
                    Toast.makeText(this, "请输入标题", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Length counts Java chars, so each Chinese character counts as one toward the
                // minimum of five.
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

                if (mAge.equals("")) {
                    Toast.makeText(this, "请输入教龄", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (mStandard.equals("")) {
                    Toast.makeText(this, "请输入收费标准", Toast.LENGTH_SHORT).show();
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

                seekStudentForm = new SeekStudentForm();

                // A new post is sent without an id; only edit mode attaches the one from the
                // intent.
                if (id > 0) {
                    seekStudentForm.setId(id);
                }

                seekStudentForm.setTitle(mTitle);
                seekStudentForm.setGrade(mClass);
                seekStudentForm.setTeaSubject(mSubject);
                seekStudentForm.setTeaYear(mAge);
                // BigDecimal keeps the typed scale exactly, so "120.50" is sent as 120.50 rather
                // than as a rounded double.
                BigDecimal bd = new BigDecimal(mStandard);
                seekStudentForm.setChargeStandard(bd);
                seekStudentForm.setDescribe(mDetailed);

                HttpUtils.create(this).create(UserApi.class).saveSeekStudent(seekStudentForm).enqueue(new Callback<Hs>() {
                    @Override
                    public void onResponse(@NonNull Call<Hs> call, @NonNull Response<Hs> response) {
                        try {
                            // On success the screen closes and the caller's screen is shown again.
                            if (response.body().getErrcode() == 0) {
                                Toast.makeText(ReleaseSeekStudentActivity.this, "发布成功", Toast.LENGTH_SHORT).show();
                                finish();
                            } else {
                                Toast.makeText(ReleaseSeekStudentActivity.this, response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception ignored) {
                            Toast.makeText(ReleaseSeekStudentActivity.this, "发布失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<Hs> call, @NonNull Throwable t) {
                        Toast.makeText(ReleaseSeekStudentActivity.this, "发布失败", Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            case R.id.btn_de_authentication:
                if (!Check.isFastClick()) {
                    return;
                }
                // Opens the certification screen matching the stored identity; returning from it
                // runs onResume, which rechecks status.
                if (SPUtils.share().getString("identity").equals("Student")) {
                    startActivity(new Intent(this, SAuthenticationActivity.class));
                } else {
                    startActivity(new Intent(this, TAuthenticationActivity.class));
                }
                break;
            case R.id.rl_class_triangle:
                // Builds a new popup on every tap, bound to the grade list; the isShowing check
                // below then applies to that new instance.
                initSelectPopup("class");
                if (typeSelectPopup != null && !typeSelectPopup.isShowing()) {
                    // setDropDownGravity exists only from API level 19, so older devices keep the
                    // default alignment.
                    if (Build.VERSION.SDK_INT >= 19) {
                        typeSelectPopup.setDropDownGravity(Gravity.END);
                    }
                    // Anchoring to the text view places the list just under the field it fills.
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
     * Picks the grade list for "class" and the subject list for any other value, then builds a
     * fixed 100 by 191 dp popup around it; dip2px turns those sizes into pixels for the current
     * screen.
     */
    private void initSelectPopup(String select) {
        if (select.equals("class")) {
            adapter = new MyPopupWindowAdapter(this, classData);
        } else {
            adapter = new MyPopupWindowAdapter(this, subjectData);
        }
        typeSelectPopup = new ListPopupWindow(this);
        typeSelectPopup.setAdapter(adapter);
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.bg_corner);
        typeSelectPopup.setBackgroundDrawable(drawable);
        typeSelectPopup.setWidth(DensityUtil.dip2px(this, 100));
        typeSelectPopup.setHeight(DensityUtil.dip2px(this, 191));
        // A modal popup takes focus, so a tap outside it closes the popup instead of reaching the
        // views beneath.
        typeSelectPopup.setModal(true);
        typeSelectPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The captured select value decides which list the position indexes, matching the
                // list the adapter was built with. Because initData removed the first server
                // entry, position 0 here is the server's second entry.
                if (select.equals("class")) {
                    String value = classData.get(position);
                    etClass.setText(value);
                } else {
                    String value = subjectData.get(position);
                    etSubject.setText(value);
                }
                // Closing after writing the value means each tap picks one entry and the next
                // triangle tap builds a fresh popup.
                typeSelectPopup.dismiss();
            }
        });
    }
}
