/*
 * Shows a month calendar above a paged list of the courses for one chosen day, and lets a student
 * or teacher enter a live classroom from a list row. Tapping a day, swiping months, pulling to
 * refresh or tapping "back to today" rewrites currentDate, myCurrentDate or mStringDate and then
 * sends Retrofit calls. courseCheck fills timetableList one page at a time, and monthCourses fills
 * markData with day marks that are handed to the calendar adapter. The reset paths and the
 * scroll-driven load-more path share listGeneration, page and isLoadMore, so each reset bumps the
 * generation and sets the page to zero before it sends its request. Entering a class chains
 * getRoomIdV3, a TICManager login and then either studentStart or createClassroom before the
 * classroom activity starts, with a wait dialog the user cannot cancel shown over the chain.
 */
package art.quanse.yincai.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import art.quanse.yincai.R;
import art.quanse.yincai.activity.BigTimetableActivity;
import art.quanse.yincai.activity.BigTimetableDetailsActivity;
import art.quanse.yincai.activity.OrgAddClassRoomActivity;
import art.quanse.yincai.activity.TICClassMainActivity;
import art.quanse.yincai.activity.TimetableDetailsActivity;
import art.quanse.yincai.adapter.TimetableAdapter;
import art.quanse.yincai.api.HttpUtils;
import art.quanse.yincai.api.UserApi;
import art.quanse.yincai.api.bean.BaseBean;
import art.quanse.yincai.api.bean.Hs;
import art.quanse.yincai.api.bean.MonthListBean;
import art.quanse.yincai.api.bean.OrgCourseBean;
import art.quanse.yincai.api.bean.RtcBean;
import art.quanse.yincai.util.Check;
import art.quanse.yincai.util.CustomDayView;
import art.quanse.yincai.util.DensityUtil;
import art.quanse.yincai.util.MyLinearLayoutManager;
import art.quanse.yincai.util.SPUtils;
import art.quanse.yincai.util.TICManager;
import art.quanse.yincai.util.TICSDKDemoApp;
import art.quanse.yincai.util.Utils;
import art.quanse.yincai.util.WaitDialog;
import art.quanse.yincai.wrapper.EndlessRecyclerOnScrollListener;
import art.quanse.yincai.wrapper.LoadMoreWrapper;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.ldf.calendar.component.CalendarAttr;
import com.ldf.calendar.component.CalendarViewAdapter;
import com.ldf.calendar.interf.OnSelectDateListener;
import com.ldf.calendar.model.CalendarDate;
import com.ldf.calendar.view.Calendar;
import com.ldf.calendar.view.MonthPager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import me.jessyan.autosize.AutoSizeConfig;
import me.jessyan.autosize.internal.CustomAdapt;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Listens for TICManager IM status events between onCreateView and onDestroyView, and implements
 * AndroidAutoSize's CustomAdapt so that this fragment's layout is scaled by its own width setting
 * rather than the app default.
 */
public class TimetableManageFragment extends Fragment implements TICManager.TICIMStatusListener, CustomAdapt {

    /**
     * Intent extra keys that carry the login user id, the user signature and the room number into
     * the classroom activity. Both launch paths also add "courseId", and the teacher path adds
     * "className" and "time" as well.
     */
    protected static final String USER_ID = "USER_ID";
    protected static final String USER_SIG = "USER_SIG";
    protected static final String USER_ROOM = "USER_ROOM";

    @BindView(R.id.tv_years)
    TextView tvYears;
    @BindView(R.id.iv_last_month)
    RelativeLayout ivLastMonth;
    @BindView(R.id.iv_next_month)
    RelativeLayout ivNextMonth;
    @BindView(R.id.back_today)
    TextView backToday;
    @BindView(R.id.btn_authentication)
    Button btnAuthentication;
    @BindView(R.id.tl_title)
    RelativeLayout tlTitle;
    @BindView(R.id.calendar_view)
    MonthPager calendarView;
    @BindView(R.id.rv_time_table)
    RecyclerView rvTimeTable;
    @BindView(R.id.tv_arrange)
    TextView tvArrange;
    /**
     * Holds the ButterKnife binding made in onCreateView. Unbinding it in onDestroyView releases
     * the bound view fields declared around it.
     */
    Unbinder unbinder;
    @BindView(R.id.ll_not)
    LinearLayout llNot;
    @BindView(R.id.tv_content)
    TextView tvContent;
    @BindView(R.id.ll_no_time)
    LinearLayout llNoTime;
    @BindView(R.id.down_refresh)
    SwipeRefreshLayout downRefresh;

    /**
     * Refilled from calendarAdapter.getPagers() on every page change, and indexed modulo its own
     * size to find the calendar that belongs to the selected pager position.
     */
    private ArrayList<Calendar> currentCalendars = new ArrayList<>();
    private CalendarViewAdapter calendarAdapter;
    private OnSelectDateListener onSelectDateListener;
    /**
     * Starts at the pager's today page and follows onPageSelected. initMarkData compares it with
     * CURRENT_DAY_INDEX to choose which notifyDataChanged overload to call.
     */
    private int mCurrentPage = MonthPager.CURRENT_DAY_INDEX;
    /**
     * The month being shown or the day last picked. The title, initMarkData and refreshClickDate
     * read it, and initData, initCurrentDate, onPageSelected and refreshClickDate replace it.
     */
    private CalendarDate currentDate;
    /**
     * Written only by initData and refreshClickDate, so it follows the last tapped day or the
     * reset to today, and it does not follow month swipes.
     */
    private CalendarDate myCurrentDate;
    private TimetableAdapter timetableAdapter;
    private LoadMoreWrapper loadMoreWrapper;
    /**
     * The same list instance is shared with timetableAdapter by reference and is only ever cleared
     * and refilled, never replaced. This is why the adapters rebuilt in onConfigurationChanged
     * still show the loaded rows.
     */
    private ArrayList<OrgCourseBean.ContentBean> timetableList = new ArrayList<>();
    /**
     * Maps a day key to "1" when the day comes from closeClass and to "0" when it comes from
     * unCloseClass. Each month request clears it first and its callback fills it again.
     */
    private HashMap<String, String> markData = new HashMap<>();
    /**
     * Every reset sets it to true. A response holding fewer than size rows sets it to false, after
     * which a scroll to the bottom only shows LOADING_END.
     */
    private boolean isLoadMore;  // 是否继续加载
    /**
     * Zero for the first page. The load-more listener increments it before each request, resets
     * set it back to 0, and loadMoreFailed steps it back after a failed page.
     */
    private int page = 0;   // 页码
    private int size = 10;   // 每页的条数
    /**
     * Every list reset increments it. initLoadMore captures the value when it sends a request and
     * drops the response if the value has changed. For example, a request sent with 3 is ignored
     * once a pull-to-refresh has raised the counter to 4, so a page for the old query is never
     * appended to the new day's rows.
     */
    private int listGeneration = 0;
    /**
     * Kept in fields so that onConfigurationChanged can attach the same listeners to the
     * TimetableAdapter it creates.
     */
    private TimetableAdapter.OnItemClickListener mItemClickListener;
    private TimetableAdapter.OnIntoClassListener mIntoClassListener;
    protected TICManager mTicManager;
    /**
     * Filled from the server's long room id through Integer.valueOf. It is then sent as the
     * USER_ROOM extra and, on the teacher path, passed to createClassroom.
     */
    protected int mRoomId;
    /**
     * Grows through addLog with every message posted by postToast.
     */
    String logMsg = "";
    /**
     * Replaced on every into-class tap. Callbacks that arrive later dismiss whichever dialog this
     * field holds at that moment.
     */
    private WaitDialog waitDialog;
    /**
     * The day string sent to courseCheck. Utils.getStringDate builds it from a parsed date in
     * initData and refreshClickDate, and downInitData and initLoadMore query with it.
     */
    private String mStringDate;

    /**
     * Builds the view, and the order of steps matters. ButterKnife must bind before any view field
     * is used. initCurrentDate must set currentDate before initCalendarView runs, because
     * initMarkData formats currentDate.month. initData must set mStringDate before onResume sends
     * the first list request. The list itself is not loaded here; onResume loads it.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.timetable_fragment, container, false);
        unbinder = ButterKnife.bind(this, view);
        mTicManager = ((TICSDKDemoApp) getActivity().getApplication()).getTICManager();
        // Paired with removeIMStatusListener in onDestroyView, so force-offline and
        // signature-expiry events reach this fragment only while its view exists.
        mTicManager.addIMStatusListener(this);
        calendarView.setViewHeight(DensityUtil.dip2px(getActivity(), 130));
        initCurrentDate();
        initCalendarView();
        rvTimeTable.setItemAnimator(null);
        // A vertical, non-reversed MyLinearLayoutManager. onConfigurationChanged builds the same
        // setup again.
        rvTimeTable.setLayoutManager(new MyLinearLayoutManager(getActivity(), OrientationHelper.VERTICAL, false));
        timetableAdapter = new TimetableAdapter(timetableList);
        // The wrapper is the adapter set on the RecyclerView, so every change notification and
        // every load state (LOADING, LOADING_COMPLETE, LOADING_END) goes through loadMoreWrapper
        // and not through timetableAdapter.
        loadMoreWrapper = new LoadMoreWrapper(timetableAdapter);
        rvTimeTable.setAdapter(loadMoreWrapper);
        //课表列表点击
        timetableAdapter.setOnItemClickListener(mItemClickListener = new TimetableAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent;
                // A null classSize or a classSize of 1 opens TimetableDetailsActivity, and any
                // other size, such as 30, opens BigTimetableDetailsActivity. Only the course id is
                // passed to the screen that opens.
                Integer classSize = timetableList.get(position).getClassSize();
                if (classSize != null && classSize != 1) {
                    intent = new Intent(getActivity(), BigTimetableDetailsActivity.class);
                } else {
                    intent = new Intent(getActivity(), TimetableDetailsActivity.class);
                }
                intent.putExtra("id", timetableList.get(position).getId());
                // FLAG_ACTIVITY_SINGLE_TOP reuses the detail activity when it is already on top of
                // the task instead of stacking a second copy after a double tap.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });
        initData();
        //下拉刷新
        downRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads page 0 for the current mStringDate. The spinner is turned off in the
                // response or failure callback, not here.
                downInitData();
            }
        });

        //上拉加载监听
        rvTimeTable.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadMore() {
                // With size 10, a day with 23 courses loads pages 0, 1 and 2. Page 2 returns 3
                // rows, which sets isLoadMore to false, so the next scroll to the bottom only
                // switches the footer state to LOADING_END.
                if (isLoadMore) {
                    loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING);
                    // The page advances before the request is sent. If the request returns an
                    // error or throws, loadMoreFailed steps it back so the next scroll asks for
                    // the same page again.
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
     * Runs on every return to the fragment. It applies the header visibility for the stored
     * identity again, registers the into-class listener again, and fetches both the month marks
     * for currentDate and page 0 of the list for mStringDate. Changes made in an activity this
     * fragment launched therefore appear when the user comes back.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The tlTitle bar is shown only when the stored identity is "Org"; every other identity
        // has it hidden.
        if (SPUtils.share().getString("identity").equals("Org")) {
            tlTitle.setVisibility(View.VISIBLE);
        } else {
            tlTitle.setVisibility(View.GONE);
        }
        //点击去上课
        timetableAdapter.setOnIntoClassListener(mIntoClassListener = new TimetableAdapter.OnIntoClassListener() {
            @Override
            public void onIntoClassClick(View view, final int position) {
                // When Check.isFastClick() returns false the tap is dropped before any dialog or
                // request is created.
                if (!Check.isFastClick()) {
                    return;
                }
                try {
                    // The dialog cannot be cancelled by the user, so every branch below has to
                    // dismiss it itself. The outer catch dismisses it when an exception is thrown
                    // synchronously, for example by a null status.
                    waitDialog = new WaitDialog(getActivity());
                    waitDialog.setContent("正在进入...");
                    waitDialog.setCanceledOnTouchOutside(false);
                    waitDialog.setCancelable(false);
                    waitDialog.show();
                    // Students can only join a class, and the row's status decides what happens.
                    // "comming" and "open" both report that the teacher has not started, "closed"
                    // reports that the class is closed, only "acting" goes on to the network, and
                    // any other status just closes the dialog.
                    if (SPUtils.share().getString("identity").equals("Student")) {
                        if (timetableList.get(position).getStatus().equals("comming")) {
                            if (waitDialog != null) {
                                waitDialog.dismiss();
                            }
                            Toast.makeText(getActivity(), "老师未开课，请刷新重试", Toast.LENGTH_SHORT).show();
                        } else if (timetableList.get(position).getStatus().equals("closed")) {
                            if (waitDialog != null) {
                                waitDialog.dismiss();
                            }
                            Toast.makeText(getActivity(), "课堂已关闭", Toast.LENGTH_SHORT).show();
                        } else if (timetableList.get(position).getStatus().equals("open")) {
                            if (waitDialog != null) {
                                waitDialog.dismiss();
                            }
                            Toast.makeText(getActivity(), "老师未开课，请刷新重试", Toast.LENGTH_SHORT).show();
                        } else if (timetableList.get(position).getStatus().equals("acting")) {
                            // The first of three student requests. getRoomIdV3 returns the user
                            // id, signature and room id for the course. A TICManager login with
                            // those values follows, and studentStart then tells the server the
                            // student is entering before the activity opens.
                            HttpUtils.create(getActivity()).create(UserApi.class)
                                    .getRoomIdV3(timetableList.get(position).getId(), "Android", "YOUR_APP_KEY")
                                    .enqueue(new Callback<Hs<RtcBean>>() {
                                        @Override
                                        public void onResponse(Call<Hs<RtcBean>> call, Response<Hs<RtcBean>> response) {
                                            try {
                                                if (response.body().getErrcode() == 0) {
                                                    final String userId = response.body().getBean().getUserId();
                                                    final long roomId = response.body().getBean().getRoomId();
                                                    final String userSig = response.body().getBean().getUserSig();
                                                    final long courseId = timetableList.get(position).getId();
                                                    Log.e("TAG", "courseId=======" + courseId);
                                                    Log.e("TAG", "position=======" + position);
                                                    // A null classSize counts as 1 and leads to
                                                    // TICClassMainActivity; any other value leads to
                                                    // BigTimetableActivity. This is the same split that
                                                    // onItemClick uses for the detail screens.
                                                    final int classSize = timetableList.get(position).getClassSize() == null ? 1 : timetableList.get(position).getClassSize();
                                                    mTicManager.login(userId, userSig, new TICManager.TICCallback() {
                                                        @Override
                                                        public void onSuccess(Object data) {
                                                            // "" + roomId is the decimal text of a long, so it
                                                            // is never empty. isDigitsOnly fails only for a
                                                            // negative id, because of its minus sign.
                                                            if (!TextUtils.isEmpty("" + roomId) && TextUtils.isDigitsOnly("" + roomId)) {
                                                                // The dialog closes before studentStart is sent, so
                                                                // that request runs with no wait indicator on
                                                                // screen.
                                                                if (waitDialog != null) {
                                                                    waitDialog.dismiss();
                                                                }
                                                                HttpUtils.create(getActivity()).create(UserApi.class)
                                                                        .studentStart(courseId)
                                                                        .enqueue(new Callback<BaseBean>() {
                                                                            @Override
                                                                            public void onResponse(Call<BaseBean> call, Response<BaseBean> response) {
                                                                                try {
                                                                                    if (response.body().getErrcode() == 0) {
                                                                                        // Integer.valueOf throws NumberFormatException for a
                                                                                        // room id above Integer.MAX_VALUE. The catch below
                                                                                        // reports it, and no activity starts.
                                                                                        mRoomId = Integer.valueOf("" + roomId);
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
                                                                                        startActivity(intent);
                                                                                    } else {
                                                                                        // studentStart answered with a nonzero errcode: the
                                                                                        // server's message is shown and no activity starts.
                                                                                        Toast.makeText(getActivity(), response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                                                                                    }
                                                                                } catch (Exception e) {
                                                                                    Toast.makeText(getActivity(), "请刷新重试", Toast.LENGTH_SHORT).show();
                                                                                }
                                                                            }

                                                                            @Override
                                                                            public void onFailure(Call<BaseBean> call, Throwable t) {
                                                                                Toast.makeText(getActivity(), "请刷新重试", Toast.LENGTH_SHORT).show();
                                                                            }
                                                                        });
                                                            } else {
                                                                if (waitDialog != null) {
                                                                    waitDialog.dismiss();
                                                                }
                                                                // Passing true both shows the message as a toast and
                                                                // appends it to the log.
                                                                postToast("创建课堂失败, 房间号为空或者非数字:" + roomId, true);
                                                            }
                                                        }

                                                        @Override
                                                        public void onError(String module, int errCode, String errMsg) {
                                                            if (waitDialog != null) {
                                                                waitDialog.dismiss();
                                                            }
                                                            // The single-argument postToast passes false, so a
                                                            // failed login is written to the log and no toast
                                                            // appears.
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
                        } else if (waitDialog != null) {
                            waitDialog.dismiss();
                        }
                    } else if (SPUtils.share().getString("identity").equals("Teacher")) {
                        if (timetableList.get(position).getStatus().equals("closed")) {
                            if (waitDialog != null) {
                                waitDialog.dismiss();
                            }
                            Toast.makeText(getActivity(), "课堂已关闭", Toast.LENGTH_SHORT).show();
                        } else {
                            HttpUtils.create(getActivity()).create(UserApi.class)
                                    .getRoomIdV3(timetableList.get(position).getId(), "Android", "YOUR_APP_KEY")
                                    .enqueue(new Callback<Hs<RtcBean>>() {
                                        @Override
                                        public void onResponse(Call<Hs<RtcBean>> call, Response<Hs<RtcBean>> response) {
                                            try {
                                                if (response.body().getErrcode() == 0) {
                                                    final String userId = response.body().getBean().getUserId();
                                                    final long roomId = response.body().getBean().getRoomId();
                                                    final String userSig = response.body().getBean().getUserSig();
                                                    final long courseId = timetableList.get(position).getId();
                                                    final String className = timetableList.get(position).getName();
                                                    // Parsed before login because createClassroom takes
                                                    // an int. A room id beyond int range throws here,
                                                    // and the catch below then closes the dialog without
                                                    // a toast.
                                                    mRoomId = Integer.valueOf("" + roomId);
                                                    final int classSize = timetableList.get(position).getClassSize() == null ? 1 : timetableList.get(position).getClassSize();
                                                    mTicManager.login(userId, userSig, new TICManager.TICCallback() {
                                                        @Override
                                                        public void onSuccess(Object mdata) {
                                                            // Runs only after the login succeeds. The activity
                                                            // launch happens in this call's own success
                                                            // callback, so a failed room creation never opens
                                                            // the classroom.
                                                            mTicManager.createClassroom(mRoomId, 0, new TICManager.TICCallback() {
                                                                @Override
                                                                public void onSuccess(Object mdata) {
                                                                    if (!TextUtils.isEmpty("" + roomId) && TextUtils.isDigitsOnly("" + roomId)) {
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
                                                                        // The teacher launch adds the course name, and on
                                                                        // the next line the row's duration as "time"; the
                                                                        // student launch sends neither.
                                                                        intent.putExtra("className", className);
                                                                        intent.putExtra("time", timetableList.get(position).getDuration());
                                                                        startActivity(intent);
                                                                    } else {
                                                                        if (waitDialog != null) {
                                                                            waitDialog.dismiss();
                                                                        }
                                                                        postToast("创建课堂失败, 房间号为空或者非数字:" + roomId, true);
                                                                    }
                                                                }

                                                                @Override
                                                                public void onError(String module, int errCode, String errMsg) {
                                                                    if (waitDialog != null) {
                                                                        waitDialog.dismiss();
                                                                    }
                                                                    // errCode 10021 and errCode 10025 each get their own
                                                                    // toast, saying the classroom was already created
                                                                    // (by someone else, or already) and asking the
                                                                    // teacher to join it instead. Any other code shows
                                                                    // the raw code and message.
                                                                    if (errCode == 10021) {
                                                                        postToast("该课堂已被他人创建，请\"加入课堂\"", true);
                                                                    } else if (errCode == 10025) {
                                                                        postToast("该课堂已创建，请\"加入课堂\"", true);
                                                                    } else {
                                                                        postToast("创建课堂失败, 房间号：" + mRoomId
                                                                                + " err:" + errCode + " msg:" + errMsg, true);
                                                                    }
                                                                }
                                                            });
                                                        }

                                                        @Override
                                                        public void onError(String module, int errCode, String errMsg) {
                                                            if (waitDialog != null) {
                                                                waitDialog.dismiss();
                                                            }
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
                                            // A transport failure is only logged, and the dialog
                                            // is closed; no toast is shown.
                                            Log.e("TAG", "t=" + t.getMessage());
                                            if (waitDialog != null) {
                                                waitDialog.dismiss();
                                            }
                                        }
                                    });
                        }
                    } else if (waitDialog != null) {
                        waitDialog.dismiss();
                    }
                } catch (Exception e) {
                    if (waitDialog != null) {
                        waitDialog.dismiss();
                    }
                    Toast.makeText(getActivity(), "请刷新重试", Toast.LENGTH_SHORT).show();
                }
            }
        });
        Log.e("TAG", "isCustomFragment()" + AutoSizeConfig.getInstance().isCustomFragment());
        // initCalendarView in onCreateView also calls initMarkData, so the first time the fragment
        // is shown two month requests are sent.
        initMarkData();
        downInitData();

    }

    /**
     * Fetches the given page for the current mStringDate and appends it to timetableList. The
     * response is used only if no reset happened while the request was in flight.
     */
    private void initLoadMore(final int page) {
        final int generation = listGeneration;
        HttpUtils.create(Utils.getContext()).create(UserApi.class)
                .courseCheck(mStringDate, page, size)
                .enqueue(new Callback<Hs<OrgCourseBean>>() {
                    @Override
                    public void onResponse(Call<Hs<OrgCourseBean>> call, Response<Hs<OrgCourseBean>> response) {
                        try {
                            // A reset in between has already cleared the list for a new query, so
                            // this page belongs to the old query and is dropped.
                            if (generation != listGeneration) {
                                return;
                            }
                            if (response.body().getErrcode() == 0) {
                                timetableList.addAll(response.body().getBean().getContent());
                                loadMoreWrapper.notifyDataSetChanged();
                                loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING_COMPLETE);
                                // A page shorter than size ends paging. For example, 4 rows with
                                // size 10 sets isLoadMore to false.
                                if (response.body().getBean().getContent().size() < size) {
                                    isLoadMore = false;
                                }
                            } else {
                                // A server error steps page back and clears the loading state, so
                                // the next scroll asks for the same page again.
                                loadMoreFailed(page);
                                Toast.makeText(getActivity(), response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            loadMoreFailed(page);
                            if (downRefresh != null && downRefresh.isRefreshing()) {
                                downRefresh.setRefreshing(false);
                            }
                        }
                        // Runs after both success and a caught exception, turning the
                        // pull-to-refresh spinner off when it is showing.
                        if (downRefresh != null && downRefresh.isRefreshing()) {
                            downRefresh.setRefreshing(false);
                        }
                    }

                    @Override
                    public void onFailure(Call<Hs<OrgCourseBean>> call, Throwable t) {
                        if (downRefresh != null && downRefresh.isRefreshing()) {
                            downRefresh.setRefreshing(false);
                        }
                    }
                });
    }

    /**
     * Builds the layout manager and both adapters again over the same timetableList. The stored
     * click listeners are attached again because a new TimetableAdapter starts with none. The
     * scroll listener belongs to the RecyclerView and stays, and later callbacks use the
     * loadMoreWrapper field, so they update the new wrapper.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        rvTimeTable.setItemAnimator(null);
        rvTimeTable.setLayoutManager(new MyLinearLayoutManager(getActivity(), OrientationHelper.VERTICAL, false));
        timetableAdapter = new TimetableAdapter(timetableList);
        loadMoreWrapper = new LoadMoreWrapper(timetableAdapter);
        rvTimeTable.setAdapter(loadMoreWrapper);
        timetableAdapter.setOnItemClickListener(mItemClickListener);
        timetableAdapter.setOnIntoClassListener(mIntoClassListener);
    }

    /**
     * The reset used by pull-to-refresh, onResume and back-to-today. Bumping listGeneration makes
     * pending load-more responses be ignored. The list is emptied at once, but the wrapper is
     * notified only when the response arrives.
     */
    private void downInitData() {
        isLoadMore = true;
        listGeneration++;
        if (timetableList != null) {
            timetableList.clear();
        }
        page = 0;
        Log.e("TAG", "mStringDate==" + mStringDate);
        HttpUtils.create(Utils.getContext()).create(UserApi.class)
                .courseCheck(mStringDate, page, size)
                .enqueue(new Callback<Hs<OrgCourseBean>>() {
                    @Override
                    public void onResponse(Call<Hs<OrgCourseBean>> call, Response<Hs<OrgCourseBean>> response) {
                        try {
                            if (response.body().getErrcode() == 0) {
                                timetableList.addAll(response.body().getBean().getContent());
                                // llNot is shown only when the day has no courses at all, and
                                // hidden again as soon as a response brings any rows.
                                if (timetableList.size() == 0) {
                                    llNot.setVisibility(View.VISIBLE);
                                } else {
                                    llNot.setVisibility(View.GONE);
                                }
                                loadMoreWrapper.notifyDataSetChanged();
                                loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING_COMPLETE);
                                // After a reset the list holds only this first page, so a total
                                // below size, such as 7 of 10, means there is no further page.
                                if (timetableList.size() < size) {
                                    isLoadMore = false;
                                }
                            } else {
                                // On a nonzero errcode the server's message is shown and the list
                                // stays empty.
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
                    public void onFailure(Call<Hs<OrgCourseBean>> call, Throwable t) {
                        if (downRefresh != null && downRefresh.isRefreshing()) {
                            downRefresh.setRefreshing(false);
                        }
                    }
                });
    }

    /**
     * Resets to today. currentDate and myCurrentDate point to one new CalendarDate, and
     * mStringDate is built from it. The parse expects currentDate.toString() in yyyy-MM-dd form;
     * on a ParseException mStringDate keeps its old value, which is null on the first run.
     */
    private void initData() {
        currentDate = new CalendarDate();
        myCurrentDate = currentDate;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date date = sdf.parse(currentDate.toString());
            String stringDate = Utils.getStringDate(date);
            mStringDate = stringDate;
            Log.e("TAG", "stringDate==" + stringDate);

        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取当前日期
     */
    private void initCurrentDate() {
        // The title shows the month without padding, for example "3月", while the month request
        // keys pad it to "03".
        currentDate = new CalendarDate();
        tvYears.setText(currentDate.year + "年 " + currentDate.month + "月");
    }

    /**
     * initListener has to run first because the CalendarViewAdapter constructor receives
     * onSelectDateListener, which would still be null otherwise. Weeks start on Sunday, and the
     * calendar-type change callback does nothing.
     */
    private void initCalendarView() {
        initListener();
        CustomDayView customDayView = new CustomDayView(getActivity(), R.layout.custom_day);
        calendarAdapter = new CalendarViewAdapter(
                getActivity(),
                onSelectDateListener,
                CalendarAttr.WeekArrayType.Sunday,
                customDayView);
        calendarAdapter.setOnCalendarTypeChangedListener(new CalendarViewAdapter.OnCalendarTypeChanged() {
            @Override
            public void onCalendarTypeChanged(CalendarAttr.CalendarType type) {
            }
        });
        initMarkData();
        initMonthPager();

    }

    private void initMonthPager() {
        // Attaches the adapter, then jumps to CURRENT_DAY_INDEX, the page the pager treats as
        // today's month.
        calendarView.setAdapter(calendarAdapter);
        calendarView.setCurrentItem(MonthPager.CURRENT_DAY_INDEX);
        calendarView.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // Alpha is sqrt(1 - |position|). The centred page (0) is fully opaque, a page at
                // ±0.75 has alpha 0.5, and a page at ±1 is invisible.
                page.setAlpha((float) Math.sqrt(1 - Math.abs(position)));
            }
        });
        calendarView.addOnPageChangeListener(new MonthPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mCurrentPage = position;
                currentCalendars = calendarAdapter.getPagers();
                // The pager positions run far past the adapter's calendar list, so the position is
                // taken modulo its size. If there are 3 calendars, for example, position 1000 maps
                // to index 1000 % 3 = 1.
                if (currentCalendars.get(position % currentCalendars.size()) != null) {
                    CalendarDate date = currentCalendars.get(position % currentCalendars.size()).getSeedDate();
                    currentDate = date;
                    tvYears.setText(currentDate.year + "年 " + currentDate.month + "月");
                    // Passes "" so the new month's marks reach the adapter without a
                    // notifyDataChanged call.
                    slideInitMarkData(currentDate.year, currentDate.month, "");
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    //滚动月份标记
    private void slideInitMarkData(int currentYead, int currentMonth, final String toady) {
        // Fetches the closed and unclosed course days of one month and stores them as marks. The
        // third argument controls the redraw: only "today" calls notifyDataChanged.
        String myMonth;
        if (currentMonth < 10) {
            myMonth = "0" + currentMonth;
        } else {
            myMonth = currentMonth + "";
        }
        // The month is padded to two digits, so month 3 gives the year followed by "-03" and month
        // 11 gives the year followed by "-11".
        String appointmentTime = currentYead + "-" + myMonth;
        if (markData != null) {
            markData.clear();
        }
        Log.e("TAG", "appointmentTime111==" + appointmentTime);
        HttpUtils.create(Utils.getContext()).create(UserApi.class)
                .monthCourses(appointmentTime)
                .enqueue(new Callback<Hs<MonthListBean>>() {
                    @Override
                    public void onResponse(Call<Hs<MonthListBean>> call, Response<Hs<MonthListBean>> response) {
                        try {
                            if (response.body().getErrcode() == 0) {
                                List<String> closeClass = response.body().getBean().getCloseClass();
                                List<String> mUnCloseClass = response.body().getBean().getUnCloseClass();
                                if (null != closeClass && closeClass.size() > 0) {
                                    for (int i = 0; i < closeClass.size(); i++) {
                                        String closeTime = closeClass.get(i);
                                        String simplify = Utils.simplify(closeTime);
                                        // Keys come from Utils.simplify applied to each server
                                        // date string, so they have whatever form the calendar
                                        // adapter expects for its marks.
                                        markData.put(simplify, "1");
                                    }
                                }
                                if (null != mUnCloseClass && mUnCloseClass.size() > 0) {
                                    for (int i = 0; i < mUnCloseClass.size(); i++) {
                                        String noCloseTime = mUnCloseClass.get(i);
                                        String simplify = Utils.simplify(noCloseTime);
                                        // This loop runs after the closed-class loop, so a day
                                        // listed in both lists ends up with "0".
                                        markData.put(simplify, "0");
                                    }
                                }
                                // The adapter receives the map only when at least one of the two
                                // lists is non-empty, and a redraw happens only for the "today"
                                // call.
                                if ((null != closeClass && closeClass.size() > 0) || (null != mUnCloseClass && mUnCloseClass.size() > 0)) {
                                    calendarAdapter.setMarkData(markData);
                                    if (toady.equals("today")) {
                                        calendarAdapter.notifyDataChanged();
                                    }
                                }

                            } else {
                                Toast.makeText(getActivity(), response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {

                        }
                    }

                    @Override
                    public void onFailure(Call<Hs<MonthListBean>> call, Throwable t) {

                    }
                });
    }

    /**
     * 初始化时候进行标记日期
     */
    private void initMarkData() {
        // Works like slideInitMarkData but builds the month key from currentDate, always hands the
        // map to the adapter and always asks for a redraw.
        String myMonth;
        if (currentDate.month < 10) {
            myMonth = "0" + currentDate.month;
        } else {
            myMonth = currentDate.month + "";
        }
        String appointmentTime = currentDate.year + "-" + myMonth;
        if (markData != null) {
            markData.clear();
        }
        Log.e("TAG", "appointmentTime" + appointmentTime);
        HttpUtils.create(Utils.getContext()).create(UserApi.class)
                .monthCourses(appointmentTime)
                .enqueue(new Callback<Hs<MonthListBean>>() {
                    @Override
                    public void onResponse(Call<Hs<MonthListBean>> call, Response<Hs<MonthListBean>> response) {
                        try {
                            if (response.body().getErrcode() == 0) {
                                List<String> closeClass = response.body().getBean().getCloseClass();
                                List<String> mUnCloseClass = response.body().getBean().getUnCloseClass();
                                if (null != closeClass && closeClass.size() > 0) {
                                    for (int i = 0; i < closeClass.size(); i++) {
                                        String closeTime = closeClass.get(i);
                                        String simplify = Utils.simplify(closeTime);
                                        markData.put(simplify, "1");
                                    }
                                }
                                if (null != mUnCloseClass && mUnCloseClass.size() > 0) {
                                    for (int i = 0; i < mUnCloseClass.size(); i++) {
                                        String noCloseTime = mUnCloseClass.get(i);
                                        String simplify = Utils.simplify(noCloseTime);
                                        markData.put(simplify, "0");
                                    }
                                }
                                calendarAdapter.setMarkData(markData);
                                // When the pager has moved off today's page, the overload that
                                // takes currentDate is used; on today's page the plain redraw is
                                // enough.
                                if (mCurrentPage != MonthPager.CURRENT_DAY_INDEX) {
                                    calendarAdapter.notifyDataChanged(currentDate, "");
                                } else {
                                    calendarAdapter.notifyDataChanged();
                                }
                            } else {
                                Toast.makeText(getActivity(), response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {

                        }
                    }

                    @Override
                    public void onFailure(Call<Hs<MonthListBean>> call, Throwable t) {

                    }
                });
    }

    /**
     * Builds the listener passed to CalendarViewAdapter, so it must exist before the adapter is
     * constructed.
     */
    private void initListener() {
        onSelectDateListener = new OnSelectDateListener() {
            @Override
            public void onSelectDate(CalendarDate date) {
                // A tapped day goes through refreshClickDate, which updates the title and reloads
                // the course list for that day.
                refreshClickDate(date);
            }

            @Override
            public void onSelectOtherMonth(int offset) {
                //偏移量 -1表示刷新成上一个月数据 ， 1表示刷新成下一个月数据
                calendarView.selectOtherMonth(offset);
            }
        };
    }

    /**
     * 刷新界面
     *
     * @param date
     */
    private void refreshClickDate(CalendarDate date) {
        // Handles a tapped day. It updates both date fields and the title, builds mStringDate
        // again, and then does the same reset as downInitData, except that the request uses the
        // local stringDate.
        myCurrentDate = date;
        currentDate = date;
        tvYears.setText(currentDate.year + "年 " + currentDate.month + "月");
        String stringDate = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date mDate = sdf.parse(currentDate.toString());
            stringDate = Utils.getStringDate(mDate);
            mStringDate = stringDate;
            Log.e("TAG", "00000stringDate==" + stringDate);
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        isLoadMore = true;
        // Same reset as in downInitData: pending load-more responses are ignored and paging
        // restarts at page 0.
        listGeneration++;
        if (timetableList != null) {
            timetableList.clear();
        }
        page = 0;
        HttpUtils.create(Utils.getContext()).create(UserApi.class)
                .courseCheck(stringDate, page, size)
                .enqueue(new Callback<Hs<OrgCourseBean>>() {
                    @Override
                    public void onResponse(Call<Hs<OrgCourseBean>> call, Response<Hs<OrgCourseBean>> response) {
                        try {
                            if (response.body().getErrcode() == 0) {
                                timetableList.addAll(response.body().getBean().getContent());
                                if (timetableList.size() == 0) {
                                    llNot.setVisibility(View.VISIBLE);
                                } else {
                                    llNot.setVisibility(View.GONE);
                                }
                                loadMoreWrapper.notifyDataSetChanged();
                                loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING_COMPLETE);
                                if (timetableList.size() < size) {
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
                    public void onFailure(Call<Hs<OrgCourseBean>> call, Throwable t) {
                        loadMoreFailed(page);
                        if (downRefresh != null && downRefresh.isRefreshing()) {
                            downRefresh.setRefreshing(false);
                        }
                    }
                });
    }

    /**
     * Undoes the page step of a failed load-more. The rollback happens only while page still
     * equals failedPage, so a reset that set page to 0 in the meantime is kept. For example, page
     * 3 fails and page becomes 2, and the next scroll raises it to 3 and retries. The footer
     * always returns to LOADING_COMPLETE.
     */
    private void loadMoreFailed(int failedPage) {
        if (page == failedPage) {
            page = failedPage - 1;
        }
        loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING_COMPLETE);
    }

    /**
     * Undoes the bindings and the IM listener from onCreateView. After unbind ButterKnife clears
     * the bound view fields, which is why the network callbacks check downRefresh for null.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        mTicManager.removeIMStatusListener(this);
    }

    /**
     * For AndroidAutoSize: this fragment's layout is scaled to the screen width, using the 360 dp
     * design width from getSizeInDp.
     */
    @Override
    public boolean isBaseOnWidth() {
        return true;
    }

    @Override
    public float getSizeInDp() {
        return 360;
    }

    /**
     * The month arrows move the pager by one page, and onPageSelected then updates the title and
     * the marks. btn_authentication has no action.
     */
    @OnClick({R.id.iv_last_month, R.id.iv_next_month, R.id.back_today, R.id.btn_authentication, R.id.tv_arrange})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_last_month:// 上一个月
                calendarView.setCurrentItem(calendarView.getCurrentPosition() - 1);
                break;
            case R.id.iv_next_month:// 下一个月
                calendarView.setCurrentItem(calendarView.getCurrentPosition() + 1);
                break;
            case R.id.back_today:   //返回今天
                onClickBackToDayBtn();
                break;
            case R.id.btn_authentication:
                break;
            case R.id.tv_arrange:
                // Same fast-click guard as the into-class button: a false result drops the tap.
                if (!Check.isFastClick()) {
                    return;
                }
                startActivity(new Intent(getActivity(), OrgAddClassRoomActivity.class));
                break;
        }
    }

    /**
     * Returns the calendar and the list to today. notifyDataChanged(today) moves the calendar,
     * initData resets the dates and mStringDate, and initCurrentDate resets the title.
     * downInitData must come after initData because it queries with the new mStringDate.
     * slideInitMarkData with "today" asks for a redraw of the marks.
     */
    private void onClickBackToDayBtn() {
        CalendarDate today = new CalendarDate();
        calendarAdapter.notifyDataChanged(today);
        initData();
        initCurrentDate();
        downInitData();
        slideInitMarkData(today.year, today.month, "today");
    }

    /**
     * Forced-offline events are received but nothing is done with them here.
     */
    @Override
    public void onTICForceOffline() {
    }

    /**
     * Shown as a toast and also appended to the log.
     */
    @Override
    public void onTICUserSigExpired() {
        postToast("用户签名已过期！", true);
    }

    /**
     * Logs the message only, with no toast.
     */
    protected void postToast(final String msg) {
        postToast(msg, false);
    }

    /**
     * Hops to the UI thread so it can be used from any callback. While the fragment is attached
     * msg is always logged, and shown as a toast only when toast is true.
     */
    protected void postToast(final String msg, final boolean toast) {
        // getActivity() is read once, so the runnable keeps using the same activity even if the
        // fragment detaches before it runs.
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
     * Appends with CRLF and logs the whole accumulated text at error level on every call, so each
     * log entry repeats all earlier messages for as long as the fragment instance lives.
     */
    protected void addLog(String logs) {
        logMsg += ("\r\n" + logs);
        Log.e("TAG", logMsg);
    }
}
