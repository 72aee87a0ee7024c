package art.quanse.yincai.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import art.quanse.yincai.R;
import art.quanse.yincai.api.HttpUtils;
import art.quanse.yincai.api.UserApi;
import art.quanse.yincai.api.bean.Hs;
import art.quanse.yincai.api.bean.IndexBean;
import art.quanse.yincai.api.bean.PatternBean;
import art.quanse.yincai.api.bean.SignResult;
import art.quanse.yincai.api.bean.TimeTablePatternBean;
import art.quanse.yincai.api.from.CoursewearUrlForm;
import art.quanse.yincai.util.Constants;
import art.quanse.yincai.util.FileUtil;
import art.quanse.yincai.util.SPUtils;
import art.quanse.yincai.util.TICManager;
import art.quanse.yincai.util.Utils;
import art.quanse.yincai.util.WaitDialog;

import butterknife.BindView;
import com.tencent.teduboard.TEduBoardController;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import me.jessyan.autosize.internal.CustomAdapt;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Whiteboard classroom screen. The board controller and the wait dialog are static fields, so
 * every instance of this activity shares them.
 */
public class BigTimetableActivity extends AppCompatActivity implements CustomAdapt, TICManager.TICIMStatusListener, TICManager.TICMessageListener, TICManager.TICEventListener {
    private String mUserSig;
    private String mUserID = "";
    private int mRoomId = 0;

    /**
     * Static and shared. The board callbacks use this field directly, not the weak activity
     * reference.
     */
    private static TEduBoardController mBoard;

    /**
     * Replaced with the board list each time a transcoded file finishes loading.
     */
    private static List<String> allList = new ArrayList<>();

    private boolean mCanUndo = false;
    private boolean mCanRedo = false;
    /**
     * Set to "picture" or "background". It decides whether a picked image becomes an element or
     * the board background. Any other value makes an image pick show the courseware toast.
     */
    private String upload = "";

    /**
     * Sent as the course id to upStudent, getPattern and setCoursewearUrl.
     */
    private long courseId;
    /**
     * True only when upStudent names this user as the current student. It then hides the
     * raise-hand and audio buttons.
     */
    private boolean isAnyone;
    /**
     * Built as "S" plus the student id, the same form that is compared against mUserID.
     */
    private String onStudentId;
    /**
     * Written in the sign callback as https + path. It is read later, after the storage upload, to
     * register the courseware URL. So it must be set before putFile's callback runs.
     */
    private String filePicPath;

    @BindView(R.id.board_view_container)
    FrameLayout boardViewContainer;

    @BindView(R.id.tv_page)
    TextView tvPage;
    @BindView(R.id.tv_upload_picture)
    TextView tvUploadPicture;
    @BindView(R.id.tv_upload_background)
    TextView tvUploadBackground;
    @BindView(R.id.tv_board)
    TextView tvBoard;
    @BindView(R.id.tv_add_board)
    TextView tvAddBoard;
    @BindView(R.id.tv_courseware)
    TextView tvCourseware;

    @BindView(R.id.rl_speech)
    RelativeLayout rlSpeech;
    @BindView(R.id.iv_speech)
    ImageView ivSpeech;
    @BindView(R.id.rl_forbidden_speech)
    RelativeLayout rlForbiddenSpeech;
    @BindView(R.id.iv_forbidden_speech)
    ImageView ivForbiddenSpeech;
    @BindView(R.id.rl_finger)
    RelativeLayout rlFinger;
    @BindView(R.id.iv_finger)
    ImageView ivFinger;

    @BindView(R.id.iv_stu_audio)
    ImageView ivStuAudio;
    @BindView(R.id.iv_stu_hands)
    Button ivStuHands;
    @BindView(R.id.ll_stu_button)
    LinearLayout llStuButton;
    @BindView(R.id.iv_no_mute_student)
    ImageView ivNoMuteStudent;
    @BindView(R.id.iv_video_student)
    ImageView ivVideoStudent;
    @BindView(R.id.tv_student_name)
    TextView tvStudentName;

    /**
     * Set to true once a document has been submitted for transcoding.
     */
    private boolean isrlThumbnail;

    private static WaitDialog waitDialog;
    /**
     * Either "board" or "courseware". A document upload switches it to "courseware".
     */
    private String isWhat = "board";

    /**
     * Detaches the board render view from the container. It does nothing if the board, the
     * container or the view is null.
     */
    private void removeBoardView() {
        TEduBoardController mBoard = BigTimetableActivity.mBoard;
        if (mBoard != null) {
            View boardview = mBoard.getBoardRenderView();
            if (boardViewContainer != null && boardview != null) {
                boardViewContainer.removeView(boardview);
            }
        }
    }

    /**
     * On ACTION_DOWN, if the keyboard is showing and the tap lands outside the focused EditText,
     * this hides the keyboard, clears focus and consumes the event, so that tap reaches no view.
     * Every other event goes to the window first and falls back to onTouchEvent, as default
     * dispatch does.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {//用于隐藏软键盘的事件分发
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isSoftShowing()) {//如果键盘是显示的
                if (isShouldHideInput(v, ev)) {//点击的是否在输入框之外
                    //如果是，隐藏键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        // v is non-null here, because isShouldHideInput returns false for null.
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        v.clearFocus();//清除焦点
                        return true;
                    }
                }
            }
        }

        return getWindow().superDispatchTouchEvent(ev) || onTouchEvent(ev);
    }

    /**
     * Treats any gap between the decor view height and the bottom of the visible frame as
     * "keyboard shown". For example, a height of 1920 with a visible bottom of 1200 gives 720, so
     * it returns true.
     */
    private boolean isSoftShowing() {
        //获取当前屏幕的内容高
        int screenHeight = getWindow().getDecorView().getHeight();
        Rect rect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        //当前可视区域底部
        int visibleBottom = rect.bottom;
        return screenHeight - visibleBottom != 0;
    }

    /**
     * 判断焦点在输入框时，点击位置是否在输入框区域之外
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            return !(event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 is handled here. -1 is Activity.RESULT_OK.
        if (requestCode == 1 && resultCode == -1) {
            Uri uri = data.getData();
            if (uri != null) {
                String url = getPath(uri);
                if (url != null) {
                    //通过文件路径生成文件！
                    File file = new File(url);
                    if (file.exists()) {//文件存在
                        //上传文件的逻辑
                        String upLoadFilePath = file.toString();
                        // The extension is the text after the last dot, e.g. "/sdcard/x/a.pptx"
                        // gives "pptx". With no dot, lastIndexOf returns -1 and the whole path is
                        // compared. Matching is case-sensitive, so "JPG" falls through to the
                        // unsupported branch.
                        int i = upLoadFilePath.lastIndexOf(".");
                        String substring = upLoadFilePath.substring(i + 1);
                        if (substring.equals("png") || substring.equals("jpg") || substring.equals("jpeg") ||substring.equals("bmp")) {
                            if (upload.equals("picture")) {
                                //加载图片
                                mBoard.addImageElement(upLoadFilePath);
                            } else if (upload.equals("background")) {
                                //加载背景
                                mBoard.setBackgroundImage(upLoadFilePath, 0);
                            } else {
                                Toast.makeText(this, "请选择正确的课件", Toast.LENGTH_SHORT).show();
                            }
                        } else if (substring.equals("docx") || substring.equals("doc") || substring.equals("ppt") || substring.equals("pdf") || substring.equals("pptx")) {
                            waitDialog = new WaitDialog(this);
                            waitDialog.setContent("正在上传...");
                            waitDialog.setCanceledOnTouchOutside(false);
                            waitDialog.setCancelable(false);
                            waitDialog.show();
                            // Only the file name, not the full path, is sent to request the upload
                            // signature.
                            String filePath = file.getName();

                            //获取签名
                            HttpUtils.create(Utils.getContext()).create(UserApi.class).cosPPT(filePath).enqueue(new Callback<SignResult>() {

                                @Override
                                public void onResponse(Call<SignResult> call, Response<SignResult> response) {
                                    //获取sign
                                    String https = response.body().getHttps();
                                    String path = response.body().getPath();
                                    filePicPath = https+path;
                                    String sign = response.body().getSign();
                                    //上传文件
                                    putFile(upLoadFilePath, https, Utils.getContext(), path, sign);
                                }

                                @Override
                                public void onFailure(Call<SignResult> call, Throwable t) {
                                }
                            });

                            // The current board file is deleted before the new document's
                            // transcode is applied.
                            mBoard.deleteFile(mBoard.getCurrentFile());

                            TEduBoardController.TEduBoardTranscodeConfig config = new TEduBoardController.TEduBoardTranscodeConfig();
                            config.isStaticPPT = true;
                            // Resolutions are given as width x height strings.
                            config.minResolution = "960x540";
                            config.thumbnailResolution = "200x150";
                            BigTimetableActivity.mBoard.applyFileTranscode(upLoadFilePath, config);

                            // Switches the toolbar to courseware mode: the courseware tab is shown
                            // and highlighted, and the board-only actions are hidden.
                            isWhat = "courseware";
                            tvCourseware.setVisibility(View.VISIBLE);
                            tvAddBoard.setVisibility(View.GONE);
                            tvUploadPicture.setVisibility(View.GONE);
                            tvUploadBackground.setVisibility(View.GONE);
                            tvBoard.setTextColor(Color.parseColor("#FFFFFFFF"));
                            tvCourseware.setTextColor(Color.parseColor("#FFEE3135"));

                            tvBoard.setClickable(true);

                            isrlThumbnail = true;
                        } else {
                            // Dismisses any wait dialog left open by an earlier document upload
                            // before showing the toast.
                            if (waitDialog != null) {
                                waitDialog.dismiss();
                            }
                            Toast.makeText(this, "暂不支持该文件", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        }
    }

    /**
     * Uploads the file body to storage using the signed client. Retrofit calls onResponse for any
     * HTTP status, not just success, so the courseware URL is registered with the course whenever
     * the server answers at all.
     */
    private void putFile(final String upLoadFilePath, String https, Context context, String path, String sign) {
        File file = new File(upLoadFilePath);
        RequestBody requestFile2 = RequestBody.create(MediaType.parse("file/*"), file);
        HttpUtils.createCos(context, https, sign).create(UserApi.class).putPicture(path, requestFile2).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                //上传成功 再上传到java后台---请求

                CoursewearUrlForm signForm = new CoursewearUrlForm();
                signForm.setCoursewareUrl(filePicPath);
                signForm.setId(courseId);
                HttpUtils.create(Utils.getContext()).create(UserApi.class).setCoursewearUrl(signForm).enqueue(new Callback<Hs<IndexBean.TableBean.ContentBean>>() {

                    @Override
                    public void onResponse(Call<Hs<IndexBean.TableBean.ContentBean>> call, Response<Hs<IndexBean.TableBean.ContentBean>> response) {
                        try {
                            // An errcode of 0 means success. A null body or other exception is
                            // swallowed by the catch.
                            int errcode = response.body().getErrcode();
                            if (errcode != 0) {
                                Toast.makeText(BigTimetableActivity.this, response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {

                        }
                    }

                    @Override
                    public void onFailure(Call<Hs<IndexBean.TableBean.ContentBean>> call, Throwable t) {
                    }
                });
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
            }
        });
    }

    /**
     * A "file" URI returns its path directly. Otherwise FileUtil resolves it: getPath above API
     * 19, getRealPathFromURI at API 19 and below. The result may be null.
     */
    public String getPath(Uri uri) {
        String url;
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        //4.4以后
        if (Build.VERSION.SDK_INT > 19) {
            //文件适配
            url = FileUtil.getPath(this, uri);
        } else {
            //文件适配
            url = FileUtil.getRealPathFromURI(this, uri);
        }

        return url;
    }

    /**
     * Two chained requests. getPattern is only called after upStudent returns errcode 0. A
     * non-null errmsg means no student match, so isAnyone stays false, but the pattern is still
     * loaded.
     */
    private void initUpStudent() {
        HttpUtils.create(this).create(UserApi.class).upStudent(courseId).enqueue(new Callback<Hs<PatternBean>>() {
            @Override
            public void onResponse(Call<Hs<PatternBean>> call, Response<Hs<PatternBean>> response) {
                try {
                    int errcode = response.body().getErrcode();
                    if (errcode == 0) {
                        String errmsg = response.body().getErrmsg();
                        if (errmsg == null) {
                            PatternBean patternBean = response.body().getBean();
                            onStudentId = "S" + patternBean.getStudentId();

                            // This user counts as the current student when its id equals "S" plus
                            // the returned student id. The video and mic icons are then left
                            // unchanged.
                            if (mUserID.equals("S" + patternBean.getStudentId())) {
                                isAnyone = true;
                                tvStudentName.setText(patternBean.getStudentName());
                            } else {
                                isAnyone = false;
                                if (patternBean.getVideo()) {
                                    ivVideoStudent.setBackgroundResource(R.mipmap.big_video);
                                } else {
                                    ivVideoStudent.setBackgroundResource(R.mipmap.big_off_video);
                                }

                                if (patternBean.getMicrophone()) {
                                    ivNoMuteStudent.setBackgroundResource(R.mipmap.big_audio);
                                } else {
                                    ivNoMuteStudent.setBackgroundResource(R.mipmap.big_off_audio);
                                }

                                tvStudentName.setText(patternBean.getStudentName());

                            }
                        } else {
                            isAnyone = false;
                        }

                        HttpUtils.create(BigTimetableActivity.this).create(UserApi.class).getPattern(courseId).enqueue(new Callback<Hs<TimeTablePatternBean>>() {
                            @Override
                            public void onResponse(Call<Hs<TimeTablePatternBean>> call, Response<Hs<TimeTablePatternBean>> response) {
                                try {
                                    int errcode = response.body().getErrcode();
                                    if (errcode == 0) {
                                        TimeTablePatternBean patternBean = response.body().getBean();

                                        // Called before the pattern-specific styling, so the
                                        // chosen pattern's highlight is applied last.
                                        setSelectedAll();
                                        // Patterns 1, 2 and 3 each highlight a different control.
                                        // Any other value gets only setSelectedAll. In every
                                        // pattern the current student sees neither the audio nor
                                        // the raise-hand button. Only pattern 3 shows the student
                                        // button row.
                                        if (patternBean.getPattern() == 1) {
                                            rlForbiddenSpeech.setBackgroundResource(R.drawable.rl_pattern_background);
                                            ivForbiddenSpeech.setBackgroundResource(R.mipmap.big_white_forbidden_speech);

                                            ivStuAudio.setVisibility(View.GONE);

                                            if (isAnyone) {
                                                ivStuHands.setVisibility(View.GONE);
                                            } else {
                                                ivStuHands.setVisibility(View.VISIBLE);
                                            }

                                            llStuButton.setVisibility(View.GONE);

                                        } else if (patternBean.getPattern() == 2) {
                                            rlSpeech.setBackgroundResource(R.drawable.rl_pattern_background);
                                            ivSpeech.setBackgroundResource(R.mipmap.big_white_speech);
                                            if (isAnyone) {
                                                ivStuAudio.setVisibility(View.GONE);
                                                ivStuHands.setVisibility(View.GONE);
                                            } else {
                                                ivStuAudio.setVisibility(View.VISIBLE);
                                                ivStuHands.setVisibility(View.VISIBLE);
                                            }

                                            llStuButton.setVisibility(View.GONE);

                                        } else if (patternBean.getPattern() == 3) {
                                            rlFinger.setBackgroundResource(R.drawable.rl_pattern_background);
                                            ivFinger.setBackgroundResource(R.mipmap.big_white_finger);
                                            if (isAnyone) {
                                                ivStuAudio.setVisibility(View.GONE);
                                                ivStuHands.setVisibility(View.GONE);
                                            } else {
                                                ivStuAudio.setVisibility(View.GONE);
                                                ivStuHands.setVisibility(View.VISIBLE);
                                            }

                                            llStuButton.setVisibility(View.VISIBLE);
                                        }
                                    } else {
                                        Toast.makeText(BigTimetableActivity.this, response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {

                                }
                            }

                            @Override
                            public void onFailure(Call<Hs<TimeTablePatternBean>> call, Throwable t) {
                            }
                        });

                    } else {
                        Toast.makeText(BigTimetableActivity.this, response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onFailure(Call<Hs<PatternBean>> call, Throwable t) {
            }
        });

    }


    /**
     * 白板事件回调
     */
    private class MyBoardCallback implements TEduBoardController.TEduBoardCallback {
        /**
         * Callbacks that reach the activity use this weak reference and skip their work once it is
         * cleared.
         */
        WeakReference<BigTimetableActivity> mActivityRef;

        MyBoardCallback(BigTimetableActivity activityEx) {
            mActivityRef = new WeakReference<>(activityEx);
        }

        @Override
        public void onTEBError(final int code, final String msg) {
            // Any error code triggers a full uninit and init, rebuilding the params each time.
            mBoard.uninit();
            //重新配置参数，再次调用init。
            TEduBoardController.TEduBoardInitParam initParam = new TEduBoardController.TEduBoardInitParam();
            initParam.brushColor = new TEduBoardController.TEduBoardColor(0, 255, 0, 255);
            initParam.smoothLevel = 0.0f;
            // The tool type depends on the stored "identity". "Student" gets 12; every other
            // identity gets 4 at init.
            if (SPUtils.share().getString("identity").equals("Student")) {
                initParam.toolType = 12;
            } else {
                initParam.toolType = 4;
            }
            initParam.contentFitMode = 1;
            TEduBoardController.TEduBoardAuthParam authParam = new TEduBoardController.TEduBoardAuthParam(Constants.APPID, mUserID, mUserSig);
            mBoard.init(authParam, mRoomId, initParam);
        }

        @Override
        public void onTEBWarning(final int code, final String msg) {
        }

        @Override
        public void onTEBInit() {
            //sdk初始化完成回调，把视图加入父view
            final BigTimetableActivity activity = mActivityRef.get();
            if (activity != null) {
                // The render view is added only after the SDK reports init is done. The tool type
                // is then set again: 12 for students, 1 otherwise.
                activity.addBoardView();
                if (SPUtils.share().getString("identity").equals("Student")) {
                    mBoard.setToolType(12);
                } else {
                    mBoard.setToolType(1);
                }
            }
        }

        @Override
        public void onTEBHistroyDataSyncCompleted() {
            final BigTimetableActivity activityEx = mActivityRef.get();
            if (activityEx != null) {
                activityEx.onTEBHistroyDataSyncCompleted();
            }
        }

        @Override
        public void onTEBSyncData(final String data) {
            Log.e("TAG", "data==" + data);
        }

        @Override
        public void onTEBImageStatusChanged(String boardId, final String url, int i) {
        }

        @Override
        public void onTEBAddBoard(List<String> boards, String s) {
        }

        @Override
        public void onTEBDeleteBoard(List<String> boards, String s) {
        }

        @Override
        public void onTEBGotoBoard(final String boardId, final String fileId) {
            //切换白板后更新页码
            initPage();
        }

        @Override
        public void onTEBGotoStep(final int currentStep, final int total) {
        }

        @Override
        public void onTEBRectSelected() {
        }

        @Override
        public void onTEBRefresh() {
        }

        @Override
        public void onTEBDeleteFile(final String fileid) {        //通知删除了某个具体的文件
        }

        @Override
        public void onTEBSwitchFile(final String currentFile) {   //通知切换到了某个具体的文件
        }

        @Override
        public void onTEBAddTranscodeFile(String fileid) {     //添加转码文件后显示缩略图
            // A thumbnail is shown for each file added through transcoding.
            showRlThumbnail(fileid);
        }

        @Override
        public void onTEBUndoStatusChanged(final boolean undoable) {      //记录是否可撤销
            final BigTimetableActivity activityEx = mActivityRef.get();
            if (activityEx != null) {
                activityEx.mCanUndo = undoable;
            }
        }

        @Override
        public void onTEBRedoStatusChanged(final boolean redoable) {           //记录是否可重做
            final BigTimetableActivity activityEx = mActivityRef.get();
            if (activityEx != null) {
                activityEx.mCanRedo = redoable;
            }
        }

        @Override
        public void onTEBFileUploadProgress(String fileid, int uploadedBytes, int totalBytes, int currentSpeed, float progress) {
        }

        @Override
        public void onTEBFileUploadStatus(String fileid, int status, int errorCode, String errorMsg) {
        }

        //转码进度回调，文件已经通过applyFileTranscode提交
        @Override
        public void onTEBFileTranscodeProgress(String fileid, String filename, final String url, final TEduBoardController.TEduBoardTranscodeFileResult result) {
            // Progress callbacks are ignored until progress is 100 with at least one page. Then
            // the file is added and the counter starts at page 1, e.g. 12 pages shows "1/12".
            if (result.pages > 0 && result.progress == 100) {
                //转码完成后加载文件并设置页码
                mBoard.addTranscodeFile(result, true);
                tvPage.setText("1/" + result.pages);
                allList = mBoard.getBoardList();
            }
        }

        @Override
        public void onTEBH5FileStatusChanged(String trtcid, int status) {
        }

        @Override
        public void onTEBAddImagesFile(String fileid) {
        }

        @Override
        public void onTEBVideoStatusChanged(String videoid, int status, float currentTime, float leftTime) {    //播放器状态回调
        }

        @Override
        public void onTEBSnapshot(String boardId, int code, final String msg) {
        }

        @Override
        public void onTEBH5PPTStatusChanged(final int status, String trtcid, final String url) {     //h5 ppt状态同步回调
        }

        @Override
        public void onTEBSetBackgroundImage(String imagePath) {
        }

        @Override
        public void onTEBAddImageElement(String imagePath) {
        }

        @Override
        public void onTEBAddElement(String trtcid, String data) {
        }

        @Override
        public void onTEBBackgroundH5StatusChanged(final String fileId, final String backgroundUrl, final int status) {
        }
    }

}
