package art.quanse.yincai.activity;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import art.quanse.yincai.R;
import art.quanse.yincai.adapter.BigSysMessageAdapter;
import art.quanse.yincai.adapter.BubbleAdapter;
import art.quanse.yincai.adapter.ThumbnailAdapter;
import art.quanse.yincai.api.HttpUtils;
import art.quanse.yincai.api.UserApi;
import art.quanse.yincai.api.bean.BigStudentsBean;
import art.quanse.yincai.api.bean.BubbleBean;
import art.quanse.yincai.api.bean.ClassStudentBean;
import art.quanse.yincai.api.bean.ClassTeacherBean;
import art.quanse.yincai.api.bean.Hs;
import art.quanse.yincai.api.bean.PatternBean;
import art.quanse.yincai.util.BigTICVideoRootView;
import art.quanse.yincai.util.MyDialog;
import art.quanse.yincai.util.SPUtils;
import art.quanse.yincai.util.TICManager;
import art.quanse.yincai.util.WaitDialog;

import butterknife.BindView;
import com.tencent.imsdk.TIMMessage;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.teduboard.TEduBoardController;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import me.jessyan.autosize.internal.CustomAdapt;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Classroom screen for large classes. It shows teacher and student video, the whiteboard and the
 * teacher's screen share, and reacts to TIC IM, TRTC and event callbacks. All UI changes from
 * timers go through handler messages 19 to 23.
 */
public class BigTimetableActivity extends AppCompatActivity implements CustomAdapt,TICManager.TICIMStatusListener, TICManager.TICMessageListener,
        TICManager.TICEventListener {
    @BindView(R.id.ll_share)
    RelativeLayout llShare;
    @BindView(R.id.board_view_container)
    FrameLayout boardViewContainer;
    @BindView(R.id.trtc_root_view_teacher)
    BigTICVideoRootView trtcRootViewTeacher;
    @BindView(R.id.trtc_root_view_student)
    BigTICVideoRootView trtcRootViewStudent;
    private TICManager mTicManager;
    private boolean shareIn;
    /**
     * Static, so these four fields are shared by every instance of this activity and outlive it.
     * showRlThumbnail and onTEBHistroyDataSyncCompleted overwrite the lists.
     */
    private static WaitDialog waitDialog;
    @BindView(R.id.iv_video_student)
    ImageView ivVideoStudent;
    private int mBoardWidth;
    private int mBoardHeight;
    private ClassTeacherBean classTeacherBean;
    private ClassStudentBean classStudentBean;
    private ThumbnailAdapter thumbnailAdapter;
    private static List<String> thumbnailList = new ArrayList<>();
    private static List<String> allList = new ArrayList<>();
    private String isWhat = "board";
    private static TEduBoardController mBoard;
    private MyDialog myDialog;
    @BindView(R.id.ll_add)
    LinearLayout llAdd;
    private String videoClose;
    @BindView(R.id.shareVideo)
    TXCloudVideoView shareVideo;
    @BindView(R.id.rv_system_details)
    RecyclerView rvSystemDetails;
    @BindView(R.id.ll_right)
    LinearLayout llRight;
    @BindView(R.id.tv_share)
    TextView tvShare;
    @BindView(R.id.iv_share)
    ImageView ivShare;
    @BindView(R.id.ll_tool)
    LinearLayout llTool;
    @BindView(R.id.tv_tool)
    TextView tvTool;
    @BindView(R.id.iv_right_trtc)
    ImageView ivRightTrtc;
    private boolean rightIsHide;
    @BindView(R.id.rl_student_trtc)
    RelativeLayout rlStudentTrtc;
    @BindView(R.id.tv_down_time)
    TextView tvDownTime;
    @BindView(R.id.iv_stu_answer)
    ImageView ivStuAnswer;

    private boolean isCamera;
    private BubbleAdapter bubbleAdapter;
    private long courseId;
    private TRTCCloud mTrtcCloud; // TRTC SDK 实例对象
    private boolean isMessage;
    private BigSysMessageAdapter bigSysMessageAdapter;
    private boolean isrlThumbnail;
    private Timer timer;
    private Timer mSpeakTimer;
    private Timer countdownTimer;
    private Timer mBubbleTimer;
    private Timer mOverTimer;
    private Timer mtimer;
    private String onStudentId;
    private boolean isTimer;
    private boolean mHistroyDataSyncCompleted = false; // 历史数据拉取完成标识位
    private String mUserID = "";
    private ArrayList<BubbleBean> bubbleList = new ArrayList<>();
    private ArrayList<BubbleBean> systemList = new ArrayList<>();
    private ArrayList<BigStudentsBean.BeanBean> orderStudentsList = new ArrayList<>();
    private String teacherLive = "no";
    /**
     * Answer countdown, in seconds. countDown resets it to 300 each time it starts.
     */
    private int downTime = 300;

    //IM回调
    @Override
    public void onTICRecvMessage(TIMMessage message) {

    }
    //trtc回调
    @Override
    public void onTICUserVideoAvailable(String userId, boolean available) {
        Log.e("TAG", "userIduserIduserIduserId=="+userId );
        Log.e("TAG", "available=="+available );
        // Student users are named "S" + studentId (see onTICMemberJoin), so any id containing "S"
        // goes to the student panel. Every other id goes to the teacher panel.
        if(userId.contains("S")){
            if (available) {
                rlStudentTrtc.setVisibility(View.VISIBLE);
                TXCloudVideoView renderView = trtcRootViewStudent.onMemberEnter(userId);
                Log.e("TAG", "renderView=="+renderView );
                if (renderView != null) {
                    mTrtcCloud.setRemoteViewFillMode(userId, TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FILL);
                    mTrtcCloud.startRemoteView(userId, renderView);
                    // Asks for the small stream of each remote user, not the main one.
                    mTrtcCloud.setRemoteVideoStreamType(userId,TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SMALL);
                    renderView.setUserId(userId);
                }
            } else {
                mTrtcCloud.stopRemoteView(userId);
                trtcRootViewStudent.onMemberLeave(userId);
            }
        }else {
            if (available) {
                TXCloudVideoView renderView = trtcRootViewTeacher.onMemberEnter(userId);
                if (renderView != null) {
                    mTrtcCloud.setRemoteViewFillMode(userId, TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FILL);
                    mTrtcCloud.startRemoteView(userId, renderView);
                    mTrtcCloud.setRemoteVideoStreamType(userId,TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SMALL);
                    renderView.setUserId(userId);
                }
            } else {
                mTrtcCloud.stopRemoteView(userId);
                trtcRootViewTeacher.onMemberLeave(userId);
            }
        }

    }

    @Override
    public void onTICUserSubStreamAvailable(String userId, boolean available) {
        // A sub stream means the teacher is sharing their screen. The board and right panel are
        // hidden, and local video is muted and shown as off. The else branch only clears the share
        // label and shareIn; it leaves the board, panel and camera state as they are.
        if (available) {             //对远端视频进行处理
            llShare.setVisibility(View.VISIBLE);
            boardViewContainer.setVisibility(View.GONE);
            rightIsHide=true;
            llRight.setVisibility(View.GONE);
            ivRightTrtc.setBackgroundResource(R.mipmap.right_trtc_display);
            isCamera=true;
            muteLocalVideo(true);
            ivVideoStudent.setBackgroundResource(R.mipmap.big_off_video);
            // classTeacherBean must already be set when a share starts, or this line throws.
            tvShare.setText(classTeacherBean.getTeacherName()+"正在共享屏幕");
            ivShare.setVisibility(View.VISIBLE);
            shareIn=true;
            mTrtcCloud.startRemoteView(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SUB, shareVideo);
            TRTCCloudDef.TRTCRenderParams params = new TRTCCloudDef.TRTCRenderParams();
            params.fillMode = TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FIT;
            mTrtcCloud.setRemoteRenderParams(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SUB, params);
        } else {
            mTrtcCloud.stopRemoteView(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SUB);
            tvShare.setText("");
            ivShare.setVisibility(View.GONE);
            shareIn=false;
        }
    }
    @Override
    public void onTICUserAudioAvailable(String userId, boolean available) {

    }


    //trtc状态回调
    @Override
    public void onTICMemberJoin(List<String> userList) {
        for (String user : userList) {
            String userID_Big;
            if (user.equals(mUserID)) {
                userID_Big=mUserID;
            }else{
                userID_Big = user;
            }
            // classStudentBean must be non-null. Only users that match a listed student produce a
            // bubble; other joiners are ignored here.
            List<ClassStudentBean.StudentsBean> students = classStudentBean.getStudents();
            for (ClassStudentBean.StudentsBean student : students) {
                int studentId = student.getStudentId();
                if (("S"+studentId).equals(userID_Big)){
                    BubbleBean bubbleBean = new BubbleBean();
                    bubbleBean.setStudentId(userID_Big);
                    bubbleBean.setStudentName(student.getStudentName());
                    bubbleBean.setContent("已进入课堂");
                    bubbleBean.setType(2);
                    // The bubble timer is started only when the queue was empty before this add.
                    // bubbleTask's isTimer guard also stops a second schedule while one is
                    // running.
                    if(bubbleList.size()==0){
                        bubbleTask(5);
                    }
                    bubbleList.add(bubbleBean);
                    systemList.add(bubbleBean);
                    bigSysMessageAdapter.notifyDataSetChanged();
                    // Never negative, because an item was just added to systemList.
                    rvSystemDetails.smoothScrollToPosition(systemList.size()-1);
                    bubbleAdapter.notifyDataSetChanged();
                }
            }
        }
    }
    @Override
    public void onTICMemberQuit(List<String> userList) {
        for (String user : userList) {
            String userID_Big;
            if (user.equals(mUserID)) {
                userID_Big=mUserID;
            }else{
                userID_Big = user;
            }
            List<ClassStudentBean.StudentsBean> students = classStudentBean.getStudents();
            for (ClassStudentBean.StudentsBean student : students) {
                int studentId = student.getStudentId();
                if (("S"+studentId).equals(userID_Big)){
                    BubbleBean bubbleBean = new BubbleBean();
                    bubbleBean.setStudentId(userID_Big);
                    bubbleBean.setStudentName(student.getStudentName());
                    bubbleBean.setContent("已退出课堂");
                    bubbleBean.setType(2);
                    if(bubbleList.size()==0){
                        bubbleTask(5);
                    }
                    bubbleList.add(bubbleBean);
                    systemList.add(bubbleBean);
                    bigSysMessageAdapter.notifyDataSetChanged();
                    rvSystemDetails.smoothScrollToPosition(systemList.size()-1);
                    bubbleAdapter.notifyDataSetChanged();
                }
            }
            // Both the main and sub views are stopped for every user who leaves, whether or not
            // they matched a student.
            mTrtcCloud.stopRemoteView(userID_Big);
            trtcRootViewStudent.onMemberLeave(userID_Big);
            String userID_Sub;
            if (user.equals(mUserID)) {
                userID_Sub=mUserID;
            }else{
                userID_Sub = user;
            }
            mTrtcCloud.stopRemoteSubStreamView(userID_Sub);
            trtcRootViewStudent.onMemberLeave(userID_Sub);
            // The student panel is hidden only when the user who left is the one stored in
            // onStudentId.
            if (userID_Big.equals(onStudentId)){
                rlStudentTrtc.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onTICVideoDisconnect(int errCode, String errMsg) {
        Log.e("TAG", "errcode"+errCode );
    }

    @Override
    public void onTICClassroomDestroy() {
        postToast("课堂已销毁");
        finish();
    }

    @Override
    public void onTICSendOfflineRecordInfo(int code, String desc) {
        postToast("同步录制信息失败,code:" + code);
    }


    /**
     * Refills the shared thumbnail list for one board file. The wait dialog is dismissed even when
     * the board returns no images.
     */
    private void showRlThumbnail(String boardId) {
        allList = mBoard.getBoardList();
        if (thumbnailList != null) {
            thumbnailList.clear();
        } else {
            thumbnailList = new ArrayList<>();
        }
        List<String> thumbnailImages = mBoard.getThumbnailImages(boardId);
        if(thumbnailImages!=null){
            thumbnailList.addAll(thumbnailImages);
            if (SPUtils.share().getString("identity").equals("Teacher")) {
                if (isrlThumbnail) {
                }
            }
            thumbnailAdapter.notifySetListDataChanged(thumbnailList);
        }
        if (waitDialog != null) {
            waitDialog.dismiss();
        }
    }

    private void addBoardView() {
        View boardview = mBoard.getBoardRenderView();
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        boardViewContainer.addView(boardview, layoutParams);
        // Read right after addView. Before the container's first layout pass, both values are 0.
        mBoardWidth = boardViewContainer.getWidth();
        mBoardHeight = boardViewContainer.getHeight();
        mBoard.setBoardRatio("4:3");
    }
    /**
     * Runs once the board history sync is done. The flag is set first, so other code can tell the
     * board is usable.
     */
    private void onTEBHistroyDataSyncCompleted() {
        mHistroyDataSyncCompleted = true;
        postToast("白板数据同步完成", false);
        if (SPUtils.share().getString("identity").equals("Student")) {
            HttpUtils.create(this).create(UserApi.class)
                    .studentPattern(courseId)
                    .enqueue(new Callback<Hs<PatternBean>>() {
                        @Override
                        public void onResponse(Call<Hs<PatternBean>> call, Response<Hs<PatternBean>> response) {
                            // Any exception in this callback is dropped, including one from a null
                            // body or bean.
                            try {
                                if (response.body().getErrcode() == 0) {
                                    PatternBean patternBean = response.body().getBean();
                                    Boolean whiteboard = patternBean.getWhiteboard();
                                    Boolean forbiddenSpeech = patternBean.getForbiddenSpeech();
                                    // A null Boolean counts as false, so drawing stays disabled
                                    // and isMessage ends up false.
                                    if (whiteboard != null && whiteboard == true) {
                                        llTool.setVisibility(View.VISIBLE);
                                        tvTool.setBackgroundResource(R.mipmap.move);
                                        llAdd.setVisibility(View.VISIBLE);
                                        mBoard.setDrawEnable(true);
                                    }

                                    if (forbiddenSpeech != null && forbiddenSpeech == true) {
                                        isMessage=true;
                                    } else {
                                        isMessage=false;
                                    }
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
        // Only a teacher resets the board, and only when teacherLive is "yes". This happens before
        // the board list is read below.
        if (teacherLive.equals("yes")) {
            if (SPUtils.share().getString("identity").equals("Teacher")) {
                mBoard.reset();
            }
        }
        allList = mBoard.getBoardList();
        if (allList != null) {
            String currentBoard = mBoard.getCurrentBoard();
            if (currentBoard != null) {
                // A current board id containing "DEFAULT" is treated as the plain whiteboard.
                // Anything else counts as courseware, and thumbnails are loaded for the current
                // file.
                if (currentBoard.contains("DEFAULT")) {
                    isWhat = "board";
                } else {
                    isWhat = "courseware";
                    showRlThumbnail(mBoard.getCurrentFile());
                }
                initPage();
            }
        }
    }
    /**
     * Shows a 300 s countdown. The TimerTask runs on a background thread, so each tick only posts
     * message 23 with minutes and seconds. For example, downTime 65 gives mm "1:" and ss "05".
     */
    private void countDown() {
        downTime = 300;
        tvDownTime.setVisibility(View.VISIBLE);
        ivStuAnswer.setClickable(false);
        //创建定时器
        countdownTimer = new Timer();
        //把定时任务加入定时器并设置执行时间
        countdownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The first run has delay 0, so the first value shown is 4:59. When downTime
                // reaches 0 the timer cancels without posting, so the last value shown is 0:01.
                downTime--;
                int mm = downTime / 60;
                int ss = downTime % 60;
                String s;
                if (ss < 10) {
                    s = "0" + ss;
                } else {
                    s = ss + "";
                }
                if (downTime <= 0) {
                    countdownTimer.cancel();
                } else {
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("mm", mm + ":");
                    bundle.putString("ss", s);
                    msg.setData(bundle);
                    msg.what = 23;
                    handler.sendMessage(msg);
                }
            }
            //delay延迟,立即开始 period循环间隔时间，以毫秒为单位
        }, 0, 1000);
    }
    /**
     * Starts the visible countdown and, in parallel, a one-shot message 22 after 300000 ms. That
     * matches the 300 s countdown.
     */
    private void overAnswerTimer() {
        countDown();
        mOverTimer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 22;
                handler.sendMessage(msg);
            }
        };
        mOverTimer.schedule(task, 1000 * 60 * 5);
    }
    //轮询发言
    private void speakTimer(){
        mSpeakTimer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                if(orderStudentsList.size()>0){
                    Message msg = new Message();
                    msg.what = 21;
                    handler.sendMessage(msg);
                }else {
                    mSpeakTimer.cancel();
                }
            }
        };
        mSpeakTimer.schedule(task,1000,1000*60*5);
    }

    /**
     * One-shot message 19 after time minutes; for example, time 2 gives 120000 ms.
     */
    private void timerTask(int time){
        mtimer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 19;
                handler.sendMessage(msg);
            }
        };
        mtimer.schedule(task, 1000 * 60 * time);
    }

    /**
     * time is in seconds. Message 20 is posted every time seconds while bubbles are queued. When
     * the queue is empty the timer cancels and clears isTimer, so the next arrival can start a new
     * one.
     */
    private void bubbleTask(int time){
        mBubbleTimer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                if (bubbleList.size() > 0) {
                    Message msg = new Message();
                    msg.what = 20;
                    handler.sendMessage(msg);
                }else {
                    mBubbleTimer.cancel();
                    isTimer=false;
                }
            }
        };
        if (!isTimer){
            isTimer=true;
            mBubbleTimer.schedule(task, time*1000,time*1000);
        }
    }

    private void outDialog() {
        myDialog.setMessage("课程还在继续，确定结束课堂？");
        myDialog.setYesOnclickListener("结束课堂", new MyDialog.onYesOnclickListener() {
            @Override
            public void onYesOnclick() {
                quitClass();
                myDialog.dismiss();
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
    @Override
    public void onBackPressed() {

        quitClass();
    }
    /**
     * 点击返回按钮的时候触发
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Checking for repeat count 0 means holding the key opens only one dialog. Returning true
        // consumes the key, so the default back handling is skipped.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            myDialog = new MyDialog(this, R.style.MyDialog);
            if (SPUtils.share().getString("identity").equals("Student")) {
                myDialog.setMessage("课程还在继续，确定离开教室？");
                myDialog.setYesOnclickListener("暂时离开", new MyDialog.onYesOnclickListener() {
                    @Override
                    public void onYesOnclick() {
                        // A student tells the group they are leaving by sending videoClose.
                        // quitClass runs right away and does not wait for the send result, so
                        // videoClose must be non-null here.
                        mTicManager.sendGroupCustomMessage(videoClose.getBytes(), new TICManager.TICCallback() {
                            @Override
                            public void onSuccess(Object data) {
                            }
                            @Override
                            public void onError(String module, int errCode, String errMsg) {

                            }
                        });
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
            } else {
                outDialog();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * All timers are cancelled so no task posts to handler after the activity is gone. isTimer is
     * reset along with the bubble timer.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (waitDialog != null) {
            waitDialog.dismiss();
        }
        if (myDialog != null) {
            myDialog.dismiss();
        }
        if (timer != null) {
            timer.cancel();
        }
        if (mSpeakTimer != null) {
            mSpeakTimer.cancel();
        }
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        if (mBubbleTimer!=null){
            mBubbleTimer.cancel();
            isTimer=false;
        }
        if (mtimer!=null){
            mtimer.cancel();
        }
        if (mOverTimer!=null){
            mOverTimer.cancel();
        }
        unInitTrtc();
        // The board view is removed from its container before the board is uninitialised.
        // Listeners are removed last.
        removeBoardView();
        mBoard.uninit();
        mTicManager.removeIMMessageListener(this);
        mTicManager.removeEventListener(this);
    }
    /**
     * Only stops the local preview and audio capture, and only when the TRTC instance exists.
     */
    private void unInitTrtc() {
        if(mTrtcCloud!=null){
            mTrtcCloud.stopLocalPreview();
            enableAudioCapture(false);
        }



    }
}
