package art.quanse.yincai.activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import art.quanse.yincai.R;
import art.quanse.yincai.adapter.AddedStudentAdapter;
import art.quanse.yincai.adapter.BigSysMessageAdapter;
import art.quanse.yincai.adapter.BigTextMessageAdapter;
import art.quanse.yincai.adapter.BubbleAdapter;
import art.quanse.yincai.adapter.ClassStudentAdapter;
import art.quanse.yincai.adapter.ClassStudentsAdapter;
import art.quanse.yincai.api.HttpUtils;
import art.quanse.yincai.api.UserApi;
import art.quanse.yincai.api.bean.BigStudentsBean;
import art.quanse.yincai.api.bean.BubbleBean;
import art.quanse.yincai.api.bean.ClassTeacherBean;
import art.quanse.yincai.api.bean.Hs;
import art.quanse.yincai.api.bean.StudentInformationBean;
import art.quanse.yincai.api.bean.StudentListBean;
import art.quanse.yincai.api.from.InviteStudentForm;
import art.quanse.yincai.util.Check;
import art.quanse.yincai.util.DensityUtil;
import art.quanse.yincai.util.FullTICVideoRootView;
import art.quanse.yincai.util.MyDialog;
import art.quanse.yincai.util.SPUtils;
import art.quanse.yincai.util.TICManager;
import art.quanse.yincai.util.WaitDialog;

import butterknife.BindView;
import butterknife.OnClick;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.teduboard.TEduBoardController;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import java.util.ArrayList;
import java.util.List;

import me.jessyan.autosize.internal.CustomAdapt;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

// 云课堂界面
public class BigTimetableActivity extends AppCompatActivity implements CustomAdapt, TICManager.TICIMStatusListener,
        TICManager.TICMessageListener, TICManager.TICEventListener {

    //------------------------------------------右侧 界面显示 控件-----------------------------------------------------------------
    @BindView(R.id.llSwitch)
    LinearLayout llSwitch;
    @BindView(R.id.iv_image)
    ImageView ivImage;
    @BindView(R.id.ll_right)
    LinearLayout llRight;
    @BindView(R.id.rl_bubble)
    RecyclerView rlBubble;
    @BindView(R.id.ll_stu_button)
    LinearLayout llStuButton;
    @BindView(R.id.iv_right_trtc)
    ImageView ivRightTrtc;
    /**
     * While false the right panel is shown. The bubble list and the student buttons are laid out
     * around it.
     */
    private boolean rightIsHide;
    @BindView(R.id.chat_view)
    View chatView;
    @BindView(R.id.board_view_container)
    FrameLayout boardViewContainer;

    //------------------------------------------控件-----------------------------------------------------------------
    @BindView(R.id.blackcolor)
    TextView blackcolor;
    @BindView(R.id.bluecolor)
    TextView bluecolor;
    @BindView(R.id.greencolor)
    TextView greencolor;
    @BindView(R.id.redcolor)
    TextView redcolor;
    @BindView(R.id.et_message)
    EditText etMessage;
    @BindView(R.id.et_mobile)
    EditText etMobile;
    @BindView(R.id.inviteAndAdd)
    TextView inviteAndAdd;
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
    @BindView(R.id.iv_no_mute_student)
    ImageView ivNoMuteStudent;
    @BindView(R.id.iv_share)
    ImageView ivShare;
    @BindView(R.id.iv_speech)
    ImageView ivSpeech;
    @BindView(R.id.iv_stu_answer)
    ImageView ivStuAnswer;
    @BindView(R.id.iv_stu_audio)
    ImageView ivStuAudio;
    @BindView(R.id.iv_stu_order)
    ImageView ivStuOrder;
    @BindView(R.id.iv_trtc_stu_hide)
    ImageView ivTrtcStuHide;
    @BindView(R.id.iv_video_student)
    ImageView ivVideoStudent;
    @BindView(R.id.line)
    TextView line;
    @BindView(R.id.llBoard)
    LinearLayout llBoard;
    @BindView(R.id.ll_color)
    LinearLayout llColor;
    @BindView(R.id.ll_image_open)
    LinearLayout llImageOpen;
    @BindView(R.id.ll_order_list)
    LinearLayout llOrderList;
    @BindView(R.id.ll_rectangle_tool)
    LinearLayout llRectangleTool;
    @BindView(R.id.ll_share)
    RelativeLayout llShare;
    @BindView(R.id.ll_student)
    LinearLayout llStudent;
    @BindView(R.id.ll_student_list)
    LinearLayout llStudentList;
    @BindView(R.id.ll_thickness)
    LinearLayout llThickness;
    @BindView(R.id.ll_ToolOptions)
    LinearLayout llToolOptions;
    @BindView(R.id.ll_ToolOptions_s)
    LinearLayout llToolOptionsS;
    @BindView(R.id.nextPage)
    TextView nextPage;
    @BindView(R.id.previousPage)
    TextView previousPage;
    @BindView(R.id.rl_finger)
    RelativeLayout rlFinger;
    @BindView(R.id.rl_forbidden_speech)
    RelativeLayout rlForbiddenSpeech;
    @BindView(R.id.rl_speech)
    RelativeLayout rlSpeech;
    @BindView(R.id.rl_thumbnail)
    RecyclerView rlThumbnail;

    //------------------------------------------属性 布尔值判断 处理-----------------------------------------------------------------
    private boolean isTool;                     //工具选择条  是否显示
    private boolean isToolColor;                //颜色选择条  是否显示
    private boolean isToolLine;                 //工具选择条  线选项
    private boolean isThickness;                //笔画粗细
    private boolean isBoard;                    //白板占整个区域
    private boolean isShare;                    //共享占整个区域
    private boolean isImage;                    //屏幕镜像
    private boolean isOrderList;                //学生排序条  是否显示
    private boolean isAllStudent;               //全部学生列表 是否显示
    /**
     * While true the local camera is muted. The teacher and student camera buttons share this
     * flag.
     */
    private boolean isCamera;                   //摄像头
    /**
     * While true local audio is off. The teacher and student sound buttons share this flag.
     */
    private boolean isMute;                     //声音
    /**
     * This is set to true only after a successful rush request and back to false after a
     * successful cancel.
     */
    private boolean isStuAnswer;                //学生抢答
    /**
     * A student can send chat only while this is true.
     */
    private boolean isMessage;                  //老师 控制学生聊天
    private boolean isStuTrtcHide;              //学生资源显示
    //---------------------------------------------------------------------------------------------------------------------------------------------------------------------
    private boolean isAddStudent;               //老师添加学生

    //------------------------------------------组件-----------------------------------------------------------------
    private static TEduBoardController mBoard;
    @BindView(R.id.rl_full)
    RelativeLayout rlFull;
    @BindView(R.id.full_screen)
    FullTICVideoRootView fullScreen;
    private TICManager mTicManager;
    private TRTCCloud mTrtcCloud;

    //------------------------------------------组件属性-----------------------------------------------------------------
    private static List<String> allList = new ArrayList<>();

    /**
     * Compared with the user's own id to block a rush to answer while already on stage.
     */
    private String onStudentId;
    //----------------------------------------------------------------------------------------------------------------------------------------------------------------------

    // 云课堂数据
    private ClassTeacherBean classTeacherBean;
    /**
     * This is the course id sent with every invite, lookup and answer request.
     */
    private long courseId;
    private String userName;
    private MyDialog myDialog;
    private static WaitDialog waitDialog;
    private String rushAnswer;

    // 消息
    private BigSysMessageAdapter bigSysMessageAdapter;
    private BigTextMessageAdapter bigTextMessageAdapter;
    private BubbleAdapter bubbleAdapter;

    //邀请加入学生
    private AddedStudentAdapter addedStudentAdapter;
    private ClassStudentAdapter classStudentAdapter;
    private ClassStudentsAdapter classStudentsAdapter;

    /**
     * This is the single click entry for every listed view. Most panels are toggles driven by one
     * boolean each. Teacher and student controls both land here and are told apart by the identity
     * stored in SPUtils.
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
                // Hiding removes the switch bar, the mirror button row and the thumbnails. Showing
                // calls initPage first and then closes the popups and tool panes.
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
                // While isShare is true the board container is visible and the share layout is
                // hidden. The icon shows the opposite view.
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
                // Fresh render params are built on each tap, so only the mirror type chosen here
                // is applied.
                TRTCCloudDef.TRTCRenderParams trtcRenderParams = new TRTCCloudDef.TRTCRenderParams();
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
                // The encoder mirror is given the opposite of isImage. The local preview and the
                // sent stream therefore follow opposite flags.
                mTrtcCloud.setVideoEncoderMirror(!isImage);
                break;
            case R.id.iv_back_room:     //退出课堂界面
                myDialog = new MyDialog(this, R.style.MyDialog);//创建dialog
                // Only the identity "Student" gets the stay-or-leave dialog. Every other value
                // goes to outDialog.
                if (SPUtils.share().getString("identity").equals("Student")) {
                    myDialog.setMessage("课程还在继续，确定离开教室？");
                    myDialog.setYesOnclickListener("暂时离开", new MyDialog.onYesOnclickListener() {
                        @Override
                        public void onYesOnclick() {
                            // The close message is sent and quitClass runs right away. The result
                            // of the send is not waited for, and both callbacks do nothing.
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
                // A student can send only while isMessage is true, and is otherwise shown a toast.
                // The teacher can always send. Empty text is never sent, but the field is cleared
                // on every allowed send.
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
                tvChatMessage.setTextColor(Color.parseColor("#666666"));
                chatView.setVisibility(View.GONE);
                tvSystemMessage.setTextColor(Color.parseColor("#D80000"));
                systemView.setVisibility(View.VISIBLE);
                rvSystemDetails.setVisibility(View.VISIBLE);
                rvMessageDetails.setVisibility(View.GONE);
                bigSysMessageAdapter.notifyDataSetChanged();
                // Guarded because an empty list would scroll to position -1.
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
                // Guarded because an empty list would scroll to position -1.
                if (messageList.size() > 0) {
                    rvMessageDetails.smoothScrollToPosition(messageList.size() - 1);
                }

                break;
            case R.id.right_trtc_hide:   //右侧列表 显示隐藏
                if (rightIsHide) {
                    rightIsHide = false;
                    llRight.setVisibility(View.VISIBLE);
                    ivRightTrtc.setBackgroundResource(R.mipmap.right_trtc_hide);

                    // With the panel shown, the bubble list and the student buttons sit 170 dp
                    // from the right. With it hidden they sit 11 dp from the right. Both branches
                    // set the board ratio to "4:3".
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
                // Any exception ends the block silently. The lists and page label keep whatever
                // state they had reached at that point.
                try {
                    // The id is "Test_" followed by a number from 0 to 999.
                    String boardid0 = "Test_" + (int) (Math.random() * 1000);
                    mBoard.addBoard(boardid0);

                    allList = mBoard.getBoardList();

                    if (boardList.size() > 0) {
                        boardList.clear();
                    }
                    if (coursewareList.size() > 0) {
                        coursewareList.clear();
                    }

                    // Ids containing "DEFAULT" go to boardList and all others to coursewareList.
                    // Both lists are cleared first, so they are rebuilt in full from the board
                    // list each time.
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
                // The button is made unclickable before the page turn. This handler never
                // re-enables it.
                previousPage.setClickable(false);
                mBoard.prevBoard();
                break;
            case R.id.nextPage:     //下一页
                // The button is made unclickable before the page turn. This handler never
                // re-enables it.
                nextPage.setClickable(false);
                mBoard.nextBoard();
                break;
            case R.id.tv_add:       //放大
                // The scale label's text is the only record of the current scale, and it must
                // parse as an integer. Zoom steps by 50 up to a maximum of 300. For example, 250
                // goes to 300, and at 300 nothing happens.
                int mAddNumber = Integer.parseInt(tvNumber.getText().toString());
                if (mAddNumber < 300) {
                    mAddNumber += 50;
                    tvNumber.setText("" + mAddNumber);
                    mBoard.setBoardScale(mAddNumber);
                }
                break;
            case R.id.tv_reduce:    //缩小
                // Zoom steps down by 50 to a minimum of 100. For example, 150 goes to 100, and at
                // 100 nothing happens.
                int mNumber = Integer.parseInt(tvNumber.getText().toString());
                if (mNumber > 100) {
                    mNumber -= 50;
                    tvNumber.setText("" + mNumber);
                    mBoard.setBoardScale(mNumber);
                }
                break;
            case R.id.tv_courseware:
                if (!Check.isFastClick()) {
                    return;
                }
                isWhat = "courseware";
                tvBoard.setTextColor(Color.parseColor("#FFFFFFFF"));
                tvCourseware.setTextColor(Color.parseColor("#FFEE3135"));

                List<TEduBoardController.TEduBoardFileInfo> fileInfoList = mBoard.getFileInfoList();
                // Every file whose title is not "#DEFAULT" is switched to in turn. With several
                // such files, the last one in the list is what stays shown. The label shows a
                // 1-based page, so pageIndex 0 of pageCount 5 reads "1/5".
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
                mBoard.switchFile("#DEFAULT");
                tvAddBoard.setVisibility(View.VISIBLE);
                tvUploadBoard.setVisibility(View.GONE);
                tvUploadPicture.setVisibility(View.VISIBLE);
                tvUploadBackground.setVisibility(View.VISIBLE);

                try {
                    // initPage runs only after a 700 ms pause that follows the switch to
                    // "#DEFAULT". The click handler does not return until the pause ends.
                    Thread.sleep(700);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                initPage();
                break;


            //-----------------------工具按钮--------------------------
            case R.id.tool_color:
                // allToolHide runs before the flag is set to true, so whatever it resets cannot
                // undo this opening.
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
                    // allToolHide runs before the flag is set to true, so whatever it resets
                    // cannot undo this opening.
                    allToolHide();
                    isThickness = true;
                    llThickness.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.tv_upload_board:
                // The picker result comes back with request code 1 for all three upload buttons,
                // so the result handler can tell them apart only by the value stored in upload.
                // Set upload before starting the picker.
                upload = "file";
                Intent intentBoard = new Intent(Intent.ACTION_GET_CONTENT);//任意类型
                intentBoard.setType("*/*");
                // The file picker accepts any type but only content that can be opened as a
                // stream. The two image pickers do not add this category.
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
                    // allToolHide runs before the flag is set to true, so whatever it resets
                    // cannot undo this opening.
                    allToolHide();
                    isToolLine = true;
                    llRectangleTool.setVisibility(View.VISIBLE);
                } else {
                    isToolLine = false;
                    llRectangleTool.setVisibility(View.GONE);
                }
                break;
            // Each shape button sets the board tool, puts the same icon on the line button and the
            // tool button, and then closes the panes.
            case R.id.line:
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
            // This closes only the secondary tool bar and clears isTool. The other panes stay as
            // they are.
            case R.id.tvMouse_s:  //移动
                tvTool.setBackgroundResource(R.mipmap.move);
                mBoard.setToolType(12);
                isTool = false;
                llToolOptionsS.setVisibility(View.GONE);
                break;
            case R.id.ll_tool:       //移动画板里面 选择工具条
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
            // The value on the button is passed straight to setBrushThin. Both popups and tool
            // panes are then closed.
            case R.id.rl_great_hundred:      //画笔细度 120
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
            case R.id.tv_empty:
                // This clears the selection and both chosen lists without null checks. The lists
                // must already exist when the add panel is shown.
                for (int i = 0; i < studentList.size(); i++) {
                    studentList.get(i).getStudent().setSelect(false);
                }
                classStudentAdapter.notifyDataSetChanged();
                addedStudentList.clear();
                addedStudentAdapter.notifyDataSetChanged();
                studentIds.clear();
                break;
            case R.id.tv_determine:
                // The invite carries the course id and all chosen student ids. Only errcode 0
                // closes the panel and reloads the student data. Any other code shows errmsg and
                // leaves the panel open. A failure or exception does nothing.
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

                    // The list is requested again every time the panel opens. It is replaced only
                    // on errcode 0, so after an error the previous list stays on screen.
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

                allPopupHide();
                allToolHide();
                // Opening the panel drops all previous choices so each invite starts empty.
                // Closing it keeps them.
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
            // Back and cancel both just close the add-student panel and clear isAddStudent.
            case R.id.tv_cancel:
                isAddStudent = false;
                slStudent.setVisibility(View.GONE);
                llStudent.setVisibility(View.GONE);
                break;
            case R.id.inviteAndAdd:
                String myMobile = etMobile.getText().toString().trim();
                // The number must be exactly 11 characters after trimming the ends. Spaces inside
                // the number still count toward that length.
                if (myMobile.equals("") || myMobile.length() != 11) {
                    Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                    break;
                } else {

                    // Thirty-nine or fewer chosen ids lets the lookup go ahead. At 40 the next add
                    // is refused before any request is made. This branch returns rather than
                    // breaks, which leaves the handler the same way.
                    if (studentIds.size() > 39) {
                        Toast.makeText(this, "最多邀请40名学生", Toast.LENGTH_SHORT).show();
                        return;
                    }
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

                                    // A student already in the added list is rejected and the
                                    // handler returns. Nothing is selected, stored or cleared, so
                                    // the typed number stays in the field.
                                    for (StudentListBean.ContentBean content : addedStudentList) {
                                        if (content.getStudent().getId() == response.body().getBean().getId()) {
                                            Toast.makeText(BigTimetableActivity.this, "请勿重复添加", Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                    }
                                    // Any matching entry in the class list is also marked
                                    // selected, so the class list and the added list show the same
                                    // choice.
                                    for (StudentListBean.ContentBean content : studentList) {
                                        if (content.getStudent().getId() == response.body().getBean().getId()) {
                                            content.getStudent().setSelect(true);
                                        }
                                    }
                                    classStudentAdapter.notifyDataSetChanged();
                                    // studentIds and addedStudentList grow together here. tv_empty
                                    // and iv_add_student clear them together, and tv_determine
                                    // sends studentIds. Keep the two lists in step.
                                    studentIds.add(studentBean.getId());
                                    addedStudentList.add(student);
                                    addedStudentAdapter.notifyDataSetChanged();
                                    etMobile.setText("");
                                } else {
                                    // The code and the message are joined with no separator. For
                                    // example, code 1 and message "x" show as "1x".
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
                // isCamera true means the local camera is muted. The teacher button reports the
                // change with updateBigVm, passing 1 for camera.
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
                // isMute true means local audio is off. The teacher button reports the change with
                // updateBigVm, passing 2 for audio.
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
                // This flips the same isMute flag as the teacher's sound button. It reports the
                // change with studentUpdatePattern(6, ...) instead.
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

                // This flips the same isCamera flag as the teacher's camera button. It reports the
                // change with studentUpdatePattern(5, ...) instead.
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
                if (!Check.isFastClick()) return;
                // A student whose id equals onStudentId is already on stage and cannot rush to
                // answer.
                if (mUserID.equals(onStudentId)) {
                    Toast.makeText(this, "您已经上台了，无需抢答", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The wait dialog cannot be dismissed by the user. Every path below dismisses it:
                // success, error code, exception and network failure.
                waitDialog = new WaitDialog(this);
                waitDialog.setCanceledOnTouchOutside(false);
                waitDialog.setCancelable(false);
                waitDialog.show();
                // While isStuAnswer is true the tap cancels the request instead. The flag and icon
                // change only on errcode 0, after the matching custom message has been sent.
                if (isStuAnswer) {
                    HttpUtils.create(BigTimetableActivity.this).create(UserApi.class)
                            .cancelAnswer(courseId).enqueue(new Callback<Hs>() {
                        @Override
                        public void onResponse(Call<Hs> call, Response<Hs> response) {
                            try {
                                if (response.body().getErrcode() == 0) {
                                    customMessage(stuUnrushanswer);
                                    isStuAnswer = false;
                                    ivStuAnswer.setBackgroundResource(R.mipmap.big_stu_grey_answer);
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
                } else {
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

                // This only posts message 22 to the handler, and the handler does the rest.
                Message msg = new Message();
                msg.what = 22;
                handler.sendMessage(msg);
                break;
            case R.id.iv_stu_hands:

                // The raise-hand message goes to the group. The same bubble is then added locally
                // to both the bubble queue and the system list, so the sender sees it too.
                customMessage(studentRaiseHands);
                final BubbleBean bubbleBean = new BubbleBean();
                bubbleBean.setStudentId(mUserID);
                bubbleBean.setStudentName(userName);
                bubbleBean.setContent("举手了");
                bubbleBean.setType(1);

                // The check runs before the add, so bubbleTask(5) starts only for the first bubble
                // of an empty queue. Later bubbles join the list that the running task already
                // serves.
                if (bubbleList.size() == 0) {
                    bubbleTask(5);
                }
                bubbleList.add(bubbleBean);
                systemList.add(bubbleBean);
                bigSysMessageAdapter.notifyDataSetChanged();
                // No size check is needed here because an item was just added.
                rvSystemDetails.smoothScrollToPosition(systemList.size() - 1);
                bubbleAdapter.notifyDataSetChanged();
                break;
            case R.id.iv_stu_audio:
                // This toggles local audio directly through TRTCCloud. No request or message goes
                // to others.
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
                if (isOrderList) {
                    isOrderList = false;
                    slOrderList.setVisibility(View.GONE);
                    llOrderList.setVisibility(View.GONE);
                    ivStuOrder.setBackgroundResource(R.mipmap.big_stu_grey_order);
                } else {
                    allPopupHide();
                    allToolHide();
                    isOrderList = true;
                    // Opening the list closes the popups and tool panes and then loads the order
                    // through orderStudents. Closing it loads nothing.
                    slOrderList.setVisibility(View.VISIBLE);
                    llOrderList.setVisibility(View.VISIBLE);
                    ivStuOrder.setBackgroundResource(R.mipmap.big_stu_red_order);
                    orderStudents();

                }
                break;


            //--------------全屏--
            case R.id.big_full:
                // The teacher binds their own id to full-screen slot 0. Normal local video is
                // stopped before the full-screen video starts. A student instead renders the
                // teacher's remote stream, whose user id is "T" plus the teacher id.
                // classTeacherBean must be set on both paths.
                if (SPUtils.share().getString("identity").equals("Teacher")) {
                    rlFull.setVisibility(View.VISIBLE);
                    TXCloudVideoView localVideoView = fullScreen.getCloudVideoViewByIndex(0);
                    localVideoView.setUserId(mUserID);
                    tvName.setText(classTeacherBean.getTeacherName());
                    startLocalVideo(false);
                    startFullLocalVideo(true, mUserID);
                } else {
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
                // This reverses full screen. The teacher leaves the full view and local video goes
                // back to the normal view. A student moves the teacher's remote stream back into
                // trtcRootViewTeacher under the same "T"-prefixed id.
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
}
