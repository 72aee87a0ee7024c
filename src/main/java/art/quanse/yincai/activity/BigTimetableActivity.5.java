package art.quanse.yincai.activity;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import art.quanse.yincai.R;
import art.quanse.yincai.adapter.ClassStudentAdapter;
import art.quanse.yincai.api.HttpUtils;
import art.quanse.yincai.api.UserApi;
import art.quanse.yincai.api.bean.BaseBean;
import art.quanse.yincai.api.bean.ClassStudentBean;
import art.quanse.yincai.api.bean.ClassTeacherBean;
import art.quanse.yincai.api.bean.Hs;
import art.quanse.yincai.api.bean.PatternBean;
import art.quanse.yincai.api.bean.StudentListBean;
import art.quanse.yincai.api.bean.TeacherStartBean;
import art.quanse.yincai.api.bean.TeacherUpdataBean;
import art.quanse.yincai.util.BigTICVideoRootView;
import art.quanse.yincai.util.SPUtils;
import art.quanse.yincai.util.TICClassroomOption;
import art.quanse.yincai.util.TICManager;

import butterknife.BindView;
import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.teduboard.TEduBoardController;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import java.util.ArrayList;
import java.util.Timer;

import me.jessyan.autosize.internal.CustomAdapt;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * useid规则：
 * 学生 :   S+id
 */
public class BigTimetableActivity extends AppCompatActivity implements CustomAdapt, TICManager.TICIMStatusListener, TICManager.TICMessageListener, TICManager.TICEventListener {

    @BindView(R.id.trtc_root_view_teacher)
    BigTICVideoRootView trtcRootViewTeacher;
    @BindView(R.id.trtc_root_view_student)
    BigTICVideoRootView trtcRootViewStudent;
    @BindView(R.id.iv_all_student)
    ImageView ivAllStudent;
    @BindView(R.id.iv_add_student)
    ImageView ivAddStudent;
    @BindView(R.id.iv_stu_hands)
    Button ivStuHands;
    @BindView(R.id.rl_no_mute_student)
    RelativeLayout rlNoMuteStudent;
    @BindView(R.id.rl_video_student)
    RelativeLayout rlVideoStudent;
    @BindView(R.id.iv_no_mute_student)
    ImageView ivNoMuteStudent;
    @BindView(R.id.iv_video_student)
    ImageView ivVideoStudent;
    @BindView(R.id.tv_student_name)
    TextView tvStudentName;
    @BindView(R.id.llSwitchBoard)
    LinearLayout llSwitchBoard;
    @BindView(R.id.ll_tool)
    LinearLayout llTool;
    @BindView(R.id.llBoard)
    LinearLayout llBoard;
    @BindView(R.id.rl_student_trtc)
    RelativeLayout rlStudentTrtc;

    private Timer mBubbleTimer;
    private boolean isAnyone;
    private Timer mOverTimer;
    private Timer mSpeakTimer;
    private Timer timer;
    private long courseId;
    private ClassStudentBean classStudentBean;
    private ClassTeacherBean classTeacherBean;
    private ClassStudentAdapter classStudentAdapter;
    private long balance;
    private long consumption;
    private String className;

    /**
     * Ends the lesson. The teacher fetches balance and consumption and, on errcode 0, opens
     * OverClassActivity with them and the class name. Anyone else signs out of courseId. After
     * that all timers are cancelled and the classroom is left.
     */
    private void quitClass() {
        if (SPUtils.share().getString("identity").equals("Teacher")) {
            HttpUtils.create(this).create(UserApi.class).teacherConsumption(courseId).enqueue(new Callback<Hs<TeacherUpdataBean>>() {
                @Override
                public void onResponse(Call<Hs<TeacherUpdataBean>> call, Response<Hs<TeacherUpdataBean>> response) {
                    try {
                        if (response.body().getErrcode() == 0) {
                            balance = response.body().getBean().getBalance();
                            consumption = response.body().getBean().getConsumption();
                            Intent intent = new Intent(BigTimetableActivity.this, OverClassActivity.class);
                            intent.putExtra("balance", balance);
                            intent.putExtra("consumption", consumption);
                            intent.putExtra("className", className);
                            startActivity(intent);
                        }
                    } catch (Exception e) {

                    }

                }

                @Override
                public void onFailure(Call<Hs<TeacherUpdataBean>> call, Throwable t) {

                }
            });
        } else {
            HttpUtils.create(this).create(UserApi.class).signoutClass(courseId).enqueue(new Callback<Hs>() {
                @Override
                public void onResponse(Call<Hs> call, Response<Hs> response) {

                }

                @Override
                public void onFailure(Call<Hs> call, Throwable t) {

                }
            });
        }
        // The requests above are only enqueued. This pause blocks the calling thread for one
        // second before the timers are cancelled and the classroom is left.
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Only the Student identity keeps the board (false). Teacher and any other identity clear
        // it. For example, "Teacher" gives true and "Student" gives false.
        boolean clearBoard = SPUtils.share().getString("identity").equals("Student") ? false : true;
        if (timer != null) {
            timer.cancel();
        }
        if (mSpeakTimer != null) {
            mSpeakTimer.cancel();
        }
        if (mOverTimer != null) {
            mOverTimer.cancel();
        }
        if (mBubbleTimer != null) {
            mBubbleTimer.cancel();
            // isTimer is reset only when a bubble timer exists.
            isTimer = false;
        }
        // Only the teacher destroys the classroom; students just quit. Destroy and quit are issued
        // back to back, and quit does not wait for destroy's callback.
        if (SPUtils.share().getString("identity").equals("Teacher")) {
            mTicManager.destroyClassroom(mRoomId, new TICManager.TICCallback() {
                @Override
                public void onSuccess(Object data) {
                    Log.e("TAG", "成功");
                }

                @Override
                public void onError(String module, int errCode, String errMsg) {
                    Log.e("TAG", "失败");
                }
            });
        }
        // finish() runs on both success and error, so leaving the class always closes this screen.
        mTicManager.quitClassroom(clearBoard, new TICManager.TICCallback() {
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

    private void startTime() {

    }

    private MyBoardCallback mBoardCallback;
    private boolean isTimer;

    /**
     * Builds the whiteboard parameters by role, then joins classroom mRoomId with them. The board
     * callback is kept in a field so it lives as long as the activity.
     */
    private void initmBoard() {
        mBoardCallback = new MyBoardCallback(this);
        // 创建白板初始化参数
        TEduBoardController.TEduBoardInitParam initParam = new TEduBoardController.TEduBoardInitParam();
        // The brush starts as fully opaque green, given as r, g, b, alpha.
        initParam.brushColor = new TEduBoardController.TEduBoardColor(0, 255, 0, 255);
        initParam.smoothLevel = 0;
        initParam.ratio = "4:3";
        // Only the Student identity gets a board it cannot draw on. Every other identity takes the
        // drawing branch.
        if (SPUtils.share().getString("identity").equals("Student")) {
            initParam.toolType = 12;
            //设置是否允许画点
            initParam.drawEnable = false;
        } else {
            initParam.toolType = 4;
            initParam.drawEnable = true;
        }
        initParam.contentFitMode = 1;
        TICClassroomOption classroomOption = new TICClassroomOption();
        classroomOption.classId = mRoomId;
        classroomOption.boardCallback = mBoardCallback;
        classroomOption.boardInitPara = initParam;
        // After joining, the server is told the lesson started. The Student identity calls
        // studentStart, the Teacher identity calls teacherStart, and any other identity calls
        // neither.
        mTicManager.joinClassroom(classroomOption, new TICManager.TICCallback() {
            @Override
            public void onSuccess(Object data) {
                if (SPUtils.share().getString("identity").equals("Student")) {
                    HttpUtils.create(BigTimetableActivity.this).create(UserApi.class).studentStart(courseId).enqueue(new Callback<BaseBean>() {
                        @Override
                        public void onResponse(Call<BaseBean> call, Response<BaseBean> response) {
                            // A missing body throws inside the try and is ignored. In that case
                            // the board stays as it was and no toast appears.
                            try {
                                if (response.body().getErrcode() == 0) {
                                    llBoard.setVisibility(View.GONE);
                                    ivAddStudent.setVisibility(View.GONE);
                                    ivAllStudent.setVisibility(View.GONE);
                                } else {
                                    Toast.makeText(BigTimetableActivity.this, response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {

                            }
                        }

                        @Override
                        public void onFailure(Call<BaseBean> call, Throwable t) {

                        }
                    });
                } else if (SPUtils.share().getString("identity").equals("Teacher")) {
                    HttpUtils.create(BigTimetableActivity.this).create(UserApi.class).teacherStart(courseId).enqueue(new Callback<Hs<TeacherStartBean>>() {
                        @Override
                        public void onResponse(Call<Hs<TeacherStartBean>> call, Response<Hs<TeacherStartBean>> response) {
                            try {
                                // The teacher tools are shown and timerTask(time) runs whether
                                // errcode is zero or not. They stay hidden only when the body is
                                // missing or the request fails.
                                if (response.body().getErrcode() == 0) {
                                    llSwitchBoard.setVisibility(View.VISIBLE);
                                    llTool.setVisibility(View.VISIBLE);
                                    llBoard.setVisibility(View.VISIBLE);
                                    ivAddStudent.setVisibility(View.VISIBLE);
                                    ivAllStudent.setVisibility(View.VISIBLE);
                                    timerTask(time);
                                } else {
                                    llSwitchBoard.setVisibility(View.VISIBLE);
                                    llTool.setVisibility(View.VISIBLE);
                                    llBoard.setVisibility(View.VISIBLE);
                                    ivAddStudent.setVisibility(View.VISIBLE);
                                    ivAllStudent.setVisibility(View.VISIBLE);
                                    timerTask(time);
                                }
                            } catch (Exception e) {

                            }
                        }

                        @Override
                        public void onFailure(Call<Hs<TeacherStartBean>> call, Throwable t) {

                        }
                    });
                }
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                // Both branches finish the activity. Error code 10015 only changes the toast
                // prefix.
                if (errCode == 10015) {
                    postToast("课堂不存在:" +
                            mRoomId + " err:" + errCode + " msg:" + errMsg);
                    finish();
                } else {
                    postToast("进入课堂失败:" +
                            mRoomId + " err:" + errCode + " msg:" + errMsg);
                    finish();
                }
            }
        });
    }

    private int mRoomId;
    private boolean mEnableFrontCamera = true;
    private String mUserID = "";
    private String onStudentId;
    private TRTCCloud mTrtcCloud;//trtc
    private TXBeautyManager txBeautyManager;//美颜
    private TICManager mTicManager;
    private int time;
    private ArrayList<StudentListBean.ContentBean> studentList = new ArrayList<>();


    /**
     * The teacher publishes camera and microphone straight into the teacher view. A student first
     * asks upStudent who is on stage and sets up media from the answer. Nothing happens if
     * TICManager returns no TRTC instance.
     */
    private void initTrtc() {
        //初始化TRTC, 并获取实例
        mTrtcCloud = mTicManager.getTRTCClound();
        //本地摄像头数据
        if (SPUtils.share().getString("identity").equals("Teacher")) {
            if (mTrtcCloud != null) {
                // The root view and its first video view are tagged with mUserID before
                // startLocalVideo, which looks the view up by that id.
                trtcRootViewTeacher.setUserId(mUserID);
                TXCloudVideoView localView = trtcRootViewTeacher.getCloudVideoViewByIndex(0);
                localView.setUserId(mUserID);
                startLocalVideo(true);
                enableAudioCapture(true);
                txBeautyManager = mTrtcCloud.getBeautyManager();
                txBeautyManager.setBeautyLevel(5);
                txBeautyManager.setWhitenessLevel(5);
                txBeautyManager.setRuddyLevel(5);
            }
        } else {
            if (mTrtcCloud != null) {
                HttpUtils.create(this).create(UserApi.class).upStudent(courseId).enqueue(new Callback<Hs<PatternBean>>() {
                    @Override
                    public void onResponse(Call<Hs<PatternBean>> call, Response<Hs<PatternBean>> response) {
                        try {
                            if (response.body().getErrcode() == 0) {
                                // With errcode 0, a null errmsg is taken to mean a student is on
                                // stage and the bean is read. Any non-null errmsg goes to the
                                // branch where no one is on stage.
                                if (response.body().getErrmsg() == null) {
                                    PatternBean bean = response.body().getBean();
                                    //上台同学
                                    onStudentId = "S" + bean.getStudentId();
                                    if (mUserID.equals("S" + bean.getStudentId())) {
                                        isAnyone = true;
                                        rlStudentTrtc.setVisibility(View.VISIBLE);
                                        // The on-stage student renders locally in the student
                                        // view, tagged the same way as the teacher view.
                                        trtcRootViewStudent.setUserId(mUserID);
                                        TXCloudVideoView localViews = trtcRootViewStudent.getCloudVideoViewByIndex(0);
                                        localViews.setUserId(mUserID);
                                        startLocalVideo(true);
                                        enableAudioCapture(true);
                                        txBeautyManager = mTrtcCloud.getBeautyManager();
                                        txBeautyManager.setBeautyLevel(5);
                                        txBeautyManager.setWhitenessLevel(5);
                                        txBeautyManager.setRuddyLevel(5);
                                        // Only the on-stage student can tap the mute and video
                                        // toggles. Everyone else gets them set unclickable below.
                                        rlNoMuteStudent.setClickable(true);
                                        rlVideoStudent.setClickable(true);
                                    } else {
                                        isAnyone = false;
                                        rlNoMuteStudent.setClickable(false);
                                        rlVideoStudent.setClickable(false);
                                        // Audio capture starts but local audio is muted right
                                        // away. The microphone is running, yet nothing is sent
                                        // until it is unmuted.
                                        enableAudioCapture(true);
                                        mTrtcCloud.muteLocalAudio(true);
                                        txBeautyManager = mTrtcCloud.getBeautyManager();
                                        txBeautyManager.setBeautyLevel(5);
                                        txBeautyManager.setWhitenessLevel(5);
                                        txBeautyManager.setRuddyLevel(5);
                                        ivStuHands.setVisibility(View.VISIBLE);
                                        // For other students, these icons show the on-stage
                                        // student's camera and microphone state as reported by the
                                        // server.
                                        if (bean.getVideo()) {
                                            ivVideoStudent.setBackgroundResource(R.mipmap.big_video);
                                        } else {
                                            ivVideoStudent.setBackgroundResource(R.mipmap.big_off_video);
                                        }
                                        if (bean.getMicrophone()) {
                                            ivNoMuteStudent.setBackgroundResource(R.mipmap.big_audio);
                                        } else {
                                            ivNoMuteStudent.setBackgroundResource(R.mipmap.big_off_audio);
                                        }
                                    }
                                    tvStudentName.setText(bean.getStudentName());
                                } else {
                                    //没有同学上台
                                    isAnyone = false;
                                    rlNoMuteStudent.setClickable(false);
                                    rlVideoStudent.setClickable(false);
                                    enableAudioCapture(true);
                                    mTrtcCloud.muteLocalAudio(true);
                                    txBeautyManager = mTrtcCloud.getBeautyManager();
                                    txBeautyManager.setBeautyLevel(5);
                                    txBeautyManager.setWhitenessLevel(5);
                                    txBeautyManager.setRuddyLevel(5);
                                    ivStuHands.setVisibility(View.VISIBLE);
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
        }
    }

    /**
     * 是否开启声音采集
     *
     * @param bEnable
     */
    private void enableAudioCapture(boolean bEnable) {
        // With no TRTC instance this does nothing.
        if (null != mTrtcCloud) {
            if (bEnable) {
                // 启动本地音频的采集和上行
                mTrtcCloud.startLocalAudio();
            } else {
                // 停止本地音频的采集
                mTrtcCloud.stopLocalAudio();
            }
        }
    }

    /**
     * The target view is chosen by role: the teacher view for Teacher, the student view otherwise.
     * It is looked up by mUserID, so callers tag the root view with that id first.
     */
    private void startLocalVideo(boolean enable) {
        if (mTrtcCloud != null) {
            String usrid = mUserID;
            TXCloudVideoView videoView;
            if (SPUtils.share().getString("identity").equals("Teacher")) {
                videoView = trtcRootViewTeacher.getCloudVideoViewByUseId(usrid);
            } else {
                videoView = trtcRootViewStudent.getCloudVideoViewByUseId(usrid);
            }
            videoView.setUserId(usrid);
            videoView.setVisibility(View.VISIBLE);
            TRTCCloudDef.TRTCRenderParams param = new TRTCCloudDef.TRTCRenderParams();
            param.mirrorType = 0;
            TRTCCloudDef.TRTCVideoEncParam trtcVideoEncParam = new TRTCCloudDef.TRTCVideoEncParam();
            trtcVideoEncParam.videoResolution = 106;
            //开启摄像头预览画面镜像
            if (enable) {
                mTrtcCloud.setVideoEncoderParam(trtcVideoEncParam);
                mTrtcCloud.setLocalRenderParams(param);
                mTrtcCloud.setVideoEncoderMirror(true);
                mTrtcCloud.startLocalPreview(mEnableFrontCamera, videoView);
            } else {
                mTrtcCloud.stopLocalPreview();
            }
        }
    }

    private void initStudentInfo() {
        // classStudentBean is replaced only when errcode is 0 and the student list is non-null, so
        // a null list keeps the previous value.
        HttpUtils.create(this).create(UserApi.class).studentV5(courseId).enqueue(new Callback<Hs<ClassStudentBean>>() {
            @Override
            public void onResponse(Call<Hs<ClassStudentBean>> call, Response<Hs<ClassStudentBean>> response) {
                try {
                    if (response.body().getErrcode() == 0) {
                        if (response.body().getBean().getStudents() != null) {
                            classStudentBean = response.body().getBean();
                        }
                    } else {
                        Toast.makeText(BigTimetableActivity.this, response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onFailure(Call<Hs<ClassStudentBean>> call, Throwable t) {

            }
        });
    }

    private void initTeacherInfo() {
        HttpUtils.create(this).create(UserApi.class).teacherV5(courseId).enqueue(new Callback<Hs<ClassTeacherBean>>() {
            @Override
            public void onResponse(Call<Hs<ClassTeacherBean>> call, Response<Hs<ClassTeacherBean>> response) {
                try {
                    if (response.body().getErrcode() == 0) {
                        // The bean is stored as returned, with no null check.
                        classTeacherBean = response.body().getBean();
                    } else {
                        Toast.makeText(BigTimetableActivity.this, response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onFailure(Call<Hs<ClassTeacherBean>> call, Throwable t) {

            }
        });
    }

    private void initStudent() {
        HttpUtils.create(this).create(UserApi.class).inviteV8(courseId, 0, 1000).enqueue(new Callback<StudentListBean>() {
            @Override
            public void onResponse(Call<StudentListBean> call, Response<StudentListBean> response) {
                try {
                    // The list is cleared and refilled in place rather than reassigned, so the
                    // same instance is kept. If the body is missing, addAll throws after the
                    // clear, leaving the list empty and the adapter not notified.
                    if (studentList != null) {
                        studentList.clear();
                    }
                    studentList.addAll(response.body().getContent());
                    classStudentAdapter.notifyDataSetChanged();
                } catch (Exception e) {

                }
            }

            @Override
            public void onFailure(Call<StudentListBean> call, Throwable t) {

            }
        });
    }
}
