package art.quanse.yincai.activity;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import art.quanse.yincai.R;
import art.quanse.yincai.api.HttpUtils;
import art.quanse.yincai.api.UserApi;
import art.quanse.yincai.api.bean.BigStudentsBean;
import art.quanse.yincai.api.bean.Hs;
import art.quanse.yincai.api.bean.TimeTablePatternBean;
import art.quanse.yincai.util.BigTICVideoRootView;
import art.quanse.yincai.util.FullTICVideoRootView;
import art.quanse.yincai.util.SPUtils;
import art.quanse.yincai.util.ShadowLayout;
import art.quanse.yincai.util.TICManager;

import butterknife.BindView;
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

public class BigTimetableActivity extends AppCompatActivity implements CustomAdapt, TICManager.TICIMStatusListener,
        TICManager.TICMessageListener, TICManager.TICEventListener {
    /**
     * mBoard and thumbnailList are static, so they are shared by every instance of this activity
     * and outlive it.
     */
    private static TEduBoardController mBoard;
    private static List<String> thumbnailList = new ArrayList<>();
    @BindView(R.id.trtc_root_view_teacher)
    BigTICVideoRootView trtcRootViewTeacher;
    private boolean mEnableFrontCamera = true;  //摄像头
    private String mUserID = "";
    private String teacherLive = "no"; //初始是没直播
    @BindView(R.id.ll_student)
    LinearLayout llStudent;
    @BindView(R.id.sl_student)
    ShadowLayout slStudent;
    @BindView(R.id.full_screen)
    FullTICVideoRootView fullScreen;
    private Timer timer;
    private TICManager mTicManager;  //大班课信令
    private TRTCCloud mTrtcCloud;
    private String videoOpen;
    private String videoClose;
    private String audioOpen;
    private String audioClose;
    private String stuForbidden;
    private String rushAnswer;
    private String speakFree;
    private boolean isrlThumbnail;
    private long courseId;
    private long baseTimer;
    private boolean isAllStudent;
    private boolean isAnyone;
    private boolean isBoard;
    private boolean isOrderList;
    private boolean isThickness;
    private boolean isTool;
    private boolean isToolColor;
    private boolean isToolLine;
    @BindView(R.id.iv_all_student)
    ImageView ivAllStudent;
    @BindView(R.id.iv_camera)
    ImageView ivCamera;
    @BindView(R.id.iv_finger)
    ImageView ivFinger;
    @BindView(R.id.iv_forbidden_speech)
    ImageView ivForbiddenSpeech;
    @BindView(R.id.iv_no_mute)
    ImageView ivNoMute;
    @BindView(R.id.iv_speech)
    ImageView ivSpeech;
    @BindView(R.id.iv_stu_audio)
    ImageView ivStuAudio;
    @BindView(R.id.iv_stu_hands)
    Button ivStuHands;
    @BindView(R.id.ll_color)
    LinearLayout llColor;
    @BindView(R.id.ll_image_open)
    LinearLayout llImageOpen;
    @BindView(R.id.ll_message_list)
    LinearLayout llMessageList;
    @BindView(R.id.ll_order_list)
    LinearLayout llOrderList;
    @BindView(R.id.ll_rectangle_tool)
    LinearLayout llRectangleTool;
    @BindView(R.id.ll_stu_button)
    LinearLayout llStuButton;
    @BindView(R.id.ll_student_list)
    LinearLayout llStudentList;
    @BindView(R.id.llSwitch)
    LinearLayout llSwitch;
    @BindView(R.id.ll_thickness)
    LinearLayout llThickness;
    @BindView(R.id.ll_ToolOptions)
    LinearLayout llToolOptions;
    @BindView(R.id.ll_ToolOptions_s)
    LinearLayout llToolOptionsS;
    @BindView(R.id.rl_finger)
    RelativeLayout rlFinger;
    @BindView(R.id.rl_forbidden_speech)
    RelativeLayout rlForbiddenSpeech;
    @BindView(R.id.rl_speech)
    RelativeLayout rlSpeech;
    @BindView(R.id.rl_thumbnail)
    RecyclerView rlThumbnail;
    @BindView(R.id.sl_message_list)
    ShadowLayout slMessageList;
    @BindView(R.id.sl_order_list)
    ShadowLayout slOrderList;
    @BindView(R.id.sl_student_list)
    ShadowLayout slStudentList;
    @BindView(R.id.tool_color)
    TextView toolColor;
    @BindView(R.id.tv_tea_name)
    TextView tvTeaName;

    /**
     * The user sees an error only as a Toast when errcode is non-zero. A missing body throws
     * inside the try and is dropped, and onFailure does nothing.
     */
    private void studentUpdatePattern(final int pattern, boolean mic) {
        HttpUtils.create(this).create(UserApi.class).updateStudentPattern(courseId, pattern, mic)
                .enqueue(new Callback<Hs<BigStudentsBean.BeanBean>>() {
                    @Override
                    public void onResponse(Call<Hs<BigStudentsBean.BeanBean>> call, Response<Hs<BigStudentsBean.BeanBean>> response) {
                        try {
                            if (response.body().getErrcode() != 0) {
                                Toast.makeText(BigTimetableActivity.this, response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onFailure(Call<Hs<BigStudentsBean.BeanBean>> call, Throwable t) {
                    }
                });
    }

    /**
     * The free flag is sent for member id in this course. Errors are handled the same way as in
     * studentUpdatePattern.
     */
    private void updateBigVm(int id, final boolean free) {
        HttpUtils.create(this).create(UserApi.class).updateBigVm(courseId, id, free)
                .enqueue(new Callback<Hs>() {
                    @Override
                    public void onResponse(Call<Hs> call, Response<Hs> response) {
                        try {
                            if (response.body().getErrcode() != 0) {
                                Toast.makeText(BigTimetableActivity.this, response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onFailure(Call<Hs> call, Throwable t) {
                    }
                });
    }

    private void updateBigPattern(final int pattern) {
        HttpUtils.create(this).create(UserApi.class).updateBigPattern(courseId, pattern)
                .enqueue(new Callback<Hs>() {
                    @Override
                    public void onResponse(Call<Hs> call, Response<Hs> response) {
                        try {
                            if (response.body().getErrcode() != 0) {
                                Toast.makeText(BigTimetableActivity.this, response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onFailure(Call<Hs> call, Throwable t) {
                    }
                });

        // The group message is sent right after the request is queued, without waiting for the
        // server reply, so students switch mode even if the update then fails. Only patterns 1, 2
        // and 3 send a message; any other value sends nothing.
        if (pattern == 1) {
            customMessage(stuForbidden);
        } else if (pattern == 2) {
            customMessage(speakFree);
        } else if (pattern == 3) {
            customMessage(rushAnswer);
        }
    }

    //老师修改了显示模式之后，发送自定义消息。
    private void customMessage(String string) {
        mTicManager.sendGroupCustomMessage(string.getBytes(), new TICManager.TICCallback() {
            @Override
            public void onSuccess(Object data) {
                Log.e("TAG", "data==" + data);
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                Log.e("TAG", "errCode==" + errCode + "errMsg==" + errMsg);
            }
        });
    }

    /**
     * Shows the local preview in the teacher tile. The view is looked up and made visible even
     * when disabling. Encoder parameters are set only when enabling.
     */
    private void cancelFullLocalVideo(boolean enable) {
        if (mTrtcCloud != null) {
            TXCloudVideoView renderView;
            String userId = mUserID;
            renderView = trtcRootViewTeacher.getCloudVideoViewByUseId(userId);
            renderView.setUserId(userId);
            renderView.setVisibility(View.VISIBLE);
            TRTCCloudDef.TRTCVideoEncParam param = new TRTCCloudDef.TRTCVideoEncParam();
            param.videoResolution = 7;
            if (enable) {
                mTrtcCloud.setVideoEncoderParam(param);
                mTrtcCloud.startLocalPreview(mEnableFrontCamera, renderView);
            } else {
                mTrtcCloud.stopLocalPreview();
            }
        }
    }

    /**
     * Same as cancelFullLocalVideo, but it renders into the full-screen view and turns encoder
     * mirroring on, so the sent stream is mirrored too.
     */
    private void startFullLocalVideo(boolean enable, String userID) {
        TXCloudVideoView renderView;
        String userId = userID;
        if (mTrtcCloud != null) {
            if (enable) {
                renderView = fullScreen.getCloudVideoViewByUseId(userId);
                renderView.setUserId(userId);
                renderView.setVisibility(View.VISIBLE);
                TRTCCloudDef.TRTCVideoEncParam param = new TRTCCloudDef.TRTCVideoEncParam();
                param.videoResolution = 7;
                mTrtcCloud.setVideoEncoderParam(param);
                mTrtcCloud.setVideoEncoderMirror(true);
                mTrtcCloud.startLocalPreview(mEnableFrontCamera, renderView);
            } else {
                mTrtcCloud.stopLocalPreview();
            }
        }
    }

    /**
     * Brush and text get the same color so both tools stay matched. Picking a color also closes
     * every menu.
     */
    private void onSetColor(int color) {
        TEduBoardController.TEduBoardColor eduColor = new TEduBoardController.TEduBoardColor(color);
        mBoard.setBrushColor(eduColor);
        mBoard.setTextColor(eduColor);
        toolColor.setBackgroundColor(color);
        allPopupHide();
        allToolHide();
    }

    //隐藏主工具栏的所有弹窗
    private void allToolHide() {
        isToolColor = false;
        llColor.setVisibility(View.GONE);
        isToolLine = false;
        llRectangleTool.setVisibility(View.GONE);
        isThickness = false;
        llThickness.setVisibility(View.GONE);
    }

    //关闭所有弹窗
    private void allPopupHide() {
        isTool = false;
        llToolOptionsS.setVisibility(View.GONE);
        llToolOptions.setVisibility(View.GONE);

        llStudent.setVisibility(View.GONE);
        slStudent.setVisibility(View.GONE);

        isBoard = false;
        llSwitch.setVisibility(View.GONE);
        llImageOpen.setVisibility(View.GONE);
        rlThumbnail.setVisibility(View.GONE);

        isAllStudent = false;
        llStudentList.setVisibility(View.GONE);
        slStudentList.setVisibility(View.GONE);
        ivAllStudent.setBackgroundResource(R.mipmap.all_student);

        isOrderList = false;
        llOrderList.setVisibility(View.GONE);
        slOrderList.setVisibility(View.GONE);

        llMessageList.setVisibility(View.GONE);
        slMessageList.setVisibility(View.GONE);

    }

    /**
     * Does nothing when mTrtcCloud is null. Otherwise it changes the local mute state first, then
     * tells the group; the send result is ignored either way.
     */
    private void initAudio(boolean flag) {
        if (mTrtcCloud != null) {
            if (flag) {
                mTrtcCloud.muteLocalAudio(false);
                mTicManager.sendGroupCustomMessage(audioOpen.getBytes(), new TICManager.TICCallback() {
                    @Override
                    public void onSuccess(Object data) {
                    }

                    @Override
                    public void onError(String module, int errCode, String errMsg) {

                    }
                });
            } else {
                mTrtcCloud.muteLocalAudio(true);
                mTicManager.sendGroupCustomMessage(audioClose.getBytes(), new TICManager.TICCallback() {
                    @Override
                    public void onSuccess(Object data) {
                    }

                    @Override
                    public void onError(String module, int errCode, String errMsg) {

                    }
                });
            }
        }
    }

    /**
     * mTrtcCloud and mTicManager must be set before this is called. A true flag mutes and stops
     * the preview, then announces videoClose. A false flag restarts local video through
     * startLocalVideo(true), then announces videoOpen.
     */
    private void muteLocalVideo(boolean flag) {
        mTrtcCloud.muteLocalVideo(flag);
        if (flag) {
            mTrtcCloud.stopLocalPreview();
            mTicManager.sendGroupCustomMessage(videoClose.getBytes(), new TICManager.TICCallback() {
                @Override
                public void onSuccess(Object data) {
                }

                @Override
                public void onError(String module, int errCode, String errMsg) {

                }
            });

        } else {
            startLocalVideo(true);
            mTicManager.sendGroupCustomMessage(videoOpen.getBytes(), new TICManager.TICCallback() {
                @Override
                public void onSuccess(Object data) {
                }

                @Override
                public void onError(String module, int errCode, String errMsg) {
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isrlThumbnail = false;
        // This runs on every return to the screen, so the static thumbnail list is replaced and
        // courseId is read again; a missing extra gives 0.
        thumbnailList = new ArrayList<>();

        courseId = getIntent().getLongExtra("courseId", 0);
        HttpUtils.create(this).create(UserApi.class).status(courseId)
                .enqueue(new Callback<Hs>() {
                    @Override
                    public void onResponse(Call<Hs> call, Response<Hs> response) {
                        // A status bean of "acting" counts as not live and starts no timer. Any
                        // other bean or a non-zero errcode starts the timer and sets teacherLive
                        // to "yes". A thrown exception or a network failure also starts the timer
                        // but leaves teacherLive as it was.
                        try {
                            if (response.body().getErrcode() == 0) {
                                if (response.body().getBean().toString().equals("acting")) {
                                    teacherLive = "no";
                                } else {
                                    // elapsedRealtime counts from boot and ignores wall-clock
                                    // changes, so the class time is measured from this response,
                                    // taken again on every resume.
                                    baseTimer = SystemClock.elapsedRealtime();
                                    startTime();
                                    teacherLive = "yes";
                                }
                            } else {
                                baseTimer = SystemClock.elapsedRealtime();
                                startTime();
                                teacherLive = "yes";
                            }
                        } catch (Exception e) {
                            baseTimer = SystemClock.elapsedRealtime();
                            startTime();
                        }
                    }

                    @Override
                    public void onFailure(Call<Hs> call, Throwable t) {
                        baseTimer = SystemClock.elapsedRealtime();
                        startTime();
                    }
                });
        if (SPUtils.share().getString("identity").equals("Teacher"))   //表示是老师端的版本
        {
            // The teacher build calls send 1 s after resume and then every 60 s. The student build
            // below calls keeplive on the same first delay, then every 10 s. TimerTask runs on the
            // timer's own thread, while Retrofit on Android delivers callbacks on the main thread,
            // so the Toasts in callbacks run on the UI thread.
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    HttpUtils.create(BigTimetableActivity.this).create(UserApi.class).send(courseId)
                            .enqueue(new Callback<Hs>() {
                                @Override
                                public void onResponse(Call<Hs> call, Response<Hs> response) {

                                }

                                @Override
                                public void onFailure(Call<Hs> call, Throwable t) {
                                }


                            });
                }
            }, 1000, 60000);

        } else {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    HttpUtils.create(BigTimetableActivity.this).create(UserApi.class).keeplive(courseId)
                            .enqueue(new Callback<Hs>() {
                                @Override
                                public void onResponse(Call<Hs> call, Response<Hs> response) {
                                    try {
                                        // A "closed" reply is only logged; the screen stays open
                                        // and the timer keeps running.
                                        if (response.body().getErrmsg().equals("closed")) {
                                            Log.e("TAG", "response.body().getErrmsg()==" + response.body().getErrmsg());
                                            Log.e("TAG", "courseId==" + courseId);
                                        }
                                    } catch (Exception e) {

                                    }
                                }

                                @Override
                                public void onFailure(Call<Hs> call, Throwable t) {
                                }
                            });
                }
            }, 1000, 10000);

            HttpUtils.create(this).create(UserApi.class).getPattern(courseId)
                    .enqueue(new Callback<Hs<TimeTablePatternBean>>() {
                        @Override
                        public void onResponse(Call<Hs<TimeTablePatternBean>> call, Response<Hs<TimeTablePatternBean>> response) {
                            try {
                                if (response.body().getErrcode() == 0) {
                                    TimeTablePatternBean timeTablePatternBean = response.body().getBean();
                                    // setSelectedAll runs before the chosen pattern is
                                    // highlighted. Pattern 1 hides student audio, 2 shows audio
                                    // and hands, and 3 shows hands and the student button bar.
                                    // isAnyone hides the hand button in every pattern.
                                    setSelectedAll();
                                    if (timeTablePatternBean.getPattern() == 1) {
                                        rlForbiddenSpeech.setBackgroundResource(R.drawable.rl_pattern_background);
                                        ivForbiddenSpeech.setBackgroundResource(R.mipmap.big_white_forbidden_speech);
                                        ivStuAudio.setVisibility(View.GONE);
                                        if (isAnyone) {
                                            ivStuHands.setVisibility(View.GONE);
                                        } else {
                                            ivStuHands.setVisibility(View.VISIBLE);
                                        }
                                        llStuButton.setVisibility(View.GONE);
                                    } else if (timeTablePatternBean.getPattern() == 2) {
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
                                    } else if (timeTablePatternBean.getPattern() == 3) {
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

                                    // These icons only show the server state; the local microphone
                                    // and camera are not changed here.
                                    if (timeTablePatternBean.isMicrophone()) {
                                        ivNoMute.setBackgroundResource(R.mipmap.big_audio);
                                    } else {
                                        ivNoMute.setBackgroundResource(R.mipmap.big_off_audio);
                                    }

                                    if (timeTablePatternBean.isVideo()) {
                                        ivCamera.setBackgroundResource(R.mipmap.big_video);
                                    } else {
                                        ivCamera.setBackgroundResource(R.mipmap.big_off_video);
                                    }

                                    tvTeaName.setText(timeTablePatternBean.getTeacherName());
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
        }


    }

}
