/*
 * Runs one lesson from joining to leaving. onCreate reads the extras and takes teacher or student
 * from the stored identity. It also registers this activity for TIC classroom and IM events.
 * joinClassroom then enters the room; on success it adds the whiteboard view, starts camera and
 * mic, and reports the start to the server. The teacher's start also arms a timer that ends the
 * lesson after time minutes. Every way out (timer, dialog or back key) passes once through
 * quitClass, which reports to the server before quitting the room; onDestroy releases media, board
 * and listeners.
 */
package art.quanse.yincai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import art.quanse.yincai.R;
import art.quanse.yincai.api.HttpUtils;
import art.quanse.yincai.api.UserApi;
import art.quanse.yincai.api.bean.BaseBean;
import art.quanse.yincai.api.bean.Hs;
import art.quanse.yincai.api.bean.TeacherStartBean;
import art.quanse.yincai.api.bean.TeacherUpdataBean;
import art.quanse.yincai.util.Check;
import art.quanse.yincai.util.MyDialog;
import art.quanse.yincai.util.SPUtils;
import art.quanse.yincai.util.TICClassroomOption;
import art.quanse.yincai.util.TICManager;
import art.quanse.yincai.util.TICSDKDemoApp;
import art.quanse.yincai.util.Utils;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.teduboard.TEduBoardController;
import com.tencent.trtc.TRTCCloud;

import java.lang.ref.WeakReference;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 一对一课堂：白板 + 自己和对方两路视频。
 * Extras (from the course lists and the quick classroom): USER_ID, USER_SIG, USER_ROOM (int),
 * courseId (long); the teacher path also className and time (minutes, int).
 * useid规则：学生 S+id，老师 T+id
 */
public class TICClassMainActivity extends AppCompatActivity implements TICManager.TICIMStatusListener, TICManager.TICEventListener {

    @BindView(R.id.tv_class_name)
    TextView tvClassName;
    @BindView(R.id.tv_quit)
    TextView tvQuit;
    @BindView(R.id.board_view_container)
    FrameLayout boardViewContainer;
    @BindView(R.id.trtc_local_view)
    TXCloudVideoView trtcLocalView;
    @BindView(R.id.trtc_remote_view)
    TXCloudVideoView trtcRemoteView;

    /**
     * The single manager held by the application; this screen adds its listeners to it and removes
     * them in onDestroy.
     */
    private TICManager mTicManager;
    private TRTCCloud mTrtcCloud;
    private TEduBoardController mBoard;
    private MyBoardCallback mBoardCallback;
    private String mUserID;
    private String mUserSig;
    private int mRoomId;
    private long courseId;
    private String className;
    private int time;
    /**
     * True only when the stored identity is exactly "Teacher". It decides the board tools, the
     * start and end server calls, and whether the room is destroyed on leaving.
     */
    private boolean isTeacher;
    /**
     * Set once the board view is inside boardViewContainer. addBoardView is called both from the
     * join callback and from onTEBInit, and this flag keeps the view from being added twice.
     */
    private boolean boardAdded;
    /**
     * Set by the first quitClass call, so later taps, back presses or the timer cannot send the
     * end request or quit the room a second time.
     */
    private boolean quitting;
    /**
     * The user shown in the remote view; null while nobody is shown there.
     */
    private String remoteUserId;
    private MyDialog myDialog;
    /**
     * Created on the main thread with the activity, so overRunnable and its toast run on the UI
     * thread.
     */
    private final Handler handler = new Handler();
    /**
     * Posted only by teacherStart. quitClass and onDestroy remove it, so it cannot fire after the
     * lesson is left.
     */
    private final Runnable overRunnable = new Runnable() {
        @Override
        public void run() {
            Toast.makeText(TICClassMainActivity.this, "课程时间已到", Toast.LENGTH_SHORT).show();
            quitClass();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTicManager = ((TICSDKDemoApp) getApplication()).getTICManager();
        mTicManager.addIMStatusListener(this);
        setContentView(R.layout.activity_tic_class_main);
        ButterKnife.bind(this);
        Utils.mTransparent(getWindow());
        // Keeps the screen awake for as long as this screen is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mUserID = getIntent().getStringExtra("USER_ID");
        mUserSig = getIntent().getStringExtra("USER_SIG");
        // An absent USER_ROOM gives room 0. courseId and time also default to 0, and a time of 0
        // arms no auto-end timer.
        mRoomId = getIntent().getIntExtra("USER_ROOM", 0);
        courseId = getIntent().getLongExtra("courseId", 0);
        className = getIntent().getStringExtra("className");
        time = getIntent().getIntExtra("time", 0);
        // Any stored identity other than exactly "Teacher" is treated as a student.
        isTeacher = SPUtils.share().getString("identity").equals("Teacher");
        tvClassName.setText(className == null ? "" : className);
        tvQuit.setText(isTeacher ? "结束课堂" : "离开课堂");
        mBoard = mTicManager.getBoardController();
        mTrtcCloud = mTicManager.getTRTCClound();
        // The event listener is added before joining, so video and member events from the new room
        // reach this activity.
        mTicManager.addEventListener(this);
        joinClassroom();
    }

    /**
     * Joins classroom mRoomId with a board the teacher can draw on and the student only sees, then
     * tells the server the lesson started (studentStart / teacherStart) and opens camera and mic.
     */
    private void joinClassroom() {
        mBoardCallback = new MyBoardCallback(this);
        TEduBoardController.TEduBoardInitParam initParam = new TEduBoardController.TEduBoardInitParam();
        initParam.brushColor = new TEduBoardController.TEduBoardColor(0, 255, 0, 255);
        initParam.smoothLevel = 0;
        initParam.ratio = "4:3";
        // Teacher and student start with different tool types, and only the teacher may draw;
        // onTEBInit sets the tool again once the board is ready.
        if (isTeacher) {
            initParam.toolType = 4;
            initParam.drawEnable = true;
        } else {
            initParam.toolType = 12;
            initParam.drawEnable = false;
        }
        initParam.contentFitMode = 1;
        TICClassroomOption classroomOption = new TICClassroomOption();
        // The room id extra is used as the classroom id, so teacher and student must be given the
        // same USER_ROOM to meet.
        classroomOption.classId = mRoomId;
        classroomOption.boardCallback = mBoardCallback;
        classroomOption.boardInitPara = initParam;
        mTicManager.joinClassroom(classroomOption, new TICManager.TICCallback() {
            @Override
            public void onSuccess(Object data) {
                // On success: board view first, then local camera and mic, then the server start
                // call. If onTEBInit already added the board, addBoardView does nothing here.
                addBoardView();
                startLocalMedia();
                if (isTeacher) {
                    teacherStart();
                } else {
                    studentStart();
                }
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                // 10015 is shown with the 课堂不存在 text and any other code with a generic one. Either
                // way the screen closes before any media or server call has started.
                if (errCode == 10015) {
                    Toast.makeText(TICClassMainActivity.this, "课堂不存在:" + mRoomId + " err:" + errCode + " msg:" + errMsg, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(TICClassMainActivity.this, "进入课堂失败:" + mRoomId + " err:" + errCode + " msg:" + errMsg, Toast.LENGTH_SHORT).show();
                }
                finish();
            }
        });
    }

    private void studentStart() {
        HttpUtils.create(this).create(UserApi.class).studentStart(courseId).enqueue(new Callback<BaseBean>() {
            @Override
            public void onResponse(Call<BaseBean> call, Response<BaseBean> response) {
                try {
                    // Only a non-zero errcode is shown, so success is silent; a null body lands in
                    // the catch.
                    if (response.body().getErrcode() != 0) {
                        Toast.makeText(TICClassMainActivity.this, response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(TICClassMainActivity.this, "上课记录失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<BaseBean> call, Throwable t) {
                Toast.makeText(TICClassMainActivity.this, "上课记录失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Starts billing for the lesson; the lesson ends by itself after time minutes.
     */
    private void teacherStart() {
        HttpUtils.create(this).create(UserApi.class).teacherStart(courseId).enqueue(new Callback<Hs<TeacherStartBean>>() {
            @Override
            public void onResponse(Call<Hs<TeacherStartBean>> call, Response<Hs<TeacherStartBean>> response) {
                try {
                    if (response.body().getErrcode() != 0) {
                        Toast.makeText(TICClassMainActivity.this, response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onFailure(Call<Hs<TeacherStartBean>> call, Throwable t) {

            }
        });
        // time is in minutes, e.g. 45 gives 1000 × 60 × 45 = 2,700,000 ms. The long literal makes
        // the product long, so large values cannot overflow int. The timer is armed when the
        // request is sent, so it runs even if the request fails.
        if (time > 0) {
            handler.postDelayed(overRunnable, 1000L * 60 * time);
        }
    }

    private void startLocalMedia() {
        // Without a TRTC instance no preview or audio is started; onDestroy makes the same null
        // check before stopping them.
        if (mTrtcCloud != null) {
            trtcLocalView.setUserId(mUserID);
            trtcLocalView.setVisibility(View.VISIBLE);
            // true asks TRTC for the front camera; the preview is drawn into the local view.
            mTrtcCloud.startLocalPreview(true, trtcLocalView);
            mTrtcCloud.startLocalAudio();
        }
    }

    private void addBoardView() {
        // Returns early if the view was already added or there is no board. If the render view
        // does not exist yet, it also returns without setting boardAdded, so the call from
        // onTEBInit can still add it.
        if (boardAdded || mBoard == null) {
            return;
        }
        View boardView = mBoard.getBoardRenderView();
        if (boardView == null) {
            return;
        }
        boardAdded = true;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        boardViewContainer.addView(boardView, layoutParams);
        // Same 4:3 ratio as given in the init parameters.
        mBoard.setBoardRatio("4:3");
    }

    private void removeBoardView() {
        // Only removes what addBoardView added and then clears the flag, so a second call does
        // nothing.
        if (boardAdded && mBoard != null) {
            View boardView = mBoard.getBoardRenderView();
            if (boardView != null) {
                boardViewContainer.removeView(boardView);
            }
            boardAdded = false;
        }
    }

    @OnClick(R.id.tv_quit)
    public void onViewClicked() {
        // Rapid taps are filtered here. The back key below has no such filter, but quitClass still
        // acts only once.
        if (!Check.isFastClick()) {
            return;
        }
        showQuitDialog();
    }

    @Override
    public void onBackPressed() {
        // The back key never closes the screen directly; leaving always goes through the
        // confirmation and quitClass.
        showQuitDialog();
    }

    private void showQuitDialog() {
        // A new dialog is made on each call; the field keeps the latest one so onDestroy can
        // dismiss it.
        myDialog = new MyDialog(this, R.style.MyDialog);
        myDialog.setMessage(isTeacher ? "课程还在继续，确定结束课堂？" : "课程还在继续，确定离开教室？");
        myDialog.setYesOnclickListener(isTeacher ? "结束课堂" : "离开课堂", new MyDialog.onYesOnclickListener() {
            @Override
            public void onYesOnclick() {
                myDialog.dismiss();
                quitClass();
            }
        });
        myDialog.setNoOnclickListener("继续上课", new MyDialog.onNoOnclickListener() {
            @Override
            public void onNoClick() {
                myDialog.dismiss();
            }
        });
        myDialog.show();
    }

    /**
     * The teacher ends billing (teacherConsumption → OverClassActivity) and destroys the classroom;
     * a student signs out. Both then quit the classroom, which closes this screen.
     */
    private void quitClass() {
        if (quitting) {
            return;
        }
        quitting = true;
        // Stops the auto-end timer, since leaving early must not trigger the timed quit
        // afterwards.
        handler.removeCallbacks(overRunnable);
        if (isTeacher) {
            HttpUtils.create(this).create(UserApi.class).teacherConsumption(courseId).enqueue(new Callback<Hs<TeacherUpdataBean>>() {
                @Override
                public void onResponse(Call<Hs<TeacherUpdataBean>> call, Response<Hs<TeacherUpdataBean>> response) {
                    try {
                        // On success OverClassActivity opens with balance, consumption and
                        // className. An error shows errmsg, and a null body is swallowed by the
                        // catch.
                        if (response.body().getErrcode() == 0) {
                            Intent intent = new Intent(TICClassMainActivity.this, OverClassActivity.class);
                            intent.putExtra("balance", response.body().getBean().getBalance());
                            intent.putExtra("consumption", response.body().getBean().getConsumption());
                            intent.putExtra("className", className);
                            startActivity(intent);
                        } else {
                            Toast.makeText(TICClassMainActivity.this, response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {

                    }
                    // Reached for every response, so the teacher leaves the room even when the end
                    // call is rejected or unreadable.
                    leaveClassroom();
                }

                @Override
                public void onFailure(Call<Hs<TeacherUpdataBean>> call, Throwable t) {
                    leaveClassroom();
                }
            });
        } else {
            // The student's sign-out is not awaited; the room is left at once and the reply is
            // ignored.
            HttpUtils.create(this).create(UserApi.class).signoutClass(courseId).enqueue(new Callback<Hs>() {
                @Override
                public void onResponse(Call<Hs> call, Response<Hs> response) {

                }

                @Override
                public void onFailure(Call<Hs> call, Throwable t) {

                }
            });
            leaveClassroom();
        }
    }

    private void leaveClassroom() {
        // Only the teacher destroys the room. Its result is only logged, and quitClassroom below
        // is called right away without waiting for it.
        if (isTeacher) {
            mTicManager.destroyClassroom(mRoomId, new TICManager.TICCallback() {
                @Override
                public void onSuccess(Object data) {
                }

                @Override
                public void onError(String module, int errCode, String errMsg) {
                    Log.e("TAG", "destroyClassroom " + errCode + " " + errMsg);
                }
            });
        }
        // Both outcomes close the screen, so a failed quit never leaves the user inside the
        // lesson.
        mTicManager.quitClassroom(isTeacher, new TICManager.TICCallback() {
            @Override
            public void onSuccess(Object data) {
                finish();
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Teardown order: timer, dialog, remote stream, local camera and mic, then board view and
        // board, and finally the listeners.
        handler.removeCallbacks(overRunnable);
        if (myDialog != null) {
            myDialog.dismiss();
        }
        if (mTrtcCloud != null) {
            // Stops only the remote stream that onTICUserVideoAvailable started, if one is shown.
            if (remoteUserId != null) {
                mTrtcCloud.stopRemoteView(remoteUserId);
            }
            mTrtcCloud.stopLocalPreview();
            mTrtcCloud.stopLocalAudio();
        }
        removeBoardView();
        if (mBoard != null) {
            mBoard.uninit();
        }
        mTicManager.removeEventListener(this);
        mTicManager.removeIMStatusListener(this);
    }

    //trtc回调：对方的视频
    @Override
    public void onTICUserVideoAvailable(String userId, boolean available) {
        // The user's own stream and null ids are ignored, so only another participant can fill the
        // remote view.
        if (mTrtcCloud == null || userId == null || userId.equals(mUserID)) {
            return;
        }
        if (available) {
            // The first user with video takes the single remote view, and others are ignored while
            // it is taken. E.g. while A is shown, B turning video on changes nothing; remoteUserId
            // must first return to null and B must report video again.
            if (remoteUserId == null || remoteUserId.equals(userId)) {
                remoteUserId = userId;
                trtcRemoteView.setUserId(userId);
                trtcRemoteView.setVisibility(View.VISIBLE);
                mTrtcCloud.startRemoteView(userId, trtcRemoteView);
            }
        } else if (userId.equals(remoteUserId)) {
            mTrtcCloud.stopRemoteView(userId);
            trtcRemoteView.setVisibility(View.INVISIBLE);
            remoteUserId = null;
        }
    }

    @Override
    public void onTICUserSubStreamAvailable(String userId, boolean available) {

    }

    @Override
    public void onTICUserAudioAvailable(String userId, boolean available) {

    }

    @Override
    public void onTICMemberJoin(List<String> userList) {

    }

    @Override
    public void onTICMemberQuit(List<String> userList) {
        // A shown member who quits is handled as if their video went off, which frees the remote
        // view.
        for (String user : userList) {
            if (user.equals(remoteUserId)) {
                onTICUserVideoAvailable(user, false);
            }
        }
    }

    @Override
    public void onTICVideoDisconnect(int errCode, String errMsg) {
        Log.e("TAG", "errcode" + errCode);
    }

    @Override
    public void onTICClassroomDestroy() {
        // Closes the screen directly, without the server calls that quitClass makes.
        Toast.makeText(this, "课堂已销毁", Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onTICSendOfflineRecordInfo(int code, String desc) {

    }

    @Override
    public void onTICForceOffline() {
        // Leaves the TRTC room, then quits the classroom with false rather than isTeacher. The
        // screen closes whatever the result, and no server call is made.
        if (mTrtcCloud != null) {
            mTrtcCloud.exitRoom();
        }
        mTicManager.quitClassroom(false, new TICManager.TICCallback() {
            @Override
            public void onSuccess(Object data) {
                finish();
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                finish();
            }
        });
    }

    @Override
    public void onTICUserSigExpired() {
        Toast.makeText(this, "用户签名已过期！", Toast.LENGTH_SHORT).show();
    }

    /**
     * Whiteboard callbacks: the render view is added once the board is ready.
     */
    private static class MyBoardCallback implements TEduBoardController.TEduBoardCallback {
        /**
         * Held weakly so this callback does not keep a closed activity alive; once the activity is
         * collected, every callback does nothing.
         */
        WeakReference<TICClassMainActivity> mActivityRef;

        MyBoardCallback(TICClassMainActivity activity) {
            mActivityRef = new WeakReference<>(activity);
        }

        @Override
        public void onTEBInit() {
            TICClassMainActivity activity = mActivityRef.get();
            if (activity != null) {
                activity.addBoardView();
                if (activity.mBoard != null) {
                    // Sets the tool again now that the board exists: 1 for the teacher, replacing
                    // the 4 from the init parameters, and 12 for the student as before.
                    activity.mBoard.setToolType(activity.isTeacher ? 1 : 12);
                }
            }
        }

        @Override
        public void onTEBError(int code, String msg) {
            Log.e("TAG", "board error " + code + " " + msg);
        }

        @Override
        public void onTEBWarning(int code, String msg) {
        }

        @Override
        public void onTEBHistroyDataSyncCompleted() {
        }

        @Override
        public void onTEBSyncData(String data) {
        }

        @Override
        public void onTEBUndoStatusChanged(boolean canUndo) {
        }

        @Override
        public void onTEBRedoStatusChanged(boolean canRedo) {
        }

        @Override
        public void onTEBImageStatusChanged(String boardId, String url, int status) {
        }

        @Override
        public void onTEBSetBackgroundImage(String url) {
        }

        @Override
        public void onTEBAddImageElement(String url) {
        }

        @Override
        public void onTEBAddElement(String id, String url) {
        }

        @Override
        public void onTEBBackgroundH5StatusChanged(String boardId, String url, int status) {
        }

        @Override
        public void onTEBAddBoard(List<String> boardId, String fileId) {
        }

        @Override
        public void onTEBDeleteBoard(List<String> boardId, String fileId) {
        }

        @Override
        public void onTEBGotoBoard(String boardId, String fileId) {
        }

        @Override
        public void onTEBGotoStep(int currentStep, int total) {
        }

        @Override
        public void onTEBRectSelected() {
        }

        @Override
        public void onTEBRefresh() {
        }

        @Override
        public void onTEBAddTranscodeFile(String fileId) {
        }

        @Override
        public void onTEBDeleteFile(String fileId) {
        }

        @Override
        public void onTEBSwitchFile(String fileId) {
        }

        @Override
        public void onTEBFileUploadProgress(String path, int currentBytes, int totalBytes, int uploadSpeed, float percent) {
        }

        @Override
        public void onTEBFileUploadStatus(String path, int status, int errorCode, String errorMsg) {
        }

        @Override
        public void onTEBFileTranscodeProgress(String file, String errorCode, String errorMsg, TEduBoardController.TEduBoardTranscodeFileResult result) {
        }

        @Override
        public void onTEBH5FileStatusChanged(String fileId, int status) {
        }

        @Override
        public void onTEBAddImagesFile(String fileId) {
        }

        @Override
        public void onTEBVideoStatusChanged(String fileId, int status, float progress, float duration) {
        }

        @Override
        public void onTEBSnapshot(String path, int code, String msg) {
        }

        @Override
        public void onTEBH5PPTStatusChanged(int status, String fileId, String message) {
        }
    }
}
