/*
 * Shows the signed-in user's courses in a two-column grid. They are fetched page by page from the
 * index endpoint, with pull-to-refresh and loading more on scrolling to the bottom. Tapping a
 * course asks the server for room credentials, logs in through the application's shared
 * TICManager, and starts a class activity chosen by the course's class size; teachers also create
 * the classroom first. A teacher's courseware tap on a course with no courseware opens a document
 * picker, and the picked file goes through a signed upload before its address is saved on the
 * course and the list reloads. The data list, paging fields, wait dialog and picked course id are
 * shared across these asynchronous callbacks. onCreateView must run before onResume, because
 * onResume reloads through the wrapper and attaches listeners to the adapter that onCreateView
 * builds.
 */
package art.quanse.yincai.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import art.quanse.yincai.R;
import art.quanse.yincai.activity.BigTimetableActivity;
import art.quanse.yincai.activity.CoursewareUrlsActivity;
import art.quanse.yincai.activity.TICClassMainActivity;
import art.quanse.yincai.adapter.WholeAdapter;
import art.quanse.yincai.api.HttpUtils;
import art.quanse.yincai.api.UserApi;
import art.quanse.yincai.api.bean.BaseBean;
import art.quanse.yincai.api.bean.Hs;
import art.quanse.yincai.api.bean.IndexBean;
import art.quanse.yincai.api.bean.RtcBean;
import art.quanse.yincai.api.bean.SignResult;
import art.quanse.yincai.api.from.CoursewearUrlForm;
import art.quanse.yincai.util.Check;
import art.quanse.yincai.util.DensityUtil;
import art.quanse.yincai.util.FileUtil;
import art.quanse.yincai.util.SPUtils;
import art.quanse.yincai.util.TICManager;
import art.quanse.yincai.util.TICSDKDemoApp;
import art.quanse.yincai.util.Utils;
import art.quanse.yincai.util.WaitDialog;
import art.quanse.yincai.wrapper.EndlessRecyclerOnScrollListener;
import art.quanse.yincai.wrapper.LoadMoreWrapper;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Registered as an IM status listener in onCreateView and removed in onDestroyView. Only the
 * expired-signature event produces any output.
 */
public class TodayFragment extends Fragment implements TICManager.TICIMStatusListener {
    @BindView(R.id.todayRecyclerView)
    RecyclerView todayRecyclerView;
    @BindView(R.id.down_refresh)
    SwipeRefreshLayout downRefresh;
    Unbinder unbinder;
    /**
     * Built once over the data list in onCreateView. onResume attaches its click listeners, so it
     * is kept when the wrapper is rebuilt.
     */
    private WholeAdapter wholeAdapter;
    /**
     * The one list shared by the adapter, reloads, appended pages, deletes and all click handlers.
     * Click positions from the adapter index straight into it.
     */
    private ArrayList<IndexBean.TableBean.ContentBean> data = new ArrayList<>();
    /**
     * Page size sent to the server and also the threshold for detecting the last page. It is 0
     * until onResume sets it.
     */
    private int size;
    /**
     * Zero-based index of the most recent page requested. initData resets it to 0.
     */
    private int page = 0;
    /**
     * The adapter actually set on the RecyclerView, so every notify call goes through it. A
     * configuration change replaces it.
     */
    private LoadMoreWrapper loadMoreWrapper;
    /**
     * Allows another page request on scroll. initData sets it, and a short page clears it.
     */
    private boolean isLoadMore;
    /**
     * Each message passed to postToast is appended here after a CR LF pair.
     */
    String logMsg = "";
    /**
     * One blocking dialog shared by entering a class and uploading. Each flow creates a fresh one,
     * and its exit paths dismiss whatever this field holds.
     */
    private WaitDialog waitDialog;
    /**
     * Comes from the application object, so it is the same instance other screens get from it.
     */
    protected TICManager mTicManager;

    /**
     * Server room number narrowed to int. It is passed under USER_ROOM and, for teachers, used to
     * create the classroom.
     */
    protected int mRoomId;
    /**
     * This key and the next two are the extra names under which the user id, signature and room
     * number go onto the class activity intent.
     */
    protected static final String USER_ID = "USER_ID";
    protected static final String USER_SIG = "USER_SIG";
    protected static final String USER_ROOM = "USER_ROOM";
    /**
     * Full address of the last uploaded file, set from the signing response and read once the
     * upload itself succeeds.
     */
    private String filePicPath;
    /**
     * Course id saved when the picker opens for a teacher. After the upload the file address is
     * stored against this id, so the latest pick wins.
     */
    private long id;


    /**
     * Binds the views, registers the IM listener and wires the grid, refresh and paging. No data
     * is requested here, because onResume loads the first page.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.today_fragment, container, false);
        unbinder = ButterKnife.bind(this, view);
        // The cast requires the application class to be TICSDKDemoApp.
        mTicManager = ((TICSDKDemoApp) getActivity().getApplication()).getTICManager();
        mTicManager.addIMStatusListener(this);
        // Two columns, scrolling vertically.
        todayRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false));

        wholeAdapter = new WholeAdapter(data);
        // The wrapper adds the load-state footer around the adapter's rows.
        loadMoreWrapper = new LoadMoreWrapper(wholeAdapter);
        todayRecyclerView.setAdapter(loadMoreWrapper);
        // A pull restarts from page 0 and replaces the list.
        downRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initData();
            }
        });
        // The endless scroll listener calls onLoadMore when the list reaches its end, and
        // isLoadMore decides between requesting and showing the end footer.
        todayRecyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadMore() {
                if (isLoadMore) {
                    // LOADING while the next page is requested
                    loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING);
                    // page advances before the request is sent, and a failed request takes it back.
                    page += 1;
                    initLoadMore(page);
                } else {
                    // LOADING_END when there is nothing more to load
                    loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING_END);
                }
            }
        });
        return view;
    }

    /**
     * Asks for confirmation before deleting the course at the given row. On confirm it sends a
     * delete for that course's id and removes the row only when errcode is 0.
     */
    private void showDeleteDialog(final int position) {
        AlertDialog mAlertDialog = new AlertDialog.Builder(getActivity()).create();
        View view = LayoutInflater.from(Utils.getContext()).inflate(R.layout.delete_class_dialog, null, false);

        mAlertDialog.setView(view);
        // The window is adjusted after show(). Its background is cleared so the inflated layout
        // supplies its own look.
        mAlertDialog.show();
        mAlertDialog.getWindow().setBackgroundDrawable(null);
        Window window = mAlertDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // A width of 240 dp converted to pixels keeps the dialog the same physical size across
        // screen densities, and the height wraps the content.
        int w = DensityUtil.dip2px(getActivity(), 240);
        lp.width = w;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        // The buttons are found through the window because the inflated layout is the dialog's
        // content.
        Button tv_confirm = (Button) window.findViewById(R.id.tv_confirm);
        Button tv_cancel = (Button) window.findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAlertDialog.dismiss();
            }
        });
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The course id is read from the list at the moment of the tap.
                HttpUtils.create(getActivity()).create(UserApi.class).deleteBigTimetable(data.get(position).getId()).enqueue(new Callback<Hs>() {
                    @Override
                    public void onResponse(Call<Hs> call, Response<Hs> response) {
                        try {
                            // A null body throws inside the try, and the catch reports the same
                            // delete failure as a network error.
                            if (response.body().getErrcode() == 0) {
                                // After removing the row, the range change from that position
                                // rebinds the following rows so their positions shift. For
                                // example, deleting row 2 of 10 rebinds rows from 2 onward.
                                data.remove(position);
                                loadMoreWrapper.notifyItemRemoved(position);
                                loadMoreWrapper.notifyItemRangeChanged(position, data.size());
                            } else {
                                Toast.makeText(getActivity(), response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            Toast.makeText(Utils.getContext(), "删除失败", Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onFailure(Call<Hs> call, Throwable t) {
                        Toast.makeText(Utils.getContext(), "删除失败", Toast.LENGTH_SHORT).show();
                    }
                });
                // The dialog closes right after the request is queued, without waiting for the
                // result.
                mAlertDialog.dismiss();
            }
        });
        // Returning false leaves every key, back included, to the dialog's default handling.
        mAlertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return false;
            }
        });
        // Touches outside do not close it, so it ends through a button or the back key.
        mAlertDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Requests the given page and appends it to the list. page is captured so that a failure can
     * tell loadMoreFailed which request failed. The refresh indicator is stopped on every outcome.
     */
    private void initLoadMore(final int page) {
        HttpUtils.create(getActivity()).create(UserApi.class).index(1, page, size).enqueue(new Callback<Hs<IndexBean>>() {
            @Override
            public void onResponse(Call<Hs<IndexBean>> call, Response<Hs<IndexBean>> response) {
                try {
                    if (response.body().getErrcode() == 0) {
                        // Appending keeps all earlier pages in place.
                        data.addAll(response.body().getBean().getTable().getContent());
                        loadMoreWrapper.notifyDataSetChanged();
                        // LOADING_COMPLETE marks that the page has been appended and loading has
                        // finished.
                        loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING_COMPLETE);
                        // The end of the list is detected from this page alone, not from the
                        // running total. With size 8, a page of 5 items clears isLoadMore, and the
                        // next scroll to the bottom shows LOADING_END.
                        if (response.body().getBean().getTable().getContent().size() < size) {
                            isLoadMore = false;
                        }
                    } else {
                        // A non-zero errcode rolls the page counter back the same way a network
                        // failure does, so the next scroll asks for the same page again.
                        loadMoreFailed(page);
                        Toast.makeText(getActivity(), response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    loadMoreFailed(page);
                    // This repeats the check after the catch, so the indicator is stopped either
                    // way.
                    if (downRefresh != null && downRefresh.isRefreshing()) {
                        downRefresh.setRefreshing(false);
                    }
                }
                if (downRefresh != null && downRefresh.isRefreshing()) {
                    downRefresh.setRefreshing(false);
                }
            }

            @Override
            public void onFailure(Call<Hs<IndexBean>> call, Throwable t) {
                loadMoreFailed(page);
                if (downRefresh != null && downRefresh.isRefreshing()) {
                    downRefresh.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Rolls page back by one only if it still equals the failed page. That way a reload that reset
     * it to 0 in the meantime is not undone. For example, if page 3 fails while page is 3, page
     * becomes 2 and the next scroll requests 3 again. If a refresh had already set page to 0, it
     * stays 0.
     */
    private void loadMoreFailed(int failedPage) {
        if (page == failedPage) {
            page = failedPage - 1;
        }
        // Returning the footer to complete lets the next scroll to the bottom trigger a new
        // attempt.
        loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING_COMPLETE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The layout manager and wrapper are rebuilt over the same data list, so the rows survive
        // the rotation without a new request. The current adapter is kept so the click listeners
        // set in onResume stay attached.
        todayRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false));
        // The adapter is only recreated if it is missing. Otherwise the existing one, with its
        // listeners, is wrapped again.
        if (wholeAdapter == null) {
            wholeAdapter = new WholeAdapter(data);
        }
        // Later notify and load-state calls go to this new wrapper, because it replaces the old
        // one on the view.
        loadMoreWrapper = new LoadMoreWrapper(wholeAdapter);
        todayRecyclerView.setAdapter(loadMoreWrapper);
        Log.e("TAG", "hengshupingqiehuanle");
    }

    /**
     * Runs on every resume, including returns from a class, the courseware screen or the picker.
     * It reloads the first page and then reinstalls the three click listeners on the adapter.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Must be set before initData, since both the request and the end-of-list test use it.
        size = 8;
        initData();
        // Enters the tapped course's class. The flow branches on the stored identity and the
        // course status, and every branch that ends without starting an activity dismisses the
        // wait dialog.
        wholeAdapter.setOnIntoClassListener(new WholeAdapter.OnIntoClassListener() {
            @Override
            public void onIntoClassClick(View view, final int position) {
                // Clicks for which Check.isFastClick() returns false are dropped before any dialog
                // or request.
                if (!Check.isFastClick()) {
                    return;
                }
                try {
                    // The dialog is shown before any branch, so each failure path below dismisses
                    // it.
                    waitDialog = new WaitDialog(getActivity());
                    waitDialog.setContent("正在进入...");
                    waitDialog.setCanceledOnTouchOutside(false);
                    waitDialog.setCancelable(false);
                    waitDialog.show();
                    // Identity comes from shared preferences, and only the values Student and
                    // Teacher are handled.
                    if (SPUtils.share().getString("identity").equals("Student")) {
                        // For students, only the acting status continues. comming, closed and open
                        // all show the same toast.
                        if (data.get(position).getStatus().equals("comming")) {
                            if (waitDialog != null) {
                                waitDialog.dismiss();
                            }
                            Toast.makeText(getActivity(), "老师未开课，请刷新重试", Toast.LENGTH_SHORT).show();
                        } else if (data.get(position).getStatus().equals("closed")) {
                            if (waitDialog != null) {
                                waitDialog.dismiss();
                            }
                            Toast.makeText(getActivity(), "老师未开课，请刷新重试", Toast.LENGTH_SHORT).show();
                        } else if (data.get(position).getStatus().equals("open")) {
                            if (waitDialog != null) {
                                waitDialog.dismiss();
                            }
                            Toast.makeText(getActivity(), "老师未开课，请刷新重试", Toast.LENGTH_SHORT).show();
                        } else if (data.get(position).getStatus().equals("acting")) {
                            // Requests the user id, signature and room number for this course,
                            // sending the platform name and the key string as given.
                            HttpUtils.create(getActivity()).create(UserApi.class).getRoomIdV3(data.get(position).getId(),"Android","YOUR_APP_KEY").enqueue(new Callback<Hs<RtcBean>>() {
                                @Override
                                public void onResponse(Call<Hs<RtcBean>> call, Response<Hs<RtcBean>> response) {
                                    try {
                                        if (response.body().getErrcode() == 0) {
                                            final String userId = response.body().getBean().getUserId();
                                            final long roomId = response.body().getBean().getRoomId();
                                            final String userSig = response.body().getBean().getUserSig();
                                            final long courseId = data.get(position).getId();
                                            // A missing class size counts as 1, which selects the
                                            // one-to-one class activity below.
                                            final int classSize = data.get(position).getClassSize() == null ? 1 : data.get(position).getClassSize();
                                            // Login must succeed before the student start call.
                                            // Its callbacks may arrive off the UI thread, which is
                                            // why they report through postToast.
                                            mTicManager.login(userId, userSig, new TICManager.TICCallback() {

                                                @Override
                                                public void onSuccess(Object date) {
                                                    // Since roomId is a long, this test rejects negative
                                                    // numbers such as -5, whose minus sign is not a
                                                    // digit.
                                                    if (TextUtils.isEmpty("" + roomId) || !TextUtils.isDigitsOnly("" + roomId)) {
                                                        if (waitDialog != null) {
                                                            waitDialog.dismiss();
                                                        }
                                                        postToast("创建课堂失败, 房间号为空或者非数字:" + roomId, true);
                                                        return;
                                                    }
                                                    // The dialog is dismissed before studentStart, so
                                                    // that request runs with no blocking dialog.
                                                    if (waitDialog != null) {
                                                        waitDialog.dismiss();
                                                    }
                                                    Log.e("TAG", "courseId==" + courseId);
                                                    // The activity starts only after this call returns
                                                    // errcode 0.
                                                    HttpUtils.create(getActivity()).create(UserApi.class).studentStart(courseId).enqueue(new Callback<BaseBean>() {
                                                        @Override
                                                        public void onResponse(Call<BaseBean> call, Response<BaseBean> response) {
                                                            try {
                                                                if (response.body().getErrcode() == 0) {
                                                                    // A room number outside int range makes this throw,
                                                                    // and the catch below shows the refresh toast.
                                                                    mRoomId = Integer.valueOf("" + roomId);
                                                                    Intent intent;
                                                                    // A class size of 1 opens TICClassMainActivity, and
                                                                    // any other size opens BigTimetableActivity.
                                                                    if (classSize == 1) {
                                                                        intent = new Intent(getActivity(), TICClassMainActivity.class);
                                                                    } else {
                                                                        intent = new Intent(getActivity(), BigTimetableActivity.class);
                                                                    }
                                                                    intent.putExtra(USER_ID, userId);
                                                                    intent.putExtra(USER_SIG, userSig);
                                                                    intent.putExtra(USER_ROOM, mRoomId);
                                                                    intent.putExtra("courseId", courseId);
                                                                    startActivity(intent);
                                                                } else {
                                                                    Toast.makeText(getActivity(), response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                                                                }
                                                            } catch (Exception e) {
                                                                Toast.makeText(Utils.getContext(), "请刷新重试", Toast.LENGTH_SHORT).show();
                                                            }
                                                        }

                                                        @Override
                                                        public void onFailure(Call<BaseBean> call, Throwable t) {
                                                            Toast.makeText(Utils.getContext(), "请刷新重试", Toast.LENGTH_SHORT).show();
                                                        }
                                                    });
                                                }

                                                @Override
                                                public void onError(String module, int errCode, String errMsg) {
                                                    if (waitDialog != null) {
                                                        waitDialog.dismiss();
                                                    }
                                                    // The one-argument postToast only records the
                                                    // message in the log and shows no toast.
                                                    postToast(userId + ":登录失败, err:" + errCode + "  msg: " + errMsg);
                                                }
                                            });
                                        } else {
                                            if (waitDialog != null) {
                                                waitDialog.dismiss();
                                            }
                                            Toast.makeText(getActivity(), response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (Exception e) {
                                        // A malformed response, such as a null body, only
                                        // dismisses the dialog, with no message shown.
                                        if (waitDialog != null) {
                                            waitDialog.dismiss();
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(Call<Hs<RtcBean>> call, Throwable t) {
                                    if (waitDialog != null) {
                                        waitDialog.dismiss();
                                    }
                                }
                            });
                        }
                    } else if (SPUtils.share().getString("identity").equals("Teacher")) {
                        // For teachers, every status except closed proceeds to create the
                        // classroom.
                        if (data.get(position).getStatus().equals("closed")) {
                            if (waitDialog != null) {
                                waitDialog.dismiss();
                            }
                            Toast.makeText(getActivity(), "课堂已关闭", Toast.LENGTH_SHORT).show();
                        } else {
                            HttpUtils.create(getActivity()).create(UserApi.class).getRoomIdV3(data.get(position).getId(),"Android","YOUR_APP_KEY").enqueue(new Callback<Hs<RtcBean>>() {
                                @Override
                                public void onResponse(Call<Hs<RtcBean>> call, Response<Hs<RtcBean>> response) {
                                    try {
                                        if (response.body().getErrcode() == 0) {
                                            final String userId = response.body().getBean().getUserId();
                                            final long roomId = response.body().getBean().getRoomId();
                                            final String userSig = response.body().getBean().getUserSig();
                                            final long courseId = data.get(position).getId();
                                            final String className = data.get(position).getName();
                                            final int classSize = data.get(position).getClassSize() == null ? 1 : data.get(position).getClassSize();
                                            // mRoomId is set before login here because
                                            // createClassroom reads it inside the login callback.
                                            // A value out of int range throws and reaches the
                                            // catch below.
                                            mRoomId = Integer.valueOf("" + roomId);
                                            // The callback chain runs login, then createClassroom,
                                            // then starts the activity.
                                            TICManager.TICCallback loginCallback = new TICManager.TICCallback() {

                                                @Override
                                                public void onSuccess(Object mdata) {
                                                    // Creates the classroom for mRoomId, passing 0 as
                                                    // the second argument.
                                                    mTicManager.createClassroom(mRoomId, 0, new TICManager.TICCallback() {

                                                        @Override
                                                        public void onSuccess(Object mdata) {
                                                            if (TextUtils.isEmpty("" + roomId) || !TextUtils.isDigitsOnly("" + roomId)) {
                                                                if (waitDialog != null) {
                                                                    waitDialog.dismiss();
                                                                }
                                                                postToast("创建课堂失败, 房间号为空或者非数字:" + roomId, true);
                                                            } else {
                                                                if (waitDialog != null) {
                                                                    waitDialog.dismiss();
                                                                }
                                                                Intent intent;
                                                                if (classSize == 1) {
                                                                    intent = new Intent(getActivity(), TICClassMainActivity.class);
                                                                } else {
                                                                    intent = new Intent(getActivity(), BigTimetableActivity.class);
                                                                }
                                                                intent.putExtra(USER_ID, userId);
                                                                intent.putExtra(USER_SIG, userSig);
                                                                intent.putExtra(USER_ROOM, mRoomId);
                                                                intent.putExtra("courseId", courseId);
                                                                intent.putExtra("className", className);
                                                                // The duration is read from the list when this
                                                                // callback runs.
                                                                intent.putExtra("time",data.get(position).getDuration());
                                                                startActivity(intent);
                                                            }
                                                        }

                                                        @Override
                                                        public void onError(String module, final int errCode, final String errMsg) {
                                                            if (waitDialog != null) {
                                                                waitDialog.dismiss();
                                                            }
                                                            // Two specific error codes get their own messages.
                                                            // Any other code gets a generic message with the
                                                            // room number, code and text.
                                                            if (errCode == 10021) {
                                                                postToast("该课堂已被他人创建，请\"加入课堂\"", true);
                                                            } else if (errCode == 10025) {
                                                                postToast("该课堂已创建，请\"加入课堂\"", true);
                                                            } else
                                                                postToast("创建课堂失败, 房间号：" + mRoomId + " err:" + errCode + " msg:" + errMsg, true);
                                                        }
                                                    });
                                                }

                                                @Override
                                                public void onError(String module, int errCode, String errMsg) {
                                                    if (waitDialog != null) {
                                                        waitDialog.dismiss();
                                                    }
                                                    // Logged only, without a toast, as with the student
                                                    // login failure.
                                                    postToast(userId + ":请重试, err:" + errCode + "  msg: " + errMsg);
                                                }
                                            };
                                            mTicManager.login(userId, userSig, loginCallback);
                                        } else {
                                            if (waitDialog != null) {
                                                waitDialog.dismiss();
                                            }
                                            Toast.makeText(getActivity(), response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (Exception e) {
                                        if (waitDialog != null) {
                                            waitDialog.dismiss();
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(Call<Hs<RtcBean>> call, Throwable t) {
                                    if (waitDialog != null) {
                                        waitDialog.dismiss();
                                    }
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    // Catches synchronous failures in the tap handler, such as a null status or
                    // identity, and shows the refresh toast.
                    if (waitDialog != null) {
                        waitDialog.dismiss();
                    }
                    Toast.makeText(getActivity(), "请刷新重试", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Teachers whose course already has courseware, and all students, open the courseware list
        // for that course. A teacher whose course has none is sent to the document picker.
        wholeAdapter.setOnCoursewareListener(new WholeAdapter.OnCoursewareListener() {
            @Override
            public void onCoursewareClick(View view, int position) {
                if (!Check.isFastClick()) {
                    return;
                }
                if (SPUtils.share().getString("identity").equals("Teacher")) {
                    // Both a null list and an empty list count as having no courseware.
                    if (data.get(position).getCoursewareUrls() != null && data.get(position).getCoursewareUrls().size() != 0) {
                        Intent intent = new Intent(getActivity(), CoursewareUrlsActivity.class);
                        Bundle bundle = new Bundle();
                        // The cast relies on ContentBean implementing Serializable. The whole row
                        // travels in the bundle under the data key.
                        bundle.putSerializable("data", (Serializable) data.get(position));
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else {
                        String[] types = new String[]{"application/pdf", "application/vnd.ms-powerpoint", "application/vnd.openxmlformats-officedocument.presentationml.presentation", "application/msword", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"};
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("*/*");
                        intent.putExtra(Intent.EXTRA_MIME_TYPES, types);
                        // Request code 1 is the one onActivityResult checks.
                        startActivityForResult(intent, 1);
                        // The course id is saved for the upload that follows the pick.
                        id = data.get(position).getId();
                    }
                } else {
                    Intent intent = new Intent(getActivity(), CoursewareUrlsActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("data", (Serializable) data.get(position));
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
        // Deletion always goes through the confirmation dialog.
        wholeAdapter.setOnDeleteClassListener(new WholeAdapter.OnDeleteClassListener() {
            @Override
            public void onDeleteClassClick(View view, int position) {
                showDeleteDialog(position);
            }
        });
    }

    /**
     * Restarts paging from page 0 and replaces the whole list with the first page. Both the
     * refresh gesture and onResume call it, as does a successful courseware save.
     */
    private void initData() {
        isLoadMore = true;
        page = 0;
        // The wrapper must already exist here, which onCreateView ensures before onResume calls
        // this.
        if (data != null) {
            // The list is emptied before the request is sent, so it stays empty until the response
            // arrives or if the request fails. It is emptied again when the response arrives, so
            // two reloads in flight do not both append.
            data.clear();
            loadMoreWrapper.notifyDataSetChanged();
        }
        // page is 0 at this point, so this always fetches the first page.
        HttpUtils.create(getActivity()).create(UserApi.class).index(1, page, size).enqueue(new Callback<Hs<IndexBean>>() {
            @Override
            public void onResponse(Call<Hs<IndexBean>> call, Response<Hs<IndexBean>> response) {
                try {
                    if (response.body().getErrcode() == 0) {
                        data.clear();
                        data.addAll(response.body().getBean().getTable().getContent());
                        loadMoreWrapper.notifyDataSetChanged();
                        loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING_COMPLETE);
                        // With size 8, a first page of 8 items leaves loading on. The next scroll
                        // requests page 1, and an empty or short reply then clears the flag.
                        if (data.size() < size) {
                            isLoadMore = false;
                        }
                    } else {
                        // A non-zero errcode leaves the list empty and only shows the server
                        // message.
                        Toast.makeText(getActivity(), response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    if (downRefresh != null && downRefresh.isRefreshing()) {
                        downRefresh.setRefreshing(false);
                    }
                }
                if (downRefresh != null && downRefresh.isRefreshing()) {
                    downRefresh.setRefreshing(false);
                }
            }

            @Override
            public void onFailure(Call<Hs<IndexBean>> call, Throwable t) {
                if (downRefresh != null && downRefresh.isRefreshing()) {
                    downRefresh.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Undoes onCreateView: it releases the view bindings and unregisters the IM listener so the
     * manager stops calling this fragment.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        mTicManager.removeIMStatusListener(this);
    }

    /**
     * A forced offline event is received but triggers nothing here.
     */
    @Override
    public void onTICForceOffline() {
    }

    /**
     * The expired-signature event shows a toast as well as logging it.
     */
    @Override
    public void onTICUserSigExpired() {
        postToast("用户签名已过期！", true);
    }

    /**
     * Logs only. Pass true to the two-argument form to also show a toast.
     */
    protected void postToast(final String msg) {
        postToast(msg, false);
    }

    /**
     * Work is posted to the UI thread, so this may be called from SDK callbacks on any thread. A
     * fragment that is no longer attached drops the message.
     */
    protected void postToast(final String msg, final boolean toast) {
        // getActivity() is read once, so the Runnable uses the activity that was current when the
        // message was posted.
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (toast) {
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
                addLog(msg);
            }
        });
    }

    /**
     * Grows without limit, since nothing in this class clears it.
     */
    protected void addLog(String logs) {
        logMsg += "\r\n" + logs;
    }

    /**
     * Handles the document picker's result. It resolves the file path, checks the extension, asks
     * the server to sign an upload for the file name, and hands off to putFile. The data parameter
     * is the result Intent and hides the course list field inside this method.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();
            if (uri != null) {

                // A URI that cannot be resolved to a path, or a file that does not exist, is
                // ignored without any message.
                String path = getPath(uri);
                if (path != null) {

                    final File file = new File(path);
                    if (file.exists()) {
                        final String upLoadFilePath = file.toString();
                        final String fileName = file.getName();
                        Log.e("TAG", fileName);
                        // The extension is taken after the last dot. For /x/a.PDF the substring is
                        // PDF. With no dot at all, lastIndexOf returns -1 and the whole path is
                        // compared, so the file is rejected.
                        int i = upLoadFilePath.lastIndexOf(".");
                        String substring = upLoadFilePath.substring(i + 1, upLoadFilePath.length());
                        // The comparison ignores case, so "PDF" or "Docx" are taken.
                        if (substring.equalsIgnoreCase("docx") || substring.equalsIgnoreCase("doc") || substring.equalsIgnoreCase("ppt") || substring.equalsIgnoreCase("pdf") || substring.equalsIgnoreCase("pptx")) {
                            // The dialog stays up through signing, upload and saving, and each
                            // later failure path dismisses it.
                            waitDialog = new WaitDialog(getActivity());
                            waitDialog.setContent("正在上传...");
                            waitDialog.setCanceledOnTouchOutside(false);
                            waitDialog.setCancelable(false);
                            waitDialog.show();
                            // The signing call returns an https base, an object path and a
                            // signature for this file name.
                            HttpUtils.create(Utils.getContext()).create(UserApi.class).cosPPT(fileName).enqueue(new Callback<SignResult>() {
                                @Override
                                public void onResponse(Call<SignResult> call, Response<SignResult> response) {
                                    // Both a non-2xx status and an empty body end the upload here.
                                    if (!response.isSuccessful() || response.body() == null) {
                                        if (waitDialog != null) {
                                            waitDialog.dismiss();
                                        }
                                        Toast.makeText(Utils.getContext(), "上传失败", Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    final String url = response.body().getHttps();
                                    final String path = response.body().getPath();
                                    // The stored address is the base and the path joined as they
                                    // are, with no separator added.
                                    filePicPath = url + path;
                                    String sign = response.body().getSign();

                                    // The path and signature go to putFile, which performs the
                                    // actual upload.
                                    putFile(upLoadFilePath, url, Utils.getContext(), path, sign);
                                }

                                @Override
                                public void onFailure(Call<SignResult> call, Throwable t) {
                                    if (waitDialog != null) {
                                        waitDialog.dismiss();
                                    }
                                    Toast.makeText(Utils.getContext(), "上传失败", Toast.LENGTH_SHORT).show();
                                }
                            });

                        } else {
                            // Unsupported extensions show a toast and upload nothing.
                            if (waitDialog != null) {
                                waitDialog.dismiss();
                            }
                            Toast.makeText(Utils.getContext(), "暂不支持该文件", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        }
    }

    /**
     * Uploads the file to the signed location using a client built for that host and signature. On
     * a 2xx reply, it saves filePicPath on the course picked earlier and reloads the list when the
     * server returns errcode 0.
     */
    private void putFile(String upLoadFilePath, String url, Context context, String path, String sign) {
        File file = new File(upLoadFilePath);
        RequestBody requestBody2 = RequestBody.create(MediaType.parse("file/*"), file);
        HttpUtils.createCos(context, url, sign).create(UserApi.class).putPicture(path, requestBody2).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                // Any non-2xx reply stops the flow before the course is updated.
                if (!response.isSuccessful()) {
                    if (waitDialog != null) {
                        waitDialog.dismiss();
                    }
                    Toast.makeText(Utils.getContext(), "上传失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                final CoursewearUrlForm coursewearUrlForm = new CoursewearUrlForm();
                coursewearUrlForm.setCoursewareUrl(filePicPath);
                coursewearUrlForm.setId(id);
                // Saving the address uses the regular client, not the signed one used for the
                // upload.
                HttpUtils.create(Utils.getContext()).create(UserApi.class).setCoursewearUrl(coursewearUrlForm).enqueue(new Callback<Hs<IndexBean.TableBean.ContentBean>>() {
                    @Override
                    public void onResponse(Call<Hs<IndexBean.TableBean.ContentBean>> call, Response<Hs<IndexBean.TableBean.ContentBean>> response) {
                        try {
                            if (response.body().getErrcode() == 0) {
                                if (waitDialog != null) {
                                    waitDialog.dismiss();
                                }
                                // The wait dialog is dismissed on every outcome. A non-zero errcode
                                // also shows a toast.
                                initData();
                            } else {
                                if (waitDialog != null) {
                                    waitDialog.dismiss();
                                }
                                Toast.makeText(getActivity(), response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            if (waitDialog != null) {
                                waitDialog.dismiss();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<Hs<IndexBean.TableBean.ContentBean>> call, Throwable t) {
                        if (waitDialog != null) {
                            waitDialog.dismiss();
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                if (waitDialog != null) {
                    waitDialog.dismiss();
                }
                Toast.makeText(getActivity(), "上传失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Turns a picker URI into a file system path, returning null when FileUtil cannot resolve it.
     * file URIs use their path directly.
     */
    public String getPath(Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            String path2 = uri.getPath();
            return path2;
        }
        String path = null;
        // API levels 20 and above resolve through FileUtil.getPath, and 19 and below through
        // getRealPathFromURI.
        if (Build.VERSION.SDK_INT > 19) {
            path = FileUtil.getPath(Utils.getContext(), uri);
        } else {
            path = FileUtil.getRealPathFromURI(Utils.getContext(), uri);
        }
        return path;
    }
}
