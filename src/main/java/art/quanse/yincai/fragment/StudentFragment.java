/*
 * Shows the teacher's student list and shares an invitation to a WeChat mini program.
 * Pull-to-refresh and becoming visible call initData, which fetches all students in one request
 * and toggles the empty-state view. Becoming visible and onResume read the "stuForbidden" flag to
 * hide or show the add, delete and invite controls, and call invitation, which stores the share
 * text and mini-program path and downloads the thumbnail bitmap on a background thread. Tapping
 * invite builds a mini-program message from those stored fields plus the saved user id and sends
 * it to a chat session.
 */
package art.quanse.yincai.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import art.quanse.yincai.R;
import art.quanse.yincai.activity.AddStudentActivity;
import art.quanse.yincai.activity.HomeTeacherActivity;
import art.quanse.yincai.adapter.StudentAdapter;
import art.quanse.yincai.api.HttpUtils;
import art.quanse.yincai.api.UserApi;
import art.quanse.yincai.api.bean.AllStudentBean;
import art.quanse.yincai.api.bean.Hs;
import art.quanse.yincai.api.bean.WXBean;
import art.quanse.yincai.util.Check;
import art.quanse.yincai.util.MyLinearLayoutManager;
import art.quanse.yincai.util.SPUtils;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import me.jessyan.autosize.AutoSize;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StudentFragment extends Fragment {
    @BindView(R.id.btn_student)
    Button btnStudent;
    @BindView(R.id.tv_delete)
    TextView tvDelete;
    @BindView(R.id.student_rl)
    RecyclerView studentRl;
    @BindView(R.id.down_refresh)
    SwipeRefreshLayout downRefresh;
    @BindView(R.id.addStudent)
    TextView addStudent;
    @BindView(R.id.invitation_register)
    TextView invitationRegister;
    @BindView(R.id.ll_not_student)
    LinearLayout llNotStudent;
    Unbinder unbinder;
    private StudentAdapter studentAdapter;
    /**
     * The list instance given to every StudentAdapter created here, so filling it and notifying
     * the adapter updates the screen.
     */
    private ArrayList<AllStudentBean.ListBean> studentList = new ArrayList<>();
    /**
     * These share fields stay null until an invitation() reply with error code 0 arrives.
     */
    private String shareTitle;
    private String shareDescription;
    private String originalId;
    private String path;
    private String hdImageDataPath;
    /**
     * Written by the download thread started in invitation() and read when the invite button is
     * tapped.
     */
    private Bitmap bitmap;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.student_fragment, container, false);
        unbinder = ButterKnife.bind(this, view);

        studentRl.setItemAnimator(null);
        studentRl.setLayoutManager(new MyLinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        studentAdapter = new StudentAdapter(studentList);
        studentRl.setAdapter(studentAdapter);
        downRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initData();
            }
        });
        return view;
    }


    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Builds a new adapter over the same studentList, so already loaded students stay listed.
        studentRl.setItemAnimator(null);
        studentRl.setLayoutManager(new MyLinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        studentAdapter = new StudentAdapter(studentList);
        studentRl.setAdapter(studentAdapter);
    }


    /**
     * Reloads every student in a single request; there is no paging here.
     */
    public void initData() {
        if (studentList != null) {
            // Cleared before the request, so the reply's list replaces the old one instead of
            // extending it.
            studentList.clear();
        }
        HttpUtils.create(getActivity())
                .create(UserApi.class)
                .studentAll()
                .enqueue(new Callback<AllStudentBean>() {
                    @Override
                    public void onResponse(Call<AllStudentBean> call, Response<AllStudentBean> response) {
                        try {
                            // A null list adds nothing, and the empty-state view is then shown.
                            List<AllStudentBean.ListBean> list = response.body().getList();
                            if (list != null) {
                                studentList.addAll(list);
                            }
                            // The empty-state view is hidden when at least one student came back,
                            // and shown otherwise.
                            if (studentList.size() != 0) {
                                llNotStudent.setVisibility(View.GONE);
                            } else {
                                llNotStudent.setVisibility(View.VISIBLE);
                            }
                            studentAdapter.notifyDataSetChanged();
                            if (downRefresh != null && downRefresh.isRefreshing()) {
                                downRefresh.setRefreshing(false);
                            }
                        } catch (Exception e) {
                            // A missing body throws at getList and ends here, where only the
                            // refresh spinner is stopped.
                            if (downRefresh != null && downRefresh.isRefreshing()) {
                                downRefresh.setRefreshing(false);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<AllStudentBean> call, Throwable t) {
                        if (downRefresh != null && downRefresh.isRefreshing()) {
                            downRefresh.setRefreshing(false);
                        }
                    }
                });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {

            // When the flag is true, the add, delete and invite controls are hidden (INVISIBLE, so
            // they keep their space); it defaults to false.
            boolean stuForbidden = SPUtils.share().getBoolean("stuForbidden",false);

            if(tvDelete == null){
                // Views are not bound yet; onResume applies the state.
            }else if(stuForbidden){
                tvDelete.setVisibility(View.INVISIBLE);
                invitationRegister.setVisibility(View.INVISIBLE);
                addStudent.setVisibility(View.INVISIBLE);
            }else {
                tvDelete.setVisibility(View.VISIBLE);
                invitationRegister.setVisibility(View.VISIBLE);
                addStudent.setVisibility(View.VISIBLE);
            }

            // Each time the page becomes visible, both the student list and the invitation data
            // are fetched again.
            initData();
            invitation();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-applies AutoSize's width-based density adaptation each time the page resumes.
        AutoSize.autoConvertDensity(getActivity(), 640, true);

        boolean stuForbidden = SPUtils.share().getBoolean("stuForbidden",false);

        // Views are bound by onResume, so unlike setUserVisibleHint no null check is needed here.
        if(stuForbidden){
            tvDelete.setVisibility(View.INVISIBLE);
            invitationRegister.setVisibility(View.INVISIBLE);
            addStudent.setVisibility(View.INVISIBLE);
        }else {
            tvDelete.setVisibility(View.VISIBLE);
            invitationRegister.setVisibility(View.VISIBLE);
            addStudent.setVisibility(View.VISIBLE);
        }

        // Refreshes the share fields and thumbnail on every resume, so they follow the server's
        // latest invitation data.
        invitation();
    }


    private void invitation() {
        HttpUtils.create(getActivity())
                .create(UserApi.class)
                .infuYCINVITE()
                .enqueue(new Callback<Hs<WXBean>>() {
                    @Override
                    public void onResponse(Call<Hs<WXBean>> call, Response<Hs<WXBean>> response) {
                        try {
                            if (response.body().getErrcode() == 0) {
                                shareTitle = response.body().getBean().getShareTitle();
                                shareDescription = response.body().getBean().getShareDescription();
                                originalId = response.body().getBean().getOriginalId();
                                path = response.body().getBean().getPath();
                                hdImageDataPath = response.body().getBean().getHdImageDataPath();
                                // Android forbids network access on the main thread, so the
                                // thumbnail is fetched on a worker thread; bitmap stays null until
                                // it finishes.
                                new Thread(new Runnable() {
                                    public void run() {
                                        bitmap = getBitmap(hdImageDataPath);
                                    }
                                }).start();
                            } else {
                                // On an error code the earlier share fields are kept unchanged.
                                Toast.makeText(getActivity(), response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {

                        }

                    }

                    @Override
                    public void onFailure(Call<Hs<WXBean>> call, Throwable t) {

                    }
                });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @OnClick({R.id.addStudent, R.id.btn_student, R.id.invitation_register})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.addStudent:
                // Starts the add screen only when Check.isFastClick() returns true.
                if (!Check.isFastClick()) {
                    return;
                }
                startActivity(new Intent(getActivity(), AddStudentActivity.class));
                break;
            case R.id.btn_student:
                HomeTeacherActivity activity = (HomeTeacherActivity) getActivity();
                break;
            case R.id.invitation_register:
                // Builds the share from the fields filled by invitation(), so its content depends
                // on that reply having arrived.
                final IWXAPI api = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WX_APP_ID");

                WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
                miniProgramObj.webpageUrl = "https://static.example/app/qrCode/invite.png"; // 兼容旧版本
                miniProgramObj.miniprogramType = 0;// 正式版:0，测试版:1，体验版:2
                miniProgramObj.userName = originalId;     // 小程序原始id
                long userId = SPUtils.share().getLong("user_id");
                // The saved user id is appended as a query: a path "pages/a" and id 42 give
                // "pages/a?inviteUserId=42".
                miniProgramObj.path = path + "?inviteUserId=" + userId;            //小程序页面路径
                Log.e("TAG", "path" + path + "?inviteUserId=" + userId);

                WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
                // The title is the stored "usetname" value followed by the server's share title.
                msg.title = SPUtils.share().getString("usetname") + shareTitle;    // 小程序消息title
                msg.description = shareDescription;

                // The thumbnail bytes come from the bitmap downloaded in invitation().
                msg.thumbData = art.quanse.yincai.util.Utils.bmpToByteArray(bitmap, false, 32);

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // Tags the request with "miniProgram" followed by the current time in
                // milliseconds.
                req.transaction = buildTransaction("miniProgram");
                req.message = msg;
                req.scene = SendMessageToWX.Req.WXSceneSession;  // 目前支持会话
                api.sendReq(req);
                break;
            default:
                break;
        }
    }

    /**
     * Opens a connection to url and decodes the response body as an image; any exception,
     * including a malformed url, is printed and null is returned.
     */
    public Bitmap getBitmap(String url) {
        Bitmap bm = null;
        HttpURLConnection http = null;
        InputStream is = null;
        try {
            URL iconUrl = new URL(url);
            URLConnection conn = iconUrl.openConnection();
            http = (HttpURLConnection) conn;

            http.getContentLength();

            conn.connect();
            // 获得图像的字符流
            is = conn.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(is);
            bm = BitmapFactory.decodeStream(bis);
            bis.close();
            is.close();// 关闭流
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs even when decoding threw, so the stream is closed and the connection released
            // on the error path too.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {
                }
            }
            if (http != null) {
                http.disconnect();
            }
        }
        return bm;
    }

    /**
     * Joins type and the current millisecond time; a null type gives the time alone.
     */
    private static String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
