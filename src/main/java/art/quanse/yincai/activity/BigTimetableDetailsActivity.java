/*
 * Shows one timetable entry, fetched by the id passed in the launching intent, and lets the user
 * share it as a WeChat mini-program card, open its courseware, change it or delete it. Each
 * onResume starts two independent requests. One loads the share settings and then downloads the
 * cover image on a background thread into the bitmap field. The other loads the entry, fills the
 * text views and student list, and picks which buttons show from the entry status, the stored
 * identity and the claForbidden flag. The click handler reads the fields those requests filled, so
 * sharing reports failure until the share settings arrive, and the edit and change screens receive
 * whatever bean was last loaded.
 */
package art.quanse.yincai.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import art.quanse.yincai.R;
import art.quanse.yincai.adapter.BigStudentsAdapter;
import art.quanse.yincai.api.HttpUtils;
import art.quanse.yincai.api.UserApi;
import art.quanse.yincai.api.bean.Hs;
import art.quanse.yincai.api.bean.TimeTableDetailsBean;
import art.quanse.yincai.api.bean.WXBean;
import art.quanse.yincai.util.Check;
import art.quanse.yincai.util.DensityUtil;
import art.quanse.yincai.util.MyLinearLayoutManager;
import art.quanse.yincai.util.SPUtils;
import art.quanse.yincai.util.Utils;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Screen state lives in the fields below; the network callbacks write them and the click handler
 * reads them.
 */
public class BigTimetableDetailsActivity extends AppCompatActivity {


    @BindView(R.id.tv_class_name)
    TextView tvClassName;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.tv_states)
    TextView tvStates;
    @BindView(R.id.tv_tea_name)
    TextView tvTeaName;
    @BindView(R.id.btn_change)
    Button btnChange;
    @BindView(R.id.btn_delete)
    Button btnDelete;
    @BindView(R.id.tv_enclosure_name)
    TextView tvEnclosureName;
    @BindView(R.id.tv_edit)
    TextView tvEdit;
    @BindView(R.id.tv_stu_number)
    TextView tvStuNumber;
    @BindView(R.id.rv_students)
    RecyclerView rvStudents;
    @BindView(R.id.tv_details)
    TextView tvDetails;
    @BindView(R.id.rl_background)
    RelativeLayout rlBackground;
    @BindView(R.id.rl_back)
    RelativeLayout rlBack;
    @BindView(R.id.iv_back)
    RelativeLayout ivBack;
    @BindView(R.id.rl_share)
    RelativeLayout rlShare;
    /**
     * Set only when the detail request succeeds; it is serialized into the intents for the
     * courseware and change screens, and is null before the first successful load.
     */
    private TimeTableDetailsBean bean;
    /**
     * Timetable key from the intent extra "id" (-1 when absent). It is used for the detail fetch,
     * the shared mini-program path and the delete request.
     */
    private long id;
    private BigStudentsAdapter bigStudentsAdapter;
    /**
     * The same list instance is handed to the adapter, so it is refilled in place rather than
     * replaced.
     */
    private ArrayList<TimeTableDetailsBean.StudentsBean> students = new ArrayList<>();
    /**
     * The five share strings below are null until the share-settings response succeeds.
     */
    private String shareTitle;
    private String shareDescription;
    private String originalId;
    private String path;
    private String hdImageDataPath;
    /**
     * Written by the download thread started in invitation() and read on the main thread when
     * sharing; it stays null until that download finishes, or if it fails.
     */
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big_timetable_details);
        ButterKnife.bind(this);
        Utils.mTransparent(getWindow());
        tvEdit.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        tvDetails.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        // -1 is the fallback when the caller supplied no id.
        id = getIntent().getLongExtra("id", -1);

        // With no item animator, the full refresh after each load redraws the rows without change
        // animations.
        rvStudents.setItemAnimator(null);
        rvStudents.setLayoutManager(new MyLinearLayoutManager(this, LinearLayoutManager.VERTICAL,
                false));
        // The adapter keeps a reference to students, which the detail callback clears and refills.
        bigStudentsAdapter = new BigStudentsAdapter(students);
        rvStudents.setAdapter(bigStudentsAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Share settings are requested again on every resume, not only once.
        invitation();

        // Provisional visibility from the stored identity, applied before the details arrive. Each
        // status branch in the response sets all three views again.
        if (SPUtils.share().getString("identity").equals("Student")) {
            btnDelete.setVisibility(View.GONE);
            btnChange.setVisibility(View.GONE);
            tvEdit.setVisibility(View.VISIBLE);
        } else {
            tvEdit.setVisibility(View.VISIBLE);
            btnDelete.setVisibility(View.VISIBLE);
        }

        // Detail fetch by id. Retrofit delivers this callback on the main thread, so the views can
        // be updated directly.
        HttpUtils.create(this)
                .create(UserApi.class)
                .timeTableFind(id)
                .enqueue(new retrofit2.Callback<Hs<TimeTableDetailsBean>>() {
                    @Override
                    public void onResponse(Call<Hs<TimeTableDetailsBean>> call, Response<Hs<TimeTableDetailsBean>> response) {
                        // Any exception in here, including a null body from a non-success HTTP
                        // response, is caught and ignored, so views set before the failure keep
                        // their new values.
                        try {
                            // errcode 0 means success; any other code shows the server's errmsg.
                            if (response.body().getErrcode() == 0) {
                                bean = response.body().getBean();
                                tvClassName.setText("名称：" + bean.getName());

                                String appointmentTime = bean.getAppointmentTime();
                                String endAppointTime = bean.getEndAppointTime();
                                String createTime = bean.getCreateTime();
                                String endTime = bean.getEndTime();
                                // When endTime is present, the actual start and end times are
                                // shown; otherwise the appointed window is shown. For values
                                // shaped "yyyy-MM-dd HH:mm:ss", substring(0, 10) takes the date
                                // and substring(11, 16) takes HH:mm, so a start at 08:30:00 and an
                                // end at 10:00:00 render as "<date> 08:30-10:00". Strings shorter
                                // than 16 characters throw, and the outer catch swallows the
                                // error.
                                String mTime;
                                if (endTime != null) {
                                    String mCreateTime = createTime.substring(11, 16);
                                    String mEndTime = endTime.substring(11, 16);
                                    mTime = createTime.substring(0, 10) + " " + mCreateTime + "-" + mEndTime;
                                } else {
                                    String mCreateTime = appointmentTime.substring(11, 16);
                                    String mEndTime = endAppointTime.substring(11, 16);
                                    mTime = appointmentTime.substring(0, 10) + " " + mCreateTime + "-" + mEndTime;
                                }
                                tvTime.setText("时间：" + mTime);


                                // Any status other than "closed" or "acting" is treated as not
                                // started. Students always see only the edit link. "Org" sees edit
                                // and delete when closed, edit alone when acting, and all three
                                // when not started. Other identities follow the Org pattern unless
                                // claForbidden is set, which hides all three.
                                String status = bean.getStatus();
                                if (status.equals("closed")) {
                                    tvStates.setText("已结束");
                                    tvStates.setTextColor(Color.parseColor("#F03E3E"));
                                    if (SPUtils.share().getString("identity").equals("Student")) {
                                        btnDelete.setVisibility(View.GONE);
                                        btnChange.setVisibility(View.GONE);
                                        tvEdit.setVisibility(View.VISIBLE);
                                    } else if (SPUtils.share().getString("identity").equals("Org")) {
                                        tvEdit.setVisibility(View.VISIBLE);
                                        btnDelete.setVisibility(View.VISIBLE);
                                        btnChange.setVisibility(View.GONE);
                                    } else {
                                        // claForbidden defaults to false when it was never stored.
                                        boolean claForbidden = SPUtils.share().getBoolean("claForbidden", false);
                                        if (claForbidden == true) {
                                            btnDelete.setVisibility(View.GONE);
                                            btnChange.setVisibility(View.GONE);
                                            tvEdit.setVisibility(View.GONE);
                                        } else {
                                            tvEdit.setVisibility(View.VISIBLE);
                                            btnDelete.setVisibility(View.VISIBLE);
                                            btnChange.setVisibility(View.GONE);
                                        }
                                    }
                                } else if (status.equals("acting")) {
                                    tvStates.setText("正在上课");
                                    tvStates.setTextColor(Color.parseColor("#FAB005"));
                                    if (SPUtils.share().getString("identity").equals("Student")) {
                                        btnDelete.setVisibility(View.GONE);
                                        btnChange.setVisibility(View.GONE);
                                        tvEdit.setVisibility(View.VISIBLE);
                                    } else if (SPUtils.share().getString("identity").equals("Org")) {
                                        tvEdit.setVisibility(View.VISIBLE);
                                        btnDelete.setVisibility(View.GONE);
                                        btnChange.setVisibility(View.GONE);
                                    } else {
                                        boolean claForbidden = SPUtils.share().getBoolean("claForbidden", false);
                                        if (claForbidden == true) {
                                            btnDelete.setVisibility(View.GONE);
                                            btnChange.setVisibility(View.GONE);
                                            tvEdit.setVisibility(View.GONE);
                                        } else {
                                            tvEdit.setVisibility(View.VISIBLE);
                                            btnDelete.setVisibility(View.GONE);
                                            btnChange.setVisibility(View.GONE);
                                        }
                                    }

                                } else {
                                    tvStates.setText("未开始");
                                    tvStates.setTextColor(Color.parseColor("#51CF66"));
                                    if (SPUtils.share().getString("identity").equals("Student")) {
                                        btnDelete.setVisibility(View.GONE);
                                        btnChange.setVisibility(View.GONE);
                                        tvEdit.setVisibility(View.VISIBLE);
                                    } else if (SPUtils.share().getString("identity").equals("Org")) {
                                        tvEdit.setVisibility(View.VISIBLE);
                                        btnDelete.setVisibility(View.VISIBLE);
                                        btnChange.setVisibility(View.VISIBLE);
                                    } else {
                                        boolean claForbidden = SPUtils.share().getBoolean("claForbidden", false);
                                        if (claForbidden == true) {
                                            btnDelete.setVisibility(View.GONE);
                                            btnChange.setVisibility(View.GONE);
                                            tvEdit.setVisibility(View.GONE);
                                        } else {
                                            tvEdit.setVisibility(View.VISIBLE);
                                            btnDelete.setVisibility(View.VISIBLE);
                                            btnChange.setVisibility(View.VISIBLE);
                                        }
                                    }

                                }
                                tvTeaName.setText("教师：" + bean.getTeacherName());

                                // Clear plus addAll keeps the adapter's list reference valid, and
                                // the notify call tells it to redraw everything.
                                students.clear();
                                students.addAll(bean.getStudents());
                                bigStudentsAdapter.notifyDataSetChanged();
                                // An empty roster shows an empty count instead of zero.
                                if (students.size() != 0) {
                                    tvStuNumber.setText(students.size() + "人");
                                } else {
                                    tvStuNumber.setText("");
                                }
                                List<TimeTableDetailsBean.CoursewareUrl> coursewareUrls = bean.getCoursewareUrls();
                                // Only the first courseware name is shown, however many there are.
                                if (coursewareUrls.size() > 0) {
                                    tvEnclosureName.setText(coursewareUrls.get(0).getName());
                                } else {
                                    tvEnclosureName.setText("无");
                                }

                            } else {
                                Toast.makeText(BigTimetableDetailsActivity.this, response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {

                        }

                    }

                    // A transport failure leaves the screen as it was and shows no message.
                    @Override
                    public void onFailure(Call<Hs<TimeTableDetailsBean>> call, Throwable t) {

                    }
                });
    }

    /**
     * Fetches the share title, description, mini-program id, page path and cover URL. The cover is
     * then downloaded off the main thread because getBitmap blocks on the network.
     */
    private void invitation() {
        HttpUtils.create(this)
                .create(UserApi.class)
                .bigTable()
                .enqueue(new retrofit2.Callback<Hs<WXBean>>() {
                    @Override
                    public void onResponse(Call<Hs<WXBean>> call, Response<Hs<WXBean>> response) {
                        try {
                            if (response.body().getErrcode() == 0) {

                                shareTitle = response.body().getBean().getShareTitle();
                                shareDescription = response.body().getBean().getShareDescription();
                                originalId = response.body().getBean().getOriginalId();
                                path = response.body().getBean().getPath();
                                hdImageDataPath = response.body().getBean().getHdImageDataPath();

                                // A plain thread is used; the result is stored in the field with
                                // no callback, so a share tapped before the download finishes goes
                                // out with a null bitmap.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        bitmap = getBitmap(hdImageDataPath);
                                    }
                                }).start();
                            } else {
                                Toast.makeText(BigTimetableDetailsActivity.this, response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            // Also reached when the body is null or a getter throws.
                            Toast.makeText(BigTimetableDetailsActivity.this, "分享信息获取失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    // A transport failure leaves the share fields null, so the share click later
                    // reports failure.
                    @Override
                    public void onFailure(Call<Hs<WXBean>> call, Throwable t) {
                    }
                });
    }

    /**
     * One handler for eight views, dispatched by view id.
     */
    @OnClick({R.id.rl_share, R.id.tv_details, R.id.iv_back, R.id.tv_edit, R.id.btn_delete, R.id.btn_change, R.id.rl_back, R.id.rl_background})
    public void onViewClicked(View view) {
        Intent intent;
        Bundle bundle;
        switch (view.getId()) {
            case R.id.rl_share:
                // Only path and shareTitle are checked, because a share cannot be built without
                // them. The other share fields and the bitmap may still be null here.
                if (path == null || shareTitle == null) {
                    Toast.makeText(this, "分享信息获取失败", Toast.LENGTH_SHORT).show();
                    break;
                }
                IWXAPI api;
                // A new API handle is created on each share click.
                api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");

                WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
                miniProgramObj.webpageUrl = "https://assets.example/app/qrCode/share.png"; // 兼容低版本的网页链接
                miniProgramObj.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;// 正式版:0，测试版:1，体验版:2
                miniProgramObj.userName = originalId;     // 小程序原始id
                // The timetable id is appended as a query parameter, so id 42 gives path +
                // "?TimetableId=42", which lets the mini-program open this entry.
                miniProgramObj.path = path + "?TimetableId=" + id;            //小程序页面路径
                WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
                // The title is the stored "usetname" value followed by the server's share title.
                msg.title = SPUtils.share().getString("usetname") + shareTitle;                    // 小程序消息title
                msg.description = shareDescription;               // 小程序消息desc
                // Thumbnail bytes are built from the downloaded cover by Utils.bmpToByteArray.
                msg.thumbData = Utils.bmpToByteArray(bitmap, false, 32);   // 小程序消息封面图片
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // Prefixing the current time in milliseconds makes each request's transaction tag
                // distinct.
                req.transaction = buildTransaction("miniProgram");
                req.message = msg;
                // Session scene sends the card to a chat.
                req.scene = SendMessageToWX.Req.WXSceneSession;  // 分享到会话
                api.sendReq(req);
                break;
            // Both the close control and the overlay itself hide the overlay that tv_details
            // opens.
            case R.id.rl_back:
            case R.id.rl_background:
                rlBackground.setVisibility(View.GONE);
                break;
            case R.id.tv_details:
                rlBackground.setVisibility(View.VISIBLE);
                break;
            case R.id.iv_back:
                // Goes on only when Check.isFastClick() returns true; otherwise the click is
                // dropped.
                if (!Check.isFastClick()) {
                    return;
                }
                finish();
                break;
            case R.id.tv_edit:
                // Passes the current bean, which may be null if the details never loaded, and an
                // "org" marker extra.
                intent = new Intent(this, CoursewareUrlsActivity.class);
                bundle = new Bundle();
                bundle.putSerializable("data", bean);
                intent.putExtras(bundle);
                intent.putExtra("org", "org");
                startActivity(intent);
                break;
            case R.id.btn_delete:
                showDeleteDialog();
                break;
            case R.id.btn_change:
                if (!Check.isFastClick()) {
                    return;
                }
                // Opens the change screen with the current bean; the details reload in onResume
                // when the user returns.
                intent = new Intent(this, BigChangeTimetableActivity.class);
                bundle = new Bundle();
                bundle.putSerializable("data", bean);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
        }
    }

    /**
     * Builds a custom confirmation dialog, 240 dp wide and centered. Cancel only dismisses it.
     * Confirm sends the delete request and closes the dialog at once without waiting; a successful
     * reply shows a toast and finishes this screen.
     */
    private void showDeleteDialog() {
        final AlertDialog mAlertDialog = new AlertDialog.Builder(this).create();
        View view = LayoutInflater.from(Utils.getContext()).inflate(R.layout.delete_class_dialog, null, false);
        mAlertDialog.setView(view);
        mAlertDialog.show();
        // A null background drawable removes the default dialog frame, leaving only the inflated
        // layout visible.
        mAlertDialog.getWindow().setBackgroundDrawable(null);
        Window window = mAlertDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // 240 dp is converted to pixels for the current screen density.
        int w = DensityUtil.dip2px(this, 240);
        lp.width = w;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);

        // The buttons are looked up through the dialog window, which now holds the inflated
        // layout.
        Button tv_confirm = window.findViewById(R.id.tv_confirm);
        Button tv_cancel = window.findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAlertDialog.dismiss();
            }
        });

        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HttpUtils.create(BigTimetableDetailsActivity.this)
                        .create(UserApi.class)
                        .deleteBigTimetable(id)
                        .enqueue(new retrofit2.Callback<Hs>() {
                            @Override
                            public void onResponse(Call<Hs> call, Response<Hs> response) {
                                try {
                                    // errcode 0 means the entry was deleted, so this screen
                                    // closes; other codes show the server message.
                                    if (response.body().getErrcode() == 0) {
                                        Toast.makeText(BigTimetableDetailsActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                                        finish();
                                    } else {
                                        Toast.makeText(BigTimetableDetailsActivity.this, response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    // Reached when the body is null or reading it throws.
                                    Toast.makeText(BigTimetableDetailsActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
                                }
                            }

                            // A transport failure shows nothing, and the dialog is already
                            // dismissed.
                            @Override
                            public void onFailure(Call<Hs> call, Throwable t) {

                            }
                        });
                // Dismissed right after enqueuing, before the response arrives.
                mAlertDialog.dismiss();
            }
        });
        // Returning false leaves every key, including back, to the dialog's default handling.
        mAlertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return false;
            }
        });
        // Only the buttons or a key press can close the dialog; a touch outside does not.
        mAlertDialog.setCanceledOnTouchOutside(false);
    }


    /**
     * Blocking download and decode of an image from url; it must run off the main thread. Any
     * exception is printed and null is returned, and undecodable data also yields null.
     */
    public Bitmap getBitmap(String url) {
        Bitmap bm = null;
        try {
            URL aURL = new URL(url);
            URLConnection conn = aURL.openConnection();
            HttpURLConnection http = (HttpURLConnection) conn;
            http.getContentLength();
            conn.connect();
            // 获得图像的字节流
            InputStream is = conn.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(is);
            bm = BitmapFactory.decodeStream(bis);
            bis.close();
            is.close();// 关闭流
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bm;
    }

    /**
     * Prefixes the type to the current time in milliseconds; a null type gives the timestamp
     * alone.
     */
    private static String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
