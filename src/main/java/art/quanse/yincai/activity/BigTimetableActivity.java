/*
 * Runs a live large-class lesson screen for a teacher or a student, chosen by the "identity"
 * preference. It combines a shared whiteboard, TRTC audio and video, group chat, JSON custom
 * signals sent over the classroom group, and REST calls keyed by the course. onCreate reads the
 * intent and builds the signal strings, then sets up the views, invite lists, TRTC, the board
 * (which joins the classroom) and the teacher and student rosters; onResume starts a heartbeat
 * and, for students, loads the speaking mode. Teacher actions call the server and then broadcast a
 * signal, and onTICRecvGroupCustomMessage applies each signal's "desc" on every client: it adds
 * notices and changes mute, podium and tool state. Timer threads post numbered messages to the
 * main-thread handler, which updates the countdown, drops notices, rotates the rush queue, ends
 * answers or asks to leave; quitClass, forced logout and a "delete" signal all leave the
 * classroom, and onDestroy cancels timers and detaches listeners.
 */
package art.quanse.yincai.activity;

import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.Toast;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.os.SystemClock;
import android.util.Log;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.LinearLayoutManager;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.view.inputmethod.InputMethodManager;

import art.quanse.yincai.R;
import art.quanse.yincai.adapter.AddedStudentAdapter;
import art.quanse.yincai.adapter.BigMessageAdapter;
import art.quanse.yincai.adapter.BigSysMessageAdapter;
import art.quanse.yincai.adapter.BigTextMessageAdapter;
import art.quanse.yincai.adapter.BubbleAdapter;
import art.quanse.yincai.adapter.ClassStudentAdapter;
import art.quanse.yincai.adapter.ClassStudentsAdapter;
import art.quanse.yincai.adapter.OrderStudentsAdapter;
import art.quanse.yincai.adapter.ThumbnailAdapter;
import art.quanse.yincai.api.bean.BigMessageBean;
import art.quanse.yincai.api.bean.BigStudentsBean;
import art.quanse.yincai.api.bean.BubbleBean;
import art.quanse.yincai.api.bean.ClassStudentBean;
import art.quanse.yincai.api.bean.ClassTeacherBean;
import art.quanse.yincai.api.bean.PatternBean;
import art.quanse.yincai.api.bean.StudentListBean;
import art.quanse.yincai.util.BigTICVideoRootView;
import art.quanse.yincai.util.FullTICVideoRootView;
import art.quanse.yincai.util.MyDialog;
import art.quanse.yincai.util.ShadowLayout;
import art.quanse.yincai.util.TICManager;
import art.quanse.yincai.util.WaitDialog;
import art.quanse.yincai.api.HttpUtils;
import art.quanse.yincai.api.UserApi;
import art.quanse.yincai.api.bean.Hs;
import art.quanse.yincai.util.SPUtils;
import art.quanse.yincai.util.TICSDKDemoApp;
import art.quanse.yincai.util.Utils;
import art.quanse.yincai.api.bean.StudentInformationBean;
import art.quanse.yincai.api.from.InviteStudentForm;
import art.quanse.yincai.util.Check;
import art.quanse.yincai.util.DensityUtil;
import art.quanse.yincai.api.bean.TimeTablePatternBean;
import art.quanse.yincai.api.bean.BaseBean;
import art.quanse.yincai.api.bean.TeacherStartBean;
import art.quanse.yincai.api.bean.TeacherUpdataBean;
import art.quanse.yincai.util.TICClassroomOption;
import art.quanse.yincai.util.MyLinearLayoutManager;
import art.quanse.yincai.api.bean.CustomMessage;
import art.quanse.yincai.api.bean.IndexBean;
import art.quanse.yincai.api.bean.SignResult;
import art.quanse.yincai.api.from.CoursewearUrlForm;
import art.quanse.yincai.util.Constants;
import art.quanse.yincai.util.FileUtil;

import butterknife.BindView;
import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.teduboard.TEduBoardController;
import com.tencent.trtc.TRTCCloud;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import butterknife.ButterKnife;
import com.blankj.utilcode.util.AdaptScreenUtils;
import butterknife.OnClick;
import com.tencent.trtc.TRTCCloudDef;
import java.util.TimerTask;
import com.google.gson.Gson;
import com.tencent.imsdk.TIMMessage;
import java.io.File;
import java.lang.ref.WeakReference;

import me.jessyan.autosize.internal.CustomAdapt;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import okhttp3.MediaType;
import okhttp3.RequestBody;

// Big-classroom timetable screen: bound views, UI state, timers, adapters and data lists.
// 云课堂界面
/**
 * useid规则：
 * 学生 :   S+id
 */
// BigTimetableActivity 大课表界面
public class BigTimetableActivity extends AppCompatActivity implements CustomAdapt, TICManager.TICIMStatusListener, TICManager.TICMessageListener,
        TICManager.TICEventListener {

    /**
     * Value 1 matches the request code that this class writes out literally in requestPermissions,
     * startActivityForResult and the onActivityResult check.
     */
    private static final int REQUEST_CODE = 1;
    /**
     * These three keys name the same intent extras that onCreate reads with the literals
     * "USER_ID", "USER_SIG" and "USER_ROOM".
     */
    private static final String USER_ID = "USER_ID";
    private static final String USER_ROOM = "USER_ROOM";
    private static final String USER_SIG = "USER_SIG";
    /**
     * Static, so it is shared by all instances of this activity and overwritten by each onCreate.
     */
    //------------------------------------------组件-----------------------------------------------------------------
    /**
     * Static and null at start.
     */
    //初始化白板
    private static TEduBoardController mBoard;
    /**
     * Being static, one dialog reference serves every instance. The rush-answer button and
     * document uploads create it. Their callbacks close it, as do showRlThumbnail (once a
     * transcoded file arrives) and onDestroy.
     */
    private static WaitDialog waitDialog;
    /**
     * Static list of page thumbnail URLs. onResume and initView replace it with a fresh list, and
     * showRlThumbnail clears and refills it before handing it to the adapter through
     * notifySetListDataChanged.
     */
    private static List<String> thumbnailList = new ArrayList<>();
    //------------------------------------------组件属性-----------------------------------------------------------------
    //白板List
    private static List<String> allList = new ArrayList<>();
    //邀请加入学生
    private AddedStudentAdapter addedStudentAdapter;
    /**
     * audioOpen and audioClose are JSON signals built in onCreate around mUserID. initAudio sends
     * them, and receivers pick the student or teacher microphone icon by whether the "id" contains
     * "S" or "T".
     */
    private String audioClose;
    private String audioOpen;
    /**
     * balance and consumption come from the teacherConsumption response in quitClass. They travel
     * to OverClassActivity as extras together with className.
     */
    private long balance;
    private long baseTimer;
    /**
     * Tapping this view moves the teacher's video into the full-screen layer; that path reads
     * classTeacherBean, which stays null until teacherV5 answers.
     */
    @BindView(R.id.big_full)
    RelativeLayout bigFull;
    /**
     * Chat strip adapter. It shares messageList with bigTextMessageAdapter, so each chat append
     * notifies both, as sendGroupMessage and onTICRecvGroupTextMessage do; addLog notifies only
     * this one.
     */
    private BigMessageAdapter bigMessageAdapter;
    // 消息
    private BigSysMessageAdapter bigSysMessageAdapter;
    /**
     * Detail adapter over the same messageList as the strip, shown inside the expanded message
     * panel.
     */
    private BigTextMessageAdapter bigTextMessageAdapter;
    //------------------------------------------控件-----------------------------------------------------------------
    @BindView(R.id.blackcolor)
    TextView blackcolor;
    @BindView(R.id.bluecolor)
    TextView bluecolor;
    private boolean boardSwitch;
    @BindView(R.id.board_view_container)
    FrameLayout boardViewContainer;
    @BindView(R.id.btn_send)
    Button btnSend;
    private BubbleAdapter bubbleAdapter;
    @BindView(R.id.chat_view)
    View chatView;
    /**
     * Course title from the "className" extra, forwarded to OverClassActivity when a teacher
     * leaves.
     */
    private String className;
    private ClassStudentAdapter classStudentAdapter;
    /**
     * Stays null until studentV5 answers with a non-null student list. onTICRecvGroupTextMessage
     * and the member join and quit callbacks read it to map user ids to student names.
     */
    private ClassStudentBean classStudentBean;
    private ClassStudentsAdapter classStudentsAdapter;
    //----------------------------------------------------------------------------------------------------------------------------------------------------------------------
    // 云课堂数据
    private ClassTeacherBean classTeacherBean;
    /**
     * Filled together with balance from the teacherConsumption reply and passed on as the
     * "consumption" extra.
     */
    private long consumption;
    /**
     * Timer behind the five-minute answer countdown. countDown creates it; it is cancelled when
     * the count reaches zero, when an answer ends, when the speaking mode changes, and in
     * onDestroy.
     */
    private Timer countdownTimer;
    /**
     * Course key sent with nearly every server request. It comes from the "courseId" extra, is 0
     * when the extra is absent, and is read again in onResume.
     */
    private long courseId;
    /**
     * Last removal signal built; deleteStudent fills it with the removed student's "S" id before
     * broadcasting it.
     */
    private String delete;
    @BindView(R.id.empty_ellipse)
    TextView emptyEllipse;
    @BindView(R.id.empty_rectangle)
    TextView emptyRectangle;
    @BindView(R.id.et_message)
    EditText etMessage;
    @BindView(R.id.et_mobile)
    EditText etMobile;
    /**
     * Full URL of an uploaded document: the "https" and "path" fields of the signature reply
     * joined. It is written in the cosPPT callback just before putFile runs, and putFile's success
     * handler sends it to the server as the courseware URL.
     */
    private String filePicPath;
    @BindView(R.id.full_screen)
    FullTICVideoRootView fullScreen;
    /**
     * Fed by the touch listener on the chat strip; only its single-tap callback does any work.
     */
    private GestureDetector gestureDetector;
    @BindView(R.id.greencolor)
    TextView greencolor;
    @BindView(R.id.inviteAndAdd)
    TextView inviteAndAdd;
    //---------------------------------------------------------------------------------------------------------------------------------------------------------------------
    //老师添加学生
    private boolean isAddStudent;
    //全部学生列表 是否显示
    private boolean isAllStudent;
    /**
     * True only when upStudent reports this user as the student on the podium. While it holds, the
     * mode UI hides this user's raise-hand and free-speech buttons.
     */
    private boolean isAnyone;
    //白板占整个区域
    private boolean isBoard;
    /**
     * While true the local camera is muted. The teacher and student camera buttons share this
     * flag.
     */
    //摄像头
    private boolean isCamera;
    //屏幕镜像
    private boolean isImage;
    /**
     * A student can send chat only while this is true.
     */
    //老师 控制学生聊天
    private boolean isMessage;
    /**
     * While true local audio is off. The teacher and student sound buttons share this flag.
     */
    //声音
    private boolean isMute;
    //学生排序条  是否显示
    private boolean isOrderList;
    //共享占整个区域
    private boolean isShare;
    /**
     * This is set to true only after a successful rush request and back to false after a
     * successful cancel.
     */
    //学生抢答
    private boolean isStuAnswer;
    //学生资源显示
    private boolean isStuTrtcHide;
    //笔画粗细
    private boolean isThickness;
    /**
     * Guard that keeps one repeating bubble timer scheduled at a time. bubbleTask sets it. It is
     * cleared when the timer cancels itself on an empty bubbleList, and by quitClass and
     * onDestroy.
     */
    private boolean isTimer;
    //------------------------------------------属性 布尔值判断 处理-----------------------------------------------------------------
    //工具选择条  是否显示
    private boolean isTool;
    //颜色选择条  是否显示
    private boolean isToolColor;
    //工具选择条  线选项
    private boolean isToolLine;
    /**
     * Cleared on every resume and set once a document has been submitted for transcoding;
     * showRlThumbnail reads it on a teacher's device.
     */
    private boolean isrlThumbnail;
    @BindView(R.id.iv_add_student)
    ImageView ivAddStudent;
    @BindView(R.id.iv_all_student)
    ImageView ivAllStudent;
    @BindView(R.id.iv_back)
    RelativeLayout ivBack;
    @BindView(R.id.iv_back_room)
    ImageView ivBackRoom;
    @BindView(R.id.iv_camera)
    ImageView ivCamera;
    @BindView(R.id.iv_finger)
    ImageView ivFinger;
    @BindView(R.id.iv_forbidden_speech)
    ImageView ivForbiddenSpeech;
    @BindView(R.id.iv_image)
    ImageView ivImage;
    @BindView(R.id.iv_no_mute)
    ImageView ivNoMute;
    @BindView(R.id.iv_no_mute_student)
    ImageView ivNoMuteStudent;
    @BindView(R.id.iv_right_trtc)
    ImageView ivRightTrtc;
    @BindView(R.id.iv_share)
    ImageView ivShare;
    @BindView(R.id.iv_speech)
    ImageView ivSpeech;
    @BindView(R.id.iv_stu_answer)
    ImageView ivStuAnswer;
    @BindView(R.id.iv_stu_audio)
    ImageView ivStuAudio;
    @BindView(R.id.iv_stu_hands)
    Button ivStuHands;
    @BindView(R.id.iv_stu_order)
    ImageView ivStuOrder;
    @BindView(R.id.iv_stu_over_answer)
    ImageView ivStuOverAnswer;
    @BindView(R.id.iv_trtc_stu_hide)
    ImageView ivTrtcStuHide;
    @BindView(R.id.iv_video_student)
    ImageView ivVideoStudent;
    @BindView(R.id.line)
    TextView line;
    @BindView(R.id.ll_add)
    LinearLayout llAdd;
    @BindView(R.id.llBoard)
    LinearLayout llBoard;
    @BindView(R.id.ll_cancel_full)
    LinearLayout llCancelFull;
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
    @BindView(R.id.ll_right)
    LinearLayout llRight;
    @BindView(R.id.ll_share)
    RelativeLayout llShare;
    @BindView(R.id.ll_stu_button)
    LinearLayout llStuButton;
    @BindView(R.id.ll_student)
    LinearLayout llStudent;
    @BindView(R.id.ll_student_list)
    LinearLayout llStudentList;
    //------------------------------------------右侧 界面显示 控件-----------------------------------------------------------------
    @BindView(R.id.llSwitch)
    LinearLayout llSwitch;
    @BindView(R.id.llSwitchBoard)
    LinearLayout llSwitchBoard;
    @BindView(R.id.ll_thickness)
    LinearLayout llThickness;
    @BindView(R.id.ll_tool)
    LinearLayout llTool;
    @BindView(R.id.ll_ToolOptions)
    LinearLayout llToolOptions;
    @BindView(R.id.ll_ToolOptions_s)
    LinearLayout llToolOptionsS;
    /**
     * Board listener created in initmBoard and placed in the classroom options, so the board
     * reports init, history sync, paging and transcoding back into this activity.
     */
    private MyBoardCallback mBoardCallback;
    /**
     * Board container size, read right after the render view is attached in addBoardView.
     */
    private int mBoardHeight;
    private int mBoardWidth;
    /**
     * Repeating timer that removes one bubble per interval through handler message 20; see
     * bubbleTask.
     */
    private Timer mBubbleTimer;
    /**
     * One-shot timer that ends this student's own answer after five minutes by posting message 22.
     */
    private Timer mOverTimer;
    /**
     * Classroom id from the "USER_ROOM" extra, 0 when absent. It is used to join, to destroy the
     * room as teacher, to re-init the board after an error, and in the join error texts.
     */
    private int mRoomId;
    /**
     * Teacher-side timer that announces the head of the rush queue every five minutes while the
     * queue is not empty.
     */
    private Timer mSpeakTimer;
    //大班课信令
    private TICManager mTicManager;
    //trtc
    // TRTC SDK 实例对象
    private TRTCCloud mTrtcCloud;
    /**
     * User signature from the intent; onTEBError needs it, with mUserID, to rebuild the board auth
     * parameters.
     */
    private String mUserSig;
    /**
     * One-shot timer set by timerTask to the lesson length; when it fires, handler message 19
     * opens the leave dialog.
     */
    private Timer mtimer;
    /**
     * Shared dialog instance. outDialog only configures and shows it, so callers construct it
     * first, as the back key, the back button and message 19 all do.
     */
    private MyDialog myDialog;
    private PatternBean myPatternBean;
    //下一页
    @BindView(R.id.nextPage)
    TextView nextPage;
    /**
     * Last podium signal built, either "on-podium" or "down-podium", with the student's "S" id and
     * name.
     */
    private String onPodium;
    /**
     * "S" id of the student on the podium: "" after a down-podium signal, and null before any
     * lookup. Comparing it with mUserID decides who stays unmuted on mode changes and whether the
     * rush button refuses this user.
     */
    private String onStudentId;
    private OrderStudentsAdapter orderStudentsAdapter;
    //上一页
    @BindView(R.id.previousPage)
    TextView previousPage;
    @BindView(R.id.real_ellipse)
    TextView realEllipse;
    @BindView(R.id.real_rectangle)
    TextView realRectangle;
    @BindView(R.id.redcolor)
    TextView redcolor;
    /**
     * True while the right-hand video column is hidden; the screen-share callback also forces it
     * to true.
     */
    private boolean rightIsHide;
    @BindView(R.id.right_trtc_hide)
    LinearLayout rightTrtcHide;
    @BindView(R.id.rl_bubble)
    RecyclerView rlBubble;
    @BindView(R.id.rl_camera)
    RelativeLayout rlCamera;
    @BindView(R.id.rl_chat)
    RelativeLayout rlChat;
    @BindView(R.id.rl_finger)
    RelativeLayout rlFinger;
    @BindView(R.id.rl_forbidden_speech)
    RelativeLayout rlForbiddenSpeech;
    @BindView(R.id.rl_full)
    RelativeLayout rlFull;
    @BindView(R.id.rl_great_hundred)
    RelativeLayout rlGreatHundred;
    @BindView(R.id.rl_no_mute)
    RelativeLayout rlNoMute;
    @BindView(R.id.rl_no_mute_student)
    RelativeLayout rlNoMuteStudent;
    @BindView(R.id.rl_sixty)
    RelativeLayout rlSixty;
    @BindView(R.id.rl_speech)
    RelativeLayout rlSpeech;
    @BindView(R.id.rl_student)
    RecyclerView rlStudent;
    @BindView(R.id.rl_student_trtc)
    RelativeLayout rlStudentTrtc;
    @BindView(R.id.rl_student_trtc_hide)
    RelativeLayout rlStudentTrtcHide;
    @BindView(R.id.rl_ten)
    RelativeLayout rlTen;
    @BindView(R.id.rl_thickness)
    RelativeLayout rlThickness;
    @BindView(R.id.rl_thumbnail)
    RecyclerView rlThumbnail;
    @BindView(R.id.rl_video_student)
    RelativeLayout rlVideoStudent;
    /**
     * rushAnswer, speakFree and stuForbidden are the three speak-type signals; updateBigPattern
     * sends one of them for pattern 3, 2 or 1.
     */
    private String rushAnswer;
    /**
     * Built in onCreate with this user's id and name. Handler messages 22 and 18 broadcast it
     * after the server cancels the answer, which makes every client clear and refetch its queue.
     */
    private String rushAnswerEnd;
    /**
     * Rebuilt by handler message 21 for the head of orderStudentsList; only the student whose "S"
     * id matches opens the microphone.
     */
    private String rushAnswerStart;
    @BindView(R.id.rv_added)
    RecyclerView rvAdded;
    @BindView(R.id.rv_all_student)
    RecyclerView rvAllStudent;
    @BindView(R.id.rv_message_details)
    RecyclerView rvMessageDetails;
    @BindView(R.id.rv_order_students)
    RecyclerView rvOrderStudents;
    @BindView(R.id.rv_system_details)
    RecyclerView rvSystemDetails;
    /**
     * True while a remote screen share is rendered in shareVideo.
     */
    private boolean shareIn;
    @BindView(R.id.shareVideo)
    TXCloudVideoView shareVideo;
    @BindView(R.id.sl)
    ShadowLayout sl;
    @BindView(R.id.sl_message_list)
    ShadowLayout slMessageList;
    @BindView(R.id.sl_order_list)
    ShadowLayout slOrderList;
    @BindView(R.id.sl_student)
    ShadowLayout slStudent;
    @BindView(R.id.sl_student_list)
    ShadowLayout slStudentList;
    private String speakFree;
    /**
     * Student's own free-speech microphone toggle. Every speak-type change and every podium change
     * resets it to false and greys its icon.
     */
    private boolean speakFreely;
    private String stuForbidden;
    /**
     * stuRushanswer and stuUnrushanswer carry this user's id and name and are broadcast only after
     * rushAnswer or cancelAnswer succeeds. Receivers add a notice and refetch the queue.
     */
    private String stuRushanswer;
    private String stuUnrushanswer;
    /**
     * Raise-hand signal with this user's id and name. On a teacher's device its notice is a type 1
     * bubble, and tapping it calls bubbleUp.
     */
    private String studentRaiseHands;
    @BindView(R.id.system_view)
    View systemView;
    private ThumbnailAdapter thumbnailAdapter;
    /**
     * Lesson length in minutes from the "time" extra, 0 when absent. timerTask multiplies it by
     * 60,000, so 45 means 2,700,000 ms before the leave dialog.
     */
    private int time;
    /**
     * Heartbeat timer started in onResume. Teachers call send every 60 s and students call
     * keeplive every 10 s; both start after 1 s.
     */
    private Timer timer;
    /**
     * toggleBoard and toggleChat hold the last per-student permission signals built. Their "data"
     * is the inverse of the student's current flag, so a student currently forbidden to speak gets
     * true.
     */
    private String toggleBoard;
    private String toggleChat;
    @BindView(R.id.tool_color)
    TextView toolColor;
    @BindView(R.id.trtc_root_view_student)
    BigTICVideoRootView trtcRootViewStudent;
    @BindView(R.id.trtc_root_view_teacher)
    BigTICVideoRootView trtcRootViewTeacher;
    @BindView(R.id.tv_add)
    TextView tvAdd;
    @BindView(R.id.tv_add_board)
    TextView tvAddBoard;
    //白板
    @BindView(R.id.tv_board)
    TextView tvBoard;
    @BindView(R.id.tv_cancel)
    TextView tvCancel;
    @BindView(R.id.tv_chat_message)
    TextView tvChatMessage;
    @BindView(R.id.tv_clear)
    TextView tvClear;
    //课件
    @BindView(R.id.tv_courseware)
    TextView tvCourseware;
    @BindView(R.id.tv_delete)
    TextView tvDelete;
    @BindView(R.id.tv_determine)
    TextView tvDetermine;
    @BindView(R.id.tv_down_time)
    TextView tvDownTime;
    @BindView(R.id.tv_empty)
    TextView tvEmpty;
    @BindView(R.id.tv_forward)
    TextView tvForward;
    //信息RecyclerView
    @BindView(R.id.tv_message)
    RecyclerView tvMessage;
    @BindView(R.id.tvMouse)
    TextView tvMouse;
    @BindView(R.id.tvMouse_s)
    TextView tvMouseS;
    @BindView(R.id.tv_move)
    TextView tvMove;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_number)
    TextView tvNumber;
    //页数
    @BindView(R.id.tv_page)
    TextView tvPage;
    @BindView(R.id.tv_pen)
    TextView tvPen;
    @BindView(R.id.tv_pen_s)
    TextView tvPenS;
    @BindView(R.id.tv_reduce)
    TextView tvReduce;
    @BindView(R.id.tv_rubber)
    TextView tvRubber;
    @BindView(R.id.tv_share)
    TextView tvShare;
    @BindView(R.id.tv_student_name)
    TextView tvStudentName;
    @BindView(R.id.tv_system_message)
    TextView tvSystemMessage;
    @BindView(R.id.tv_tea_name)
    TextView tvTeaName;
    @BindView(R.id.tv_text)
    TextView tvText;
    @BindView(R.id.tv_tool)
    TextView tvTool;
    @BindView(R.id.tv_tool_line)
    TextView tvToolLine;
    @BindView(R.id.tv_upload_background)
    TextView tvUploadBackground;
    @BindView(R.id.tv_upload_board)
    TextView tvUploadBoard;
    @BindView(R.id.tv_upload_picture)
    TextView tvUploadPicture;
    @BindView(R.id.tv_withdraw)
    TextView tvWithdraw;
    //美颜
    private TXBeautyManager txBeautyManager;
    /**
     * Display name read from the "usetname" preference and embedded in this user's raise-hand and
     * rush signals.
     */
    private String userName;
    /**
     * Sent by muteLocalVideo when the camera turns off, and by students leaving through the
     * dialog, so other clients show the camera-off icon.
     */
    private String videoClose;
    private String videoOpen;
    String logMsg = "";
    /**
     * boardList holds board ids containing "DEFAULT" and coursewareList holds the rest. initPage
     * and the add-board case rebuild both from allList, and a thumbnail tap uses its position as
     * an index into coursewareList.
     */
    private List<String> boardList = new ArrayList<>();
    private List<String> coursewareList = new ArrayList<>();
    /**
     * The mode is held as a string, so compare it with equals rather than ==.
     */
    //默认白板
    private String isWhat = "board";
    /**
     * This starts false, so anything gated on it waits until the sync reports completion.
     */
    // 历史数据拉取完成标识位
    private boolean mHistroyDataSyncCompleted = false;
    /**
     * mCanRedo and mCanUndo hold the undo and redo availability last reported by the board
     * callbacks.
     */
    private boolean mCanRedo = false;
    private boolean mCanUndo = false;
    /**
     * Set to "file", "picture" or "background" by the upload button that opened the picker.
     * onActivityResult uses it to decide what an image becomes; an image picked under "file" is
     * refused with a toast.
     */
    private String upload = "";
    /**
     * The front camera is the default until this is changed.
     */
    //摄像头
    private boolean mEnableFrontCamera = true;
    /**
     * Own TRTC and IM user id from the "USER_ID" extra. Students are matched as "S" plus their
     * numeric id and the teacher as "T" plus the teacher id.
     */
    private String mUserID = "";
    /**
     * bubbleList holds short-lived notices, which the bubble timer removes one at a time from the
     * front. systemList keeps the full log for the system tab, and each notice bean is added to
     * both.
     */
    private ArrayList<BubbleBean> bubbleList = new ArrayList<>();
    private ArrayList<BubbleBean> systemList = new ArrayList<>();
    /**
     * Chat lines shown by two adapters at once; local sends, received group texts and addLog all
     * append here.
     */
    private ArrayList<BigMessageBean> messageList = new ArrayList<>();
    /**
     * Invite candidates loaded by initStudent; each entry's student carries a select flag that the
     * picker list displays.
     */
    private ArrayList<StudentListBean.ContentBean> studentList = new ArrayList<>();
    /**
     * addedStudentList and studentIds grow and shrink together, so index i of one matches index i
     * of the other. The added-list click handler removes the same position from both.
     */
    private ArrayList<StudentListBean.ContentBean> addedStudentList = new ArrayList<>();
    private List<Long> studentIds = new ArrayList<>();
    /**
     * Students in this classroom as returned by oderStudents. Adapter callbacks pass positions
     * into this list, and updateStudentPattern replaces the entry at that position with the
     * server's copy.
     */
    private ArrayList<BigStudentsBean.BeanBean> allStudentList = new ArrayList<>();
    /**
     * Rush-to-answer queue from orderStudentS; index 0 is the student announced by handler message
     * 21.
     */
    private ArrayList<BigStudentsBean.BeanBean> orderStudentsList = new ArrayList<>();
    /**
     * The flag is a string holding "no" until it is set, not a boolean, so it must be compared
     * with equals.
     */
    //初始是没直播
    private String teacherLive = "no";
    /**
     * Handler whose handleMessage has an empty body.
     */
    final Handler startTimehandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };
    /**
     * Seconds left in the answer countdown; countDown sets it back to 300 before each run.
     */
    private int downTime = 5 * 60;
    /**
     * Built during activity construction on the main thread, so handleMessage runs there. Timer
     * threads post codes here instead of touching views: 18 and 22 end an answer, 19 asks to
     * leave, 20 drops a bubble, 21 announces the next speaker and 23 updates the countdown label.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Countdown tick for the speaking time
            if (msg.what==23){
                // "mm" already ends with a colon and "ss" is zero-padded, so 65 seconds left shows
                // as "1:05" after the fixed label.
                Bundle bundle = msg.getData();
                String mm = bundle.getString("mm");
                String ss = bundle.getString("ss");
                tvDownTime.setText("\u53d1\u8a00\u5012\u8ba1\u65f6\uff1a"+mm+ss);

            }
            // Speaking time is over: mute and end the answer
            if (msg.what==22){
                // Posted by the end-answer button and by the five-minute timer. The microphone is
                // muted before the server call, so it stays muted even if cancelAnswer fails.
                mTrtcCloud.muteLocalAudio(true);
                // With errcode 0 this broadcasts rush-answer-end, frees the rush button and greys
                // the end button; any other errcode shows the server text. An exception such as a
                // null body is caught and ignored, and a network failure does nothing.
                HttpUtils.create(BigTimetableActivity.this).create(UserApi.class).cancelAnswer(courseId).enqueue(new retrofit2.Callback<Hs>() {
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
                                // countdownTimer is null until countDown first runs.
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
                // Posted when this student goes on the podium, so any queued answer is withdrawn
                // on the server. Unlike message 22, it leaves the microphone alone and shows no
                // toast on a server error.
                HttpUtils.create(BigTimetableActivity.this).create(UserApi.class).cancelAnswer(courseId).enqueue(new retrofit2.Callback<Hs>() {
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
                // The queue head is announced with an "S" prefix, the same form as the mUserID
                // that receivers compare it with.
                long studentId = orderStudentsList.get(0).getStudentId();
                String studentName = orderStudentsList.get(0).getStudentName();
                rushAnswerStart = "{\"studentId\":\"S" +studentId + "\",\"studentName\":\"" +studentName + "\",\"desc\":\"rush-answer-start\",\"ext\":\"yincai\"}";
                customMessage(rushAnswerStart);
            }
            // Drop the oldest bubble
            if (msg.what==20){
                // bubbleTask posts this only after seeing a non-empty list, and each message
                // removes exactly one bubble.
                bubbleList.remove(0);
                bubbleAdapter.notifyDataSetChanged();
            }
            // Ask before leaving the classroom
            if (msg.what==19){
                // Posted by mtimer once the lesson length has passed. Students get a stay-or-leave
                // dialog; teachers get outDialog, which reuses the dialog just created here.
                myDialog=new MyDialog(BigTimetableActivity.this,R.style.MyDialog);
                String identity = SPUtils.share().getString("identity");
                if (identity.equals("Student")){
                        myDialog.setMessage("\u8bfe\u7a0b\u8fd8\u5728\u7ee7\u7eed\uff0c\u786e\u5b9a\u79bb\u5f00\u6559\u5ba4\uff1f");
                    myDialog.setYesOnclickListener("\u6682\u65f6\u79bb\u5f00", new MyDialog.onYesOnclickListener() {
                        @Override
                        public void onYesOnclick() {
                            // The leaving student broadcasts camera off first, so other clients
                            // update the icon before quitClass tears the session down.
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
                    outDialog();
                }
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The manager comes from the application object. The IM status listener is registered
        // here, while the message and event listeners are added only after board and TRTC setup
        // have started.
        mTicManager = ((TICSDKDemoApp) getApplication()).getTICManager();
        mTicManager.addIMStatusListener(this);
        setContentView(R.layout.activity_big_timetable);
        // Binding has to happen before any bound view is used, and every init call below uses
        // them.
        ButterKnife.bind(this);
        Utils.Transparent(getWindow());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From API 26 on, this keeps the whole window and its children out of autofill.
            getWindow().getDecorView().setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
        }
        tvEmpty.getPaint().setFlags( Paint.UNDERLINE_TEXT_FLAG );
        // Absent extras give null for the strings and 0 for mRoomId, courseId and time.
        mUserID = getIntent().getStringExtra("USER_ID");
        mUserSig = getIntent().getStringExtra("USER_SIG");
         className = getIntent().getStringExtra("className");
        mRoomId = getIntent().getIntExtra("USER_ROOM", 0);
        courseId = getIntent().getLongExtra("courseId", 0);
        time = getIntent().getIntExtra("time", 0);
        userName = SPUtils.share().getString("usetname");
        // Custom group messages sent to the classroom
        audioOpen = "{\"data\":\"open\",\"desc\":\"audio\",\"id\":\"" + mUserID + "\"}";
        audioClose = "{\"data\":\"close\",\"desc\":\"audio\",\"id\":\"" + mUserID + "\"}";
        videoOpen = "{\"data\":\"open\",\"desc\":\"video\",\"id\":\"" + mUserID + "\"}";
        videoClose = "{\"data\":\"close\",\"desc\":\"video\",\"id\":\"" + mUserID + "\"}";
        // These signals embed this user's id and name; receivers compare "studentId" with their
        // own mUserID to act only on signals about themselves.
        studentRaiseHands= "{\"studentId\":\"" +mUserID + "\",\"studentName\":\"" +userName + "\",\"desc\":\"stu-raisehands\",\"ext\":\"yincai\"}";
        stuRushanswer="{\"studentId\":\"" +mUserID + "\",\"studentName\":\"" +userName + "\",\"desc\":\"stu-rushanswer\",\"ext\":\"yincai\"}";
        stuUnrushanswer="{\"studentId\":\"" +mUserID + "\",\"studentName\":\"" +userName + "\",\"desc\":\"stu-unrushanswer\",\"ext\":\"yincai\"}";
        rushAnswerEnd="{\"studentId\":\"" +mUserID + "\",\"studentName\":\"" +userName + "\",\"desc\":\"rush-answer-end\",\"ext\":\"yincai\"}";
        // The three speak-type signals that updateBigPattern broadcasts after the teacher picks a
        // mode; they carry no studentId field.
        stuForbidden="{\"data\":\"stu-forbidden\",\"desc\":\"speak-type\",\"ext\":\"yincai\"}";
        speakFree="{\"data\":\"speak-free\",\"desc\":\"speak-type\",\"ext\":\"yincai\"}";
        rushAnswer="{\"data\":\"rush-answer\",\"desc\":\"speak-type\",\"ext\":\"yincai\"}";
        // The permission request runs asynchronously, and setup continues without waiting for the
        // answer.
        checkCameraAndMicPermission();
        // The controller goes into the static field before initmBoard, so board callbacks and
        // removeBoardView can reach it.
        mBoard = mTicManager.getBoardController();
        // initView must run before initStudent and the info calls, because their responses notify
        // the adapters it creates. initmBoard joins the classroom, and a successful join triggers
        // the start-of-class requests.
        initView();
        initStudent();
        initTrtc();
        initmBoard();
        mTicManager.addIMMessageListener(this);
        mTicManager.addEventListener(this);
        // Both requests are asynchronous, so classTeacherBean and classStudentBean stay null until
        // their responses arrive.
        initTeacherInfo();
        initStudentInfo();
        // A tap on the message strip toggles the full message list
        gestureDetector=new GestureDetector(this, new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // A tap while the list is visible hides it and its shadow. Otherwise every tool
                // and panel popup closes first, so only the message list shows, scrolled to the
                // newest line.
                if (llMessageList.getVisibility()==View.VISIBLE){
                    llMessageList.setVisibility(View.GONE);
                    slMessageList.setVisibility(View.GONE);
                    return true;
                }else {
                    allToolHide();
                    allPopupHide();
                    llMessageList.setVisibility(View.VISIBLE);
                    slMessageList.setVisibility(View.VISIBLE);
                    bigTextMessageAdapter.notifyDataSetChanged();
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
        // The listener returns the detector's result, which is true only for single taps, so other
        // touches still reach the strip's own scrolling.
        tvMessage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return  gestureDetector.onTouchEvent(event);
            }
        });
    }

    /**
     * Every resource lookup passes through AdaptScreenUtils, so layouts scale as if the screen
     * were 640 units wide.
     */
    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        return AdaptScreenUtils.adaptWidth(resources,640);
    }

    /**
     * Sends plain text to the class group and echoes it into messageList under a fixed local name,
     * but only after success; a failed send leaves the list unchanged.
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

    /**
     * ButterKnife routes the clicks of every listed id here; an id without a case reaches default
     * and does nothing.
     */
    @OnClick({R.id.big_full, R.id.blackcolor, R.id.btn_send, R.id.empty_ellipse, R.id.empty_rectangle,
            R.id.greencolor, R.id.inviteAndAdd, R.id.iv_add_student,
            R.id.iv_all_student, R.id.iv_back, R.id.iv_back_room, R.id.iv_image, R.id.iv_share, R.id.iv_stu_answer, R.id.iv_stu_audio,
            R.id.iv_stu_hands, R.id.iv_stu_order, R.id.iv_stu_over_answer, R.id.line, R.id.llBoard, R.id.ll_cancel_full, R.id.ll_tool,
            R.id.nextPage, R.id.previousPage, R.id.real_ellipse, R.id.real_rectangle, R.id.redcolor, R.id.right_trtc_hide, R.id.rl_camera,
            R.id.rl_finger, R.id.rl_forbidden_speech, R.id.rl_great_hundred, R.id.rl_no_mute, R.id.rl_no_mute_student, R.id.rl_sixty,
            R.id.rl_speech, R.id.rl_student_trtc_hide, R.id.rl_ten, R.id.rl_thickness, R.id.rl_video_student, R.id.tool_color, R.id.tvMouse
            , R.id.tvMouse_s, R.id.tv_add, R.id.tv_add_board, R.id.tv_board, R.id.tv_chat_message, R.id.tv_clear,
            R.id.tv_cancel, R.id.tv_courseware, R.id.tv_delete, R.id.tv_determine, R.id.tv_empty, R.id.tv_forward, R.id.tv_move,
            R.id.tv_reduce, R.id.tv_rubber, R.id.tv_system_message, R.id.tv_text, R.id.tv_tool_line, R.id.tv_upload_background,
            R.id.tv_upload_board, R.id.tv_upload_picture, R.id.tv_withdraw, R.id.bluecolor, R.id.tv_pen, R.id.tv_pen_s})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            //老师端控制展示


            case R.id.llBoard:          //白板占据主画面
                // Opening the board switcher calls initPage first, so the page label and
                // courseware tab match allList, and then closes every other popup. Closing only
                // hides the switcher, the mirror toggle and the thumbnail strip.
                if (isBoard) {
                    isBoard = false;
                    llSwitch.setVisibility(View.GONE);
                    llImageOpen.setVisibility(View.GONE);
                    rlThumbnail.setVisibility(View.GONE);
                } else {

                    initPage();

                    allPopupHide();
                    allToolHide();
                    isBoard = true;
                    llSwitch.setVisibility(View.VISIBLE);
                    llImageOpen.setVisibility(View.VISIBLE);
                    rlThumbnail.setVisibility(View.VISIBLE);

                }
                break;
            case R.id.iv_share:         //共享占据主画面
                // isShare true means the board is shown and the share layer hidden; each tap swaps
                // the two views and the button icon.
                if (isShare) {
                    isShare = false;
                    ivShare.setBackgroundResource(R.mipmap.board);
                    boardViewContainer.setVisibility(View.GONE);
                    llShare.setVisibility(View.VISIBLE);
                } else {
                    isShare = true;
                    ivShare.setBackgroundResource(R.mipmap.share);
                    boardViewContainer.setVisibility(View.VISIBLE);
                    llShare.setVisibility(View.GONE);
                }
                break;
            case R.id.iv_image:         //屏幕镜像
                TRTCCloudDef.TRTCRenderParams trtcRenderParams = new TRTCCloudDef.TRTCRenderParams();
                // A fresh render-params object is sent on each tap, so only its mirrorType is set;
                // the encoder mirror is then set to the opposite of isImage.
                if (!isImage) {
                    isImage = true;
                    trtcRenderParams.mirrorType = 2;
                    ivImage.setBackgroundResource(R.mipmap.board_close);
                } else {
                    isImage = false;
                    trtcRenderParams.mirrorType = 0;
                    ivImage.setBackgroundResource(R.mipmap.board_open);
                }
                mTrtcCloud.setLocalRenderParams(trtcRenderParams);
                mTrtcCloud.setVideoEncoderMirror(!isImage);
                break;
            case R.id.iv_back_room:     //退出课堂界面
                // Students get a stay-or-leave dialog that broadcasts camera off before quitClass;
                // teachers go through outDialog with this dialog.
                myDialog = new MyDialog(this, R.style.MyDialog);//创建dialog
                if (SPUtils.share().getString("identity").equals("Student")) {
                    myDialog.setMessage("课程还在继续，确定离开教室？");
                    myDialog.setYesOnclickListener("暂时离开", new MyDialog.onYesOnclickListener() {
                        @Override
                        public void onYesOnclick() {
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
                break;


            case R.id.rl_student_trtc_hide:
                // Hides or shows only the student video view inside its panel; the panel itself
                // and the streams are left as they are.
                if (isStuTrtcHide) {
                    isStuTrtcHide = false;
                    trtcRootViewStudent.setVisibility(View.VISIBLE);
                    ivTrtcStuHide.setBackgroundResource(R.mipmap.trtc_student_hide);
                } else {
                    isStuTrtcHide = true;
                    trtcRootViewStudent.setVisibility(View.GONE);
                    ivTrtcStuHide.setBackgroundResource(R.mipmap.trtc_student_open);
                }
                break;


            //发送聊天消息
            case R.id.btn_send:
                // Students may send only while isMessage is true, which the history sync and
                // toggle-chat signals set; teachers are never blocked. The input is cleared even
                // when empty text is skipped.
                if (SPUtils.share().getString("identity").equals("Student")) {
                    if (isMessage) {
                        String myMessage = etMessage.getText().toString();
                        if (!TextUtils.isEmpty(myMessage)) {
                            sendGroupMessage(myMessage);
                        }
                        etMessage.setText("");
                    } else {
                        Toast.makeText(this, "你已被老师禁止聊天", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    String myMessage = etMessage.getText().toString();
                    if (!TextUtils.isEmpty(myMessage)) {
                        sendGroupMessage(myMessage);
                    }
                    etMessage.setText("");
                }
                break;
            case R.id.tv_system_message: //显示系统消息
                // The two tabs swap colours, underlines and lists. The newly shown list is
                // refreshed, and it is scrolled to its last entry only when it has entries.
                tvChatMessage.setTextColor(Color.parseColor("#666666"));
                chatView.setVisibility(View.GONE);
                tvSystemMessage.setTextColor(Color.parseColor("#D80000"));
                systemView.setVisibility(View.VISIBLE);
                rvSystemDetails.setVisibility(View.VISIBLE);
                rvMessageDetails.setVisibility(View.GONE);
                bigSysMessageAdapter.notifyDataSetChanged();
                if (systemList.size() > 0) {
                    rvSystemDetails.smoothScrollToPosition(systemList.size() - 1);
                }
                break;
            case R.id.tv_chat_message:   //显示聊天消息
                tvSystemMessage.setTextColor(Color.parseColor("#666666"));
                systemView.setVisibility(View.GONE);
                tvChatMessage.setTextColor(Color.parseColor("#D80000"));
                chatView.setVisibility(View.VISIBLE);
                rvSystemDetails.setVisibility(View.GONE);
                rvMessageDetails.setVisibility(View.VISIBLE);
                bigTextMessageAdapter.notifyDataSetChanged();
                if (messageList.size() > 0) {
                    rvMessageDetails.smoothScrollToPosition(messageList.size() - 1);
                }

                break;
            case R.id.right_trtc_hide:   //右侧列表 显示隐藏
                // Showing the right column moves the bubbles and the student button row to 170 dp
                // from the right edge; hiding it moves them to 11 dp. Both branches set the board
                // ratio again.
                if (rightIsHide) {
                    rightIsHide = false;
                    llRight.setVisibility(View.VISIBLE);
                    ivRightTrtc.setBackgroundResource(R.mipmap.right_trtc_hide);

                    RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) rlBubble.getLayoutParams();
                    layoutParams1.rightMargin = DensityUtil.dip2px(this, 170);
                    layoutParams1.topMargin = DensityUtil.dip2px(this, 35);
                    rlBubble.setLayoutParams(layoutParams1);
                    RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) llStuButton.getLayoutParams();
                    layoutParams2.rightMargin = DensityUtil.dip2px(this, 170);
                    layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    llStuButton.setLayoutParams(layoutParams2);
                    mBoard.setBoardRatio("4:3");
                } else {
                    rightIsHide = true;
                    llRight.setVisibility(View.GONE);
                    ivRightTrtc.setBackgroundResource(R.mipmap.right_trtc_display);
                    RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) rlBubble.getLayoutParams();
                    layoutParams1.rightMargin = DensityUtil.dip2px(this, 11);
                    layoutParams1.topMargin = DensityUtil.dip2px(this, 35);
                    rlBubble.setLayoutParams(layoutParams1);
                    RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) llStuButton.getLayoutParams();
                    layoutParams2.rightMargin = DensityUtil.dip2px(this, 11);
                    layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    llStuButton.setLayoutParams(layoutParams2);
                    mBoard.setBoardRatio("4:3");
                }
                break;


            // ------------------------白板-----------------------------
            case R.id.tv_add_board:
                try {
                    // The new board id gets a random suffix from 0 to 999; for example, a random
                    // value of 0.4567 gives "Test_456".
                    String boardid0 = "Test_" + (int) (Math.random() * 1000);
                    mBoard.addBoard(boardid0);

                    // The lists are rebuilt from the board's own list, and the page label shows
                    // the default-board count over itself, so three default boards give "3/3". Any
                    // exception here is swallowed.
                    allList = mBoard.getBoardList();

                    if (boardList.size() > 0) {
                        boardList.clear();
                    }
                    if (coursewareList.size() > 0) {
                        coursewareList.clear();
                    }

                    for (int i = 0; i < allList.size(); i++) {
                        if (allList.get(i).contains("DEFAULT")) {
                            boardList.add(allList.get(i));
                        } else {
                            coursewareList.add(allList.get(i));
                        }
                    }
                    //显示页码
                    tvPage.setText(boardList.size() + "/" + boardList.size());
                } catch (Exception e) {
                }
                break;
            case R.id.tv_delete:
                mBoard.deleteBoard("");

                allList = mBoard.getBoardList();

                break;
            case R.id.tv_clear: //清空白板
                // Clears the board content; the boolean goes straight to the controller.
                mBoard.clear(true);
                allToolHide();
                break;
            case R.id.tv_withdraw:  //撤销
                mBoard.undo();
                break;
            case R.id.tv_forward:   //重做
                mBoard.redo();
                break;
            case R.id.previousPage:  //上一页
                // The button stays unclickable until initPage finds the current board, which
                // happens through onTEBGotoBoard, so repeated taps cannot queue up page turns.
                previousPage.setClickable(false);
                mBoard.prevBoard();
                break;
            case R.id.nextPage:     //下一页
                nextPage.setClickable(false);
                mBoard.nextBoard();
                break;
            case R.id.tv_add:       //放大
                // Zoom moves in steps of 50 between 100 and 300: 250 becomes 300, and at 300 a
                // further tap changes nothing. The value is parsed from tvNumber's text, so that
                // label must hold an integer.
                int mAddNumber = Integer.parseInt(tvNumber.getText().toString());
                if (mAddNumber < 300) {
                    mAddNumber += 50;
                    tvNumber.setText("" + mAddNumber);
                    mBoard.setBoardScale(mAddNumber);
                }
                break;
            case R.id.tv_reduce:    //缩小
                // Zoom out mirrors zoom in: 150 becomes 100, and at 100 the tap is ignored.
                int mNumber = Integer.parseInt(tvNumber.getText().toString());
                if (mNumber > 100) {
                    mNumber -= 50;
                    tvNumber.setText("" + mNumber);
                    mBoard.setBoardScale(mNumber);
                }
                break;
            case R.id.tv_courseware:
                // When Check.isFastClick() returns false, the tap is dropped here and in the board
                // tab.
                if (!Check.isFastClick()) {
                    return;
                }
                isWhat = "courseware";
                tvBoard.setTextColor(Color.parseColor("#FFFFFFFF"));
                tvCourseware.setTextColor(Color.parseColor("#FFEE3135"));

                List<TEduBoardController.TEduBoardFileInfo> fileInfoList = mBoard.getFileInfoList();
                // Each file titled other than "#DEFAULT" is switched to in list order, so with
                // several courseware files the last one stays current. Its thumbnails and page
                // label remain; pageIndex starts at zero, hence the +1.
                for (TEduBoardController.TEduBoardFileInfo file : fileInfoList) {
                    if (!"#DEFAULT".equals(file.title)) {
                        mBoard.switchFile(file.fileId);
                        showRlThumbnail(file.fileId);
                        TEduBoardController.TEduBoardFileInfo fileInfo = mBoard.getFileInfo(file.fileId);
                        tvPage.setText((fileInfo.pageIndex + 1) + "/" + fileInfo.pageCount);
                    }
                }

                tvAddBoard.setVisibility(View.GONE);
                tvUploadBoard.setVisibility(View.VISIBLE);
                tvUploadPicture.setVisibility(View.GONE);
                tvUploadBackground.setVisibility(View.GONE);

                break;
            case R.id.tv_board:
                if (!Check.isFastClick()) {
                    return;
                }
                isWhat = "board";
                tvBoard.setTextColor(Color.parseColor("#FFEE3135"));
                tvCourseware.setTextColor(Color.parseColor("#FFFFFFFF"));
                // After switching back to the default file, the UI thread sleeps 700 ms before
                // initPage reads the current board id.
                mBoard.switchFile("#DEFAULT");
                tvAddBoard.setVisibility(View.VISIBLE);
                tvUploadBoard.setVisibility(View.GONE);
                tvUploadPicture.setVisibility(View.VISIBLE);
                tvUploadBackground.setVisibility(View.VISIBLE);

                try {
                    Thread.sleep(700);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                initPage();
                break;


            //-----------------------工具按钮--------------------------
            case R.id.tool_color:
                // Opening the colour bar first closes the line and thickness bars through
                // allToolHide; a second tap only closes it.
                if (!isToolColor) {
                    allToolHide();
                    isToolColor = true;
                    llColor.setVisibility(View.VISIBLE);
                } else {
                    isToolColor = false;
                    llColor.setVisibility(View.GONE);
                }
                break;
            case R.id.blackcolor:
                onSetColor(Color.BLACK);
                break;
            case R.id.bluecolor:
                // ARGB literal with full alpha for the blue swatch.
                onSetColor(0xFF00A0E9);
                break;
            case R.id.greencolor:
                onSetColor(Color.GREEN);
                break;
            case R.id.redcolor:
                onSetColor(Color.RED);
                break;
            case R.id.rl_thickness:
                if (isThickness) {
                    isThickness = false;
                    llThickness.setVisibility(View.GONE);
                } else {
                    allToolHide();
                    isThickness = true;
                    llThickness.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.tv_upload_board:
                // All three upload buttons use request code 1 and differ only in the upload marker
                // and the MIME filter; the document picker also adds the openable category.
                upload = "file";
                Intent intentBoard = new Intent(Intent.ACTION_GET_CONTENT);//任意类型
                intentBoard.setType("*/*");
                intentBoard.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(intentBoard, 1);
                break;
            case R.id.tv_upload_picture:
                upload = "picture";
                Intent intentPicture = new Intent(Intent.ACTION_GET_CONTENT);//图片
                intentPicture.setType("image/*");
                startActivityForResult(intentPicture, 1);
                break;

            case R.id.tv_upload_background:
                upload = "background";
                Intent intentBackground = new Intent(Intent.ACTION_GET_CONTENT);
                intentBackground.setType("image/*");
                startActivityForResult(intentBackground, 1);
                break;
            case R.id.tv_tool_line:
                if (!isToolLine) {
                    allToolHide();
                    isToolLine = true;
                    llRectangleTool.setVisibility(View.VISIBLE);
                } else {
                    isToolLine = false;
                    llRectangleTool.setVisibility(View.GONE);
                }
                break;
            case R.id.line:
                // Each shape button sets the board tool type and copies the shape's icon onto both
                // the line button and the main tool button, then closes the sub bars.
                mBoard.setToolType(4);
                tvToolLine.setBackgroundResource(R.mipmap.line);
                tvTool.setBackgroundResource(R.mipmap.line);
                allToolHide();
                break;
            case R.id.real_rectangle:
                mBoard.setToolType(8);
                tvToolLine.setBackgroundResource(R.drawable.real_rectangle);
                tvTool.setBackgroundResource(R.drawable.real_rectangle);
                allToolHide();
                break;
            case R.id.real_ellipse:
                mBoard.setToolType(7);
                tvToolLine.setBackgroundResource(R.mipmap.real_ellipse);
                tvTool.setBackgroundResource(R.mipmap.real_ellipse);
                allToolHide();
                break;
            case R.id.empty_rectangle:
                mBoard.setToolType(6);
                tvToolLine.setBackgroundResource(R.drawable.empty_rectangle);
                tvTool.setBackgroundResource(R.drawable.empty_rectangle);
                allToolHide();
                break;
            case R.id.empty_ellipse:
                mBoard.setToolType(5);
                tvToolLine.setBackgroundResource(R.mipmap.empty_ellipse);
                tvTool.setBackgroundResource(R.mipmap.empty_ellipse);
                allToolHide();
                break;
            // Sets the same tool type as tv_move, but also hides the second options bar directly
            // and clears isTool.
            case R.id.tvMouse_s:  //移动
                tvTool.setBackgroundResource(R.mipmap.move);
                mBoard.setToolType(12);
                isTool = false;
                llToolOptionsS.setVisibility(View.GONE);
                break;
            case R.id.ll_tool:       //移动画板里面 选择工具条
                // Both identities toggle the same options bar: opening closes every panel popup,
                // and closing also closes the colour, line and thickness bars.
                if (SPUtils.share().getString("identity").equals("Student")) {
                    if (!isTool) {
                        allPopupHide();
                        isTool = true;
                        llToolOptions.setVisibility(View.VISIBLE);
                    } else {
                        isTool = false;
                        llToolOptions.setVisibility(View.GONE);
                        allToolHide();
                    }
                } else {
                    if (!isTool) {
                        allPopupHide();
                        isTool = true;
                        llToolOptions.setVisibility(View.VISIBLE);
                    } else {
                        isTool = false;
                        llToolOptions.setVisibility(View.GONE);
                        allToolHide();
                    }
                }

                break;
            case R.id.rl_great_hundred:      //画笔细度 120
                // Brush thickness presets of 120, 60 and 10 go straight to the board, and then
                // every popup closes.
                mBoard.setBrushThin(120);
                allPopupHide();
                allToolHide();
                break;
            case R.id.rl_sixty:      //画笔细度 60
                mBoard.setBrushThin(60);
                allPopupHide();
                allToolHide();
                break;
            case R.id.rl_ten:      //画笔细度 10
                mBoard.setBrushThin(10);
                allPopupHide();
                allToolHide();
                break;
            case R.id.tv_pen_s: //画笔
                tvTool.setBackgroundResource(R.mipmap.pen);
                mBoard.setToolType(1);
                isTool = false;
                llToolOptionsS.setVisibility(View.GONE);
                break;
            // Clears every invite selection at once: the candidate flags, the added list and the
            // id list, which keeps the two lists aligned.
            case R.id.tv_empty:
                for (int i = 0; i < studentList.size(); i++) {
                    studentList.get(i).getStudent().setSelect(false);
                }
                classStudentAdapter.notifyDataSetChanged();
                addedStudentList.clear();
                addedStudentAdapter.notifyDataSetChanged();
                studentIds.clear();
                break;
            case R.id.tv_determine:
                // Sends the chosen ids for this course. On success the panel closes and both the
                // classroom roster and the candidate list are reloaded; otherwise the server
                // message is shown.
                InviteStudentForm inviteStudentForm = new InviteStudentForm();
                inviteStudentForm.setId(courseId);
                inviteStudentForm.setStudentIds(studentIds);


                HttpUtils.create(BigTimetableActivity.this).create(UserApi.class)
                        .bigInviteStudent(inviteStudentForm).enqueue(new Callback<Hs>() {
                    @Override
                    public void onResponse(Call<Hs> call, Response<Hs> response) {
                        try {
                            if (response.body().getErrcode() == 0) {
                                isAddStudent = false;
                                slStudent.setVisibility(View.GONE);
                                llStudent.setVisibility(View.GONE);
                                initStudentInfo();
                                initStudent();
                                Toast.makeText(BigTimetableActivity.this, "邀请成功", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(BigTimetableActivity.this, response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onFailure(Call<Hs> call, Throwable t) {
                    }
                });
                break;
            case R.id.rl_finger:  //打开手指画笔
                // The chosen mode button is highlighted at once, and the request and the signal go
                // out together; a server error only shows a toast and the highlight stays.
                setSelectedAll();
                updateBigPattern(3);
                rlFinger.setBackgroundResource(R.drawable.rl_pattern_background);
                ivFinger.setBackgroundResource(R.mipmap.big_white_finger);
                break;
            case R.id.rl_speech:     //自由发言
                setSelectedAll();
                updateBigPattern(2);
                rlSpeech.setBackgroundResource(R.drawable.rl_pattern_background);
                ivSpeech.setBackgroundResource(R.mipmap.big_white_speech);
                break;
            case R.id.rl_forbidden_speech:   //禁言 学生

                setSelectedAll();
                updateBigPattern(1);
                rlForbiddenSpeech.setBackgroundResource(R.drawable.rl_pattern_background);
                ivForbiddenSpeech.setBackgroundResource(R.mipmap.big_white_forbidden_speech);


                break;
            case R.id.iv_all_student:
                // Opening the roster closes other popups and reloads allStudentList from the
                // server every time; closing only hides it.
                if (isAllStudent) {
                    isAllStudent = false;
                    llStudentList.setVisibility(View.GONE);
                    slStudentList.setVisibility(View.GONE);
                    ivAllStudent.setBackgroundResource(R.mipmap.all_student);
                } else {
                    allPopupHide();
                    allToolHide();
                    isAllStudent = true;
                    llStudentList.setVisibility(View.VISIBLE);
                    slStudentList.setVisibility(View.VISIBLE);
                    ivAllStudent.setBackgroundResource(R.mipmap.all_student_red);

                    // A successful reply replaces allStudentList in full; an error reply shows the
                    // server message.
                    HttpUtils.create(BigTimetableActivity.this).create(UserApi.class)
                            .oderStudents(courseId).enqueue(new Callback<BigStudentsBean>() {
                        @Override
                        public void onResponse(Call<BigStudentsBean> call, Response<BigStudentsBean> response) {
                            try {
                                if (response.body().getErrcode() == 0) {
                                    allStudentList.clear();
                                    allStudentList.addAll(response.body().getBean());


                                    classStudentsAdapter.notifyDataSetChanged();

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
                break;
            case R.id.iv_add_student:

                // Opening the invite panel clears every earlier selection first, so each session
                // starts with an empty added list.
                allPopupHide();
                allToolHide();
                if (!isAddStudent) {
                    if (studentList != null) {
                        for (int i = 0; i < studentList.size(); i++) {
                            studentList.get(i).getStudent().setSelect(false);
                        }
                    }

                    classStudentAdapter.notifyDataSetChanged();

                    if (addedStudentList != null) {
                        addedStudentList.clear();
                    }

                    addedStudentAdapter.notifyDataSetChanged();
                    if (studentIds != null) {
                        studentIds.clear();
                    }
                    isAddStudent = true;
                    slStudent.setVisibility(View.VISIBLE);
                    llStudent.setVisibility(View.VISIBLE);
                } else {
                    isAddStudent = false;
                    slStudent.setVisibility(View.GONE);
                    llStudent.setVisibility(View.GONE);
                }
                break;

            // --------邀请学生退出课堂------------
            case R.id.iv_back:
            // Back and cancel both just close the invite panel; chosen students stay selected
            // until the panel is reopened or cleared.
            case R.id.tv_cancel:
                isAddStudent = false;
                slStudent.setVisibility(View.GONE);
                llStudent.setVisibility(View.GONE);
                break;
            case R.id.inviteAndAdd:
                String myMobile = etMobile.getText().toString().trim();
                // A number must be exactly 11 characters after trimming, so a 10-digit entry is
                // refused.
                if (myMobile.equals("") || myMobile.length() != 11) {
                    Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                    break;
                } else {

                    // The check runs before the lookup. With 40 ids already chosen (more than 39)
                    // the lookup is refused, so this path adds at most 40.
                    if (studentIds.size() > 39) {
                        Toast.makeText(this, "最多邀请40名学生", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The server looks the student up by mobile number; an error reply shows the
                    // code and message joined together.
                    HttpUtils.create(BigTimetableActivity.this).create(UserApi.class)
                            .studentFind(myMobile).enqueue(new Callback<Hs<StudentInformationBean>>() {
                        @Override
                        public void onResponse(Call<Hs<StudentInformationBean>> call,
                                               Response<Hs<StudentInformationBean>> response) {
                            try {
                                if (response.body().getErrcode() == 0) {
                                    StudentListBean.ContentBean.StudentBean studentBean = new StudentListBean.ContentBean.StudentBean();
                                    StudentListBean.ContentBean student = new StudentListBean.ContentBean();
                                    studentBean.setId(response.body().getBean().getId());
                                    studentBean.setUserName(response.body().getBean().getUserName());
                                    studentBean.setMobile(response.body().getBean().getMobile());
                                    student.setStudent(studentBean);

                                    // A student already in addedStudentList with the same id is
                                    // refused. Otherwise any matching candidate is marked
                                    // selected, and the id and the entry are appended together to
                                    // keep both lists aligned.
                                    for (StudentListBean.ContentBean content : addedStudentList) {
                                        if (content.getStudent().getId() == response.body().getBean().getId()) {
                                            Toast.makeText(BigTimetableActivity.this, "请勿重复添加", Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                    }
                                    for (StudentListBean.ContentBean content : studentList) {
                                        if (content.getStudent().getId() == response.body().getBean().getId()) {
                                            content.getStudent().setSelect(true);
                                        }
                                    }
                                    classStudentAdapter.notifyDataSetChanged();
                                    studentIds.add(studentBean.getId());
                                    addedStudentList.add(student);
                                    addedStudentAdapter.notifyDataSetChanged();
                                    etMobile.setText("");
                                } else {
                                    Toast.makeText(BigTimetableActivity.this, response.body().getErrcode() + response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void onFailure(Call<Hs<StudentInformationBean>> call, Throwable t) {
                        }
                    });
                    break;
                }


            case R.id.rl_camera:
                // Teacher camera, where isCamera true means muted. The local state changes first,
                // and the server then gets updateBigVm with id 1 and the new allowed flag.
                if (!isCamera) {
                    isCamera = true;
                    muteLocalVideo(true);
                    ivCamera.setBackgroundResource(R.mipmap.big_off_video);
                    updateBigVm(1, false);
                } else {
                    isCamera = false;
                    muteLocalVideo(false);
                    ivCamera.setBackgroundResource(R.mipmap.big_video);

                    updateBigVm(1, true);
                }
                break;

            case R.id.rl_no_mute:  //声音 开关
                // Teacher microphone: updateBigVm gets id 2 and the new allowed flag, and
                // initAudio broadcasts the matching audio signal.
                if (!isMute) {
                    isMute = true;
                    initAudio(false);
                    ivNoMute.setBackgroundResource(R.mipmap.big_off_audio);
                    updateBigVm(2, false);
                } else {
                    isMute = false;
                    initAudio(true);
                    ivNoMute.setBackgroundResource(R.mipmap.big_audio);
                    updateBigVm(2, true);
                }
                break;

            case R.id.rl_no_mute_student: //禁音 学生
                // Student microphone on the podium. isMute is shared with the teacher button, and
                // the server gets pattern 6 with the new state.
                if (!isMute) {
                    isMute = true;
                    initAudio(false);
                    ivNoMuteStudent.setBackgroundResource(R.mipmap.big_off_audio);
                    studentUpdatePattern(6, false);
                } else {
                    isMute = false;
                    initAudio(true);
                    ivNoMuteStudent.setBackgroundResource(R.mipmap.big_audio);
                    studentUpdatePattern(6, true);
                }
                break;

            case R.id.rl_video_student:

                // Student camera on the podium. isCamera is shared with the teacher button, and
                // the server gets pattern 5 with the new state.
                if (!isCamera) {
                    isCamera = true;
                    muteLocalVideo(true);
                    ivVideoStudent.setBackgroundResource(R.mipmap.big_off_video);
                    studentUpdatePattern(5, false);
                } else {
                    isCamera = false;
                    muteLocalVideo(false);
                    ivVideoStudent.setBackgroundResource(R.mipmap.big_video);
                    studentUpdatePattern(5, true);
                }
                break;

            case R.id.tv_pen:
                tvTool.setBackgroundResource(R.mipmap.pen);
                mBoard.setToolType(1);
                allPopupHide();
                allToolHide();
                break;
            case R.id.tv_rubber:    //橡皮擦
                tvTool.setBackgroundResource(R.mipmap.rubber);
                mBoard.setToolType(2);
                allPopupHide();
                allToolHide();
                break;
            case R.id.tv_text:
                tvTool.setBackgroundResource(R.mipmap.word);
                mBoard.setToolType(11);
                allPopupHide();
                allToolHide();
                break;
            case R.id.tvMouse:
                tvTool.setBackgroundResource(R.mipmap.mouse);
                mBoard.setToolType(9);
                allPopupHide();
                allToolHide();
                break;
            case R.id.tv_move:
                tvTool.setBackgroundResource(R.mipmap.move);
                mBoard.setToolType(12);
                allPopupHide();
                allToolHide();
                break;


            // --------学生抢答--------------------------

            case R.id.iv_stu_answer:
                // A student already on the podium is refused. Otherwise a modal wait dialog blocks
                // input until the request returns, and the request depends on whether this student
                // is already queued.
                if (!Check.isFastClick()) return;
                if (mUserID.equals(onStudentId)) {
                    Toast.makeText(this, "您已经上台了，无需抢答", Toast.LENGTH_SHORT).show();
                    return;
                }
                waitDialog = new WaitDialog(this);
                waitDialog.setCanceledOnTouchOutside(false);
                waitDialog.setCancelable(false);
                waitDialog.show();
                if (isStuAnswer) {
                    HttpUtils.create(BigTimetableActivity.this).create(UserApi.class)
                            .cancelAnswer(courseId).enqueue(new Callback<Hs>() {
                        @Override
                        public void onResponse(Call<Hs> call, Response<Hs> response) {
                            try {
                                if (response.body().getErrcode() == 0) {
                                    // The unrush signal goes out only after the server accepts, so
                                    // other clients refetch a queue that no longer holds this
                                    // student.
                                    customMessage(stuUnrushanswer);
                                    isStuAnswer = false;
                                    ivStuAnswer.setBackgroundResource(R.mipmap.big_stu_grey_answer);
                                } else {
                                    Toast.makeText(BigTimetableActivity.this, response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                                }
                                // The wait dialog is dismissed on every outcome: success, server
                                // error, exception and network failure.
                                if (waitDialog != null) {
                                    waitDialog.dismiss();
                                }
                            } catch (Exception e) {
                                if (waitDialog != null) {
                                    waitDialog.dismiss();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<Hs> call, Throwable t) {
                            if (waitDialog != null) {
                                waitDialog.dismiss();
                            }
                        }
                    });
                } else {
                    // On success this student is queued, the rush icon turns red, and the rush
                    // signal makes every client add a notice and refetch the queue.
                    HttpUtils.create(BigTimetableActivity.this).create(UserApi.class)
                            .rushAnswer(courseId).enqueue(new Callback<Hs>() {
                        @Override
                        public void onResponse(Call<Hs> call, Response<Hs> response) {
                            try {
                                if (response.body().getErrcode() == 0) {
                                    customMessage(stuRushanswer);
                                    isStuAnswer = true;
                                    ivStuAnswer.setBackgroundResource(R.mipmap.big_stu_red_answer);
                                } else {
                                    Toast.makeText(BigTimetableActivity.this, response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                                }
                                if (waitDialog != null) {
                                    waitDialog.dismiss();
                                }
                            } catch (Exception e) {
                                if (waitDialog != null) {
                                    waitDialog.dismiss();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<Hs> call, Throwable t) {
                            if (waitDialog != null) {
                                waitDialog.dismiss();
                            }
                        }
                    });

                }
                break;
            case R.id.iv_stu_over_answer:

                // Ends this student's answer early through the same handler path as the
                // five-minute limit, which mutes first.
                Message msg = new Message();
                msg.what = 22;
                handler.sendMessage(msg);
                break;
            case R.id.iv_stu_hands:

                // Broadcasts the raise-hand signal and adds a local type 1 notice and log entry;
                // the bubble timer starts only if the list was empty before this add.
                customMessage(studentRaiseHands);
                final BubbleBean bubbleBean = new BubbleBean();
                bubbleBean.setStudentId(mUserID);
                bubbleBean.setStudentName(userName);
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
                break;
            case R.id.iv_stu_audio:
                // Toggles only this device's microphone mute and icon; nothing goes to the server
                // or the class.
                if (speakFreely) {
                    speakFreely = false;
                    mTrtcCloud.muteLocalAudio(true);
                    ivStuAudio.setBackgroundResource(R.mipmap.big_stu_grey_audio);
                } else {
                    speakFreely = true;
                    mTrtcCloud.muteLocalAudio(false);
                    ivStuAudio.setBackgroundResource(R.mipmap.big_stu_red_audio);
                }
                break;
            case R.id.iv_stu_order:
                // Opening the queue panel closes other popups and fetches the queue; on a
                // teacher's device that fetch can also start the speaking rotation.
                if (isOrderList) {
                    isOrderList = false;
                    slOrderList.setVisibility(View.GONE);
                    llOrderList.setVisibility(View.GONE);
                    ivStuOrder.setBackgroundResource(R.mipmap.big_stu_grey_order);
                } else {
                    allPopupHide();
                    allToolHide();
                    isOrderList = true;
                    slOrderList.setVisibility(View.VISIBLE);
                    llOrderList.setVisibility(View.VISIBLE);
                    ivStuOrder.setBackgroundResource(R.mipmap.big_stu_red_order);
                    orderStudents();

                }
                break;


            //--------------全屏--
            case R.id.big_full:
                // For a teacher, the local preview stops in the small view and restarts in the
                // full-screen view, labelled with the teacher name from classTeacherBean.
                if (SPUtils.share().getString("identity").equals("Teacher")) {
                    rlFull.setVisibility(View.VISIBLE);
                    TXCloudVideoView localVideoView = fullScreen.getCloudVideoViewByIndex(0);
                    localVideoView.setUserId(mUserID);
                    tvName.setText(classTeacherBean.getTeacherName());
                    // Stopping the small preview first frees the camera for the full-screen
                    // preview that starts next.
                    startLocalVideo(false);
                    startFullLocalVideo(true, mUserID);
                } else {
                    // For a student, the teacher's remote stream, id "T" plus the teacher id, is
                    // rendered into the full-screen view.
                    rlFull.setVisibility(View.VISIBLE);
                    TXCloudVideoView localVideoView = fullScreen.getCloudVideoViewByIndex(0);
                    localVideoView.setUserId("T" + classTeacherBean.getTeacherId());
                    tvName.setText(classTeacherBean.getTeacherName());

                    TXCloudVideoView renderView = fullScreen.onMemberEnter("T" + classTeacherBean.getTeacherId());
                    mTrtcCloud.startRemoteView("T" + classTeacherBean.getTeacherId(), renderView);
                    renderView.setUserId("T" + classTeacherBean.getTeacherId());
                    if (renderView != null) {
                        renderView.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case R.id.ll_cancel_full:
                // Reverses the full-screen move: the teacher's preview returns to the teacher
                // panel, or the student renders the teacher's stream there again.
                if (SPUtils.share().getString("identity").equals("Teacher")) {
                    fullScreen.onMemberLeave(mUserID);
                    rlFull.setVisibility(View.GONE);
                    startFullLocalVideo(false, mUserID);
                    cancelFullLocalVideo(true);
                } else {
                    fullScreen.onMemberLeave("T" + classTeacherBean.getTeacherId());
                    rlFull.setVisibility(View.GONE);
                    TXCloudVideoView renderView = trtcRootViewTeacher.onMemberEnter("T" + classTeacherBean.getTeacherId());
                    mTrtcCloud.startRemoteView("T" + classTeacherBean.getTeacherId(), renderView);
                    renderView.setUserId("T" + classTeacherBean.getTeacherId());
                    if (renderView != null) {
                        renderView.setVisibility(View.VISIBLE);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reports this student's own camera (pattern 5) or microphone (pattern 6) state for the
     * course; only a nonzero errcode is acted on, with a toast.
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
     * Reports the teacher's camera (id 1) or microphone (id 2) state for the course; a nonzero
     * errcode shows the server message.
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

    /**
     * The speak-type signal is sent right after the request is queued, without waiting for the
     * server, so clients switch modes even if the server later refuses. Patterns other than 1 to 3
     * send no signal.
     */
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
        // Sends the string's bytes in the platform default charset as a group custom message;
        // success and error are only logged.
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
     * After full screen ends, restarts the local preview in the teacher panel's view for mUserID;
     * with enable false it only stops the preview. Nothing happens while mTrtcCloud is null.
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
     * Starts the local preview in the full-screen view found by user id, with encoder mirroring on
     * and the same resolution constant as cancelFullLocalVideo; false only stops the preview.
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
     * One colour sets the board's brush and text colour and the swatch on the colour button, then
     * every popup closes.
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
        // Closes only the colour, line-shape and thickness sub bars and clears their flags,
        // leaving the panels open.
        isToolColor = false;
        llColor.setVisibility(View.GONE);
        isToolLine = false;
        llRectangleTool.setVisibility(View.GONE);
        isThickness = false;
        llThickness.setVisibility(View.GONE);
    }

    //关闭所有弹窗
    private void allPopupHide() {
        // Closes the tool bars, invite panel, board switcher, roster, queue list and message list,
        // and resets their flags and the roster icon; the sub bars are left to allToolHide.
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
     * true unmutes the microphone and broadcasts audioOpen, false mutes it and broadcasts
     * audioClose. Capture keeps running in both cases; only the mute state changes.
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
     * Muting also stops the preview and broadcasts videoClose; unmuting restarts the preview
     * through startLocalVideo and broadcasts videoOpen.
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

    /**
     * Each resume resets the thumbnail state, checks the class status, and starts the heartbeat
     * for this identity; for students it also reloads the speaking mode, the microphone and camera
     * icons, and the teacher name.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isrlThumbnail = false;
        thumbnailList = new ArrayList<>();

        courseId = getIntent().getLongExtra("courseId", 0);
        HttpUtils.create(this).create(UserApi.class).status(courseId)
                .enqueue(new Callback<Hs>() {
                    @Override
                    public void onResponse(Call<Hs> call, Response<Hs> response) {
                        try {
                            // A status bean of "acting" leaves teacherLive at "no". Any other
                            // value or an error code records the start time, calls startTime and
                            // sets "yes"; an exception or network failure records and calls
                            // startTime without setting the flag. A teacher's board is reset after
                            // history sync only when the flag is "yes".
                            if (response.body().getErrcode() == 0) {
                                if (response.body().getBean().toString().equals("acting")) {
                                    teacherLive = "no";
                                } else {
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
                                        // A "closed" errmsg is only logged; nothing here ends the
                                        // lesson.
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
                                // Patterns 1, 2 and 3 match the forbidden, free-speech and rush
                                // buttons; setSelectedAll clears all three before one is
                                // highlighted. The raise-hand and audio buttons hide for the
                                // podium student, and the rush button row shows only in pattern 3.
                                if (response.body().getErrcode() == 0) {
                                    TimeTablePatternBean timeTablePatternBean = response.body().getBean();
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

    /**
     * Both identities notify the server first: a teacher with teacherConsumption, which opens the
     * summary screen on success, and a student with signoutClass. The UI thread then sleeps 1 s,
     * the timers are cancelled, a teacher also destroys the classroom, and quitClassroom finishes
     * the screen on success or error.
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
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Students pass false so that leaving does not clear the shared board; every other
        // identity passes true.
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
            isTimer = false;
        }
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

    /**
     * Students start with tool type 12 and drawing disabled, teachers with tool type 4 and drawing
     * enabled. Joining sends the room id, the board callback and these parameters together.
     */
    private void initmBoard() {
        mBoardCallback = new MyBoardCallback(this);
        // 创建白板初始化参数
        TEduBoardController.TEduBoardInitParam initParam = new TEduBoardController.TEduBoardInitParam();
        initParam.brushColor = new TEduBoardController.TEduBoardColor(0, 255, 0, 255);
        initParam.smoothLevel = 0;
        initParam.ratio = "4:3";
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
        mTicManager.joinClassroom(classroomOption, new TICManager.TICCallback() {
            @Override
            public void onSuccess(Object data) {
                // On a successful join, a student reports start and, if that succeeds, loses the
                // board switcher and roster buttons. A teacher reports start and then gets the
                // tools and starts the lesson timer whatever errcode comes back.
                if (SPUtils.share().getString("identity").equals("Student")) {
                    HttpUtils.create(BigTimetableActivity.this).create(UserApi.class).studentStart(courseId).enqueue(new Callback<BaseBean>() {
                        @Override
                        public void onResponse(Call<BaseBean> call, Response<BaseBean> response) {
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
                // Error 10015 gets the room-not-found text shown in its toast; both branches log
                // the message and close the screen.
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


    /**
     * A teacher publishes camera and microphone at once. A student first asks upStudent who is on
     * the podium: that student publishes, and everyone else starts capture muted. Every branch
     * that runs sets beauty, whiteness and ruddiness to 5.
     */
    private void initTrtc() {
        //初始化TRTC, 并获取实例
        mTrtcCloud = mTicManager.getTRTCClound();
        //本地摄像头数据
        if (SPUtils.share().getString("identity").equals("Teacher")) {
            if (mTrtcCloud != null) {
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
                                // errcode 0 with a null errmsg means the bean names the podium
                                // student; a non-null errmsg means nobody is on stage.
                                if (response.body().getErrmsg() == null) {
                                    PatternBean bean = response.body().getBean();
                                    //上台同学
                                    onStudentId = "S" + bean.getStudentId();
                                    // The podium student publishes at once and can press their own
                                    // camera and microphone buttons; for everyone else those
                                    // buttons stay unclickable and only mirror the podium
                                    // student's state.
                                    if (mUserID.equals("S" + bean.getStudentId())) {
                                        isAnyone = true;
                                        rlStudentTrtc.setVisibility(View.VISIBLE);
                                        trtcRootViewStudent.setUserId(mUserID);
                                        TXCloudVideoView localViews = trtcRootViewStudent.getCloudVideoViewByIndex(0);
                                        localViews.setUserId(mUserID);
                                        startLocalVideo(true);
                                        enableAudioCapture(true);
                                        txBeautyManager = mTrtcCloud.getBeautyManager();
                                        txBeautyManager.setBeautyLevel(5);
                                        txBeautyManager.setWhitenessLevel(5);
                                        txBeautyManager.setRuddyLevel(5);
                                        rlNoMuteStudent.setClickable(true);
                                        rlVideoStudent.setClickable(true);
                                    } else {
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
        // Does nothing while mTrtcCloud is null; the setup paths pass true and unInitTrtc passes
        // false.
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
     * Picks the teacher or student video panel by identity and uses the view registered for
     * mUserID, so that panel's user id must be set first, as initTrtc and the on-podium handler
     * do.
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

    /**
     * classStudentBean is replaced only when errcode is 0 and the student list is non-null, so a
     * reply without students leaves the older value in place.
     */
    private void initStudentInfo() {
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

    /**
     * Stores the teacher record used by the full-screen view, chat names and the share banner; an
     * error code shows the server text.
     */
    private void initTeacherInfo() {
        HttpUtils.create(this).create(UserApi.class).teacherV5(courseId).enqueue(new Callback<Hs<ClassTeacherBean>>() {
            @Override
            public void onResponse(Call<Hs<ClassTeacherBean>> call, Response<Hs<ClassTeacherBean>> response) {
                try {
                    if (response.body().getErrcode() == 0) {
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

    /**
     * Loads up to 1000 invite candidates from page 0 and replaces studentList with them.
     */
    private void initStudent() {
        HttpUtils.create(this).create(UserApi.class).inviteV8(courseId, 0, 1000).enqueue(new Callback<StudentListBean>() {
            @Override
            public void onResponse(Call<StudentListBean> call, Response<StudentListBean> response) {
                try {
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

    /**
     * Teachers get the invite and roster buttons and cannot press the podium student's buttons;
     * students lose the teacher's mode, camera and microphone buttons. Every RecyclerView is then
     * bound to its list.
     */
    private void initView() {
        if (SPUtils.share().getString("identity").equals("Teacher")){
            llAdd.setVisibility(View.VISIBLE);
            tvTeaName.setText(userName);
            ivAddStudent.setVisibility(View.VISIBLE);
            ivAllStudent.setVisibility(View.VISIBLE);
            //学生的音视频控件设置成不可点击的
            rlNoMuteStudent.setClickable(false);
            rlVideoStudent.setClickable(false);

        } else {
            llAdd.setVisibility(View.INVISIBLE);
            ivAddStudent.setVisibility(View.INVISIBLE);
            ivAllStudent.setVisibility(View.INVISIBLE);
            //把老师的控件设置成不可点击的
            rlNoMute.setClickable(false);
            rlCamera.setClickable(false);
            rlForbiddenSpeech.setClickable(false);
            rlSpeech.setClickable(false);
            rlFinger.setClickable(false);

        }

        llAdd.bringToFront();

        rlStudent.setLayoutManager(new MyLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        classStudentAdapter = new ClassStudentAdapter(studentList);

        rlStudent.setAdapter(classStudentAdapter);

        rvAdded.setLayoutManager(new MyLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        addedStudentAdapter = new AddedStudentAdapter(addedStudentList);
        rvAdded.setAdapter(addedStudentAdapter);
        addedStudentAdapter.setOnItemClickListener(new AddedStudentAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Removing the same position from both lists relies on studentIds and
                // addedStudentList staying index-aligned; the matching candidate is then
                // unselected.
                BigTimetableActivity.this.studentIds.remove(position);
                StudentListBean.ContentBean contentBean = BigTimetableActivity.this.addedStudentList.remove(position);
                BigTimetableActivity.this.addedStudentAdapter.notifyDataSetChanged();

                for (int i = 0; i < BigTimetableActivity.this.studentList.size(); i++) {
                    if (((StudentListBean.ContentBean) BigTimetableActivity.this.studentList.get(i)).getStudent().getId() == contentBean.getStudent().getId()) {
                        ((StudentListBean.ContentBean) BigTimetableActivity.this.studentList.get(i)).getStudent().setSelect(false);
                    }
                }
                classStudentAdapter.notifyDataSetChanged();
            }
        });

        classStudentAdapter.setOnItemClickListener(new ClassStudentAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Selecting appends to both lists and deselecting removes the id by value, which
                // keeps them aligned. With 39 ids already chosen (more than 38) a new selection is
                // refused, so this picker stops at 39.
                if (studentList.get(position).getStudent().isSelect()) {
                    studentList.get(position).getStudent().setSelect(false);
                    for (int i=0;i<addedStudentList.size();i++){
                        if (addedStudentList.get(i).getStudent().getId()==studentList.get(position).getStudent().getId()){
                            addedStudentList.remove(i);
                        }
                    }
                    BigTimetableActivity.this.classStudentAdapter.notifyDataSetChanged();
                    BigTimetableActivity.this.addedStudentAdapter.notifyDataSetChanged();
                    BigTimetableActivity.this.studentIds.remove(Long.valueOf(studentList.get(position).getStudent().getId()));
                } else {
                    if (studentIds.size()>38){
                        Toast.makeText(BigTimetableActivity.this, "最多邀请39名学生", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    studentList.get(position).getStudent().setSelect(true);
                    addedStudentList.add(studentList.get(position));
                    BigTimetableActivity.this.classStudentAdapter.notifyDataSetChanged();
                    BigTimetableActivity.this.addedStudentAdapter.notifyDataSetChanged();
                    BigTimetableActivity.this.studentIds.add(Long.valueOf(studentList.get(position).getStudent().getId()));
                }
            }
        });

        /*bubble*/
        rlBubble.setItemAnimator(null);
        //设置对应的显示方式  线性显示
        rlBubble.setLayoutManager(new MyLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        bubbleAdapter = new BubbleAdapter(bubbleList);
        rlBubble.setAdapter(bubbleAdapter);

        // Bubbles react to taps only on a teacher's device, and only type 1 bubbles, the
        // raise-hand notices, call bubbleUp.
        if (SPUtils.share().getString("identity").equals("Teacher")){
            bubbleAdapter.setOnItemClickListener(new BubbleAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    if (bubbleList.get(position).getType() == 1) {
                        BigTimetableActivity.this.bubbleUp(position);
                    }
                }
            });
        }

        /*system details*/
        rvSystemDetails.setItemAnimator(null);
        //设置对应的显示方式  线性显示
        rvSystemDetails.setLayoutManager(new MyLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        bigSysMessageAdapter = new BigSysMessageAdapter(systemList);
        rvSystemDetails.setAdapter(bigSysMessageAdapter);

        /*order of students*/
        rvOrderStudents.setItemAnimator(null);
        //设置对应的显示方式  线性显示
        rvOrderStudents.setLayoutManager(new MyLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        orderStudentsAdapter = new OrderStudentsAdapter(orderStudentsList);
        rvOrderStudents.setAdapter(orderStudentsAdapter);

        /*classroom students*/
        rvAllStudent.setItemAnimator(null);
        //设置对应的显示方式  线性显示
        rvAllStudent.setLayoutManager(new MyLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        classStudentsAdapter = new ClassStudentsAdapter(allStudentList);
        rvAllStudent.setAdapter(classStudentsAdapter);

        classStudentsAdapter.setOnItemDeleteClickListener(new ClassStudentsAdapter.OnItemDeleteClickListener() {

            @Override
            public void onItemDeleteClick(View view, int position) {
                Log.e("TAG", "移除第" + position + "个");
                BigTimetableActivity.this.deleteStudentDialog(position);
            }
        });

        classStudentsAdapter.setOnItemSpeechClickListener(new ClassStudentsAdapter.OnItemSpeechClickListener() {

            @Override
            public void onItemSpeechClick(View view, int position) {
                Log.e("TAG", "禁言第" + position + "个");
                // The request and the signal both carry the inverse of the current flag, and the
                // signal goes out at once, before the server answers.
                boolean isForbiddenSpeech = allStudentList.get(position).isForbiddenSpeech();
                long studentId = allStudentList.get(position).getStudentId();
                BigTimetableActivity.this.updateStudentPattern(2, 1, position, isForbiddenSpeech);
                toggleChat = "{\"data\":" + (!isForbiddenSpeech) + ",\"studentId\":\"S" + studentId + "\",\"desc\":\"toggle-chat\",\"ext\":\"yincai\"}";
                customMessage(toggleChat);
            }
        });

        classStudentsAdapter.setOnItemUpDownClickListener(new ClassStudentsAdapter.OnItemUpDownClickListener() {

            @Override
            public void onItemUpDownClick(View view, int position) {
                Log.e("TAG", "上台第" + position + "个");
                // Podium changes get their signal from updateStudentPattern once the server
                // answers, not here.
                boolean isUpDown = allStudentList.get(position).isUpDown();
                BigTimetableActivity.this.updateStudentPattern(3, 1, position, isUpDown);

            }
        });

        classStudentsAdapter.setOnItemBoardClickListener(new ClassStudentsAdapter.OnItemBoardClickListener() {
            @Override
            public void onItemBoardClick(View view, int position) {
                Log.e("TAG", "白板第" + position + "个");
                boolean isWhiteboard = allStudentList.get(position).isWhiteboard();
                long studentId = allStudentList.get(position).getStudentId();
                BigTimetableActivity.this.updateStudentPattern(4, 1, position, isWhiteboard);
                toggleBoard = "{\"data\":" + (!isWhiteboard) + ",\"studentId\":\"S" + studentId + "\",\"desc\":\"toggle-board\",\"ext\":\"yincai\"}";
                customMessage(toggleBoard);
            }
        });

        /*message*/
        tvMessage.setItemAnimator(null);
        //设置对应的显示方式  线性显示
        tvMessage.setLayoutManager(new MyLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        bigMessageAdapter = new BigMessageAdapter(messageList);
        tvMessage.setAdapter(bigMessageAdapter);

        /*message details*/
        rvMessageDetails.setItemAnimator(null);
        //设置对应的显示方式  线性显示
        rvMessageDetails.setLayoutManager(new MyLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        bigTextMessageAdapter = new BigTextMessageAdapter(messageList);
        rvMessageDetails.setAdapter(bigTextMessageAdapter);

        /*Thumbnail*/
        //设置横向展示列表
        MyLinearLayoutManager linearLayoutManager = new MyLinearLayoutManager(this);
        //设置RecyclerView 布局(水平布局)
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rlThumbnail.setLayoutManager(linearLayoutManager);

        // The static field gets a new list before the adapter is built, so the adapter and the
        // field start on the same instance.
        thumbnailList = new ArrayList<>();
        thumbnailList.clear();

        thumbnailAdapter = new ThumbnailAdapter(thumbnailList);
        rlThumbnail.setAdapter(thumbnailAdapter);

        thumbnailAdapter.setOnItemClickListener(new ThumbnailAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The tapped position indexes coursewareList, so the thumbnail strip and that list
                // have to share the same page order.
                if (!Check.isFastClick()){
                    return;
                }
                mBoard.gotoBoard(coursewareList.get(position));

                initPage();
            }
        });

    }

    /**
     * Handles a tapped raise-hand bubble. The "S" is stripped from its id, so "S42" becomes 42,
     * and pattern 3, model 1 with true asks the server to put that student on the podium. The
     * server's isUpDown then decides which podium signal is broadcast.
     */
    private void bubbleUp(final int position) {
        String studentId = bubbleList.get(position).getStudentId().replace("S", "");
        long id = Long.parseLong(studentId);

        UserApi api = HttpUtils.create(this).create(UserApi.class);
        Call<Hs<BigStudentsBean.BeanBean>> call = api.updateStudentPattern(courseId, id, 3, 1, true);
        call.enqueue(new Callback<Hs<BigStudentsBean.BeanBean>>() {
            @Override
            public void onResponse(Call<Hs<BigStudentsBean.BeanBean>> call, Response<Hs<BigStudentsBean.BeanBean>> response) {
                try {
                    if (response.body().getErrcode() == 0) {
                        BigStudentsBean.BeanBean bean = response.body().getBean();
                        if (response.body().getBean().isUpDown()) {
                            onPodium = "{\"studentId\":\"S" + bean.getStudentId() + "\",\"studentName\":\"" + bean.getStudentName() + "\",\"desc\":\"on-podium\",\"ext\":\"yincai\"}";
                            ivNoMuteStudent.setBackgroundResource(R.mipmap.big_audio);
                            ivVideoStudent.setBackgroundResource(R.mipmap.big_video);
                            tvStudentName.setText(bean.getStudentName());

                            BubbleBean bubbleBean = new BubbleBean();
                            bubbleBean.setStudentId("S" + bean.getStudentId());
                            onStudentId = "S" + bean.getStudentId();
                            bubbleBean.setStudentName(bean.getStudentName());
                            bubbleBean.setContent("上台了");
                            bubbleBean.setType(1);
                            systemList.add(bubbleBean);
                            bigSysMessageAdapter.notifyDataSetChanged();
                            rvSystemDetails.smoothScrollToPosition(systemList.size()-1);
                        } else {
                            onPodium = "{\"studentId\":\"S" + bean.getStudentId() + "\",\"studentName\":\"" + bean.getStudentName() + "\",\"desc\":\"down-podium\",\"ext\":\"yincai\"}";
                            rlStudentTrtc.setVisibility(View.GONE);
                        }
                        BigTimetableActivity.this.customMessage(onPodium);
                    }else {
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
     * Shows a custom dialog for the roster entry at position. Its three actions call deleteStudent
     * with models 1, 2 and 3, continue just closes it, and outside taps do not close it.
     */
    private void deleteStudentDialog(final int position) {
        final AlertDialog mAlertDialog = new AlertDialog.Builder(this).create();
        mAlertDialog.show();
        mAlertDialog.getWindow().setBackgroundDrawable(null);//去掉边框
        Window window = mAlertDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        int width = DensityUtil.dip2px(this, 320.0F);
        lp.width = width;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        window.setContentView(R.layout.big_delete_student_dialog);
        TextView tv_delete = (TextView) window.findViewById(R.id.tv_delete);
        TextView tv_end = (TextView) window.findViewById(R.id.tv_end);
        TextView tv_out = (TextView) window.findViewById(R.id.tv_out);
        TextView tv_continue = (TextView) window.findViewById(R.id.tv_continue);

        tv_end.setVisibility(View.VISIBLE);
        //点击事件
        tv_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAlertDialog.dismiss();
            }
        });
        tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BigTimetableActivity.this.deleteStudent(1, position);
                mAlertDialog.dismiss();
            }
        });
        tv_end.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BigTimetableActivity.this.deleteStudent(2, position);
                mAlertDialog.dismiss();
            }
        });
        tv_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BigTimetableActivity.this.deleteStudent(3, position);
                mAlertDialog.dismiss();
            }
        });
        mAlertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return false;
            }
        });
        mAlertDialog.setCanceledOnTouchOutside(false);
    }





    /**
     * Uses pattern 1 with the chosen model. On success the entry leaves allStudentList, the
     * adapter is told about the removal and the shifted range, and a delete signal is broadcast so
     * the student's own client leaves.
     */
    private void deleteStudent(int model, int position) {
        long studentId = allStudentList.get(position).getStudentId();
        HttpUtils.create(this).create(UserApi.class).updateStudentPattern(courseId, studentId, 1, model, false).enqueue(new Callback<Hs<BigStudentsBean.BeanBean>>() {
            @Override
            public void onResponse(Call<Hs<BigStudentsBean.BeanBean>> call, Response<Hs<BigStudentsBean.BeanBean>> response) {
                try {
                    if (response.body().getErrcode()==0){
                        allStudentList.remove(position);
                        classStudentsAdapter.notifyItemRemoved(position);
                        classStudentsAdapter.notifyItemRangeChanged(position, allStudentList.size());
                        delete = "{\"studentId\":\"S" + studentId + "\",\"desc\":\"delete\",\"ext\":\"yincai\"}";
                        customMessage(delete);
                    }else {
                        Toast.makeText(BigTimetableActivity.this, response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){

                }
            }
            @Override
            public void onFailure(Call<Hs<BigStudentsBean.BeanBean>> call, Throwable t) {

            }
        });
    }

    /**
     * Sends the inverse of status, so a student whose board flag is true gets false. The server's
     * copy replaces the entry at position, and for pattern 3 the new isUpDown decides whether an
     * on-podium or down-podium signal and log entry follow.
     */
    private void updateStudentPattern(int pattern, int model, int position, boolean status) {
        long studentId = allStudentList.get(position).getStudentId();
        HttpUtils.create(this).create(UserApi.class).updateStudentPattern(courseId, studentId, pattern, model, !status).enqueue(new Callback<Hs<BigStudentsBean.BeanBean>>() {
            @Override
            public void onResponse(Call<Hs<BigStudentsBean.BeanBean>> call, Response<Hs<BigStudentsBean.BeanBean>> response) {
                try {
                    if (response.body().getErrcode()==0){
                        allStudentList.remove(position);
                        allStudentList.add(position,response.body().getBean());
                        classStudentsAdapter.notifyItemChanged(position);
                        if (pattern == 3){
                            BigStudentsBean.BeanBean bean = response.body().getBean();
                            if (response.body().getBean().isUpDown()){//上台
                                onPodium = "{\"studentId\":\"S" + bean.getStudentId() + "\",\"studentName\":\"" + bean.getStudentName() + "\",\"desc\":\"on-podium\",\"ext\":\"yincai\"}";
                                ivNoMuteStudent.setBackgroundResource(R.mipmap.big_audio);
                                ivVideoStudent.setBackgroundResource(R.mipmap.big_video);
                                tvStudentName.setText(bean.getStudentName());
                                BubbleBean bubbleBean = new BubbleBean();
                                bubbleBean.setStudentId("S" + bean.getStudentId());
                                onStudentId = "S" + bean.getStudentId();
                                bubbleBean.setStudentName(bean.getStudentName());
                                bubbleBean.setContent("上台了");
                                bubbleBean.setType(1);
                                systemList.add(bubbleBean);
                                bigSysMessageAdapter.notifyDataSetChanged();
                                rvSystemDetails.smoothScrollToPosition(systemList.size() - 1);

                            }else {
                                onPodium = "{\"studentId\":\"S" + bean.getStudentId() + "\",\"studentName\":\"" + bean.getStudentName() + "\",\"desc\":\"down-podium\",\"ext\":\"yincai\"}";//下台
                                rlStudentTrtc.setVisibility(View.GONE);
                                BubbleBean bubbleBean = new BubbleBean();
                                bubbleBean.setStudentId("S" + bean.getStudentId());
                                bubbleBean.setStudentName(bean.getStudentName());
                                bubbleBean.setContent("下台了");
                                bubbleBean.setType(1);
                                systemList.add(bubbleBean);
                                bigSysMessageAdapter.notifyDataSetChanged();
                                rvSystemDetails.smoothScrollToPosition(systemList.size() - 1);
                            }
                            customMessage(onPodium);
                        }
                    }else {
                        Toast.makeText(BigTimetableActivity.this, response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){

                }
            }
            @Override
            public void onFailure(Call<Hs<BigStudentsBean.BeanBean>> call, Throwable t) {

            }
        });
    }

    /**
     * Splits allList into board and courseware ids and shows the courseware tab when any
     * courseware exists. It then finds the current board's index in the active list, so index 1 of
     * 3 gives "2/3", and re-enables the page buttons only when a match is found.
     */
    private void initPage() {

        if (boardList.size() != 0) {
            boardList.clear();
        }

        if (coursewareList.size() != 0) {
            coursewareList.clear();
        }

        for (int i = 0; i < allList.size(); i++) {//循环分离出白板List与课程List

            if (allList.get(i).contains("DEFAULT")) {
                boardList.add(allList.get(i));

            } else {
                coursewareList.add(allList.get(i));
                tvCourseware.setVisibility(View.VISIBLE);
            }
        }

        if (isWhat.equals("board")) {
            tvBoard.setTextColor(Color.parseColor("#FFEE3135"));
            tvCourseware.setTextColor(Color.parseColor("#FFFFFFFF"));


            for (int i = 0; i < boardList.size(); i++) {
                String myBoardList = boardList.get(i);
                String currentBoard = mBoard.getCurrentBoard();
                if (myBoardList.equals(currentBoard)) {//找到当前页
                    tvPage.setText((i + 1) + "/" + boardList.size());
                    nextPage.setClickable(true);
                    previousPage.setClickable(true);
                }
            }


        } else {
            tvBoard.setTextColor(Color.parseColor("#FFFFFFFF"));
            tvCourseware.setTextColor(Color.parseColor("#FFEE3135"));

            tvBoard.setClickable(true);

            for (int i = 0; i < coursewareList.size(); i++) {
                String myCourseware = coursewareList.get(i);
                String myCurrentBoard = mBoard.getCurrentBoard();
                if (myCourseware.equals(myCurrentBoard)) {//找到当前页
                    tvPage.setText((i + 1) + "/" + coursewareList.size());
                    nextPage.setClickable(true);
                    previousPage.setClickable(true);
                }
            }

        }
    }

    //手势置空
    private void setSelectedAll() {
        // Returns all three mode buttons to their grey state before one is highlighted.
        rlForbiddenSpeech.setBackground(null);
        rlSpeech.setBackground(null);
        rlFinger.setBackground(null);

        ivForbiddenSpeech.setBackgroundResource(R.mipmap.big_grey_forbidden_speech);
        ivSpeech.setBackgroundResource(R.mipmap.big_grey_speech);
        ivFinger.setBackgroundResource(R.mipmap.big_grey_finger);
    }

    /**
     * For AndroidAutoSize, returning false adapts the screen on height rather than width, with 360
     * dp as the design size.
     */
    @Override
    public boolean isBaseOnWidth() {//不以宽度为基准适配
        return false;
    }

    @Override
    public float getSizeInDp() {//设置高度宽度
        return 360;
    }

    @Override
    public void onTICForceOffline() {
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
            }
        });
    }

    @Override
    public void onTICUserSigExpired() {
        // Passing true shows a toast as well as the log entry.
        postToast("用户签名已过期！", true);
    }

    /**
     * The one-argument form only logs into the chat list, with no toast.
     */
    protected void postToast(String msg) {
        postToast(msg, false);
    }

    /**
     * Runs on the UI thread so that callers on SDK threads can use it; the message always goes
     * into the chat list through addLog.
     */
    protected void postToast(final String msg, final boolean toast) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (toast) {
                    Toast.makeText(BigTimetableActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
                addLog(msg);
            }
        });
    }

    /**
     * Log lines go into messageList with an empty name, and only the strip adapter is notified.
     */
    protected void addLog(String logs) {
        BigMessageBean bigMessageBean = new BigMessageBean();
        bigMessageBean.setName("");
        bigMessageBean.setContent(logs);
        messageList.add(bigMessageBean);
        bigMessageAdapter.notifyDataSetChanged();
        tvMessage.smoothScrollToPosition(messageList.size() - 1);
    }

    /**
     * Below API 23 nothing is requested. Otherwise only the missing grants among microphone,
     * camera and storage are requested with code 1, and nothing is requested when all three are
     * granted.
     */
    protected void checkCameraAndMicPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        List<String> permissionList = new ArrayList<>();
        if (!checkPermissionAudioRecorder()) {
            permissionList.add(Manifest.permission.RECORD_AUDIO);
        }
        if (!checkPermissionCamera()) {
            permissionList.add(Manifest.permission.CAMERA);
        }

        if (!checkPermissionStorage()) {
            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (permissionList.size() < 1) {
            return;
        }

        String[] permissions = permissionList.toArray(new String[0]);
        ActivityCompat.requestPermissions(this, permissions, 1);
    }

    private boolean checkPermissionAudioRecorder() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean checkPermissionCamera() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean checkPermissionStorage() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onTICRecvTextMessage(String fromUserId, String text) {
        postToast(String.format("[%s]（C2C）说: %s", fromUserId, text));
    }

    @Override
    public void onTICRecvCustomMessage(String fromUserId, byte[] data) {
        postToast(String.format("[%s]（C2C:Custom）说: %s", fromUserId, new String(data)));
    }

    @Override
    public void onTICRecvGroupTextMessage(String fromUserId, String text) {
        Log.e("TAG", "text=" + text);
        BigMessageBean bigMessageBean = new BigMessageBean();

        if (fromUserId.contains("" + classTeacherBean.getTeacherId())) {

            bigMessageBean.setName(classTeacherBean.getTeacherName());
            bigMessageBean.setContent(text);
            messageList.add(bigMessageBean);
            bigMessageAdapter.notifyDataSetChanged();
            bigTextMessageAdapter.notifyDataSetChanged();
            tvMessage.smoothScrollToPosition(messageList.size() - 1);
            rvMessageDetails.smoothScrollToPosition(messageList.size() - 1);
        } else {
            for (int i = 0; i < classStudentBean.getStudents().size(); i++) {
                if (fromUserId.contains("" + classStudentBean.getStudents().get(i).getStudentId())) {

                    bigMessageBean.setName(classStudentBean.getStudents().get(i).getStudentName());
                    bigMessageBean.setContent(text);
                    messageList.add(bigMessageBean);
                    bigMessageAdapter.notifyDataSetChanged();
                    bigTextMessageAdapter.notifyDataSetChanged();
                    tvMessage.smoothScrollToPosition(messageList.size() - 1);
                    rvMessageDetails.smoothScrollToPosition(messageList.size() - 1);
                }
            }
        }
    }

    @Override
    public void onTICRecvGroupCustomMessage(String fromUserId, byte[] data) {
        //收到教室的小程序信息
        String mData = new String(data);
        Log.e("TAG", "mData==" + mData);
        //结束教室上课
        CustomMessage customMessage = new Gson().fromJson(mData, CustomMessage.class);
        String desc = customMessage.getDesc();
        // "end-class" closes the screen; the checks below still run for this message, but none of
        // them match.
        if (desc.equals("end-class")) {
            finish();
        }
        //开|关麦克风
        if (desc.equals("audio")) {
            // "data" is compared through String.valueOf, and the letter in "id" chooses the
            // student or teacher icon.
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
            // The speak-type signals built in onCreate carry no studentId or studentName, so this
            // notice's id and name come out null.
            BubbleBean bubbleBean = new BubbleBean();
            bubbleBean.setStudentId(customMessage.getStudentId());
            bubbleBean.setStudentName(customMessage.getStudentName());
            setSelectedAll();
            // Every mode change greys the free-speech button and mutes any student not on the
            // podium. The forbidden and free-speech modes also reset the rush buttons and
            // countdown; rush mode leaves them as they are.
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
            // The queue is emptied and the podium student reloaded through initUpStudent, which
            // also reapplies the mode buttons.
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
                // "data" is cast to boolean, so a toggle-board signal must carry a JSON boolean;
                // any other type is caught by the surrounding try.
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
                    // Only the named student's client changes. true shows the tools with the move
                    // icon and enables drawing; false hides the tools, sets tool type 12 and
                    // disables drawing.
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
            // This cast has no surrounding try, so a toggle-chat signal's "data" must be a JSON
            // boolean.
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
            // Only the named student's isMessage changes, and disabling it also hides any open
            // message list.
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
            // The student going on stage first withdraws any queued answer (message 18). It then
            // publishes camera and microphone, resets both mute flags, and hides the raise-hand
            // and free-speech buttons.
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
            // onStudentId is cleared, so no one counts as on stage until the next lookup or podium
            // signal.
            onStudentId = "";
            // The student leaving the stage mutes both streams, loses the podium buttons and gets
            // the raise-hand button back.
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
            // The queue number is one more than the bubbles on screen when the signal arrives, so
            // with two bubbles pending the notice shows order 3. Every bubble is counted, not just
            // rush notices.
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
            // Only the named student unmutes, lights the end button, and starts the five-minute
            // limit with its countdown.
            if (mUserID.equals(customMessage.getStudentId())) {
                mTrtcCloud.muteLocalAudio(false);
                ivStuOverAnswer.setBackgroundResource(R.mipmap.big_stu_red_over_answer);
                ivStuOverAnswer.setClickable(true);
                overAnswerTimer();
            }
        }
        //抢答结束，刷新抢麦列表
        if (desc.equals("rush-answer-end")) {
            // Clearing first makes orderStudents see an empty queue, so on a teacher's device a
            // non-empty reply starts a new speakTimer.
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
            // The removed student leaves the classroom without clearing the board, and the screen
            // closes whatever the outcome.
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
        // Replaces the queue with the server's list. The local flag records whether the queue was
        // empty before, so a teacher starts speakTimer only when the queue goes from empty to
        // non-empty.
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

    //IM回调
    @Override
    public void onTICRecvMessage(TIMMessage message) {

    }
    //trtc回调
    @Override
    public void onTICUserVideoAvailable(String userId, boolean available) {
        // Ids containing "S" render in the student panel and all others in the teacher panel, with
        // fill mode and the small stream. When a video becomes unavailable, its view stops and its
        // slot is freed.
        Log.e("TAG", "userIduserIduserIduserId=="+userId );
        Log.e("TAG", "available=="+available );
        if(userId.contains("S")){
            if (available) {
                rlStudentTrtc.setVisibility(View.VISIBLE);
                TXCloudVideoView renderView = trtcRootViewStudent.onMemberEnter(userId);
                Log.e("TAG", "renderView=="+renderView );
                if (renderView != null) {
                    mTrtcCloud.setRemoteViewFillMode(userId, TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FILL);
                    mTrtcCloud.startRemoteView(userId, renderView);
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

    /**
     * A shared screen hides the board and the right column, mutes this device's camera with its
     * broadcast, and renders the sub stream into shareVideo scaled to fit. The banner needs
     * classTeacherBean; when sharing stops, only the view, banner and button are cleared.
     */
    @Override
    public void onTICUserSubStreamAvailable(String userId, boolean available) {
        if (available) {             //对远端视频进行处理
            llShare.setVisibility(View.VISIBLE);
            boardViewContainer.setVisibility(View.GONE);
            rightIsHide=true;
            llRight.setVisibility(View.GONE);
            ivRightTrtc.setBackgroundResource(R.mipmap.right_trtc_display);
            isCamera=true;
            muteLocalVideo(true);
            ivVideoStudent.setBackgroundResource(R.mipmap.big_off_video);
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
        // Each joining id equal to "S" plus a roster student id gets an entered notice; other ids,
        // including the teacher's, add nothing. The lookup reads classStudentBean.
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
                    bubbleBean.setContent("已进入课堂");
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
        }
    }
    @Override
    public void onTICMemberQuit(List<String> userList) {
        // Builds the same notice as onTICMemberJoin but for leaving. Every leaving id also has its
        // main and sub views stopped in the student panel, and the panel hides when the podium
        // student leaves.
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
        // Recording sync failures are only logged with their code.
        postToast("同步录制信息失败,code:" + code);
    }


    /**
     * Refreshes allList, then fills thumbnailList with the file's thumbnails; a null result leaves
     * the list empty and does not notify the adapter. The wait dialog is dismissed in every case,
     * which is how the upload wait ends.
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

    /**
     * Called from onTEBInit. The render view fills the container and the ratio is set to 4:3,
     * matching the init parameters.
     */
    private void addBoardView() {
        View boardview = mBoard.getBoardRenderView();
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        boardViewContainer.addView(boardview, layoutParams);
        mBoardWidth = boardViewContainer.getWidth();
        mBoardHeight = boardViewContainer.getHeight();
        mBoard.setBoardRatio("4:3");
    }
    /**
     * Runs once the board has replayed its history. Students then load their whiteboard and chat
     * permissions, and a teacher whose class was already live resets the board. Finally the mode
     * and page label follow the current board, where ids containing "DEFAULT" mean the plain
     * board.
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
                            try {
                                if (response.body().getErrcode() == 0) {
                                    PatternBean patternBean = response.body().getBean();
                                    Boolean whiteboard = patternBean.getWhiteboard();
                                    Boolean forbiddenSpeech = patternBean.getForbiddenSpeech();
                                    if (whiteboard != null && whiteboard == true) {
                                        llTool.setVisibility(View.VISIBLE);
                                        tvTool.setBackgroundResource(R.mipmap.move);
                                        llAdd.setVisibility(View.VISIBLE);
                                        mBoard.setDrawEnable(true);
                                    }

                                    if (forbiddenSpeech != null && forbiddenSpeech == true) {
                                        // isMessage becomes true only when forbiddenSpeech is
                                        // true; null or false makes it false.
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
        // The reset runs only for a teacher and only when onResume found the class not in the
        // "acting" state.
        if (teacherLive.equals("yes")) {
            if (SPUtils.share().getString("identity").equals("Teacher")) {
                mBoard.reset();
            }
        }
        allList = mBoard.getBoardList();
        if (allList != null) {
            String currentBoard = mBoard.getCurrentBoard();
            if (currentBoard != null) {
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
     * Starts at 300 and decrements before formatting, so the first tick, at 0 ms, shows 4:59. When
     * the count reaches 0 the timer cancels itself without a final label update, and the rush
     * button is disabled throughout.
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
     * Runs the visible countdown and, separately, a one-shot 300,000 ms timer that posts message
     * 22; both measure five minutes from this call.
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
        // First check after 1 s, then every 300,000 ms. Each run announces the queue head while
        // the queue is not empty, and the timer cancels itself once it is.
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
     * Fires once, after time minutes (40 gives 2,400,000 ms), and posts message 19.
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
     * Schedules a repeating drop every time seconds, the first after one full interval, but only
     * when no bubble timer is running; otherwise the new Timer is created and left unscheduled. A
     * tick that finds the list empty cancels the timer and clears the flag.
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

    /**
     * Expects myDialog to exist already. Both buttons dismiss it, and confirming runs quitClass
     * first.
     */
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
    /**
     * Calls quitClass directly, with no confirmation dialog.
     */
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
        // Only the first back-key event is intercepted and consumed; repeated events and other
        // keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            myDialog = new MyDialog(this, R.style.MyDialog);
            if (SPUtils.share().getString("identity").equals("Student")) {
                myDialog.setMessage("课程还在继续，确定离开教室？");
                myDialog.setYesOnclickListener("暂时离开", new MyDialog.onYesOnclickListener() {
                    @Override
                    public void onYesOnclick() {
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
     * Dialogs are dismissed and every timer cancelled before TRTC capture stops. The board view is
     * detached before the controller is uninitialised, and the three listener types are removed
     * last.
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
        removeBoardView();
        mBoard.uninit();
        mTicManager.removeIMMessageListener(this);
        mTicManager.removeEventListener(this);
        mTicManager.removeIMStatusListener(this);
    }
    /**
     * Stops only the local preview and audio capture; the TRTC instance itself stays with the
     * manager.
     */
    private void unInitTrtc() {
        if(mTrtcCloud!=null){
            mTrtcCloud.stopLocalPreview();
            enableAudioCapture(false);
        }



    }

    /**
     * Reads the static controller into a local, then detaches its render view if both the view and
     * the container exist.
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
     * On a touch down while the keyboard is showing, a touch outside the focused EditText hides
     * the keyboard, clears focus and is consumed. All other events go to the window first and then
     * to onTouchEvent.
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
     * The keyboard counts as shown whenever the visible frame's bottom differs from the decor
     * height at all; a height of 1080 and a bottom of 700 give 380.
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
        // The bounds are strict, so a touch on an edge counts as outside. A box at left 100 and
        // top 600, 200 by 40, keeps only 100 < x < 300 and 600 < y < 640 inside.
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

    /**
     * Resolves the picked content to a file path and routes it by extension: images become a board
     * element or background, documents are uploaded and transcoded, and other types are refused. A
     * null URI or path, or a file that does not exist, ends the method silently.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 is handled here.
        if (requestCode == 1 && resultCode == RESULT_OK) {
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
                        // compared. Matching ignores case, so "JPG" counts as a picture.
                        int i = upLoadFilePath.lastIndexOf(".");
                        String substring = upLoadFilePath.substring(i + 1);
                        if (substring.equalsIgnoreCase("png") || substring.equalsIgnoreCase("jpg") || substring.equalsIgnoreCase("jpeg") ||substring.equalsIgnoreCase("bmp")) {
                            // "picture" adds the image as an element and "background" sets it as
                            // the board background with mode 0.
                            if (upload.equals("picture")) {
                                //加载图片
                                mBoard.addImageElement(upLoadFilePath);
                            } else if (upload.equals("background")) {
                                //加载背景
                                mBoard.setBackgroundImage(upLoadFilePath, 0);
                            } else {
                                Toast.makeText(this, "请选择正确的课件", Toast.LENGTH_SHORT).show();
                            }
                        } else if (substring.equalsIgnoreCase("docx") || substring.equalsIgnoreCase("doc") || substring.equalsIgnoreCase("ppt") || substring.equalsIgnoreCase("pdf") || substring.equalsIgnoreCase("pptx")) {
                            // Every document type takes this branch, whatever upload marker is
                            // set. The wait dialog stays up until showRlThumbnail runs for the
                            // transcoded file.
                            waitDialog = new WaitDialog(this);
                            waitDialog.setContent("正在上传...");
                            waitDialog.setCanceledOnTouchOutside(false);
                            waitDialog.setCancelable(false);
                            waitDialog.show();
                            String filePath = file.getName();

                            //获取签名
                            HttpUtils.create(Utils.getContext()).create(UserApi.class).cosPPT(filePath).enqueue(new Callback<SignResult>() {

                                @Override
                                public void onResponse(Call<SignResult> call, Response<SignResult> response) {
                                    //获取sign
                                    String https = response.body().getHttps();
                                    String path = response.body().getPath();
                                    // filePicPath is set before putFile is called, because
                                    // putFile's success handler reads it.
                                    filePicPath = https+path;
                                    String sign = response.body().getSign();
                                    //上传文件
                                    putFile(upLoadFilePath, https, Utils.getContext(), path, sign);
                                }

                                @Override
                                public void onFailure(Call<SignResult> call, Throwable t) {
                                }
                            });

                            // The file currently shown is removed from the board before the new
                            // one is sent for transcoding with a static-PPT config.
                            mBoard.deleteFile(mBoard.getCurrentFile());

                            TEduBoardController.TEduBoardTranscodeConfig config = new TEduBoardController.TEduBoardTranscodeConfig();
                            config.isStaticPPT = true;
                            config.minResolution = "960x540";
                            config.thumbnailResolution = "200x150";
                            BigTimetableActivity.mBoard.applyFileTranscode(upLoadFilePath, config);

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
     * Uploads the file as a request body through the signed storage client, then records
     * filePicPath as the course's courseware URL. Upload failures and successful saves produce no
     * feedback; only a nonzero errcode shows a toast.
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
     * "file" URIs return their path directly; other URIs go through FileUtil, using getPath above
     * API 19 and getRealPathFromURI otherwise. The result may be null.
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
     * Reloads the podium student and sets onStudentId, isAnyone, the podium icons and the name. It
     * then fetches the mode and reapplies its buttons using the new isAnyone; the mode call runs
     * only when the first errcode is 0.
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

                                        setSelectedAll();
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
         * The weak reference does not keep the activity reachable, so callbacks that use it check
         * for null first.
         */
        WeakReference<BigTimetableActivity> mActivityRef;

        MyBoardCallback(BigTimetableActivity activityEx) {
            mActivityRef = new WeakReference<>(activityEx);
        }

        /**
         * On a board error, the controller is uninitialised and then initialised again for the
         * same room with fresh parameters and auth built from Constants.APPID, mUserID and
         * mUserSig.
         */
        @Override
        public void onTEBError(final int code, final String msg) {
            mBoard.uninit();
            //重新配置参数，再次调用init。
            TEduBoardController.TEduBoardInitParam initParam = new TEduBoardController.TEduBoardInitParam();
            initParam.brushColor = new TEduBoardController.TEduBoardColor(0, 255, 0, 255);
            initParam.smoothLevel = 0.0f;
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

        /**
         * The board view is attached only once init completes, and the tool is set by identity: 12
         * for students, 1 for teachers.
         */
        @Override
        public void onTEBInit() {
            //sdk初始化完成回调，把视图加入父view
            final BigTimetableActivity activity = mActivityRef.get();
            if (activity != null) {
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

        /**
         * Each page change refreshes the page label and re-enables the page buttons through
         * initPage.
         */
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

        /**
         * Showing the thumbnails of a transcoded file also closes the upload wait dialog.
         */
        @Override
        public void onTEBAddTranscodeFile(String fileid) {     //添加转码文件后显示缩略图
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
            // Only a finished transcode with at least one page is added; a 12-page file shows
            // "1/12".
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
