package art.quanse.yincai.activity;
import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import art.quanse.yincai.R;
import art.quanse.yincai.adapter.BigMessageAdapter;
import art.quanse.yincai.adapter.BigSysMessageAdapter;
import art.quanse.yincai.adapter.BigTextMessageAdapter;
import art.quanse.yincai.adapter.ClassStudentsAdapter;
import art.quanse.yincai.api.HttpUtils;
import art.quanse.yincai.api.UserApi;
import art.quanse.yincai.api.bean.BigMessageBean;
import art.quanse.yincai.api.bean.BigStudentsBean;
import art.quanse.yincai.api.bean.BubbleBean;
import art.quanse.yincai.api.bean.ClassStudentBean;
import art.quanse.yincai.api.bean.ClassTeacherBean;
import art.quanse.yincai.api.bean.Hs;
import art.quanse.yincai.util.TICManager;

import butterknife.BindView;
import com.tencent.teduboard.TEduBoardController;
import com.tencent.trtc.TRTCCloud;
import java.util.ArrayList;
import java.util.List;

import me.jessyan.autosize.internal.CustomAdapt;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BigTimetableActivity extends AppCompatActivity implements CustomAdapt, TICManager.TICIMStatusListener, TICManager.TICMessageListener, TICManager.TICEventListener {
    //初始化白板
    private static TEduBoardController mBoard = null;
    //白板List
    private static List<String> allList = new ArrayList<>();
    @BindView(R.id.tv_board)
    TextView tvBoard;//白板
    @BindView(R.id.tv_courseware)
    TextView tvCourseware;//课件
    @BindView(R.id.previousPage)
    TextView previousPage;//上一页
    @BindView(R.id.nextPage)
    TextView nextPage;//下一页
    @BindView(R.id.tv_page)
    TextView tvPage;//页数
    @BindView(R.id.tv_message)
    RecyclerView tvMessage;//信息RecyclerView

    @BindView(R.id.rl_student_trtc)
    RelativeLayout rlStudentTrtc;
    @BindView(R.id.tv_student_name)
    TextView tvStudentName;
    @BindView(R.id.iv_no_mute_student)
    ImageView ivNoMuteStudent;
    @BindView(R.id.iv_video_student)
    ImageView ivVideoStudent;
    @BindView(R.id.rl_forbidden_speech)
    RelativeLayout rlForbiddenSpeech;
    @BindView(R.id.iv_forbidden_speech)
    ImageView ivForbiddenSpeech;
    @BindView(R.id.rl_speech)
    RelativeLayout rlSpeech;
    @BindView(R.id.iv_speech)
    ImageView ivSpeech;
    @BindView(R.id.rl_finger)
    RelativeLayout rlFinger;
    @BindView(R.id.iv_finger)
    ImageView ivFinger;

    @BindView(R.id.rv_system_details)
    RecyclerView rvSystemDetails;
    @BindView(R.id.rv_message_details)
    RecyclerView rvMessageDetails;



    private List<String> boardList = new ArrayList<>();
    private List<String> coursewareList = new ArrayList<>();
    private String isWhat = "board";//默认白板
    private BigMessageAdapter bigMessageAdapter;
    private BigSysMessageAdapter bigSysMessageAdapter;
    private BigTextMessageAdapter bigTextMessageAdapter;
    private ArrayList<BubbleBean> systemList = new ArrayList<>();
    private ArrayList<BigMessageBean> messageList = new ArrayList<>();
    private String onPodium;

    private ClassTeacherBean classTeacherBean;
    private ClassStudentBean classStudentBean;
    private ArrayList<BigStudentsBean.BeanBean> allStudentList = new ArrayList<>();
    private ClassStudentsAdapter classStudentsAdapter;
    private String delete;
    private String onStudentId;
    private TICManager mTicManager;
    private TRTCCloud mTrtcCloud;
    private long courseId;





    private void deleteStudent(int model, int position) {
        // position must still index the same student when the response arrives, because the
        // callback removes that same index.
        long studentId = allStudentList.get(position).getStudentId();
        HttpUtils.create(this).create(UserApi.class).updateStudentPattern(courseId, studentId, 1, model, false).enqueue(new Callback<Hs<BigStudentsBean.BeanBean>>() {
            @Override
            public void onResponse(Call<Hs<BigStudentsBean.BeanBean>> call, Response<Hs<BigStudentsBean.BeanBean>> response) {
                try {
                    if (response.body().getErrcode()==0){
                        allStudentList.remove(position);
                        classStudentsAdapter.notifyItemRemoved(position);
                        // After a removal, rows behind the removed one shift up by one, so their
                        // positions are rebound as well as the removed row being dropped.
                        classStudentsAdapter.notifyItemRangeChanged(position, allStudentList.size());
                        // Student ids go out with an "S" prefix; student 42 gives
                        // {"studentId":"S42","desc":"delete","ext":"yincai"}.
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

    private void updateStudentPattern(int pattern, int model, int position, boolean status) {
        long studentId = allStudentList.get(position).getStudentId();
        // The server is sent the inverse of status, so a currently enabled toggle is requested
        // off.
        HttpUtils.create(this).create(UserApi.class).updateStudentPattern(courseId, studentId, pattern, model, !status).enqueue(new Callback<Hs<BigStudentsBean.BeanBean>>() {
            @Override
            public void onResponse(Call<Hs<BigStudentsBean.BeanBean>> call, Response<Hs<BigStudentsBean.BeanBean>> response) {
                try {
                    if (response.body().getErrcode()==0){
                        // The row is replaced in place with the server's bean, so the list size
                        // stays the same and only that item needs rebinding.
                        allStudentList.remove(position);
                        allStudentList.add(position,response.body().getBean());
                        classStudentsAdapter.notifyItemChanged(position);
                        // Only pattern 3 touches the podium; whether the student went up or down
                        // comes from the returned bean, not from status.
                        if (pattern == 3){
                            BigStudentsBean.BeanBean bean = response.body().getBean();
                            if (response.body().getBean().isUpDown()){//上台
                                onPodium = "{\"studentId\":\"S" + bean.getStudentId() + "\",\"studentName\":\"" + bean.getStudentName() + "\",\"desc\":\"on-podium\",\"ext\":\"yincai\"}";
                                ivNoMuteStudent.setBackgroundResource(R.mipmap.big_audio);
                                ivVideoStudent.setBackgroundResource(R.mipmap.big_video);
                                tvStudentName.setText(bean.getStudentName());
                                BubbleBean bubbleBean = new BubbleBean();
                                bubbleBean.setStudentId("S" + bean.getStudentId());
                                // The podium student id is recorded only when going up; going down
                                // leaves the previous value.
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
                            // The podium message is broadcast in both branches, after the local
                            // panel and bubble list are updated.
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

    private void initPage() {

        // Both lists are rebuilt from allList on each call, so earlier contents never carry over.
        if (boardList.size() != 0) {
            boardList.clear();
        }

        if (coursewareList.size() != 0) {
            coursewareList.clear();
        }

        for (int i = 0; i < allList.size(); i++) {//循环分离出白板List与课程List

            // Entries containing "DEFAULT" count as boards; any other entry is courseware, and one
            // such entry is enough to show the courseware tab, which is never hidden here.
            if (allList.get(i).contains("DEFAULT")) {
                boardList.add(allList.get(i));

            } else {
                coursewareList.add(allList.get(i));
                tvCourseware.setVisibility(View.VISIBLE);
            }
        }

        // The selected tab is drawn red (#FFEE3135) and the other white.
        if (isWhat.equals("board")) {
            tvBoard.setTextColor(Color.parseColor("#FFEE3135"));
            tvCourseware.setTextColor(Color.parseColor("#FFFFFFFF"));


            // The label is one-based; the third of five boards shows "3/5". If the current board
            // is in neither list, the label and clickability keep their old values.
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

            // In courseware mode the board tab is made clickable so the user can switch back.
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
        rlForbiddenSpeech.setBackground(null);
        rlSpeech.setBackground(null);
        rlFinger.setBackground(null);

        ivForbiddenSpeech.setBackgroundResource(R.mipmap.big_grey_forbidden_speech);
        ivSpeech.setBackgroundResource(R.mipmap.big_grey_speech);
        ivFinger.setBackgroundResource(R.mipmap.big_grey_finger);
    }

    @Override
    public boolean isBaseOnWidth() {//不以宽度为基准适配
        return false;
    }

    @Override
    public float getSizeInDp() {//设置高度宽度
        // Design height of 360dp.
        return 360;
    }

    @Override
    public void onTICForceOffline() {
        // The TRTC room is left before the classroom is quit; the activity finishes only when the
        // quit succeeds and stays open on error.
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
        postToast("用户签名已过期！", true);
    }

    protected void postToast(String msg) {
        postToast(msg, false);
    }

    /**
     * Always adds a log entry, and shows a toast only when toast is true; both run on the UI
     * thread because they touch views and the adapter.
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

    protected void addLog(String logs) {
        BigMessageBean bigMessageBean = new BigMessageBean();
        bigMessageBean.setName("");
        bigMessageBean.setContent(logs);
        messageList.add(bigMessageBean);
        bigMessageAdapter.notifyDataSetChanged();
        // The list has just grown, so the index is at least 0.
        tvMessage.smoothScrollToPosition(messageList.size() - 1);
    }

    protected void checkCameraAndMicPermission() {
        // Below Android M, permissions are granted at install and no runtime request is made.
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

        // Nothing is requested when all three are already granted; otherwise only the missing ones
        // are asked for, with request code 1.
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
        // The bytes are decoded with the platform default charset.
        postToast(String.format("[%s]（C2C:Custom）说: %s", fromUserId, new String(data)));
    }

    @Override
    public void onTICRecvGroupTextMessage(String fromUserId, String text) {
        Log.e("TAG", "text=" + text);
        BigMessageBean bigMessageBean = new BigMessageBean();

        // The sender is matched by substring, so a fromUserId of "T123" also contains teacher id
        // 12.
        if (fromUserId.contains("" + classTeacherBean.getTeacherId())) {

            bigMessageBean.setName(classTeacherBean.getTeacherName());
            bigMessageBean.setContent(text);
            messageList.add(bigMessageBean);
            bigMessageAdapter.notifyDataSetChanged();
            // Both message views are refreshed and scrolled to the newest entry.
            bigTextMessageAdapter.notifyDataSetChanged();
            tvMessage.smoothScrollToPosition(messageList.size() - 1);
            rvMessageDetails.smoothScrollToPosition(messageList.size() - 1);
        } else {
            // A sender that matches neither the teacher nor any student is not shown.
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

}
