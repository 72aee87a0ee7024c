/*
 * Shows a personal homepage screen whose student grid, work-image grid and labels come from fixed
 * sample data filled in by initData. onCreate binds the views, fills the lists, attaches the grid
 * adapters and registers the scroll listener, which switches the top bar between a transparent and
 * a grey look by scroll offset. Taps go through onViewClicked either to other activities or to a
 * bottom popup that picks a new top background from the camera (request 100) or the image selector
 * (request 101). onActivityResult matches those request codes and loads the result into
 * topBackground, and mImageCaptureUri carries the camera target Uri from gotoCamera to that
 * callback.
 */
package art.quanse.yincai.activity;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import art.quanse.yincai.R;
import art.quanse.yincai.adapter.AllTeaOrStuAdapter;
import art.quanse.yincai.adapter.TaskItemImagesAdapter;
import art.quanse.yincai.api.bean.AllTeaOrStuBean;
import art.quanse.yincai.util.ButtomAdaptationUtil;
import art.quanse.yincai.util.DensityUtil;
import art.quanse.yincai.util.MyNestedScrolling;
import art.quanse.yincai.util.Utils;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.donkingliang.imageselector.utils.ImageSelector;
import com.donkingliang.imageselector.utils.UriUtils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

/*
个人主页
 */

public class MyHomepageActivity extends AppCompatActivity implements MyNestedScrolling.OnObservableScrollViewListener {
    /**
     * All the annotated views below are filled by ButterKnife.bind in onCreate, so they are null
     * before that call; they are not private because ButterKnife assigns them from generated code.
     */
    @BindView(R.id.ll_bottom)
    LinearLayout llBottom;
    @BindView(R.id.iv_gender)
    ImageView ivGender;
    @BindView(R.id.ll_job)
    LinearLayout llJob;
    @BindView(R.id.iv_back)
    RelativeLayout ivBack;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_identity)
    TextView tvIdentity;
    @BindView(R.id.tv_follow)
    TextView tvFollow;
    @BindView(R.id.tv_fans)
    TextView tvFans;
    @BindView(R.id.tv_data)
    TextView tvData;
    @BindView(R.id.tv_address)
    TextView tvAddress;
    @BindView(R.id.ll_student_number)
    LinearLayout llStudentNumber;
    @BindView(R.id.tv_student_number)
    TextView tvStudentNumber;
    @BindView(R.id.tv_follow_number)
    TextView tvFollowNumber;
    @BindView(R.id.ll_student)
    LinearLayout llStudent;
    @BindView(R.id.iv_pic)
    ImageView ivPic;
    @BindView(R.id.ll_information)
    LinearLayout llInformation;
    @BindView(R.id.ll_follow_number)
    LinearLayout llFollowNumber;
    @BindView(R.id.tv_brief_introduction)
    TextView tvBriefIntroduction;
    @BindView(R.id.ll_teacher)
    LinearLayout llTeacher;
    @BindView(R.id.ll_follow)
    LinearLayout llFollow;
    @BindView(R.id.ll_open)
    LinearLayout llOpen;
    @BindView(R.id.ll_see_student)
    LinearLayout llSeeStudent;
    @BindView(R.id.ll_seek_student)
    LinearLayout llSeekStudent;
    @BindView(R.id.ll_see_teacher)
    LinearLayout llSeeTeacher;
    @BindView(R.id.rv_student_image)
    RecyclerView rvStudentImage;
    @BindView(R.id.tv_job_title)
    TextView tvJobTitle;
    @BindView(R.id.tv_job_fabulous)
    TextView tvJobFabulous;
    @BindView(R.id.ll_job_fabulous)
    LinearLayout llJobFabulous;
    @BindView(R.id.tv_job_content)
    TextView tvJobContent;
    @BindView(R.id.rv_job_image)
    RecyclerView rvJobImage;
    @BindView(R.id.ll_notOpen)
    LinearLayout llNotOpen;
    @BindView(R.id.tv_share)
    TextView tvShare;
    @BindView(R.id.tv_background)
    TextView tvBackground;
    @BindView(R.id.ll_class)
    LinearLayout llClass;
    @BindView(R.id.ll_curriculum)
    LinearLayout llCurriculum;
    @BindView(R.id.ll_fans)
    LinearLayout llFans;
    @BindView(R.id.myScrolling)
    MyNestedScrolling myScrolling;
    @BindView(R.id.rv_teacher_image)
    RecyclerView rvTeacherImage;
    @BindView(R.id.rl_top_bar)
    RelativeLayout rlTopBar;
    @BindView(R.id.top_background)
    ImageView topBackground;

    /**
     * Built in onCreate over studentList and jobImages; there is no adapter for teacherList.
     */
    private AllTeaOrStuAdapter allTeaOrStuAdapter;
    private TaskItemImagesAdapter taskItemImagesAdapter;

    /**
     * Filled by initData with 10 sample entries named "1".
     */
    private ArrayList<AllTeaOrStuBean> studentList = new ArrayList<>();
    /**
     * Filled by initData with 9 sample entries named "2", but nothing here shows it on screen.
     */
    private ArrayList<AllTeaOrStuBean> teacherList = new ArrayList<>();
    /**
     * Image URLs for the work grid; the click listener in onCreate indexes this same list by
     * adapter position.
     */
    private ArrayList<String> jobImages = new ArrayList<>();

    /**
     * Set by gotoCamera just before launching the camera and read in onActivityResult for request
     * 100; it stays null until the camera has been opened once.
     */
    private Uri mImageCaptureUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bottom adaptation is applied only when hasNavigationBar reports a navigation bar,
        // and it runs before setContentView.
        if (ButtomAdaptationUtil.hasNavigationBar(this)) {
            ButtomAdaptationUtil.initActivity(findViewById(android.R.id.content));
        }
        setContentView(R.layout.activity_my_homepage);
        ButterKnife.bind(this);

        //透明状态栏
        Utils.mTransparent(getWindow());

        // Scroll callbacks drive onObservableScrollViewListener, which restyles the top bar.
        myScrolling.setOnObservableScrollViewListener(this);

        //--------------测试界面元素---------------
        initData();
        //显示学生/老师/课程等模块，默认学生
        llJob.setVisibility(View.VISIBLE);
        llBottom.setVisibility(View.VISIBLE);
        llStudent.setVisibility(View.VISIBLE);
        llTeacher.setVisibility(View.GONE);
        llInformation.setVisibility(View.VISIBLE);
        //控制没有开通界面的显示
        llNotOpen.setVisibility(View.GONE);
        //--------------测试界面元素---------------

        rvStudentImage.setFocusable(false);
        // With nested scrolling off, the grids do not scroll on their own and the outer
        // MyNestedScrolling view moves the whole page; not focusable keeps a grid from taking
        // focus on layout, which can make the scroll view jump to it.
        rvStudentImage.setNestedScrollingEnabled(false);
        rvJobImage.setFocusable(false);
        rvJobImage.setNestedScrollingEnabled(false);

        rvStudentImage.setItemAnimator(null);
        // Nine columns for ten sample students gives two rows: nine items on the first row and one
        // on the second.
        rvStudentImage.setLayoutManager(new GridLayoutManager(this, 9, GridLayoutManager.VERTICAL, false));
        allTeaOrStuAdapter = new AllTeaOrStuAdapter(studentList);
        rvStudentImage.setAdapter(allTeaOrStuAdapter);

        rvJobImage.setItemAnimator(null);
        // Six columns for nine sample images gives two rows: six items, then three.
        rvJobImage.setLayoutManager(new GridLayoutManager(this, 6, GridLayoutManager.VERTICAL, false));
        taskItemImagesAdapter = new TaskItemImagesAdapter(jobImages);
        rvJobImage.setAdapter(taskItemImagesAdapter);
        taskItemImagesAdapter.setOnItemClickListener(new TaskItemImagesAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                //全屏查看图片
                Intent intent = new Intent(MyHomepageActivity.this, FullImageActivity.class);
                // position comes from TaskItemImagesAdapter, which was built over jobImages, so it
                // indexes the same list; FullImageActivity receives the URL under the "path" key.
                intent.putExtra("path", jobImages.get(position));
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });
    }

    /**
     * Clears the lists before adding, so a second call replaces the entries instead of appending.
     * It runs before the adapters are created, so the lists are already full when handed over, and
     * no notify call follows.
     */
    private void initData() {
        if (studentList != null)
            studentList.clear();
        if (teacherList != null)
            teacherList.clear();
        if (jobImages != null)
            jobImages.clear();

        for (int i = 0; i < 10; i++) {
            AllTeaOrStuBean allTeaOrStuBean = new AllTeaOrStuBean();
            allTeaOrStuBean.setName("1");
            allTeaOrStuBean.setUrl("https://img-blog.csdn.net/20171124095749124?watermark/2/text/aHR0cDovL2Jsb2cuY3Nkbi5uZXQvcXFfMzA1NzQ3ODU=/font/5a6L5L2T/fontsize/400/fill/I0JBQkFCMA==/dissolve/70/gravity/Center");
            studentList.add(allTeaOrStuBean);
        }

        for (int i = 0; i < 9; i++) {
            AllTeaOrStuBean allTeaOrStuBean = new AllTeaOrStuBean();
            allTeaOrStuBean.setName("2");
            allTeaOrStuBean.setUrl("https://img-blog.csdn.net/20171124095749124?watermark/2/text/aHR0cDovL2Jsb2cuY3Nkbi5uZXQvcXFfMzA1NzQ3ODU=/font/5a6L5L2T/fontsize/400/fill/I0JBQkFCMA==/dissolve/70/gravity/Center");
            teacherList.add(allTeaOrStuBean);
        }

        jobImages.add("https://img-blog.csdn.net/20171124095749124?watermark/2/text/aHR0cDovL2Jsb2cuY3Nkbi5uZXQvcXFfMzA1NzQ3ODU=/font/5a6L5L2T/fontsize/400/fill/I0JBQkFCMA==/dissolve/70/gravity/Center");
        jobImages.add("https://img-blog.csdn.net/20171124095749124?watermark/2/text/aHR0cDovL2Jsb2cuY3Nkbi5uZXQvcXFfMzA1NzQ3ODU=/font/5a6L5L2T/fontsize/400/fill/I0JBQkFCMA==/dissolve/70/gravity/Center");
        jobImages.add("https://img-blog.csdn.net/20171124095749124?watermark/2/text/aHR0cDovL2Jsb2cuY3Nkbi5uZXQvcXFfMzA1NzQ3ODU=/font/5a6L5L2T/fontsize/400/fill/I0JBQkFCMA==/dissolve/70/gravity/Center");
        jobImages.add("https://img-blog.csdn.net/20171124095749124?watermark/2/text/aHR0cDovL2Jsb2cuY3Nkbi5uZXQvcXFfMzA1NzQ3ODU=/font/5a6L5L2T/fontsize/400/fill/I0JBQkFCMA==/dissolve/70/gravity/Center");
        jobImages.add("https://img-blog.csdn.net/20171124095749124?watermark/2/text/aHR0cDovL2Jsb2cuY3Nkbi5uZXQvcXFfMzA1NzQ3ODU=/font/5a6L5L2T/fontsize/400/fill/I0JBQkFCMA==/dissolve/70/gravity/Center");
        jobImages.add("https://img-blog.csdn.net/20171124095749124?watermark/2/text/aHR0cDovL2Jsb2cuY3Nkbi5uZXQvcXFfMzA1NzQ3ODU=/font/5a6L5L2T/fontsize/400/fill/I0JBQkFCMA==/dissolve/70/gravity/Center");
        jobImages.add("https://img-blog.csdn.net/20171124095749124?watermark/2/text/aHR0cDovL2Jsb2cuY3Nkbi5uZXQvcXFfMzA1NzQ3ODU=/font/5a6L5L2T/fontsize/400/fill/I0JBQkFCMA==/dissolve/70/gravity/Center");
        jobImages.add("https://img-blog.csdn.net/20171124095749124?watermark/2/text/aHR0cDovL2Jsb2cuY3Nkbi5uZXQvcXFfMzA1NzQ3ODU=/font/5a6L5L2T/fontsize/400/fill/I0JBQkFCMA==/dissolve/70/gravity/Center");
        jobImages.add("https://img-blog.csdn.net/20171124095749124?watermark/2/text/aHR0cDovL2Jsb2cuY3Nkbi5uZXQvcXFfMzA1NzQ3ODU=/font/5a6L5L2T/fontsize/400/fill/I0JBQkFCMA==/dissolve/70/gravity/Center");
    }

    //下拉顶部背景消失
    @Override
    public void onObservableScrollViewListener(int l, int t, int oldl, int oldt) {
        // t is the new vertical scroll offset. At the top (t <= 0) the bar is fully transparent
        // ("#00000000" has alpha 0) and the buttons use the light style over the background image.
        if (t <= 0) {
            rlTopBar.setBackgroundColor(Color.parseColor("#00000000"));
            tvData.setBackgroundResource(R.drawable.btn_homepage_background);
            tvData.setTextColor(Color.parseColor("#ffefefef"));
            tvBackground.setBackgroundResource(R.drawable.btn_homepage_background);
            tvBackground.setTextColor(Color.parseColor("#ffefefef"));
        } else if (t > 0 && t < DensityUtil.dip2px(MyHomepageActivity.this, 65)) {
            //do nothing
        } else {
            // At or beyond 65dp the bar turns solid light grey and the buttons switch to the grey
            // drawable and darker text so they stay readable.
            rlTopBar.setBackgroundColor(Color.parseColor("#F5F5F5"));
            tvData.setBackgroundResource(R.drawable.btn_grey_homepage_background);
            tvData.setTextColor(Color.parseColor("#666666"));
            tvBackground.setBackgroundResource(R.drawable.btn_grey_homepage_background);
            tvBackground.setTextColor(Color.parseColor("#666666"));
        }
    }

    /**
     * Every listed id goes through the one switch below. ll_student, ll_follow, ll_open,
     * ll_see_teacher and tv_share have empty cases, so tapping them does nothing.
     */
    @OnClick({R.id.iv_back, R.id.ll_class, R.id.ll_curriculum, R.id.ll_fans, R.id.ll_student,
            R.id.ll_follow_number, R.id.ll_follow, R.id.ll_open,
            R.id.ll_see_student, R.id.ll_see_teacher, R.id.tv_share, R.id.tv_background,
            R.id.ll_seek_student, R.id.tv_data})
    public void onViewClicked(View view) {
        Intent intent = null;
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_class:
                intent = new Intent(MyHomepageActivity.this, AllClassActivity.class);
                // SINGLE_TOP reuses the target activity if it is already on top of the task
                // instead of stacking a second copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                break;
            case R.id.ll_curriculum:
                intent = new Intent(MyHomepageActivity.this, AllCurriculumActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                break;
            case R.id.ll_fans:
                intent = new Intent(MyHomepageActivity.this, FollowFansActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // FollowFansActivity gets the same class for fans and follows; the "flag" extra
                // ("fans" or "follow") is the only difference between the two launches.
                intent.putExtra("flag", "fans");
                startActivity(intent);
                break;
            case R.id.ll_student:
                break;
            case R.id.ll_follow_number:
                intent = new Intent(MyHomepageActivity.this, FollowFansActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("flag", "follow");
                startActivity(intent);
                break;
            case R.id.ll_follow:
                break;
            case R.id.ll_open:
                break;
            case R.id.ll_see_student:
                intent = new Intent(MyHomepageActivity.this, AllTeaOrStuActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // The "see" extra with the value "student" is what AllTeaOrStuActivity receives
                // for this entry point.
                intent.putExtra("see", "student");
                startActivity(intent);
                break;
            case R.id.ll_see_teacher:
                break;
            case R.id.ll_seek_student:
                intent = new Intent(MyHomepageActivity.this, SeekTeaOrStuActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                break;
            case R.id.tv_data:
                intent = new Intent(MyHomepageActivity.this, UserInformationActivity.class);
                // Unlike the other launches, CLEAR_TOP finishes any activities above an existing
                // UserInformationActivity in the task and returns to it.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.tv_share:
                break;
            case R.id.tv_background:
                //选择图片或者拍照
                initDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Shows the picker popup at the bottom of the window and dims the window while it is open.
     * Each button dismisses the popup, and the dismiss listener restores full opacity, so the dim
     * never outlives the popup.
     */
    private void initDialog() {
        View menuView = LayoutInflater.from(MyHomepageActivity.this).inflate(R.layout.upload_picture, null);
        TextView btn_camera = (TextView) menuView.findViewById(R.id.btn_camera);
        TextView btn_photo = (TextView) menuView.findViewById(R.id.btn_photo);
        TextView btn_cancel = (TextView) menuView.findViewById(R.id.btn_cancel);

        final PopupWindow popupWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A non-null background drawable together with outside-touchable lets a tap outside the
        // popup dismiss it, and focusable lets the back key close it.
        popupWindow.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
        //设置SelectPicPopupWindow可触摸
        popupWindow.setOutsideTouchable(true);
        //设置SelectPicPopupWindow弹出窗体可点击
        popupWindow.setFocusable(true);

        View rootview = getWindow().getDecorView();
        popupWindow.showAtLocation(rootview, Gravity.BOTTOM, 0, 0);

        //设置屏幕透明度  设置背景为暗灰色，alpha更改前景色的透明度。
        final WindowManager.LayoutParams params = getWindow().getAttributes();
        // Window alpha 0.5 dims the whole activity behind the popup; the same params object is
        // captured and reset to 1 in onDismiss.
        params.alpha = 0.5f;
        getWindow().setAttributes(params);

        //在dismiss中恢复透明度
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }
        });

        btn_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera path needs WRITE_EXTERNAL_STORAGE because gotoCamera creates a folder
                // and a file target on external storage. Without the grant only the request (code
                // 104) is sent and the camera is not opened from this click.
                if (ContextCompat.checkSelfPermission(MyHomepageActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(MyHomepageActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 104);
                } else {
                    gotoCamera();
                }
                popupWindow.dismiss();
            }
        });

        btn_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without READ_EXTERNAL_STORAGE only the request (code 103) is sent, and the
                // selector is not opened from this click.
                if (ContextCompat.checkSelfPermission(MyHomepageActivity.this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(MyHomepageActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 103);
                } else {
                    //打开图片选择
                    choiceImage(1);
                }
                popupWindow.dismiss();
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

    }

    /**
     * 打开相机
     */
    private void gotoCamera() {
        Log.d("evan", "*****************打开相机********************");
        // The output file is named by the current time in milliseconds under "/image/" on external
        // storage, for example 1700000000000.jpg, so each shot gets a new name.
        Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            ContentValues contentValues = new ContentValues(1);
            contentValues.put(MediaStore.Images.Media.DATA, new File(checkDirPath(Environment.getExternalStorageDirectory().getPath() + "/image/"), System.currentTimeMillis() + ".jpg").getAbsolutePath());
            mImageCaptureUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        } else {
            mImageCaptureUri = Uri.fromFile(new File(checkDirPath(Environment.getExternalStorageDirectory().getPath() + "/image/"), System.currentTimeMillis() + ".jpg"));
        }
        // EXTRA_OUTPUT tells the camera app to write the photo to this Uri instead of returning a
        // thumbnail in the result Intent.
        getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
        startActivityForResult(getImageByCamera, 100);
    }

    /**
     * Creates the folder and any missing parents if needed, ignoring whether mkdirs succeeds, and
     * returns the same path. An empty or null path returns "" and touches nothing.
     */
    private static String checkDirPath(String dirPath) {
        if (TextUtils.isEmpty(dirPath)) {
            return "";
        }
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dirPath;
    }

    /**
     * 打开图库选择图片
     * 自由选择数量
     * @param position 图片数量
     */
    private void choiceImage(int position) {
        // The parameter is the maximum selection count, not a position. With 1, as initDialog
        // passes, only one image can be chosen even though multi-select mode is on. useCamera adds
        // a camera entry inside the selector, and the result comes back with request code 101.
        ImageSelector.builder()
                .useCamera(true) // 设置是否使用拍照
                .setSingle(false)  //设置是否单选
                .canPreview(true) //是否可以预览图片
                .setMaxSelectCount(position) // 图片的最大选择数量
                .start(MyHomepageActivity.this, 101); // 打开相册
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 100:
                // The camera result is read from mImageCaptureUri, not from data, because
                // EXTRA_OUTPUT was set. If the Uri is null the method returns early.
                if (resultCode == RESULT_OK) {
                    try {
                        if (mImageCaptureUri == null) {
                            return;
                        }
                        // The resolved path is not stored. The next call loads a fixed remote
                        // image, with homepage_background as placeholder and error image, and any
                        // exception is ignored, leaving the background as it was.
                        Utils.getRealFilePathFromUri(getApplicationContext(), mImageCaptureUri);
                        Picasso.with(Utils.getContext())
                                .load("https://img-blog.csdnimg.cn/20190323161242873.png")
                                .placeholder(R.mipmap.homepage_background)
                                .error(R.mipmap.homepage_background)
                                .into(topBackground);
                    } catch (Exception e) {

                    }
                }
                break;
            case 101:
                if (resultCode == RESULT_OK && data != null) {
                    // The selector returns the chosen file paths under "select_result". Only the
                    // first one is converted to a content Uri by UriUtils and loaded into
                    // topBackground.
                    ArrayList<String> mSelectPath = data.getStringArrayListExtra("select_result");
                    Uri uri = UriUtils.getImageContentUri(this,mSelectPath.get(0));
                    Picasso.with(Utils.getContext())
                            .load(uri)
                            .placeholder(R.mipmap.homepage_background)
                            .error(R.mipmap.homepage_background)
                            .into(topBackground);
                }
                break;
            default:
                break;
        }
    }
}
