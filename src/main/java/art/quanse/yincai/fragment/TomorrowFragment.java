/*
 * Shows a two-column list of course entries that refreshes on pull and loads more pages on scroll,
 * fetched page by page from UserApi.index. It handles the three item actions the adapter reports:
 * entering a class, opening or uploading courseware, and deleting an entry. Every network reply
 * lands in the single data list that WholeAdapter renders through LoadMoreWrapper, and page, size
 * and isLoadMore decide whether reaching the end asks for another page. Entering a class fetches
 * room credentials and logs in through the shared TICManager; teachers also create the classroom
 * before one of two class activities is launched. Uploading chains a picker result, a signing
 * request, the file upload and a call that stores the resulting URL, then reloads the list.
 * waitDialog, id and filePicPath carry state between these asynchronous steps, and onResume sets
 * the page size and attaches the item listeners.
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
 * Registered with TICManager as an IM status listener in onCreateView and removed in
 * onDestroyView; of the two status callbacks, only signature expiry produces any output.
 */
public class TomorrowFragment extends Fragment implements TICManager.TICIMStatusListener {
    /**
     * Holds the LoadMoreWrapper rather than WholeAdapter directly, so change notifications for the
     * list go to loadMoreWrapper.
     */
    @BindView(R.id.tomorrowRecyclerView)
    RecyclerView tomorrowRecyclerView;
    /**
     * Filled by ButterKnife and cleared by unbind, which is why every network callback checks it
     * for null before stopping the spinner.
     */
    @BindView(R.id.down_refresh)
    SwipeRefreshLayout downRefresh;

    /**
     * Taken from the application object, so login and createClassroom run through one manager
     * shared across the app.
     */
    protected TICManager mTicManager;
    /**
     * Single backing list for WholeAdapter: a refresh replaces its contents, load-more appends, a
     * delete removes one item, and the click handlers read items by adapter position.
     */
    private ArrayList<IndexBean.TableBean.ContentBean> data = new ArrayList<>();
    Unbinder unbinder;
    private WholeAdapter wholeAdapter;
    /**
     * Replaced in onConfigurationChanged, so callbacks must reach the current wrapper through this
     * field rather than keep their own reference.
     */
    private LoadMoreWrapper loadMoreWrapper;
    /**
     * Page size, set to 8 in onResume; a reply shorter than this marks the last page.
     */
    private int size;
    /**
     * True while more pages may exist: initData sets it, a short reply clears it, and onLoadMore
     * checks it to choose between requesting a page and showing LOADING_END.
     */
    private boolean isLoadMore;
    /**
     * Zero-based index of the most recently requested page.
     */
    private int page = 0;
    /**
     * Extra keys under which the class launch stores the user id, the user signature and the int
     * room id.
     */
    protected static final String USER_ID = "USER_ID";
    protected static final String USER_SIG = "USER_SIG";
    protected static final String USER_ROOM = "USER_ROOM";
    /**
     * Accumulates every message passed to postToast, whether or not it was also shown as a toast.
     */
    String logMsg = "";
    /**
     * Room id as an int, narrowed from the long roomId of the room reply before a class activity
     * is started.
     */
    protected int mRoomId;
    /**
     * One wait dialog shared by the enter-class and upload flows; each flow creates a new one
     * here, and their callbacks dismiss whichever dialog this field holds at that moment.
     */
    private WaitDialog waitDialog;
    /**
     * Course id of the entry whose courseware picker was opened; putFile sends it with the
     * uploaded URL so the server attaches the file to that course.
     */
    private long id;
    /**
     * Full URL of the uploaded file, built from the signing reply and read again by putFile once
     * the upload itself has succeeded.
     */
    private String filePicPath;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tomorrow_fragment, container, false);
        // The Unbinder is kept so onDestroyView can release the bound views.
        unbinder = ButterKnife.bind(this, view);
        // The cast requires the host application to be a TICSDKDemoApp; any other application
        // class throws ClassCastException here.
        mTicManager = ((TICSDKDemoApp) getActivity().getApplication()).getTICManager();
        // 构建应用状态的监听实例(注册消息接收监听时需要传入对应实现的实例)
        mTicManager.addIMStatusListener(this);

        tomorrowRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false));
        wholeAdapter = new WholeAdapter(data);
        // WholeAdapter renders the shared data list, and LoadMoreWrapper wraps it and carries the
        // load state set through setLoadState.
        loadMoreWrapper = new LoadMoreWrapper(wholeAdapter);
        tomorrowRecyclerView.setAdapter(loadMoreWrapper);

        // Pull-to-refresh reloads from page 0; the spinner is stopped in initData's callbacks, on
        // success and on failure alike.
        downRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initData();
            }
        });

        // onLoadMore either requests the next page or, once isLoadMore is false, switches the
        // wrapper to LOADING_END without any request.
        tomorrowRecyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadMore() {
                if (isLoadMore) {
                    loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING);
                    // The page index moves forward before the request and is rolled back on
                    // failure; initData resets it to 0.
                    page++;
                    initLoadMore(page);
                } else {
                    loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING_END);
                }
            }
        });
        return view;
    }

    /**
     * Shows a confirmation dialog and, on confirm, asks the server to delete the entry at
     * position; the entry leaves the list only when the reply's errcode is 0.
     */
    private void showDeleteDialog(int position) {
        final AlertDialog mAlertDialog = new AlertDialog.Builder(getActivity()).create();
        View view = LayoutInflater.from(Utils.getContext()).inflate(R.layout.delete_class_dialog, null, false);
        mAlertDialog.setView(view);
        mAlertDialog.show();
        mAlertDialog.getWindow().setBackgroundDrawable(null);
        Window window = mAlertDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Width is 240 dp converted to pixels for the screen density, height wraps the content,
        // and the dialog sits centered; these are applied after show() on the live window.
        int w = DensityUtil.dip2px(getActivity(), 240);
        lp.width = w;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        // The buttons are looked up in the dialog window, which holds the inflated
        // delete_class_dialog view.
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
                // Sends the id of the item at position; the dialog is dismissed right after
                // enqueueing, without waiting for the reply.
                HttpUtils.create(getActivity()).create(UserApi.class).deleteBigTimetable(data.get(position).getId()).enqueue(new Callback<Hs>() {
                    @Override
                    public void onResponse(Call<Hs> call, Response<Hs> response) {
                        try {
                            if (response.body().getErrcode() == 0) {
                                // The item is removed from data before the wrapper is notified,
                                // keeping list and adapter in step; the range change makes the
                                // items after position rebind with their new positions.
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
                mAlertDialog.dismiss();
            }
        });
        // Returning false leaves every key, Back included, to the dialog's default handling, while
        // touches outside are ignored below.
        mAlertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return false;
            }
        });
        mAlertDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Fetches one more page and appends it. Example with size 8: a reply of 8 items keeps
     * isLoadMore true, while a reply of 3 appends them and clears it, so the next end-of-list
     * scroll shows LOADING_END.
     */
    private void initLoadMore(final int page) {
        HttpUtils.create(getActivity()).create(UserApi.class).index(2, page, size).enqueue(new Callback<Hs<IndexBean>>() {
            @Override
            public void onResponse(Call<Hs<IndexBean>> call, Response<Hs<IndexBean>> response) {
                try {
                    if (response.body().getErrcode() == 0) {
                        data.addAll(response.body().getBean().getTable().getContent());
                        loadMoreWrapper.notifyDataSetChanged();
                        loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING_COMPLETE);
                        if (response.body().getBean().getTable().getContent().size() < size) {
                            isLoadMore = false;
                        }
                    } else {
                        // A nonzero errcode rolls the page back like a failed request, so the next
                        // scroll asks for the same page again.
                        loadMoreFailed(page);
                        Toast.makeText(getActivity(), response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Any exception while reading the reply, such as a null body, is treated as a
                    // failed page.
                    loadMoreFailed(page);
                    if (downRefresh != null && downRefresh.isRefreshing()) {
                        downRefresh.setRefreshing(false);
                    }
                }
                // Stops the refresh spinner in case a pull-to-refresh was still running when this
                // page arrived.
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
     * Undoes the page++ from onLoadMore, but only if no other request has moved page since.
     * Example: page 3 fails while page is still 3, so page becomes 2 and the next scroll asks for
     * 3 again; if a refresh reset page to 0 meanwhile, page stays 0.
     */
    private void loadMoreFailed(int failedPage) {
        if (page == failedPage) {
            page = failedPage - 1;
        }
        // Leaves the LOADING state that onLoadMore set for this request.
        loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING_COMPLETE);
    }

    /**
     * Reloads from the first page: resets isLoadMore and page, empties the list, then fills it
     * with page 0 of the index reply.
     */
    private void initData() {
        isLoadMore = true;
        page = 0;
        if (data != null) {
            // The list is cleared before the request and again when the response arrives, so a
            // response always replaces the items rather than appending to them.
            data.clear();
            loadMoreWrapper.notifyDataSetChanged();
        }
        HttpUtils.create(getActivity()).create(UserApi.class).index(2, page, size).enqueue(new Callback<Hs<IndexBean>>() {
            @Override
            public void onResponse(Call<Hs<IndexBean>> call, Response<Hs<IndexBean>> response) {
                try {
                    if (response.body().getErrcode() == 0) {
                        data.clear();
                        data.addAll(response.body().getBean().getTable().getContent());
                        loadMoreWrapper.notifyDataSetChanged();
                        loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING_COMPLETE);
                        // At this point data holds only page 0, so its size is that page's length;
                        // with size 8, a page of six items means there is no second page.
                        if (data.size() < size) {
                            isLoadMore = false;
                        }
                    } else {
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

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the 2-column grid and the wrapper over the same data list, so loaded items
        // survive the rebuild. The current adapter is kept so the click listeners set in onResume
        // stay attached.
        tomorrowRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false));
        if (wholeAdapter == null) {
            wholeAdapter = new WholeAdapter(data);
        }
        loadMoreWrapper = new LoadMoreWrapper(wholeAdapter);
        tomorrowRecyclerView.setAdapter(loadMoreWrapper);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page size has to be set before initData, because both the request and the
        // end-of-list checks use it. With 8 per page, a first page of 5 items turns isLoadMore
        // off, and the next scroll to the end shows LOADING_END instead of requesting page 1.
        size = 8;
        initData();
        // Click listeners are attached here on every resume, and onConfigurationChanged keeps this
        // adapter, so they stay attached.
        wholeAdapter.setOnIntoClassListener(new WholeAdapter.OnIntoClassListener() {
            @Override
            public void onIntoClassClick(View view, int position) {
                // Continues only when Check.isFastClick() returns true; otherwise the tap is
                // dropped.
                if (!Check.isFastClick()) {
                    return;
                }
                try {
                    // The wait dialog is shown first and cannot be dismissed by the user; the
                    // branches below dismiss it when they stop with a message or when a class
                    // activity is about to start.
                    waitDialog = new WaitDialog(getActivity());
                    waitDialog.setContent("正在进入...");
                    waitDialog.setCanceledOnTouchOutside(false);
                    waitDialog.setCancelable(false);
                    waitDialog.show();
                    // Students may enter only an entry whose status is "acting"; "comming",
                    // "closed" and "open" each show the same toast and stop there.
                    if (SPUtils.share().getString("identity").equals("Student")) {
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
                            // Asks the server for this course's room id, user id and user
                            // signature, sending the course id, the platform name "Android" and an
                            // app key.
                            HttpUtils.create(getActivity()).create(UserApi.class).getRoomIdV3(data.get(position).getId(), "Android", "YOUR_APP_KEY").enqueue(new Callback<Hs<RtcBean>>() {
                                @Override
                                public void onResponse(Call<Hs<RtcBean>> call, Response<Hs<RtcBean>> response) {
                                    try {
                                        if (response.body().getErrcode() == 0) {
                                            String userId = response.body().getBean().getUserId();
                                            long roomId = response.body().getBean().getRoomId();
                                            String userSig = response.body().getBean().getUserSig();
                                            long courseId = data.get(position).getId();
                                            // A null class size counts as 1, which later picks
                                            // TICClassMainActivity; any other size picks
                                            // BigTimetableActivity.
                                            int classSize = data.get(position).getClassSize() == null ? 1 : data.get(position).getClassSize();
                                            // Logs into TIC with the returned credentials; the
                                            // student start request goes out only after login
                                            // succeeds.
                                            mTicManager.login(userId, userSig, new TICManager.TICCallback() {
                                                @Override
                                                public void onSuccess(Object data) {
                                                    // roomId is a long, so its text is never empty; the
                                                    // digit check rejects a negative id, since -5
                                                    // becomes "-5", which contains a non-digit.
                                                    if (TextUtils.isEmpty(roomId + "") || !TextUtils.isDigitsOnly(roomId + "")) {
                                                        if (waitDialog != null) {
                                                            waitDialog.dismiss();
                                                        }
                                                        postToast("创建课堂失败, 房间号为空或者非数字:" + roomId, true);
                                                        return;
                                                    }
                                                    if (waitDialog != null) {
                                                        waitDialog.dismiss();
                                                    }
                                                    // Tells the server the student is starting this
                                                    // course; the class activity opens only when that
                                                    // reply has errcode 0.
                                                    HttpUtils.create(getActivity()).create(UserApi.class).studentStart(courseId).enqueue(new Callback<BaseBean>() {
                                                        @Override
                                                        public void onResponse(Call<BaseBean> call, Response<BaseBean> response) {
                                                            try {
                                                                if (response.body().getErrcode() == 0) {
                                                                    // The long room id is narrowed through its text; an
                                                                    // id beyond the int range throws
                                                                    // NumberFormatException here and ends in the catch's
                                                                    // toast.
                                                                    mRoomId = Integer.valueOf(roomId + "");
                                                                    Intent intent;
                                                                    if (classSize == 1) {
                                                                        intent = new Intent(getActivity(), TICClassMainActivity.class);
                                                                    } else {
                                                                        intent = new Intent(getActivity(), BigTimetableActivity.class);
                                                                    }
                                                                    // The student launch passes user id, signature, the
                                                                    // int room id and the long course id.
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
                                                public void onError(String module, final int errCode, final String errMsg) {
                                                    if (waitDialog != null) {
                                                        waitDialog.dismiss();
                                                    }

                                                    // A login failure is only logged, because the
                                                    // one-argument postToast shows no toast.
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
                                        // Exceptions while reading the room reply, such as a null
                                        // body, only close the wait dialog.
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

                        // Teachers can enter any entry whose status is not "closed", and for them
                        // the room is created rather than joined.
                        if (data.get(position).getStatus().equals("closed")) {
                            if (waitDialog != null) {
                                waitDialog.dismiss();
                            }
                            Toast.makeText(getActivity(), "课堂已关闭", Toast.LENGTH_SHORT).show();
                        } else {
                            HttpUtils.create(getActivity()).create(UserApi.class).getRoomIdV3(data.get(position).getId(), "Android", "YOUR_APP_KEY").enqueue(new Callback<Hs<RtcBean>>() {
                                @Override
                                public void onResponse(Call<Hs<RtcBean>> call, Response<Hs<RtcBean>> response) {
                                    try {
                                        if (response.body().getErrcode() == 0) {
                                            String userId = response.body().getBean().getUserId();
                                            long roomId = response.body().getBean().getRoomId();
                                            String userSig = response.body().getBean().getUserSig();
                                            long courseId = data.get(position).getId();
                                            String className = data.get(position).getName();
                                            int classSize = data.get(position).getClassSize() == null ? 1 : data.get(position).getClassSize();
                                            // mRoomId is set before login on this path, so
                                            // createClassroom below uses the room from this reply.
                                            mRoomId = Integer.valueOf(roomId + "");
                                            mTicManager.login(userId, userSig, new TICManager.TICCallback() {
                                                @Override
                                                public void onSuccess(Object mdata) {
                                                    // Creates the classroom under mRoomId with 0 as the
                                                    // second argument; the class activity starts only in
                                                    // its success callback.
                                                    mTicManager.createClassroom(mRoomId, 0, new TICManager.TICCallback() {
                                                        @Override
                                                        public void onSuccess(Object mdata) {
                                                            if (TextUtils.isEmpty(roomId + "") || !TextUtils.isDigitsOnly(roomId + "")) {
                                                                if (waitDialog != null) {
                                                                    waitDialog.dismiss();
                                                                }
                                                                postToast("创建课堂失败, 房间号为空或者非数字:" + roomId, true);
                                                                return;
                                                            }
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
                                                            // Unlike the student path, the teacher launch also
                                                            // passes the course name and the entry's duration as
                                                            // "time".
                                                            intent.putExtra("className", className);
                                                            intent.putExtra("time", data.get(position).getDuration());
                                                            startActivity(intent);
                                                        }

                                                        @Override
                                                        public void onError(String module, final int errCode, final String errMsg) {
                                                            if (waitDialog != null) {
                                                                waitDialog.dismiss();
                                                            }
                                                            //创建房间失败
                                                            if (errCode == 10021) {
                                                                postToast("该课堂已被他人创建，请\"加入课堂\"", true);
                                                            } else if (errCode == 10025) {
                                                                postToast("该课堂已创建，请\"加入课堂\"", true);
                                                            } else {
                                                                postToast("创建课堂失败, 房间号：" + mRoomId + " err:" + errCode + " msg:" + errMsg, true);
                                                            }
                                                        }
                                                    });

                                                }

                                                @Override
                                                public void onError(String module, final int errCode, final String errMsg) {
                                                    if (waitDialog != null) {
                                                        waitDialog.dismiss();
                                                    }
                                                    // A teacher's login failure is only logged, with no
                                                    // toast.
                                                    postToast(userId + ":请重试, err:" + errCode + "  msg: " + errMsg);
                                                }
                                            });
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
                    // Any exception thrown before the requests are sent, such as a null status on
                    // the item, ends with a retry toast.
                    Toast.makeText(getActivity(), "请刷新重试", Toast.LENGTH_SHORT).show();
                }

            }
        });

        // A teacher whose entry has no courseware gets a document picker; other users, and
        // teachers whose entry already has courseware, get CoursewareUrlsActivity with the entry
        // as the "data" extra.
        wholeAdapter.setOnCoursewareListener(new WholeAdapter.OnCoursewareListener() {
            @Override
            public void onCoursewareClick(View view, int position) {
                if (!Check.isFastClick()) {
                    return;
                }
                if (SPUtils.share().getString("identity").equals("Teacher")) {
                    if (data.get(position).getCoursewareUrls() == null || data.get(position).getCoursewareUrls().size() == 0) {
                        // The picker accepts any type but lists PDF, PowerPoint and Word types as
                        // EXTRA_MIME_TYPES, so onActivityResult checks the extension again.
                        String[] mimeTypes = {"application/pdf", "application/vnd.ms-powerpoint", "application/vnd.openxmlformats-officedocument.presentationml.presentation", "application/msword", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"};
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("*/*");
                        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
                        // Request code 1 is what onActivityResult matches; id is stored for the
                        // upload chain, because the picked file only comes back later.
                        startActivityForResult(intent, 1);
                        id = data.get(position).getId();
                    } else {
                        Intent intent = new Intent(getActivity(), CoursewareUrlsActivity.class);
                        Bundle bundle = new Bundle();
                        // The cast requires the item type to implement Serializable; otherwise it
                        // throws ClassCastException.
                        bundle.putSerializable("data", (Serializable) data.get(position));
                        intent.putExtras(bundle);
                        startActivity(intent);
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
        wholeAdapter.setOnDeleteClassListener(new WholeAdapter.OnDeleteClassListener() {
            @Override
            public void onDeleteClassClick(View view, int position) {
                // Deletion always goes through a confirmation dialog rather than acting on the
                // tap.
                showDeleteDialog(position);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbind clears the bound views, so replies arriving later find downRefresh null; the IM
        // listener added in onCreateView is removed here as well.
        unbinder.unbind();
        mTicManager.removeIMStatusListener(this);
    }

    @Override
    public void onTICForceOffline() {

    }

    @Override
    public void onTICUserSigExpired() {
        // Shown as a toast as well as logged, because the second argument is true.
        postToast("用户签名已过期！", true);
    }

    protected void postToast(final String msg) {
        // Logs the message without showing a toast.
        postToast(msg, false);
    }

    protected void postToast(final String msg, final boolean toast) {
        // With no attached activity the message is only logged; otherwise the work moves to the UI
        // thread so this can be called from TIC or network callbacks.
        final Activity activity = getActivity();
        if (activity == null) {
            addLog(msg);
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

    protected void addLog(String logs) {
        // Each entry is prefixed with CR LF, so logMsg begins with a line break once anything has
        // been logged.
        logMsg += "\r\n" + logs;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Inside this method, data is the returned Intent, which hides the course list field of
        // the same name.
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on the picker started with request code 1 and only when the user picked a
        // file; other results pass through untouched.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();
            if (uri != null) {
                // A path that cannot be resolved, or a file that does not exist, ends the flow
                // without any message.
                String path = getPath(uri);
                if (path != null) {
                    File file = new File(path);
                    if (!file.exists()) {
                        return;
                    }
                    final String upLoadFilePath = file.toString();
                    final String fileName = file.getName();
                    Log.e("TAG", fileName);
                    int pos = upLoadFilePath.lastIndexOf(".");
                    // Takes the text after the last dot, compared ignoring case, so "notes.PDF"
                    // gives "PDF" and is taken. A path with no dot yields the whole path, which
                    // matches nothing.
                    String mFileNameShort = upLoadFilePath.substring(pos + 1, upLoadFilePath.length());
                    // Accepted extensions are docx, doc, ppt, pdf and pptx; anything else gets a
                    // toast and no upload.
                    if (mFileNameShort.equalsIgnoreCase("docx") || mFileNameShort.equalsIgnoreCase("doc") || mFileNameShort.equalsIgnoreCase("ppt") || mFileNameShort.equalsIgnoreCase("pdf") || mFileNameShort.equalsIgnoreCase("pptx")) {
                        waitDialog = new WaitDialog(getActivity());
                        waitDialog.setContent("正在上传...");
                        waitDialog.setCanceledOnTouchOutside(false);
                        waitDialog.setCancelable(false);
                        waitDialog.show();
                        // First step of the upload: for this file name the server returns a base
                        // https address, an object path and a signature.
                        HttpUtils.create(Utils.getContext()).create(UserApi.class).cosPPT(fileName).enqueue(new Callback<SignResult>() {
                            @Override
                            public void onResponse(Call<SignResult> call, Response<SignResult> response) {
                                if (response.body() == null) {
                                    if (waitDialog != null) {
                                        waitDialog.dismiss();
                                    }
                                    Toast.makeText(Utils.getContext(), "上传失败", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                String https = response.body().getHttps();
                                String path = response.body().getPath();
                                // The base and the path are joined as given, with no separator
                                // added, and kept in the field for putFile's final step.
                                filePicPath = https + path;
                                String sign = response.body().getSign();
                                // The wait dialog stays open here; putFile dismisses it when the
                                // chain ends.
                                putFile(upLoadFilePath, https, Utils.getContext(), path, sign);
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
                        if (waitDialog != null) {
                            waitDialog.dismiss();
                        }
                        Toast.makeText(Utils.getContext(), "暂不支持该文件", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    /**
     * Uploads the file through UserApi.putPicture on a client built by createCos for the returned
     * base and signature, then saves filePicPath as the courseware URL of course id and reloads
     * the list.
     */
    private void putFile(String upLoadFilePath, String https, Context context, String path, String sign) {
        File file = new File(upLoadFilePath);
        RequestBody requestBody2 = RequestBody.create(MediaType.parse("file/*"), file);
        HttpUtils.createCos(context, https, sign).create(UserApi.class).putPicture(path, requestBody2).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                // Any status outside 200 to 299 counts as a failed upload and skips storing the
                // URL.
                if (!response.isSuccessful()) {
                    if (waitDialog != null) {
                        waitDialog.dismiss();
                    }
                    Toast.makeText(Utils.getContext(), "上传失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                CoursewearUrlForm coursewearUrlForm = new CoursewearUrlForm();
                // Uses state set earlier: filePicPath from the signing reply and id from the
                // courseware click.
                coursewearUrlForm.setCoursewareUrl(filePicPath);
                coursewearUrlForm.setId(id);
                HttpUtils.create(Utils.getContext()).create(UserApi.class).setCoursewearUrl(coursewearUrlForm).enqueue(new Callback<Hs<IndexBean.TableBean.ContentBean>>() {
                    @Override
                    public void onResponse(Call<Hs<IndexBean.TableBean.ContentBean>> call, Response<Hs<IndexBean.TableBean.ContentBean>> response) {
                        try {
                            if (response.body().getErrcode() == 0) {
                                if (waitDialog != null) {
                                    waitDialog.dismiss();
                                }
                                // A successful save reloads from page 0, so the entry shows its
                                // new courseware.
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
                            Toast.makeText(Utils.getContext(), "上传失败", Toast.LENGTH_SHORT).show();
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

    //判断文件路径
    public String getPath(Uri uri) {
        // file: URIs already carry the path; for other schemes FileUtil's result is returned, and
        // a null result makes onActivityResult stop.
        String path;
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            path = uri.getPath();
            return path;
        }
        // other URIs are resolved through FileUtil, depending on the SDK level
        if (Build.VERSION.SDK_INT > 19) {
            path = FileUtil.getPath(Utils.getContext(), uri);
        } else {
            path = FileUtil.getRealPathFromURI(Utils.getContext(), uri);
        }
        return path;
    }
}
