package art.quanse.yincai.activity;

import android.os.Message;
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
import art.quanse.yincai.adapter.BigSysMessageAdapter;
import art.quanse.yincai.adapter.BubbleAdapter;
import art.quanse.yincai.adapter.OrderStudentsAdapter;
import art.quanse.yincai.api.HttpUtils;
import art.quanse.yincai.api.UserApi;
import art.quanse.yincai.api.bean.BigStudentsBean;
import art.quanse.yincai.api.bean.BubbleBean;
import art.quanse.yincai.api.bean.CustomMessage;
import art.quanse.yincai.util.BigTICVideoRootView;
import art.quanse.yincai.util.SPUtils;
import art.quanse.yincai.util.ShadowLayout;
import art.quanse.yincai.util.TICManager;

import butterknife.BindView;
import com.google.gson.Gson;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.teduboard.TEduBoardController;
import com.tencent.trtc.TRTCCloud;
import java.util.ArrayList;
import java.util.Timer;

import me.jessyan.autosize.internal.CustomAdapt;

import retrofit2.Call;
import retrofit2.Response;

public class BigTimetableActivity extends AppCompatActivity implements CustomAdapt, TICManager.TICIMStatusListener,
        TICManager.TICMessageListener, TICManager.TICEventListener {
    @BindView(R.id.trtc_root_view_student)
    BigTICVideoRootView trtcRootViewStudent;
    @BindView(R.id.rv_system_details)
    RecyclerView rvSystemDetails;
    @BindView(R.id.tv_student_name)
    TextView tvStudentName;
    @BindView(R.id.iv_stu_audio)
    ImageView ivStuAudio;
    @BindView(R.id.iv_stu_hands)
    Button ivStuHands;
    @BindView(R.id.ll_tool)
    LinearLayout llTool;
    @BindView(R.id.ll_add)
    LinearLayout llAdd;
    @BindView(R.id.rl_no_mute_student)
    RelativeLayout rlNoMuteStudent;
    @BindView(R.id.iv_no_mute_student)
    ImageView ivNoMuteStudent;
    @BindView(R.id.rl_video_student)
    RelativeLayout rlVideoStudent;
    @BindView(R.id.iv_video_student)
    ImageView ivVideoStudent;
    @BindView(R.id.rl_finger)
    RelativeLayout rlFinger;
    @BindView(R.id.iv_finger)
    ImageView ivFinger;
    @BindView(R.id.rl_forbidden_speech)
    RelativeLayout rlForbiddenSpeech;
    @BindView(R.id.iv_forbidden_speech)
    ImageView ivForbiddenSpeech;
    @BindView(R.id.rl_speech)
    RelativeLayout rlSpeech;
    @BindView(R.id.iv_speech)
    ImageView ivSpeech;
    @BindView(R.id.ll_ToolOptions)
    LinearLayout llToolOptions;
    @BindView(R.id.rl_student_trtc)
    RelativeLayout rlStudentTrtc;
    private long courseId;
    private BubbleAdapter bubbleAdapter;
    private OrderStudentsAdapter orderStudentsAdapter;
    private BigSysMessageAdapter bigSysMessageAdapter;
    private boolean isStuAnswer;
    @BindView(R.id.iv_stu_over_answer)
    ImageView ivStuOverAnswer;
    @BindView(R.id.iv_stu_answer)
    ImageView ivStuAnswer;
    @BindView(R.id.sl_message_list)
    ShadowLayout slMessageList;
    private boolean isCamera;
    private boolean isMute;
    @BindView(R.id.iv_camera)
    ImageView ivCamera;
    @BindView(R.id.iv_no_mute)
    ImageView ivNoMute;
    @BindView(R.id.ll_message_list)
    LinearLayout llMessageList;
    private boolean isMessage;
    private static TEduBoardController mBoard;
    @BindView(R.id.tv_tool)
    TextView tvTool;
    @BindView(R.id.tv_down_time)
    TextView tvDownTime;
    private Timer countdownTimer;
    private Timer timer;
    private boolean isTimer;
    private String onStudentId;
    private boolean speakFreely;
    private TICManager mTicManager;
    private TRTCCloud mTrtcCloud;
    private String mUserID = "";
    private ArrayList<BubbleBean> bubbleList = new ArrayList<>();
    private ArrayList<BubbleBean> systemList = new ArrayList<>();
    private ArrayList<BigStudentsBean.BeanBean> orderStudentsList = new ArrayList<>();

    @Override
    public void onTICRecvGroupCustomMessage(String fromUserId, byte[] data) {
        //收到教室的小程序信息
        String mData = new String(data);
        Log.e("TAG", "mData==" + mData);
        //结束教室上课
        CustomMessage customMessage = new Gson().fromJson(mData, CustomMessage.class);
        String desc = customMessage.getDesc();
        if (desc.equals("end-class")) {
            finish();
        }
        //开|关麦克风
        if (desc.equals("audio")) {
            if (String.valueOf(customMessage.getData()).equals("open")) {
                if (customMessage.getId().contains("S")) {
                    ivNoMuteStudent.setBackgroundResource(R.mipmap.big_audio);
                } else if (customMessage.getId().contains("T")) {
                    ivNoMute.setBackgroundResource(R.mipmap.big_audio);
                }
            } else if (String.valueOf(customMessage.getData()).equals("close")) {
                if (customMessage.getId().contains("S")) {
                    ivNoMuteStudent.setBackgroundResource(R.mipmap.big_off_audio);
                } else if (customMessage.getId().contains("T")) {
                    ivNoMute.setBackgroundResource(R.mipmap.big_off_audio);
                }
            }
        }
        //开|关摄像头
        if (desc.equals("video")) {
            if (String.valueOf(customMessage.getData()).equals("open")) {
                if (customMessage.getId().contains("S")) {
                    ivVideoStudent.setBackgroundResource(R.mipmap.big_video);
                } else if (customMessage.getId().contains("T")) {
                    ivCamera.setBackgroundResource(R.mipmap.big_video);
                }
            } else if (String.valueOf(customMessage.getData()).equals("close")) {
                if (customMessage.getId().contains("S")) {
                    ivVideoStudent.setBackgroundResource(R.mipmap.big_off_video);
                } else if (customMessage.getId().contains("T")) {
                    ivCamera.setBackgroundResource(R.mipmap.big_off_video);
                }
            }
        }
        //切换发言模式 自由发言||抢麦||禁言
        if (desc.equals("speak-type")) {
            BubbleBean bubbleBean = new BubbleBean();
            bubbleBean.setStudentId(customMessage.getStudentId());
            bubbleBean.setStudentName(customMessage.getStudentName());
            setSelectedAll();
            if (String.valueOf(customMessage.getData()).equals("stu-forbidden")) {
                bubbleBean.setContent("已切换模式为：学生禁言");
                rlForbiddenSpeech.setBackgroundResource(R.drawable.rl_pattern_background);
                ivForbiddenSpeech.setBackgroundResource(R.mipmap.big_white_forbidden_speech);
                speakFreely = false;
                ivStuAudio.setBackgroundResource(R.mipmap.big_stu_grey_audio);
                //不在台上的学生静音
                if (!mUserID.equals(onStudentId)) {
                    mTrtcCloud.muteLocalAudio(true);
                }
                timer.cancel();
                ivStuAnswer.setClickable(true);
                isStuAnswer = false;
                ivStuAnswer.setBackgroundResource(R.mipmap.big_stu_grey_answer);
                ivStuOverAnswer.setBackgroundResource(R.mipmap.big_stu_grey_over_answer);
                ivStuOverAnswer.setClickable(false);
                tvDownTime.setVisibility(View.GONE);
                if (countdownTimer != null) {
                    countdownTimer.cancel();
                }
            } else if (String.valueOf(customMessage.getData()).equals("speak-free")) {
                bubbleBean.setContent("已切换模式为：自由发言");
                rlSpeech.setBackgroundResource(R.drawable.rl_pattern_background);
                ivSpeech.setBackgroundResource(R.mipmap.big_white_speech);
                if (!mUserID.equals(onStudentId)) {
                    mTrtcCloud.muteLocalAudio(true);
                }
                speakFreely = false;
                ivStuAudio.setBackgroundResource(R.mipmap.big_stu_grey_audio);
                ivStuAnswer.setClickable(true);
                isStuAnswer = false;
                ivStuAnswer.setBackgroundResource(R.mipmap.big_stu_grey_answer);
                ivStuOverAnswer.setBackgroundResource(R.mipmap.big_stu_grey_over_answer);
                ivStuOverAnswer.setClickable(false);
                tvDownTime.setVisibility(View.GONE);
                if (countdownTimer != null) {
                    countdownTimer.cancel();
                }
            } else if (String.valueOf(customMessage.getData()).equals("rush-answer")) {
                bubbleBean.setContent("已切换模式为：抢麦模式");
                rlFinger.setBackgroundResource(R.drawable.rl_pattern_background);
                ivFinger.setBackgroundResource(R.mipmap.big_white_finger);
                if (!mUserID.equals(onStudentId)) {
                    mTrtcCloud.muteLocalAudio(true);
                }
                speakFreely = false;
                ivStuAudio.setBackgroundResource(R.mipmap.big_stu_grey_audio);
            }
            if (orderStudentsList != null) {
                orderStudentsList.clear();
            }
            initUpStudent();
            bubbleBean.setType(2);
            if (bubbleList.size() == 0) {
                bubbleTask(5);
            }
            bubbleList.add(bubbleBean);
            systemList.add(bubbleBean);
            bigSysMessageAdapter.notifyDataSetChanged();
            rvSystemDetails.smoothScrollToPosition(systemList.size() - 1);
            bubbleAdapter.notifyDataSetChanged();
        }
        //启|禁用白板
        if (desc.equals("toggle-board")) {
            try {
                BubbleBean bubbleBean = new BubbleBean();
                if ((boolean) customMessage.getData()) {
                    bubbleBean.setStudentId(customMessage.getStudentId());
                    bubbleBean.setStudentName(customMessage.getStudentName());
                    bubbleBean.setContent("已启用白板");
                    bubbleBean.setType(2);
                } else {
                    bubbleBean.setStudentId(customMessage.getStudentId());
                    bubbleBean.setStudentName(customMessage.getStudentName());
                    bubbleBean.setContent("已禁用白板");
                    bubbleBean.setType(2);
                }
                if (bubbleList.size() == 0) {
                    bubbleTask(5);
                }
                bubbleList.add(bubbleBean);
                systemList.add(bubbleBean);
                bigSysMessageAdapter.notifyDataSetChanged();
                rvSystemDetails.smoothScrollToPosition(systemList.size() - 1);
                bubbleAdapter.notifyDataSetChanged();
                if (customMessage.getStudentId() != null) {
                    if (mUserID.equals(customMessage.getStudentId())) {
                        if ((boolean) customMessage.getData()) {
                            //显示工具按钮
                            llTool.setVisibility(View.VISIBLE);
                            tvTool.setBackgroundResource(R.mipmap.move);
                            llAdd.setVisibility(View.VISIBLE);
                            mBoard.setDrawEnable(true);
                        } else {
                            llToolOptions.setVisibility(View.GONE);
                            llTool.setVisibility(View.GONE);
                            mBoard.setToolType(12);
                            llAdd.setVisibility(View.INVISIBLE);
                            mBoard.setDrawEnable(false);
                            allToolHide();
                        }
                    }
                }
            } catch (Exception e) {

            }
        }
        //启|禁用聊天
        if (desc.equals("toggle-chat")) {
            BubbleBean bubbleBean = new BubbleBean();
            if ((boolean) customMessage.getData()) {
                bubbleBean.setStudentId(customMessage.getStudentId());
                bubbleBean.setStudentName(customMessage.getStudentName());
                bubbleBean.setContent("已启用聊天");
                bubbleBean.setType(2);
            } else {
                bubbleBean.setStudentId(customMessage.getStudentId());
                bubbleBean.setStudentName(customMessage.getStudentName());
                bubbleBean.setContent("已禁用聊天");
                bubbleBean.setType(2);
            }
            if (bubbleList.size() == 0) {
                bubbleTask(5);
            }
            bubbleList.add(bubbleBean);
            systemList.add(bubbleBean);
            bigSysMessageAdapter.notifyDataSetChanged();
            rvSystemDetails.smoothScrollToPosition(systemList.size() - 1);
            bubbleAdapter.notifyDataSetChanged();
            if (mUserID.equals(customMessage.getStudentId())) {
                if ((boolean) customMessage.getData()) {
                    //开启聊天
                    isMessage = true;
                } else {
                    isMessage = false;
                    //关闭聊天
                    llMessageList.setVisibility(View.GONE);
                    slMessageList.setVisibility(View.GONE);
                }
            }

        }
        //上台
        if (desc.equals("on-podium")) {
            BubbleBean bubbleBean = new BubbleBean();
            bubbleBean.setStudentId(customMessage.getStudentId());
            bubbleBean.setStudentName(customMessage.getStudentName());
            bubbleBean.setContent("已上台");
            bubbleBean.setType(2);
            if (bubbleList.size() == 0) {
                bubbleTask(5);
            }
            bubbleList.add(bubbleBean);
            systemList.add(bubbleBean);
            bigSysMessageAdapter.notifyDataSetChanged();
            rvSystemDetails.smoothScrollToPosition(systemList.size() - 1);
            bubbleAdapter.notifyDataSetChanged();
            initUpStudent();
            if (mUserID.equals(customMessage.getStudentId())) {
                Message msg = new Message();
                msg.what = 18;
                handler.sendMessage(msg);
                rlStudentTrtc.setVisibility(View.VISIBLE);
                trtcRootViewStudent.setUserId(mUserID);
                TXCloudVideoView localVideoView = trtcRootViewStudent.getCloudVideoViewByIndex(0);
                localVideoView.setUserId(mUserID);
                startLocalVideo(true);
                mTrtcCloud.muteLocalAudio(false);
                mTrtcCloud.muteLocalVideo(false);
                isMute = false;
                isCamera = false;
                ivNoMuteStudent.setBackgroundResource(R.mipmap.big_audio);
                ivVideoStudent.setBackgroundResource(R.mipmap.big_video);
                rlNoMuteStudent.setClickable(true);
                rlVideoStudent.setClickable(true);
                tvStudentName.setText(customMessage.getStudentName());
                ivStuAudio.setVisibility(View.GONE);
                ivStuHands.setVisibility(View.GONE);
                speakFreely = false;
                ivStuAudio.setBackgroundResource(R.mipmap.big_stu_grey_audio);
            }
        }
        //下台
        if (desc.equals("down-podium")) {
            BubbleBean bubbleBean = new BubbleBean();
            bubbleBean.setStudentId(customMessage.getStudentId());
            bubbleBean.setStudentName(customMessage.getStudentName());
            bubbleBean.setContent("已下台");
            bubbleBean.setType(2);
            if (bubbleList.size() == 0) {
                bubbleTask(5);
            }
            bubbleList.add(bubbleBean);
            systemList.add(bubbleBean);
            bigSysMessageAdapter.notifyDataSetChanged();
            rvSystemDetails.smoothScrollToPosition(systemList.size() - 1);
            bubbleAdapter.notifyDataSetChanged();
            rlStudentTrtc.setVisibility(View.GONE);
            initUpStudent();
            onStudentId = "";
            if (mUserID.equals(customMessage.getStudentId())) {
                mTrtcCloud.muteLocalVideo(true);
                mTrtcCloud.muteLocalAudio(true);
                rlNoMuteStudent.setClickable(false);
                rlVideoStudent.setClickable(false);
                tvStudentName.setText("");
                speakFreely = false;
                ivStuAudio.setBackgroundResource(R.mipmap.big_stu_grey_audio);
                ivStuHands.setVisibility(View.VISIBLE);
            }
        }
        //学生举手
        if (desc.equals("stu-raisehands")) {
            BubbleBean bubbleBean = new BubbleBean();
            bubbleBean.setStudentId(customMessage.getStudentId());
            bubbleBean.setStudentName(customMessage.getStudentName());
            bubbleBean.setContent("举手了");
            bubbleBean.setType(1);
            if (bubbleList.size() == 0) {
                bubbleTask(5);
            }
            bubbleList.add(bubbleBean);
            systemList.add(bubbleBean);
            bigSysMessageAdapter.notifyDataSetChanged();
            rvSystemDetails.smoothScrollToPosition(systemList.size() - 1);
            bubbleAdapter.notifyDataSetChanged();
        }
        //学生抢答
        if (desc.equals("stu-rushanswer")) {
            BubbleBean bubbleBean = new BubbleBean();
            bubbleBean.setStudentId(customMessage.getStudentId());
            bubbleBean.setStudentName(customMessage.getStudentName());
            bubbleBean.setContent("抢答了（麦序" + (bubbleList.size() + 1) + ")");
            bubbleBean.setType(2);
            if (bubbleList.size() == 0) {
                bubbleTask(5);
            }
            bubbleList.add(bubbleBean);
            systemList.add(bubbleBean);
            bigSysMessageAdapter.notifyDataSetChanged();
            rvSystemDetails.smoothScrollToPosition(systemList.size() - 1);
            bubbleAdapter.notifyDataSetChanged();
            orderStudents();
        }
        //学生取消抢答
        if (desc.equals("stu-unrushanswer")) {
            BubbleBean bubbleBean = new BubbleBean();
            bubbleBean.setStudentId(customMessage.getStudentId());
            bubbleBean.setStudentName(customMessage.getStudentName());
            bubbleBean.setContent("取消了抢麦");
            bubbleBean.setType(2);
            if (bubbleList.size() == 0) {
                bubbleTask(5);
            }
            bubbleList.add(bubbleBean);
            systemList.add(bubbleBean);
            bigSysMessageAdapter.notifyDataSetChanged();
            rvSystemDetails.smoothScrollToPosition(systemList.size() - 1);
            bubbleAdapter.notifyDataSetChanged();
            orderStudents();
        }
        //轮到自己抢答发言，打开麦克风
        if (desc.equals("rush-answer-start")) {
            if (mUserID.equals(customMessage.getStudentId())) {
                mTrtcCloud.muteLocalAudio(false);
                ivStuOverAnswer.setBackgroundResource(R.mipmap.big_stu_red_over_answer);
                ivStuOverAnswer.setClickable(true);
                overAnswerTimer();
            }
        }
        //抢答结束，刷新抢麦列表
        if (desc.equals("rush-answer-end")) {
            orderStudentsList.clear();
            orderStudents();
        }
        if (desc.equals("delete")) {
            BubbleBean bubbleBean = new BubbleBean();
            bubbleBean.setStudentId(customMessage.getStudentId());
            bubbleBean.setStudentName(customMessage.getStudentName());
            bubbleBean.setContent("已被移除课堂");
            bubbleBean.setType(2);
            if (bubbleList.size() == 0) {
                bubbleTask(5);
            }
            bubbleList.add(bubbleBean);
            systemList.add(bubbleBean);
            bigSysMessageAdapter.notifyDataSetChanged();
            rvSystemDetails.smoothScrollToPosition(systemList.size() - 1);
            bubbleAdapter.notifyDataSetChanged();
            if (mUserID.equals(customMessage.getStudentId())) {
                //退出教室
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
        }
    }

    //获取抢麦排序的学生列表
    private void orderStudents() {
        UserApi userApi = HttpUtils.create(this).create(UserApi.class);
        Call<BigStudentsBean> studentBeanCall = userApi.orderStudentS(courseId);
        studentBeanCall.enqueue(new retrofit2.Callback<BigStudentsBean>() {
            @Override
            public void onResponse(Call<BigStudentsBean> call, Response<BigStudentsBean> response) {
                try {
                    if (response.body().getErrcode() == 0) {
                        boolean isTimer = false;
                        if (orderStudentsList.size() == 0) {
                            isTimer = true;
                        }
                        orderStudentsList.clear();
                        orderStudentsList.addAll(response.body().getBean());
                        if (SPUtils.share().getString("identity").equals("Teacher") && orderStudentsList.size() > 0 && isTimer) {
                            speakTimer();//开始倒计时
                        }
                        orderStudentsAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(BigTimetableActivity.this, response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onFailure(Call<BigStudentsBean> call, Throwable t) {

            }
        });
    }
}
