package art.quanse.yincai.activity;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import art.quanse.yincai.R;
import art.quanse.yincai.adapter.BigMessageAdapter;
import art.quanse.yincai.adapter.BigTextMessageAdapter;
import art.quanse.yincai.adapter.BubbleAdapter;
import art.quanse.yincai.api.HttpUtils;
import art.quanse.yincai.api.UserApi;
import art.quanse.yincai.api.bean.BigMessageBean;
import art.quanse.yincai.api.bean.BigStudentsBean;
import art.quanse.yincai.api.bean.BubbleBean;
import art.quanse.yincai.api.bean.Hs;
import art.quanse.yincai.util.MyDialog;
import art.quanse.yincai.util.SPUtils;
import art.quanse.yincai.util.ShadowLayout;
import art.quanse.yincai.util.TICManager;
import art.quanse.yincai.util.TICSDKDemoApp;
import art.quanse.yincai.util.Utils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.blankj.utilcode.util.AdaptScreenUtils;
import com.tencent.teduboard.TEduBoardController;
import com.tencent.trtc.TRTCCloud;
import java.util.ArrayList;
import java.util.Timer;

import me.jessyan.autosize.internal.CustomAdapt;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BigTimetableActivity extends AppCompatActivity implements CustomAdapt, TICManager.TICIMStatusListener, TICManager.TICMessageListener, TICManager.TICEventListener {

    private TICManager mTicManager;
    private TRTCCloud mTrtcCloud;
    private String mUserID = "";
    private int mRoomId;
    private long courseId;
    private int time;
    private String mUserSig;
    /**
     * Static, so it is shared by all instances of this activity and overwritten by each onCreate.
     */
    private static TEduBoardController mBoard;
    private ArrayList<BubbleBean> bubbleList=new ArrayList<>();
    private BubbleAdapter bubbleAdapter;
    private String className;
    @BindView(R.id.iv_stu_answer)
    ImageView ivStuAnswer;
    @BindView(R.id.iv_stu_over_answer)
    ImageView ivStuOverAnswer;
    private String userName;
    private String audioOpen;
    private String audioClose;
    private String videoOpen;
    private String videoClose;
    private String speakFree;
    private String stuForbidden;
    private String stuRushanswer;
    private String studentRaiseHands;
    private String stuUnrushanswer;
    private String rushAnswer;
    private ArrayList<BigMessageBean> messageList=new ArrayList<>();
    private BigMessageAdapter bigMessageAdapter;
    private boolean isStuAnswer;
    private Timer countdownTimer;
    private String rushAnswerEnd;
    private String rushAnswerStart;
    @BindView(R.id.tv_down_time)
    TextView tvDownTime;
    private ArrayList<BigStudentsBean.BeanBean> orderStudentsList=new ArrayList<>();
    @BindView(R.id.tv_empty)
    TextView tvEmpty;
    @BindView(R.id.tv_message)
    RecyclerView tvMessage;
    @BindView(R.id.rv_message_details)
    RecyclerView rvMessageDetails;
    private GestureDetector gestureDetector;
    @BindView(R.id.sl_message_list)
    ShadowLayout slMessageList;
    @BindView(R.id.ll_message_list)
    LinearLayout llMessageList;
    private BigTextMessageAdapter bigTextMessageAdapter;
    private MyDialog myDialog;
    /**
     * Created on the main thread, so these branches run on the UI thread and may touch views;
     * timers on other threads post to this handler.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Countdown tick for the speaking time
            if (msg.what==23){
                Bundle bundle = msg.getData();
                String mm = bundle.getString("mm");
                String ss = bundle.getString("ss");
                // The label is followed directly by mm and ss; any separator between them must
                // already be part of those strings. The sender must put both under the keys "mm"
                // and "ss".
                tvDownTime.setText("\u53d1\u8a00\u5012\u8ba1\u65f6\uff1a"+mm+ss);

            }
            // Speaking time is over: mute and end the answer
            if (msg.what==22){
                // Audio is muted before the server call, so the microphone goes silent even if
                // cancelAnswer fails.
                mTrtcCloud.muteLocalAudio(true);
                HttpUtils.create(BigTimetableActivity.this).create(UserApi.class).cancelAnswer(courseId).enqueue(new Callback<Hs>() {
                    @Override
                    public void onResponse(Call<Hs> call, Response<Hs> response) {
                        try {
                            // If the response has no body, the exception is swallowed by the catch
                            // below and the buttons, countdown and timer keep their current state.
                            if (response.body().getErrcode() == 0) {
                                customMessage(rushAnswerEnd);
                                ivStuAnswer.setClickable(true);
                                isStuAnswer=false;
                                ivStuAnswer.setBackgroundResource(R.mipmap.big_stu_grey_answer);
                                ivStuOverAnswer.setBackgroundResource(R.mipmap.big_stu_grey_over_answer);
                                ivStuOverAnswer.setClickable(false);
                                tvDownTime.setVisibility(View.GONE);
                                // The timer may never have been started, so it can still be null
                                // here.
                                if (countdownTimer!=null){
                                    countdownTimer.cancel();
                                }
                            }else {
                                Toast.makeText(BigTimetableActivity.this,response.body().getErrmsg(),Toast.LENGTH_SHORT).show();
                            }
                        }catch (Exception e){

                        }
                    }

                    @Override
                    public void onFailure(Call<Hs> call, Throwable t) {

                    }
                });
            }
            // End the answer without muting
            if (msg.what==18){
                // Same reset as code 22 but without muting, and a nonzero errcode is ignored here
                // instead of shown as a toast.
                HttpUtils.create(BigTimetableActivity.this).create(UserApi.class).cancelAnswer(courseId).enqueue(new Callback<Hs>() {
                    @Override
                    public void onResponse(Call<Hs> call, Response<Hs> response) {
                        try {
                            if (response.body().getErrcode() == 0) {
                                customMessage(rushAnswerEnd);
                                ivStuAnswer.setClickable(true);
                                isStuAnswer=false;
                                ivStuAnswer.setBackgroundResource(R.mipmap.big_stu_grey_answer);
                                ivStuOverAnswer.setBackgroundResource(R.mipmap.big_stu_grey_over_answer);
                                ivStuOverAnswer.setClickable(false);
                                tvDownTime.setVisibility(View.GONE);
                                if (countdownTimer!=null){
                                    countdownTimer.cancel();
                                }
                            }
                        }catch (Exception e){

                        }
                    }

                    @Override
                    public void onFailure(Call<Hs> call, Throwable t) {

                    }
                });
            }
            // Announce the first queued student as the one answering
            if (msg.what==21){
                // Needs at least one queued student; on an empty orderStudentsList, get(0) throws
                // and nothing is sent.
                long studentId = orderStudentsList.get(0).getStudentId();
                String studentName = orderStudentsList.get(0).getStudentName();
                // Only this message prefixes the student ID with "S"; the other rush-answer
                // messages use mUserID as it is.
                rushAnswerStart = "{\"studentId\":\"S" +studentId + "\",\"studentName\":\"" +studentName + "\",\"desc\":\"rush-answer-start\",\"ext\":\"yincai\"}";
                customMessage(rushAnswerStart);
            }
            // Drop the oldest bubble
            if (msg.what==20){
                // Needs at least one bubble; remove(0) on an empty bubbleList throws.
                bubbleList.remove(0);
                bubbleAdapter.notifyDataSetChanged();
            }
            // Ask before leaving the classroom
            if (msg.what==19){
                myDialog=new MyDialog(BigTimetableActivity.this,R.style.MyDialog);
                String identity = SPUtils.share().getString("identity");
                if (identity.equals("Student")){
                        myDialog.setMessage("\u8bfe\u7a0b\u8fd8\u5728\u7ee7\u7eed\uff0c\u786e\u5b9a\u79bb\u5f00\u6559\u5ba4\uff1f");
                    myDialog.setYesOnclickListener("\u6682\u65f6\u79bb\u5f00", new MyDialog.onYesOnclickListener() {
                        @Override
                        public void onYesOnclick() {
                            // quitClass() runs straight after this send without waiting for the
                            // callback.
                            mTicManager.sendGroupCustomMessage(videoClose.getBytes(), new TICManager.TICCallback() {
                                @Override
                                public void onSuccess(Object o) {

                                }

                                @Override
                                public void onError(String s, int i, String s1) {

                                }
                            });
                            quitClass();
                        }
                    });
                    myDialog.setNoOnclickListener("\u7ee7\u7eed\u4e0a\u8bfe", new MyDialog.onNoOnclickListener() {
                        @Override
                        public void onNoClick() {
                            myDialog.dismiss();
                        }
                    });
                    myDialog.show();
                }else {
                    // Every identity other than "Student" gets outDialog() instead of this dialog.
                    outDialog();
                }
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The IM status listener is added before the layout is set; the message and event
        // listeners are added only after the board and TRTC are set up.
        mTicManager = ((TICSDKDemoApp) getApplication()).getTICManager();
        mTicManager.addIMStatusListener(this);
        setContentView(R.layout.activity_big_timetable);
        ButterKnife.bind(this);
        Utils.Transparent(getWindow());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Autofill exclusion exists only from API 26 on.
            getWindow().getDecorView().setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
        }
        // setFlags replaces the whole flag set, so underline is the only paint flag left on this
        // text.
        tvEmpty.getPaint().setFlags( Paint.UNDERLINE_TEXT_FLAG );
        mUserID = getIntent().getStringExtra("USER_ID");
        mUserSig = getIntent().getStringExtra("USER_SIG");
         className = getIntent().getStringExtra("className");
        // A missing extra gives 0 for the room, course ID and time.
        mRoomId = getIntent().getIntExtra("USER_ROOM", 0);
        courseId = getIntent().getLongExtra("courseId", 0);
        time = getIntent().getIntExtra("time", 0);
        userName = SPUtils.share().getString("usetname");
        // Custom group messages sent to the classroom
        audioOpen = "{\"data\":\"open\",\"desc\":\"audio\",\"id\":\"" + mUserID + "\"}";
        audioClose = "{\"data\":\"close\",\"desc\":\"audio\",\"id\":\"" + mUserID + "\"}";
        videoOpen = "{\"data\":\"open\",\"desc\":\"video\",\"id\":\"" + mUserID + "\"}";
        videoClose = "{\"data\":\"close\",\"desc\":\"video\",\"id\":\"" + mUserID + "\"}";
        studentRaiseHands= "{\"studentId\":\"" +mUserID + "\",\"studentName\":\"" +userName + "\",\"desc\":\"stu-raisehands\",\"ext\":\"yincai\"}";
        stuRushanswer="{\"studentId\":\"" +mUserID + "\",\"studentName\":\"" +userName + "\",\"desc\":\"stu-rushanswer\",\"ext\":\"yincai\"}";
        stuUnrushanswer="{\"studentId\":\"" +mUserID + "\",\"studentName\":\"" +userName + "\",\"desc\":\"stu-unrushanswer\",\"ext\":\"yincai\"}";
        rushAnswerEnd="{\"studentId\":\"" +mUserID + "\",\"studentName\":\"" +userName + "\",\"desc\":\"rush-answer-end\",\"ext\":\"yincai\"}";
        stuForbidden="{\"data\":\"stu-forbidden\",\"desc\":\"speak-type\",\"ext\":\"yincai\"}";
        speakFree="{\"data\":\"speak-free\",\"desc\":\"speak-type\",\"ext\":\"yincai\"}";
        rushAnswer="{\"data\":\"rush-answer\",\"desc\":\"speak-type\",\"ext\":\"yincai\"}";
        checkCameraAndMicPermission();
        mBoard = mTicManager.getBoardController();
        initView();
        initStudent();
        initTrtc();
        initmBoard();
        mTicManager.addIMMessageListener(this);
        mTicManager.addEventListener(this);
        initTeacherInfo();
        initStudentInfo();
        // A tap on the message strip toggles the full message list
        gestureDetector=new GestureDetector(this, new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning false on down lets the RecyclerView still receive the gesture and
                // scroll; the tap is still reported through onSingleTapUp.
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (llMessageList.getVisibility()==View.VISIBLE){
                    llMessageList.setVisibility(View.GONE);
                    slMessageList.setVisibility(View.GONE);
                    return true;
                }else {
                    // Tools and popups are closed first so the message list is the only overlay
                    // shown.
                    allToolHide();
                    allPopupHide();
                    llMessageList.setVisibility(View.VISIBLE);
                    slMessageList.setVisibility(View.VISIBLE);
                    bigTextMessageAdapter.notifyDataSetChanged();
                    // Targets the last message; with no messages yet the position passed is -1.
                    rvMessageDetails.smoothScrollToPosition(messageList.size()-1);
                    return true;
                }
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

                return false;
            }
        });
        tvMessage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return  gestureDetector.onTouchEvent(event);
            }
        });
    }

    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        // Every resource lookup passes through here, so pt dimensions are scaled so 640 units fill
        // the screen width; on a 1280 px wide screen, 1 pt is 2 px.
        return AdaptScreenUtils.adaptWidth(resources,640);
    }

    /**
     * The message enters the local list only after the send succeeds, with a fixed sender label;
     * on error nothing is added and nothing is shown.
     */
    private void sendGroupMessage(final String msg) {
        mTicManager.sendGroupTextMessage(msg, new TICManager.TICCallback() {
            @Override
            public void onSuccess(Object data) {
                BigMessageBean bigMessageBean = new BigMessageBean();
                bigMessageBean.setName("\u6211");
                bigMessageBean.setContent(msg);
                messageList.add(bigMessageBean);
                bigMessageAdapter.notifyDataSetChanged();
                bigTextMessageAdapter.notifyDataSetChanged();
                tvMessage.smoothScrollToPosition(messageList.size()-1);
                rvMessageDetails.smoothScrollToPosition(messageList.size()-1);
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
            }
        });
    }

}
