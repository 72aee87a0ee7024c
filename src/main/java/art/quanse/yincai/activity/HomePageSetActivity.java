/*
 * Shows one of three option panels, picked by the stored "identity" preference, and turns a tapped
 * option image to the on state. onCreate runs three independent equality checks, so only an exact
 * "Student", "Teacher" or "Org" changes visibility; any other value leaves the panels as the
 * layout defines them. Clicks only change image backgrounds, and nothing in this class reads or
 * stores the choices.
 */
package art.quanse.yincai.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import art.quanse.yincai.R;
import art.quanse.yincai.util.ButtomAdaptationUtil;
import art.quanse.yincai.util.SPUtils;
import art.quanse.yincai.util.Utils;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

//首页设置

public class HomePageSetActivity extends AppCompatActivity {
    /**
     * Bound as a RelativeLayout; a click on it finishes the activity.
     */
    @BindView(R.id.iv_back)
    RelativeLayout ivBack;
    /**
     * Each ImageView from here on is an option whose background onViewClicked switches to
     * R.mipmap.on.
     */
    @BindView(R.id.iv_show_homePage)
    ImageView ivShowHomePage;
    @BindView(R.id.stu_show_tea)
    ImageView stuShowTea;
    @BindView(R.id.stu_show_seekTea)
    ImageView stuShowSeekTea;
    @BindView(R.id.stu_show_class)
    ImageView stuShowClass;
    @BindView(R.id.stu_show_course)
    ImageView stuShowCourse;
    /**
     * The three containers whose visibility onCreate sets from the identity preference.
     */
    @BindView(R.id.ll_student)
    LinearLayout llStudent;
    @BindView(R.id.tea_show_stu)
    ImageView teaShowStu;
    @BindView(R.id.tea_show_seekStu)
    ImageView teaShowSeekStu;
    @BindView(R.id.tea_show_class)
    ImageView teaShowClass;
    @BindView(R.id.tea_show_course)
    ImageView teaShowCourse;
    @BindView(R.id.tea_show_job)
    ImageView teaShowJob;
    @BindView(R.id.ll_teacher)
    LinearLayout llTeacher;
    @BindView(R.id.ll_org)
    LinearLayout llOrg;
    @BindView(R.id.org_show_tea)
    ImageView orgShowTea;
    @BindView(R.id.org_show_stu)
    ImageView orgShowStu;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ButtomAdaptationUtil.hasNavigationBar(this)) {
            ButtomAdaptationUtil.initActivity(findViewById(android.R.id.content));
        }
        setContentView(R.layout.activity_home_page_set);
        ButterKnife.bind(this);
        Utils.mTransparent(getWindow());
        // Each branch reads the preference again. A match shows its panel and sets the other two
        // to GONE, so they take no space.
        if (SPUtils.share().getString("identity").equals("Student")) {
            llStudent.setVisibility(View.VISIBLE);
            llTeacher.setVisibility(View.GONE);
            llOrg.setVisibility(View.GONE);
        }
        if (SPUtils.share().getString("identity").equals("Teacher")) {

            llTeacher.setVisibility(View.VISIBLE);
            llStudent.setVisibility(View.GONE);
            llOrg.setVisibility(View.GONE);

        }
        if (SPUtils.share().getString("identity").equals("Org")) {
            llOrg.setVisibility(View.VISIBLE);
            llTeacher.setVisibility(View.GONE);
            llStudent.setVisibility(View.GONE);

        }
    }


    /**
     * Every id except iv_back maps to exactly one image. A tap sets that image's background to
     * R.mipmap.on, and a second tap leaves it on, since no case sets any other resource.
     */
    @OnClick({R.id.iv_back, R.id.iv_show_homePage, R.id.stu_show_tea, R.id.stu_show_seekTea, R.id.stu_show_class, R.id.stu_show_course, R.id.tea_show_stu, R.id.tea_show_seekStu, R.id.tea_show_class, R.id.tea_show_course, R.id.tea_show_job, R.id.org_show_tea, R.id.org_show_stu})
    public void onViewClicked(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // Closes this screen and returns to whatever screen started it.
                finish();
                break;
            case R.id.iv_show_homePage:
                ivShowHomePage.setBackgroundResource(R.mipmap.on);
                break;
            case R.id.stu_show_tea:
                stuShowTea.setBackgroundResource(R.mipmap.on);
                break;
            case R.id.stu_show_seekTea:
                stuShowSeekTea.setBackgroundResource(R.mipmap.on);
                break;
            case R.id.stu_show_class:
                stuShowClass.setBackgroundResource(R.mipmap.on);
                break;
            case R.id.stu_show_course:
                stuShowCourse.setBackgroundResource(R.mipmap.on);
                break;
            case R.id.tea_show_stu:
                teaShowStu.setBackgroundResource(R.mipmap.on);
                break;
            case R.id.tea_show_seekStu:
                teaShowSeekStu.setBackgroundResource(R.mipmap.on);
                break;
            case R.id.tea_show_class:
                teaShowClass.setBackgroundResource(R.mipmap.on);
                break;
            case R.id.tea_show_course:
                teaShowCourse.setBackgroundResource(R.mipmap.on);
                break;
            case R.id.tea_show_job:
                teaShowJob.setBackgroundResource(R.mipmap.on);
                break;
            case R.id.org_show_tea:
                orgShowTea.setBackgroundResource(R.mipmap.on);
                break;
            case R.id.org_show_stu:
                orgShowStu.setBackgroundResource(R.mipmap.on);
                break;

        }
    }
}
