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

import butterknife.BindView;
import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.teduboard.TEduBoardController;
import com.tencent.trtc.TRTCCloud;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import me.jessyan.autosize.internal.CustomAdapt;

// Big-classroom timetable screen: bound views, UI state, timers, adapters and data lists.
public class BigTimetableActivity extends AppCompatActivity implements CustomAdapt, TICManager.TICIMStatusListener, TICManager.TICMessageListener,
        TICManager.TICEventListener {

    private static final int REQUEST_CODE = 1;
    private static final String USER_ID = "USER_ID";
    private static final String USER_ROOM = "USER_ROOM";
    private static final String USER_SIG = "USER_SIG";
    /**
     * Static, so this controller is shared by every instance of this activity and stays reachable
     * after an instance is destroyed, for as long as the process lives.
     */
    private static TEduBoardController mBoard;
    /**
     * Static like the board controller, so a dialog from one instance is still referenced from the
     * next instance.
     */
    private static WaitDialog waitDialog;
    /**
     * Static lists carry their contents from one instance to the next unless they are cleared. Two
     * screens using them at once would see the same entries.
     */
    private static List<String> thumbnailList = new ArrayList<>();
    private static List<String> allList = new ArrayList<>();
    private AddedStudentAdapter addedStudentAdapter;
    private String audioClose;
    private String audioOpen;
    private long balance;
    private long baseTimer;
    /**
     * ButterKnife fields cannot be private, because the generated binder assigns them directly.
     * They stay null until bind runs, so nothing may touch them before that.
     */
    @BindView(R.id.big_full)
    RelativeLayout bigFull;
    private BigMessageAdapter bigMessageAdapter;
    private BigSysMessageAdapter bigSysMessageAdapter;
    private BigTextMessageAdapter bigTextMessageAdapter;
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
    private String className;
    private ClassStudentAdapter classStudentAdapter;
    private ClassStudentBean classStudentBean;
    private ClassStudentsAdapter classStudentsAdapter;
    private ClassTeacherBean classTeacherBean;
    private long consumption;
    /**
     * java.util.Timer runs its tasks on its own background thread, so view changes made from a
     * task must be posted to the main thread. A cancelled Timer cannot be scheduled again and
     * needs a new instance. Each Timer field here has its own thread, so cancelling one leaves the
     * others running.
     */
    private Timer countdownTimer;
    private long courseId;
    private String delete;
    @BindView(R.id.empty_ellipse)
    TextView emptyEllipse;
    @BindView(R.id.empty_rectangle)
    TextView emptyRectangle;
    @BindView(R.id.et_message)
    EditText etMessage;
    @BindView(R.id.et_mobile)
    EditText etMobile;
    private String filePicPath;
    @BindView(R.id.full_screen)
    FullTICVideoRootView fullScreen;
    private GestureDetector gestureDetector;
    @BindView(R.id.greencolor)
    TextView greencolor;
    @BindView(R.id.inviteAndAdd)
    TextView inviteAndAdd;
    private boolean isAddStudent;
    private boolean isAllStudent;
    private boolean isAnyone;
    private boolean isBoard;
    private boolean isCamera;
    private boolean isImage;
    private boolean isMessage;
    private boolean isMute;
    private boolean isOrderList;
    private boolean isShare;
    private boolean isStuAnswer;
    private boolean isStuTrtcHide;
    private boolean isThickness;
    private boolean isTimer;
    private boolean isTool;
    private boolean isToolColor;
    private boolean isToolLine;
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
    private MyBoardCallback mBoardCallback;
    /**
     * These stay 0 until they are assigned, so any size computed from them before then comes out
     * as zero.
     */
    private int mBoardHeight;
    private int mBoardWidth;
    private Timer mBubbleTimer;
    private Timer mOverTimer;
    private int mRoomId;
    private Timer mSpeakTimer;
    private TICManager mTicManager;
    private TRTCCloud mTrtcCloud;
    private String mUserSig;
    private Timer mtimer;
    private MyDialog myDialog;
    private PatternBean myPatternBean;
    @BindView(R.id.nextPage)
    TextView nextPage;
    private String onPodium;
    private String onStudentId;
    private OrderStudentsAdapter orderStudentsAdapter;
    @BindView(R.id.previousPage)
    TextView previousPage;
    @BindView(R.id.real_ellipse)
    TextView realEllipse;
    @BindView(R.id.real_rectangle)
    TextView realRectangle;
    @BindView(R.id.redcolor)
    TextView redcolor;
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
    private String rushAnswer;
    private String rushAnswerEnd;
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
    private boolean speakFreely;
    private String stuForbidden;
    private String stuRushanswer;
    private String stuUnrushanswer;
    private String studentRaiseHands;
    @BindView(R.id.system_view)
    View systemView;
    private ThumbnailAdapter thumbnailAdapter;
    private int time;
    private Timer timer;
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
    @BindView(R.id.tv_board)
    TextView tvBoard;
    @BindView(R.id.tv_cancel)
    TextView tvCancel;
    @BindView(R.id.tv_chat_message)
    TextView tvChatMessage;
    @BindView(R.id.tv_clear)
    TextView tvClear;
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
    private TXBeautyManager txBeautyManager;
    private String userName;
    private String videoClose;
    private String videoOpen;
    String logMsg = "";
    private List<String> boardList = new ArrayList<>();
    private List<String> coursewareList = new ArrayList<>();
    /**
     * The mode is held as a string, so compare it with equals rather than ==.
     */
    private String isWhat = "board";
    /**
     * This starts false, so anything gated on it waits until the sync reports completion.
     */
    private boolean mHistroyDataSyncCompleted = false;
    /**
     * Undo and redo both start disabled and change only when they are assigned.
     */
    private boolean mCanRedo = false;
    private boolean mCanUndo = false;
    private String upload = "";
    /**
     * The front camera is the default until this is changed.
     */
    private boolean mEnableFrontCamera = true;
    private String mUserID = "";
    /**
     * These lists are non-null from construction. If an adapter keeps a reference to one of them,
     * reassigning the field would leave the adapter showing the old list, so mutate it in place
     * instead.
     */
    private ArrayList<BubbleBean> bubbleList = new ArrayList<>();
    private ArrayList<BubbleBean> systemList = new ArrayList<>();
    private ArrayList<BigMessageBean> messageList = new ArrayList<>();
    private ArrayList<StudentListBean.ContentBean> studentList = new ArrayList<>();
    private ArrayList<StudentListBean.ContentBean> addedStudentList = new ArrayList<>();
    /**
     * Ids are boxed Longs, so compare them with equals. List.remove(Object) removes by value,
     * while remove(int) removes by position.
     */
    private List<Long> studentIds = new ArrayList<>();
    private ArrayList<BigStudentsBean.BeanBean> allStudentList = new ArrayList<>();
    private ArrayList<BigStudentsBean.BeanBean> orderStudentsList = new ArrayList<>();
    /**
     * The flag is a string holding "no" until it is set, not a boolean, so it must be compared
     * with equals.
     */
    private String teacherLive = "no";
    /**
     * A Handler created with no Looper argument binds to the Looper of the constructing thread.
     * The activity is constructed on the main thread, so its messages run there. As an anonymous
     * inner class it holds a reference to this activity while messages are queued.
     */
    final Handler startTimehandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };
    /**
     * This evaluates to 5 * 60 = 300. Counted in seconds, that is five minutes, for example shown
     * as 05:00.
     */
    private int downTime = 5 * 60;

}
