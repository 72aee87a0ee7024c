/*
 * Shows the signed-in user's courses as a two-column grid that pages through the index endpoint,
 * and handles the three actions each card offers. The list `data` is handed to WholeAdapter by
 * reference, and `loadMoreWrapper` is the adapter set on the RecyclerView. Every callback
 * therefore changes `data` first and then notifies the wrapper. Paging keeps `page` and
 * `isLoadMore` in step: initData resets both and fetches page 0, each scroll to the end fetches
 * the next page, and a failed fetch rolls the page back. onResume must run before any fetch,
 * because it sets `size` to 8 and attaches the card click handlers. Entering a class chains
 * getRoomIdV3, TIC login and, depending on role, studentStart or createClassroom before launching
 * a classroom activity. A courseware upload runs through a file picker, cosPPT, putFile and
 * setCoursewearUrl.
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
import android.support.v7.widget.OrientationHelper;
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
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the IM status listener so TIC notices reach this fragment. It registers in
 * onCreateView and unregisters in onDestroyView, so it receives notices only while its view
 * exists.
 */
public class WholeFragment extends Fragment implements TICManager.TICIMStatusListener{

    /**
     * Bound by ButterKnife in onCreateView and usable until unbinder.unbind() runs in
     * onDestroyView.
     */
    @BindView(R.id.whileRecyclerView)
    RecyclerView whileRecyclerView;
    /**
     * Pull-to-refresh container. Network callbacks stop its spinner only after checking that it is
     * non-null and still refreshing.
     */
    @BindView(R.id.down_refresh)
    SwipeRefreshLayout downRefresh;
    /**
     * Kept from ButterKnife.bind so onDestroyView can release the view bindings.
     */
    Unbinder unbinder;
    /**
     * One progress dialog shared by the enter-class and upload flows. Each flow creates a new one
     * when it starts, and every branch that ends the flow without launching dismisses it if it is
     * non-null.
     */
    private WaitDialog waitDialog;
    /**
     * The same list object backs WholeAdapter, so it is changed in place and never reassigned.
     * Positions received from card clicks index straight into it.
     */
    private ArrayList<IndexBean.TableBean.ContentBean> data = new ArrayList<>();
    /**
     * Zero-based number of the last page requested. initData sets it to 0, onLoadMore adds one,
     * and loadMoreFailed subtracts one again.
     */
    private int page = 0;
    /**
     * Text log built by addLog from every message passed to postToast, each one preceded by a
     * CRLF.
     */
    String logMsg = "";
    /**
     * Intent extra keys for the user id, signature and room number given to the classroom
     * activities.
     */
    protected static final String USER_ID      = "USER_ID";
    protected static final String USER_SIG      = "USER_SIG";
    protected static final String USER_ROOM        = "USER_ROOM";//房间号
    /**
     * Taken from the application object in onCreateView. Both enter-class paths use it for login,
     * and the teacher path also uses it for createClassroom.
     */
    protected TICManager mTicManager;
    /**
     * Room id from the server, narrowed to int by parsing its decimal string. It becomes the
     * USER_ROOM extra and, for teachers, the argument to createClassroom.
     */
    protected int mRoomId;

    /**
     * Created once in onCreateView. onConfigurationChanged keeps this instance so the click
     * listeners set in onResume stay attached.
     */
    private WholeAdapter wholeAdapter;
    /**
     * True until a page shorter than size arrives. While false, scrolling to the end only sets
     * LOADING_END and sends no request.
     */
    private boolean isLoadMore;//是否加载更多
    /**
     * Wraps wholeAdapter and is the adapter actually attached to the RecyclerView. For that reason
     * every notify and load-state call goes to it rather than to wholeAdapter.
     */
    private LoadMoreWrapper loadMoreWrapper;
    /**
     * Page length sent to the index request. It is 0 until onResume sets it to 8, and a page that
     * returns fewer items than this ends paging.
     */
    private int size;//长度

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated without attaching it, and ButterKnife binds it next. The bound
        // fields below are null until that bind has run.
        View view = inflater.inflate(R.layout.while_fragment, container, false);
        unbinder = ButterKnife.bind(this,view);
        // The cast requires the application to be a TICSDKDemoApp. The listener added here is
        // removed in onDestroyView.
        mTicManager = ((TICSDKDemoApp) (getActivity().getApplication())).getTICManager();
        mTicManager.addIMStatusListener(this);
        //设置布局管理器
        whileRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2, OrientationHelper.VERTICAL,false));

        // The adapter gets the shared list and the wrapper gets the adapter. Click listeners are
        // added later, in onResume, on each resume.
        wholeAdapter = new WholeAdapter(data);
        loadMoreWrapper = new LoadMoreWrapper(wholeAdapter);
        whileRecyclerView.setAdapter(loadMoreWrapper);
        //下拉刷新
        downRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initData();
            }
        });
        //上拉加载
        whileRecyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadMore() {
                if(isLoadMore){
                    // The footer shows the loading state until initLoadMore's callback sets
                    // LOADING_COMPLETE.
                    loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING);
                    // The page number advances before the request and is rolled back if the
                    // request fails, so the next scroll asks for the same page again.
                    page = page + 1;
                    initLoadMore(page);
                }else{
                    // Once a short page has arrived, reaching the end only shows the end footer.
                    loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING_END);
                }
            }
        });
        return view;
    }

    /**
     * Shows a fixed-width confirm dialog. On confirm it asks the server to delete the course at
     * `position` and removes that card once the server reports errcode 0. The position is the one
     * captured at click time, and it is read again when the response arrives.
     */
    private void showDeleteDialog(final int position) {
        AlertDialog mAlertDialog = new AlertDialog.Builder(getActivity()).create();
        View view = LayoutInflater.from(Utils.getContext()).inflate(R.layout.delete_class_dialog, null, false);
        mAlertDialog.setView(view);
        // The window's background and size are changed only after show(), once the dialog window
        // has been set up. Clearing the background lets the custom layout draw its own.
        mAlertDialog.show();
        mAlertDialog.getWindow().setBackgroundDrawable(null);
        Window window = mAlertDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The width is fixed at 240dp converted to pixels for this screen, while the height wraps
        // the layout.
        int widht = DensityUtil.dip2px(getActivity(), 240);
        lp.width = widht;
        //默认自适应
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        //设置居中
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        // The buttons are looked up through the dialog window, which now holds the inflated
        // layout.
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
                // The request is only queued, and the dialog closes at once. The card is removed
                // later, in the response callback.
                HttpUtils.create(getActivity())
                        .create(UserApi.class)
                        .deleteBigTimetable(data.get(position).getId())
                        .enqueue(new Callback<Hs>() {
                            @Override
                            public void onResponse(Call<Hs> call, retrofit2.Response<Hs> response) {
                                try {
                                    // A success removes the item and then rebinds the rows after
                                    // it. For example, with 5 items and position 2, index 2 is
                                    // removed and notifyItemRangeChanged(2, 4) refreshes the rows
                                    // that shifted up.
                                    if(response.body().getErrcode() == 0){
                                        data.remove(position);
                                        loadMoreWrapper.notifyItemRemoved(position);
                                        loadMoreWrapper.notifyItemRangeChanged(position, data.size());
                                    }else{
                                        // A non-zero errcode leaves the list unchanged and shows
                                        // the server's message.
                                        Toast.makeText(getActivity(), response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                                    }
                                }catch (Exception e){
                                    // A null body, for instance from a non-2xx response, throws
                                    // here and is reported as a failed delete.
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

        // Returning false leaves every key, including back, to the dialog's default handling.
        mAlertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return false;
            }
        });
        // Taps outside do not close the dialog, so only the two buttons or the back key do.
        mAlertDialog.setCanceledOnTouchOutside(false);
    }

    //上拉加载
    private void initLoadMore(final int page) {
        HttpUtils.create(getActivity())
                .create(UserApi.class)
                .index(0, page, size)
                .enqueue(new Callback<Hs<IndexBean>>() {
                    @Override
                    public void onResponse(Call<Hs<IndexBean>> call, retrofit2.Response<Hs<IndexBean>> response) {
                        try{
                            if(response.body().getErrcode() == 0){
                                // New items go after the existing ones. With size 8, a page of 5
                                // items sets isLoadMore to false, and the next scroll then only
                                // shows LOADING_END.
                                data.addAll(response.body().getBean().getTable().getContent());
                                loadMoreWrapper.notifyDataSetChanged();
                                loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING_COMPLETE);
                                if(response.body().getBean().getTable().getContent().size() < size){
                                    isLoadMore = false;
                                }
                            }else {
                                // A server error rolls the page back and shows the server's
                                // message.
                                loadMoreFailed(page);
                                Toast.makeText(getActivity(), response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                            }
                        }catch (Exception e){
                            // An exception such as a null body also rolls the page back and stops
                            // the spinner.
                            loadMoreFailed(page);
                            if (downRefresh != null && downRefresh.isRefreshing()) {
                                downRefresh.setRefreshing(false);
                            }
                        }
                        // Runs after both branches, so a pull-refresh spinner that overlapped this
                        // request is always cleared.
                        if (downRefresh != null && downRefresh.isRefreshing()) {
                            downRefresh.setRefreshing(false);
                        }
                    }

                    @Override
                    public void onFailure(Call<Hs<IndexBean>> call, Throwable t) {
                        // A network failure rolls back the same way, so the next scroll asks for
                        // this page again.
                        loadMoreFailed(page);
                        if (downRefresh != null && downRefresh.isRefreshing()) {
                            downRefresh.setRefreshing(false);
                        }
                    }
                });
    }

    /**
     * Undoes the page increment from onLoadMore, but only while the field still holds the failed
     * page. For example, if page 2 fails while page is 2, page becomes 1 and the next scroll asks
     * for 2 again. If initData has since reset page to 0, the field is left alone. The footer
     * returns to LOADING_COMPLETE so scrolling can try again.
     */
    private void loadMoreFailed(int failedPage) {
        if (page == failedPage) {
            page = failedPage - 1;
        }
        loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING_COMPLETE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        //设置布局管理器
        whileRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2, OrientationHelper.VERTICAL,false));

        // Rebuilds the grid and wrapper over the same data list, keeping the current adapter so
        // the click listeners set in onResume stay attached.
        if (wholeAdapter == null) {
            wholeAdapter = new WholeAdapter(data);
        }
        // A new wrapper is attached, and the field now points to it. Later notify and load-state
        // calls therefore reach the wrapper the RecyclerView actually uses.
        loadMoreWrapper = new LoadMoreWrapper(wholeAdapter);
        whileRecyclerView.setAdapter(loadMoreWrapper);
    }

    @Override
    public void onResume() {
        super.onResume();
        size = 8;
        initData();
        // Entering a class first gets room credentials from the server, then logs in to TIC.
        // Students next call studentStart, teachers call createClassroom, and only then does a
        // classroom activity open.
        wholeAdapter.setOnIntoClassListener(new WholeAdapter.OnIntoClassListener() {
            @Override
            public void onIntoClassClick(View view, final int position) {
                // The handler continues only when Check.isFastClick() returns true. Taps it
                // rejects are dropped.
                if (!Check.isFastClick()) {
                    return;
                }
                try {
                    // The dialog is shown before the role is checked. Every branch below that ends
                    // without opening a classroom dismisses it.
                    waitDialog = new WaitDialog(getActivity());
                    waitDialog.setContent("正在进入...");
                    waitDialog.setCanceledOnTouchOutside(false);
                    waitDialog.setCancelable(false);
                    waitDialog.show();
                    // The stored identity picks the flow. A student can enter only a course whose
                    // status is "acting", and every other status handled here shows a toast
                    // instead.
                    if(SPUtils.share().getString("identity").equals("Student")) {
                        if (data.get(position).getStatus().equals("comming")) {
                            if(waitDialog != null) {
                                waitDialog.dismiss();
                            }
                            Toast.makeText(getActivity(), "老师未开课，请刷新重试", Toast.LENGTH_SHORT).show();
                        } else if (data.get(position).getStatus().equals("closed")) {
                            if(waitDialog != null) {
                                waitDialog.dismiss();
                            }
                            Toast.makeText(getActivity(), "课堂已关闭", Toast.LENGTH_SHORT).show();
                        } else if (data.get(position).getStatus().equals("open")) {
                            if(waitDialog != null) {
                                waitDialog.dismiss();
                            }
                            Toast.makeText(getActivity(), "老师未开课，请刷新重试", Toast.LENGTH_SHORT).show();
                        } else if (data.get(position).getStatus().equals("acting")) {
                            // Sends the course id, the platform string and the key string. The
                            // reply's bean carries the user id, room id and user signature used
                            // for login.
                            HttpUtils.create(getActivity())
                                    .create(UserApi.class)
                                    .getRoomIdV3(data.get(position).getId(), "Android", "YOUR_APP_KEY")
                                    .enqueue(new Callback<Hs<RtcBean>>() {
                                        @Override
                                        public void onResponse(Call<Hs<RtcBean>> call, retrofit2.Response<Hs<RtcBean>> response) {
                                            try {
                                                if (response.body().getErrcode() == 0) {
                                                    final String userId = response.body().getBean().getUserId();
                                                    final long roomId = response.body().getBean().getRoomId();
                                                    final String userSig = response.body().getBean().getUserSig();
                                                    final long courseId = data.get(position).getId();
                                                    // A missing class size counts as 1. Size 1 opens
                                                    // TICClassMainActivity, and any other size, such as
                                                    // 6, opens BigTimetableActivity.
                                                    final int classSize = data.get(position).getClassSize() == null ? 1 : data.get(position).getClassSize();
                                                    // TIC login must succeed before studentStart is
                                                    // called. Its errors go through postToast.
                                                    mTicManager.login(userId, userSig, new TICManager.TICCallback() {
                                                                        @Override
                                                                        public void onSuccess(Object data) {
                                                                            // The long is turned into its decimal string. Values
                                                                            // such as 1234 pass, while a negative value fails
                                                                            // isDigitsOnly because of its minus sign.
                                                                            if (!TextUtils.isEmpty("" + roomId) && TextUtils.isDigitsOnly("" + roomId)) {
                                                                                if (waitDialog != null) {
                                                                                    waitDialog.dismiss();
                                                                                }
                                                                                // The dialog closes before studentStart. The
                                                                                // activity starts only if studentStart returns
                                                                                // errcode 0.
                                                                                HttpUtils.create(getActivity())
                                                                                        .create(UserApi.class)
                                                                                        .studentStart(courseId)
                                                                                        .enqueue(new Callback<BaseBean>() {
                                                                                            @Override
                                                                                            public void onResponse(Call<BaseBean> call, Response<BaseBean> response) {
                                                                                                try {
                                                                                                    if (response.body().getErrcode() == 0) {
                                                                                                        // Parses the room id into an int. A value outside
                                                                                                        // int range throws NumberFormatException, which the
                                                                                                        // catch below turns into the retry toast.
                                                                                                        mRoomId = Integer.valueOf("" + roomId);
                                                                                                        Intent intent;
                                                                                                        if(classSize == 1){
                                                                                                            intent = new Intent(getActivity(), TICClassMainActivity.class);
                                                                                                        }else{
                                                                                                            intent = new Intent(getActivity(), BigTimetableActivity.class);
                                                                                                        }
                                                                                                        // Students get the user id, signature, room number
                                                                                                        // as an int, and course id. The teacher path also
                                                                                                        // passes className and time.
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
                                                                            } else {
                                                                                if(waitDialog != null) {
                                                                                    waitDialog.dismiss();
                                                                                }
                                                                                // Passing true both shows the message and logs it.
                                                                                postToast("创建课堂失败, 房间号为空或者非数字:" + roomId, true);
                                                                            }
                                                                        }

                                                                        @Override
                                                                        public void onError(final String module, final int errCode, final String errMsg) {
                                                                            if(waitDialog != null) {
                                                                                waitDialog.dismiss();
                                                                            }
                                                                            // The one-argument postToast only adds the message
                                                                            // to logMsg, so the user sees nothing for a failed
                                                                            // login.
                                                                            postToast(userId + ":请重试, err:" + errCode + "  msg: " + errMsg);
                                                                        }
                                                                    }
                                                    );
                                                } else {
                                                    if(waitDialog != null) {
                                                        waitDialog.dismiss();
                                                    }
                                                    // The server's message is shown when getRoomIdV3
                                                    // returns a non-zero errcode.
                                                    Toast.makeText(getActivity(), response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                                                }
                                            }catch (Exception e){
                                                // Exceptions such as a null body only dismiss the
                                                // dialog.
                                                if(waitDialog != null) {
                                                    waitDialog.dismiss();
                                                }
                                            }
                                        }

                                        @Override
                                        public void onFailure(Call<Hs<RtcBean>> call, Throwable t) {
                                            if(waitDialog != null) {
                                                waitDialog.dismiss();
                                            }
                                        }
                                    });
                        }
                    }else if(SPUtils.share().getString("identity").equals("Teacher")){
                        // Teachers are stopped only by a "closed" status. Every other status goes
                        // on to create the classroom.
                        if (data.get(position).getStatus().equals("closed")) {
                            if(waitDialog != null) {
                                waitDialog.dismiss();
                            }
                            Toast.makeText(getActivity(),"课堂已关闭",Toast.LENGTH_SHORT).show();
                        } else {
                            HttpUtils.create(getActivity())
                                    .create(UserApi.class)
                                    .getRoomIdV3(data.get(position).getId(), "Android", "YOUR_APP_KEY")
                                    .enqueue(new Callback<Hs<RtcBean>>() {
                                        @Override
                                        public void onResponse(Call<Hs<RtcBean>> call, retrofit2.Response<Hs<RtcBean>> response) {
                                            try {
                                                if (response.body().getErrcode() == 0) {
                                                    final String userId = response.body().getBean().getUserId();
                                                    final long roomId = response.body().getBean().getRoomId();
                                                    final String userSig = response.body().getBean().getUserSig();
                                                    final long courseId = data.get(position).getId();
                                                    final String className = data.get(position).getName();
                                                    // The room number is parsed before login here,
                                                    // because createClassroom reads mRoomId. An
                                                    // out-of-range value throws into the catch below,
                                                    // which dismisses the dialog.
                                                    mRoomId = Integer.valueOf("" + roomId);
                                                    final int classSize = data.get(position).getClassSize() == null ? 1 : data.get(position).getClassSize();
                                                    mTicManager.login(userId, userSig, new TICManager.TICCallback() {
                                                                @Override
                                                                public void onSuccess(Object data) {
                                                                    // The room is created only after TIC login succeeds.
                                                                    // The activity is launched only from this call's
                                                                    // success callback.
                                                                    mTicManager.createClassroom(mRoomId, 0, new TICManager.TICCallback() {
                                                                                @Override
                                                                                public void onSuccess(Object data) {
                                                                                    if (!TextUtils.isEmpty("" + roomId) && TextUtils.isDigitsOnly("" + roomId)) {
                                                                                        if (waitDialog != null) {
                                                                                            waitDialog.dismiss();
                                                                                        }
                                                                                        Intent intent;
                                                                                        if(classSize == 1){
                                                                                            intent = new Intent(getActivity(), TICClassMainActivity.class);
                                                                                        }else{
                                                                                            intent = new Intent(getActivity(), BigTimetableActivity.class);
                                                                                        }
                                                                                        intent.putExtra(USER_ID, userId);
                                                                                        intent.putExtra(USER_SIG, userSig);
                                                                                        intent.putExtra(USER_ROOM, mRoomId);
                                                                                        intent.putExtra("courseId", courseId);
                                                                                        intent.putExtra("className", className);
                                                                                        // The callback's `data` parameter hides the field,
                                                                                        // so the fragment's list is reached through
                                                                                        // WholeFragment.this to read the duration.
                                                                                        intent.putExtra("time", WholeFragment.this.data.get(position).getDuration());
                                                                                        startActivity(intent);
                                                                                    } else {
                                                                                        if(waitDialog != null) {
                                                                                            waitDialog.dismiss();
                                                                                        }
                                                                                        postToast("创建课堂失败, 房间号为空或者非数字:" + roomId, true);
                                                                                    }
                                                                                }

                                                                                @Override
                                                                                public void onError(final String module, final int errCode, final String errMsg) {
                                                                                    if(waitDialog != null){
                                                                                    waitDialog.dismiss();
                                                                                    }
                                                                                    // Two specific error codes get their own messages.
                                                                                    // Any other code shows the room number, the code and
                                                                                    // the error text.
                                                                                    if (errCode == 10021) {
                                                                                        postToast("该课堂已被他人创建，请\"加入课堂\"", true);
                                                                                    } else if (errCode == 10025) {
                                                                                        postToast("该课堂已创建，请\"加入课堂\"", true);
                                                                                    } else {
                                                                                        postToast("创建课堂失败, 房间号：" + mRoomId + " err:" + errCode + " msg:" + errMsg, true);
                                                                                    }

                                                                                }
                                                                            }
                                                                    );
                                                                }

                                                                @Override
                                                                public void onError(final String module, final int errCode, final String errMsg) {
                                                                    if(waitDialog != null){
                                                                        waitDialog.dismiss();
                                                                    }
                                                                    postToast(userId + ":请重试, err:" + errCode + "  msg: " + errMsg);
                                                                }
                                                            }
                                                    );
                                                } else {
                                                    if(waitDialog != null) {
                                                        waitDialog.dismiss();
                                                    }
                                                    Toast.makeText(getActivity(), response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                                                }
                                            }catch (Exception e){
                                                if(waitDialog != null) {
                                                    waitDialog.dismiss();
                                                }
                                            }
                                        }

                                        @Override
                                        public void onFailure(Call<Hs<RtcBean>> call, Throwable t) {
                                            // A network failure is logged with its message and
                                            // only dismisses the dialog.
                                            Log.e("TAG","t="+t.getMessage());
                                            if(waitDialog != null) {
                                                waitDialog.dismiss();
                                            }
                                        }
                                    });
                        }
                    }
                }catch (Exception e){
                    // Catches errors thrown while the flow starts, such as a bad position or a
                    // null status, and asks the user to refresh.
                    Toast.makeText(getActivity(), "请刷新重试", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // A teacher whose course already has courseware URLs sees them. A teacher whose course has
        // none is sent to a document picker to upload one. Students always open the courseware
        // screen.
        wholeAdapter.setOnCoursewareListener(new WholeAdapter.OnCoursewareListener() {
            @Override
            public void onCoursewareClick(View view, final int position) {
                if (!Check.isFastClick()) {
                    return;
                }
                if(SPUtils.share().getString("identity").equals("Teacher")) {
                    if(data.get(position).getCoursewareUrls() != null && data.get(position).getCoursewareUrls().size() != 0) {
                        Intent intent = new Intent(getActivity(), CoursewareUrlsActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("data", data.get(position));
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }else{
                        String[] mimeTypes = {"application/pdf","application/vnd.ms-powerpoint","application/vnd.openxmlformats-officedocument.presentationml.presentation","application/msword","application/vnd.openxmlformats-officedocument.wordprocessingml.document"};
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("*/*");//设置类型
                        intent.putExtra("android.intent.extra.MIME_TYPES", mimeTypes);
                        // Request code 1 is what onActivityResult checks for to treat the result
                        // as an upload.
                        startActivityForResult(intent, 1);
                        // The course id is kept in a field because the picked file arrives later,
                        // in onActivityResult, and the upload chain reads the id from there.
                        id = data.get(position).getId();
                    }
                }else{
                    Intent intent = new Intent(getActivity(), CoursewareUrlsActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("data",data.get(position));
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });

        wholeAdapter.setOnDeleteClassListener(new WholeAdapter.OnDeleteClassListener() {
            @Override
            public void onDeleteClassClick(View view, final int position) {
               // Opens the confirm dialog with the tapped position. The deletion itself happens in
               // the dialog's confirm handler.
               showDeleteDialog(position);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for request 1 with RESULT_OK are handled. Here `data` is the result Intent,
        // not the course list. A null URI, an unresolved path or a missing file ends the handler
        // silently.
        if(requestCode == 1 && resultCode == Activity.RESULT_OK){
            Uri uri = data.getData();
            if(uri != null){
                String path = getPath(uri);
                if(path != null){
                    File file = new File(path);
                    if(file.exists()) {
                        final String upLoadFilePath = file.toString();//上传文件的完整的路径
                        String fileName = file.getName();//上传文件的名
                        Log.e("TAG",fileName);
                        // With no dot, lastIndexOf returns -1 and the substring is the whole path,
                        // so the check below fails. The comparison ignores case, so "report.PDF"
                        // is taken.
                        int i = upLoadFilePath.lastIndexOf(".");
                        // For example, "/sdcard/notes.pptx" gives "pptx".
                        String s = upLoadFilePath.substring(i + 1, upLoadFilePath.length());
                        // Only Word, PowerPoint and PDF extensions start an upload. Anything else
                        // shows the unsupported-file toast.
                        if (s.equalsIgnoreCase("docx") || s.equalsIgnoreCase("doc") || s.equalsIgnoreCase("ppt") || s.equalsIgnoreCase("pdf") || s.equalsIgnoreCase("pptx")) {
                            waitDialog = new WaitDialog(getActivity());
                            waitDialog.setContent("正在上传...");
                            waitDialog.setCanceledOnTouchOutside(false);
                            waitDialog.setCancelable(false);
                            waitDialog.show();
                            // Asks for an upload target for this file name. The reply supplies a
                            // host, a path and a signature.
                            HttpUtils.create(Utils.getContext()).create(UserApi.class).cosPPT(fileName).enqueue(new Callback<SignResult>() {
                                @Override
                                public void onResponse(Call<SignResult> call, retrofit2.Response<SignResult> response) {
                                    // A null body ends the chain here with the upload-failed
                                    // toast.
                                    if (response.body() == null) {
                                        if(waitDialog != null) {
                                            waitDialog.dismiss();
                                        }
                                        Toast.makeText(Utils.getContext(), "上传失败", Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    String https = response.body().getHttps();
                                    String path = response.body().getPath();
                                    // The stored URL is host plus path. putFile reads it after the
                                    // upload succeeds.
                                    filePicPath = https+path;
                                    String sign = response.body().getSign();
                                    // The local path, the host, the path and the signature go to
                                    // putFile, which performs the actual upload.
                                    putFile(upLoadFilePath,https,Utils.getContext(),path,sign);
                                }

                                @Override
                                public void onFailure(Call<SignResult> call, Throwable t) {
                                    if(waitDialog != null) {
                                        waitDialog.dismiss();
                                    }
                                    Toast.makeText(Utils.getContext(), "上传失败", Toast.LENGTH_SHORT).show();
                                }
                            });

                        } else {
                            if(waitDialog != null) {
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
     * Public URL of the file being uploaded, set when the upload target arrives. Together with id,
     * it describes one upload at a time.
     */
    private String filePicPath;
    /**
     * Course id of the card whose courseware is being uploaded, set in onCoursewareClick before
     * the picker opens.
     */
    private long id;
    /**
     * Sends the file to the signed host and path. On an HTTP success it saves filePicPath as the
     * course's courseware URL and then reloads the list. Any failure along the way dismisses the
     * dialog.
     */
    private void putFile(String upLoadFilePath, String https, final Context context, String path, String sign) {
        final File file = new File(upLoadFilePath);
        RequestBody requestBody2 = RequestBody.create(MediaType.parse("file/*"), file);
        HttpUtils.createCos(context,https,sign)
                .create(UserApi.class)
                .putPicture(path,requestBody2)
                .enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, retrofit2.Response<Void> response) {
                        // Any response outside the 2xx range counts as a failed upload.
                        if (!response.isSuccessful()) {
                            if(waitDialog != null) {
                                waitDialog.dismiss();
                            }
                            Toast.makeText(Utils.getContext(), "上传失败", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Log.e("TAG",filePicPath);
                        CoursewearUrlForm form = new CoursewearUrlForm();
                        form.setCoursewareUrl(filePicPath);
                        // The URL is saved against the course id remembered at click time.
                        form.setId(id);
                        HttpUtils.create(Utils.getContext()).create(UserApi.class).setCoursewearUrl(form)
                                .enqueue(new Callback<Hs<IndexBean.TableBean.ContentBean>>() {
                                    @Override
                                    public void onResponse(Call<Hs<IndexBean.TableBean.ContentBean>> call, Response<Hs<IndexBean.TableBean.ContentBean>> response) {
                                        try{
                                            if(response.body().getErrcode() == 0){
                                                if(waitDialog != null) {
                                                    waitDialog.dismiss();
                                                }
                                                // Reloads from page 0 so the card shows its new
                                                // courseware.
                                                initData();
                                            }else{
                                                if(waitDialog != null) {
                                                    waitDialog.dismiss();
                                                }
                                                Toast.makeText(getActivity(), response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                                            }
                                        }catch (Exception e){
                                            if(waitDialog != null) {
                                                waitDialog.dismiss();
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<Hs<IndexBean.TableBean.ContentBean>> call, Throwable t) {
                                        if(waitDialog != null) {
                                            waitDialog.dismiss();
                                        }
                                    }
                                });
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        if(waitDialog != null) {
                            waitDialog.dismiss();
                        }
                        Toast.makeText(getActivity(), "上传失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Restarts paging: it enables load-more, returns to page 0 and empties the grid at once, then
     * fetches page 0. Both pull-to-refresh and onResume call it, and so does a finished upload.
     */
    private void initData() {
        isLoadMore = true;
        page = 0;
        if(data != null){
            data.clear();
            loadMoreWrapper.notifyDataSetChanged();
        }

        // page is 0 at this point, so this always asks for the first page.
        HttpUtils.create(getActivity()).create(UserApi.class).index(0,page,size).enqueue(new Callback<Hs<IndexBean>>() {
            @Override
            public void onResponse(Call<Hs<IndexBean>> call, retrofit2.Response<Hs<IndexBean>> response) {
                try{
                    if(response.body().getErrcode() == 0){
                        // Emptied again here, so two reloads in flight do not both append.
                        data.clear();
                        data.addAll(response.body().getBean().getTable().getContent());
                        loadMoreWrapper.notifyDataSetChanged();
                        loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING_COMPLETE);
                        // After the clear, data.size() equals the page length. For example, 3
                        // items with size 8 turn paging off.
                        if(data.size() < size){
                            isLoadMore = false;
                        }
                    }else {
                        // On a server error the grid stays empty and the server's message is
                        // shown.
                        Toast.makeText(getActivity(), response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){
                    // A throw from a null body leaves the list empty. The spinner is cleared here
                    // and again just below.
                    if (downRefresh != null && downRefresh.isRefreshing()) {
                        downRefresh.setRefreshing(false);
                    }
                }
                // Clears the pull-to-refresh spinner after every response, whether it succeeded or
                // failed.
                if (downRefresh != null && downRefresh.isRefreshing()) {
                    downRefresh.setRefreshing(false);
                }
            }

            @Override
            public void onFailure(Call<Hs<IndexBean>> call, Throwable t) {
                // A network failure only clears the spinner and leaves the grid empty.
                if (downRefresh != null && downRefresh.isRefreshing()) {
                    downRefresh.setRefreshing(false);
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the bindings and removes the listener added in onCreateView, pairing with the
        // registration there.
        unbinder.unbind();
        mTicManager.removeIMStatusListener(this);
    }

    @Override
    public void onTICForceOffline() {

    }

    @Override
    public void onTICUserSigExpired() {
        // An expired signature is shown to the user and logged.
        postToast("用户签名已过期！", true);
    }

    /**
     * Logs the message without showing a toast.
     */
    protected void postToast(String msg) {
        postToast(msg, false);
    }

    /**
     * Posts to the UI thread so it can be called from any thread, including TIC callbacks. The
     * message goes to logMsg while the fragment is attached and is shown only when toast is true.
     */
    protected void postToast(final String msg, final boolean toast) {
        // A detached fragment has no activity, so the message is dropped entirely.
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (toast)
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                addLog(msg);
            }
        });
    }

    /**
     * Each entry is preceded by CRLF. For example, logging "a" to an empty log gives "\r\na".
     */
    protected void addLog(String logs) {
        logMsg += ("\r\n" + logs);
    }

    /**
     * Turns a picked URI into a filesystem path. A file URI yields its own path. Other URIs go
     * through FileUtil, and a null result tells onActivityResult to stop.
     */
    public String getPath(Uri uri) {
        /**
         * content://com.android.providers.media.documents/document/image%3A23
         * content://com.android.providers.downloads.documents/document/23
         */
        String data = null;
        //小于4.4的版本是"file"，大于4.4的版本是"content"
        if ("file".equalsIgnoreCase(uri.getScheme())) {//判断uri方案是否为file
            data = uri.getPath();
            return data;
        } else {
            // SDK_INT above 19 means API 20 and newer use FileUtil.getPath. API 19 itself takes
            // the getRealPathFromURI branch.
            if (Build.VERSION.SDK_INT > 19) {
                // 4.4以上
                data = FileUtil.getPath(Utils.getContext(), uri);
            } else {
                data = FileUtil.getRealPathFromURI(Utils.getContext(), uri);
            }
            return data;
        }
    }
}
