package art.quanse.yincai.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import art.quanse.yincai.api.HttpUtils;
import art.quanse.yincai.api.UserApi;
import art.quanse.yincai.api.bean.BigMessageBean;
import art.quanse.yincai.api.bean.BigStudentsBean;
import art.quanse.yincai.api.bean.BubbleBean;
import art.quanse.yincai.api.bean.Hs;
import art.quanse.yincai.api.bean.StudentListBean;
import art.quanse.yincai.util.Check;
import art.quanse.yincai.util.DensityUtil;
import art.quanse.yincai.util.MyLinearLayoutManager;
import art.quanse.yincai.util.SPUtils;
import art.quanse.yincai.util.TICManager;

import butterknife.BindView;
import com.tencent.teduboard.TEduBoardController;
import java.util.ArrayList;
import java.util.List;

import me.jessyan.autosize.internal.CustomAdapt;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

// BigTimetableActivity 大课表界面
public class BigTimetableActivity extends AppCompatActivity implements CustomAdapt, TICManager.TICIMStatusListener, TICManager.TICMessageListener, TICManager.TICEventListener {

    @BindView(R.id.tv_student_name)
    TextView tvStudentName;
    @BindView(R.id.rv_order_students)
    RecyclerView rvOrderStudents;
    @BindView(R.id.rv_added)
    RecyclerView rvAdded;
    @BindView(R.id.rl_student)
    RecyclerView rlStudent;
    @BindView(R.id.rv_all_student)
    RecyclerView rvAllStudent;
    @BindView(R.id.rl_bubble)
    RecyclerView rlBubble;
    @BindView(R.id.rv_system_details)
    RecyclerView rvSystemDetails;
    @BindView(R.id.tv_message)
    RecyclerView tvMessage;
    @BindView(R.id.rl_thumbnail)
    RecyclerView rlThumbnail;
    @BindView(R.id.rl_student_trtc)
    RelativeLayout rlStudentTrtc;
    @BindView(R.id.rv_message_details)
    RecyclerView rvMessageDetails;
    @BindView(R.id.iv_video_student)
    ImageView ivVideoStudent;
    @BindView(R.id.rl_video_student)
    RelativeLayout rlVideoStudent;
    @BindView(R.id.iv_no_mute_student)
    ImageView ivNoMuteStudent;
    @BindView(R.id.rl_no_mute_student)
    RelativeLayout rlNoMuteStudent;
    @BindView(R.id.iv_add_student)
    ImageView ivAddStudent;
    @BindView(R.id.iv_all_student)
    ImageView ivAllStudent;
    @BindView(R.id.rl_camera)
    RelativeLayout rlCamera;
    @BindView(R.id.rl_forbidden_speech)
    RelativeLayout rlForbiddenSpeech;
    @BindView(R.id.rl_no_mute)
    RelativeLayout rlNoMute;
    @BindView(R.id.rl_speech)
    RelativeLayout rlSpeech;
    @BindView(R.id.rl_finger)
    RelativeLayout rlFinger;
    @BindView(R.id.ll_add)
    LinearLayout llAdd;
    @BindView(R.id.tv_tea_name)
    TextView tvTeaName;
    private AddedStudentAdapter addedStudentAdapter;
    private BubbleAdapter bubbleAdapter;
    private BigSysMessageAdapter bigSysMessageAdapter;
    private BigMessageAdapter bigMessageAdapter;
    private BigTextMessageAdapter bigTextMessageAdapter;
    private ThumbnailAdapter thumbnailAdapter;
    private ClassStudentAdapter classStudentAdapter;
    private ClassStudentsAdapter classStudentsAdapter;
    private OrderStudentsAdapter orderStudentsAdapter;
    /**
     * Kept in step with addedStudentList, index for index.
     */
    private List<Long> studentIds = new ArrayList<>();
    /**
     * Static, so it is shared by every instance of this activity.
     */
    private static List<String> thumbnailList = new ArrayList<>();
    private ArrayList<BubbleBean> bubbleList = new ArrayList<>();
    private ArrayList<BubbleBean> systemList = new ArrayList<>();
    private ArrayList<BigMessageBean> messageList = new ArrayList<>();
    private ArrayList<StudentListBean.ContentBean> studentList = new ArrayList<>();
    private ArrayList<StudentListBean.ContentBean> addedStudentList = new ArrayList<>();
    private ArrayList<BigStudentsBean.BeanBean> allStudentList = new ArrayList<>();
    private ArrayList<BigStudentsBean.BeanBean> orderStudentsList = new ArrayList<>();
    private long courseId;
    private String userName;
    private String toggleBoard;
    private String toggleChat;
    private String onStudentId;
    private String onPodium;
    /**
     * Static and null at start.
     */
    private static TEduBoardController mBoard = null;
    private List<String> coursewareList = new ArrayList<>();

    private void initView() {
        // Only the identity "Teacher" gets teacher controls, and every other value is treated as a
        // student.
        if (SPUtils.share().getString("identity").equals("Teacher")){
            llAdd.setVisibility(View.VISIBLE);
            tvTeaName.setText(userName);
            ivAddStudent.setVisibility(View.VISIBLE);
            ivAllStudent.setVisibility(View.VISIBLE);
            //学生的音视频控件设置成不可点击的
            rlNoMuteStudent.setClickable(false);
            rlVideoStudent.setClickable(false);

        } else {
            // INVISIBLE keeps the layout space, unlike GONE.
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

        // Draws llAdd above its siblings so it is not covered.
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
                // studentIds and addedStudentList are kept in the same order, so one position
                // removes the same student from both lists.
                BigTimetableActivity.this.studentIds.remove(position);
                StudentListBean.ContentBean contentBean = BigTimetableActivity.this.addedStudentList.remove(position);
                // Only the added list is refreshed here, and the class list is refreshed after its
                // flags are cleared.
                BigTimetableActivity.this.addedStudentAdapter.notifyDataSetChanged();

                for (int i = 0; i < BigTimetableActivity.this.studentList.size(); i++) {
                    // Students are matched by ID to clear the select flag in the class list, so
                    // the student can be picked again.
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
                if (studentList.get(position).getStudent().isSelect()) {
                    studentList.get(position).getStudent().setSelect(false);
                    // Removes the added entries whose student ID matches the student being
                    // deselected.
                    for (int i=0;i<addedStudentList.size();i++){
                        if (addedStudentList.get(i).getStudent().getId()==studentList.get(position).getStudent().getId()){
                            addedStudentList.remove(i);
                        }
                    }
                    BigTimetableActivity.this.classStudentAdapter.notifyDataSetChanged();
                    BigTimetableActivity.this.addedStudentAdapter.notifyDataSetChanged();
                    // Long.valueOf selects List.remove(Object), so the matching ID is removed by
                    // value; passing a bare int would remove by index instead.
                    BigTimetableActivity.this.studentIds.remove(Long.valueOf(studentList.get(position).getStudent().getId()));
                } else {
                    // The check runs before the add, so a 39th student is still accepted when 38
                    // are selected, and every attempt after that only shows the toast.
                    if (studentIds.size()>38){
                        Toast.makeText(BigTimetableActivity.this, "最多邀请39名学生", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    studentList.get(position).getStudent().setSelect(true);
                    // The same ContentBean object goes into both lists, so its select flag is
                    // shared between the two adapters.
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

        // Only a teacher can tap bubbles, and only bubbles of type 1 trigger bubbleUp.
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
                // The dialog keeps this position until a button is pressed, so allStudentList must
                // not change order in the meantime.
                BigTimetableActivity.this.deleteStudentDialog(position);
            }
        });

        classStudentsAdapter.setOnItemSpeechClickListener(new ClassStudentsAdapter.OnItemSpeechClickListener() {

            @Override
            public void onItemSpeechClick(View view, int position) {
                Log.e("TAG", "禁言第" + position + "个");
                boolean isForbiddenSpeech = allStudentList.get(position).isForbiddenSpeech();
                long studentId = allStudentList.get(position).getStudentId();
                // The current flag is passed in, and the message is sent right after this call
                // returns.
                BigTimetableActivity.this.updateStudentPattern(2, 1, position, isForbiddenSpeech);
                // data carries the new state, the opposite of the current one. For example, with
                // isForbiddenSpeech false and studentId 42 this gives
                // {"data":true,"studentId":"S42","desc":"toggle-chat","ext":"yincai"}.
                toggleChat = "{\"data\":" + (!isForbiddenSpeech) + ",\"studentId\":\"S" + studentId + "\",\"desc\":\"toggle-chat\",\"ext\":\"yincai\"}";
                customMessage(toggleChat);
            }
        });

        classStudentsAdapter.setOnItemUpDownClickListener(new ClassStudentsAdapter.OnItemUpDownClickListener() {

            @Override
            public void onItemUpDownClick(View view, int position) {
                Log.e("TAG", "上台第" + position + "个");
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
                // Uses the same layout as toggle-chat: data is the negated current whiteboard flag
                // and the ID has an "S" prefix.
                toggleBoard = "{\"data\":" + (!isWhiteboard) + ",\"studentId\":\"S" + studentId + "\",\"desc\":\"toggle-board\",\"ext\":\"yincai\"}";
                customMessage(toggleBoard);
            }
        });

        /*message*/
        tvMessage.setItemAnimator(null);
        //设置对应的显示方式  线性显示
        tvMessage.setLayoutManager(new MyLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        // messageList is shared with bigTextMessageAdapter, so both adapters must be notified when
        // it changes.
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

        // thumbnailList is static, so each initView replaces it with a new list for this
        // activity's adapter. An adapter made earlier keeps the old list.
        thumbnailList = new ArrayList<>();
        thumbnailList.clear();

        thumbnailAdapter = new ThumbnailAdapter(thumbnailList);
        rlThumbnail.setAdapter(thumbnailAdapter);

        thumbnailAdapter.setOnItemClickListener(new ThumbnailAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The click goes on only when Check.isFastClick() returns true.
                if (!Check.isFastClick()){
                    return;
                }
                // The thumbnail position indexes coursewareList, so both lists must stay aligned.
                // The static mBoard must be assigned before a thumbnail is clicked.
                mBoard.gotoBoard(coursewareList.get(position));

                initPage();
            }
        });

    }

    private void bubbleUp(final int position) {
        // Bubble student IDs carry an "S" prefix. For example, "S123" becomes 123. Long.parseLong
        // throws NumberFormatException if anything other than digits remains, and this happens
        // outside the try block.
        String studentId = bubbleList.get(position).getStudentId().replace("S", "");
        long id = Long.parseLong(studentId);

        UserApi api = HttpUtils.create(this).create(UserApi.class);
        // Pattern 3 is the same code the up/down click in the classroom list sends.
        Call<Hs<BigStudentsBean.BeanBean>> call = api.updateStudentPattern(courseId, id, 3, 1, true);
        call.enqueue(new Callback<Hs<BigStudentsBean.BeanBean>>() {
            @Override
            public void onResponse(Call<Hs<BigStudentsBean.BeanBean>> call, Response<Hs<BigStudentsBean.BeanBean>> response) {
                // Any exception raised while reading the response, including one from a null body,
                // is caught and dropped, so the views stay as they were.
                try {
                    if (response.body().getErrcode() == 0) {
                        BigStudentsBean.BeanBean bean = response.body().getBean();
                        // The server's returned isUpDown decides whether the message is on-podium
                        // or down-podium, not the request value.
                        if (response.body().getBean().isUpDown()) {
                            onPodium = "{\"studentId\":\"S" + bean.getStudentId() + "\",\"studentName\":\"" + bean.getStudentName() + "\",\"desc\":\"on-podium\",\"ext\":\"yincai\"}";
                            ivNoMuteStudent.setBackgroundResource(R.mipmap.big_audio);
                            ivVideoStudent.setBackgroundResource(R.mipmap.big_video);
                            tvStudentName.setText(bean.getStudentName());

                            BubbleBean bubbleBean = new BubbleBean();
                            bubbleBean.setStudentId("S" + bean.getStudentId());
                            // Keeps the "S"-prefixed ID of the student who is on the podium.
                            onStudentId = "S" + bean.getStudentId();
                            bubbleBean.setStudentName(bean.getStudentName());
                            bubbleBean.setContent("上台了");
                            bubbleBean.setType(1);
                            systemList.add(bubbleBean);
                            bigSysMessageAdapter.notifyDataSetChanged();
                            // systemList has just been added to, so size()-1 is at least 0.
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

            // A network failure is ignored and nothing on screen changes.
            @Override
            public void onFailure(Call<Hs<BigStudentsBean.BeanBean>> call, Throwable t) {
            }
        });
    }

    private void deleteStudentDialog(final int position) {
        final AlertDialog mAlertDialog = new AlertDialog.Builder(this).create();
        // show() runs before setContentView because AlertDialog installs its own content when
        // shown. A layout set before show() would be replaced.
        mAlertDialog.show();
        // A null background drops the default dialog frame.
        mAlertDialog.getWindow().setBackgroundDrawable(null);//去掉边框
        Window window = mAlertDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // 320dp converted to pixels for this screen's density.
        int width = DensityUtil.dip2px(this, 320.0F);
        lp.width = width;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        window.setContentView(R.layout.big_delete_student_dialog);
        TextView tv_delete = (TextView) window.findViewById(R.id.tv_delete);
        TextView tv_end = (TextView) window.findViewById(R.id.tv_end);
        TextView tv_out = (TextView) window.findViewById(R.id.tv_out);
        TextView tv_continue = (TextView) window.findViewById(R.id.tv_continue);

        // The end option is made visible for this dialog.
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
                // The delete option passes 1 to deleteStudent, end passes 2 and out passes 3.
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
        // Returning false leaves every key unconsumed, so Back still cancels the dialog. With
        // outside touches disabled below, only Back or a button closes it.
        mAlertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return false;
            }
        });
        mAlertDialog.setCanceledOnTouchOutside(false);
    }
}
