/*
 * Lets the user look up a teacher by an 11-character phone number with searchTeacher, then add
 * that teacher by the returned id with addTeacher. A successful lookup swaps the query panel for
 * the information panel and stores teacherId. Confirming sends addTeacher(teacherId) and closes
 * the screen on success, and the back arrow on the information panel clears the fields and shows
 * the query panel again. Touch dispatch is overridden so that tapping outside the focused EditText
 * while the keyboard seems open hides the keyboard and clears focus.
 */
package art.quanse.yincai.activity;

import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import art.quanse.yincai.R;
import art.quanse.yincai.api.HttpUtils;
import art.quanse.yincai.api.UserApi;
import art.quanse.yincai.api.bean.Hs;
import art.quanse.yincai.api.bean.OrgTeacherBean;
import art.quanse.yincai.util.ButtomAdaptationUtil;
import art.quanse.yincai.util.Check;
import art.quanse.yincai.util.Utils;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddTeacherActivity extends AppCompatActivity {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_number)
    TextView tvNumber;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tvGender)
    TextView tvGender;
    @BindView(R.id.tv_over)
    TextView tvOver;
    @BindView(R.id.iv_back1)
    ImageView ivBack1;
    @BindView(R.id.studentNumber)
    EditText studentNumber;
    @BindView(R.id.tv_establish)
    TextView tvEstablish;
    @BindView(R.id.ll_query)
    LinearLayout llQuery;
    @BindView(R.id.ll_information)
    LinearLayout llInformation;
    /**
     * Id from the last successful searchTeacher reply. It is 0 until one arrives and is not
     * cleared by iv_back1, so confirm sends whatever teacher was found last.
     */
    private long teacherId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ButtomAdaptationUtil.hasNavigationBar(AddTeacherActivity.this)) {
            ButtomAdaptationUtil.initActivity(findViewById(android.R.id.content));
        }
        setContentView(R.layout.activity_add_teacher);
        ButterKnife.bind(this);
        Utils.mTransparent(getWindow());
        // From Android O on, autofill is turned off for the decor view and all its descendants.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getWindow().getDecorView().setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
        }
    }

    /**
     * Here the ll_query layout itself acts as the search button.
     */
    @OnClick({R.id.tv_over, R.id.iv_back, R.id.ll_query, R.id.iv_back1})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_query:
                if (!Check.isFastClick())return;
                // The trimmed input must be non-empty and exactly 11 characters long; only the
                // length is tested.
                if (studentNumber.getText().toString().trim() != null && !studentNumber.getText().toString().trim().equals("") && studentNumber.getText().toString().trim().length() == 11) {
                    HttpUtils.create(AddTeacherActivity.this)
                            .create(UserApi.class)
                            .searchTeacher(studentNumber.getText().toString().trim())
                            .enqueue(new Callback<Hs<OrgTeacherBean>>() {
                                @Override
                                public void onResponse(Call<Hs<OrgTeacherBean>> call, Response<Hs<OrgTeacherBean>> response) {
                                    try {
                                        // On errcode 0 the panels swap and the found teacher's
                                        // fields and id are filled. The catch only shows a toast
                                        // and leaves the panels as they are.
                                        if (response.body().getErrcode() == 0) {
                                            llQuery.setVisibility(View.GONE);
                                            llInformation.setVisibility(View.VISIBLE);
                                            tvNumber.setText(response.body().getBean().getMobile());
                                            tvName.setText(response.body().getBean().getUserName());
                                            teacherId = response.body().getBean().getId();
                                            if (response.body().getBean().getGender() == null) {
                                                tvGender.setText("");
                                            } else {
                                                tvGender.setText(response.body().getBean().getGender());
                                            }
                                        } else {
                                            Toast.makeText(AddTeacherActivity.this, response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (Exception e) {
                                        Toast.makeText(AddTeacherActivity.this, "查询失败", Toast.LENGTH_SHORT).show();
                                    }

                                }

                                @Override
                                public void onFailure(Call<Hs<OrgTeacherBean>> call, Throwable t) {
                                    Toast.makeText(AddTeacherActivity.this, "网络连接失败，查询失败", Toast.LENGTH_SHORT).show();
                                }
                            });
                } else {
                    Toast.makeText(AddTeacherActivity.this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_over:
                // Confirm is dropped when Check.isFastClick() returns false; otherwise addTeacher
                // is sent with the stored teacherId.
                if (!Check.isFastClick())return;
                HttpUtils.create(AddTeacherActivity.this)
                        .create(UserApi.class)
                        .addTeacher(teacherId)
                        .enqueue(new Callback<Hs>() {
                            @Override
                            public void onResponse(Call<Hs> call, Response<Hs> response) {
                                try {
                                    // Errcode 0 closes the screen and other codes show errmsg. A
                                    // body that cannot be read falls to the 添加失败 toast.
                                    if (response.body().getErrcode() == 0) {
                                        finish();
                                    } else {
                                        Toast.makeText(AddTeacherActivity.this, response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    Toast.makeText(AddTeacherActivity.this, "添加失败", Toast.LENGTH_SHORT).show();
                                }

                            }

                            @Override
                            public void onFailure(Call<Hs> call, Throwable t) {
                                Toast.makeText(AddTeacherActivity.this, "网络连接失败，添加失败", Toast.LENGTH_SHORT).show();
                            }
                        });

                break;
            // Returns to the query panel with the displayed fields cleared.
            case R.id.iv_back1:
                tvNumber.setText("");
                tvName.setText("");
                tvGender.setText("");
                llQuery.setVisibility(View.VISIBLE);
                llInformation.setVisibility(View.GONE);
                break;
        }
    }
    /**
     * Only ACTION_DOWN is inspected. When the keyboard looks open and the focused EditText is
     * touched outside its bounds, the keyboard is hidden, focus is cleared and true is returned.
     * That down event then never reaches any view, so a button tapped in this state needs a second
     * tap.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if(ev.getAction() == MotionEvent.ACTION_DOWN){
            View v = getCurrentFocus();
            if(isSoftShowing() && isShouldHideInput(v, ev)){
                //获取InputMethodManager，隐藏软键盘
                InputMethodManager im = (InputMethodManager) getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
                if(im != null){
                    im.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    v.clearFocus();//清除焦点
                    return true;
                }
            }
        }
        // Otherwise dispatch goes to the window's view tree first and falls back to the activity's
        // onTouchEvent only if no view consumed the event.
        return getWindow().superDispatchTouchEvent(ev)||onTouchEvent(ev);
    }
    /**
     * Judges the keyboard open from the gap between the decor view's height and the bottom of the
     * visible display frame, and any nonzero gap counts. For example, a height of 2000 with a
     * visible bottom of 1200 leaves 800, so it returns true.
     */
    private boolean isSoftShowing() {
        //获取当前屏幕内容的高度
        int screenHeight = getWindow().getDecorView().getHeight();
        //获取View可见区域的bottom
        Rect rect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        return screenHeight - rect.bottom != 0;

    }
    //点击的如果是输入框以外区域，则隐藏软键盘
    public boolean isShouldHideInput(View v, MotionEvent event) {
        // Only a focused EditText can trigger hiding; any other view, or null focus, returns
        // false, which also keeps the hide step from using a null view. The bounds test is strict:
        // with left 40, top 300, width 600 and height 120 the box is 40..640 by 300..420. A tap at
        // (100, 350) keeps the keyboard, while one at (100, 500) or exactly at x = 40 hides it.
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }
}
