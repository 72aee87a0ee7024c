/*
 * Shows a teacher's course schedule as a five-page ViewPager with five tab buttons that follow
 * each other: clicking a tab moves the pager, and a page change marks its tab as selected. When
 * the fragment is resumed and visible, the "disable" preference chooses between a blocking panel
 * and the normal content, and the "claForbidden" preference hides the add-classroom and
 * quick-classroom entries. The quick-classroom flow runs in a chain: create a course through
 * UserApi.quickCreation, fetch room credentials with getRoomIdV3, log in through TICManager,
 * create the classroom, then open TICClassMainActivity. A WaitDialog covers the whole chain and is
 * dismissed on its success and error branches.
 */
package art.quanse.yincai.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import art.quanse.yincai.R;
import art.quanse.yincai.activity.AddClassRoomActivity;
import art.quanse.yincai.activity.TICClassMainActivity;
import art.quanse.yincai.adapter.CurriculumViewPagerAdapter;
import art.quanse.yincai.api.HttpUtils;
import art.quanse.yincai.api.UserApi;
import art.quanse.yincai.api.bean.CreationBean;
import art.quanse.yincai.api.bean.Hs;
import art.quanse.yincai.api.bean.RtcBean;
import art.quanse.yincai.api.from.QuickForm;
import art.quanse.yincai.util.Check;
import art.quanse.yincai.util.SPUtils;
import art.quanse.yincai.util.TICManager;
import art.quanse.yincai.util.TICSDKDemoApp;
import art.quanse.yincai.util.WaitDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/*
 * 类描述：课程总表
 */

public class TeacherCurriculumFragment extends Fragment implements ViewPager.OnPageChangeListener, TICManager.TICIMStatusListener{
    @BindView(R.id.btnTimetable)
    Button btnTimetable;
    @BindView(R.id.btnWhole)
    Button btnWhole;
    @BindView(R.id.btnToday)
    Button btnToday;
    @BindView(R.id.btnTomorrow)
    Button btnTomorrow;
    @BindView(R.id.curriculumPager)
    ViewPager curriculumPager;
    @BindView(R.id.btnHistory)
    Button btnHistory;
    @BindView(R.id.tvAddClassRoom)
    TextView tvAddClassRoom;
    @BindView(R.id.tvFastClassRoom)
    TextView tvFastClassRoom;
    @BindView(R.id.rl_fragment)
    RelativeLayout rlFragment;
    @BindView(R.id.ll_fragment)
    LinearLayout llFragment;
    @BindView(R.id.ll_disable)
    LinearLayout llDisable;
    Unbinder unbinder;
    private CurriculumViewPagerAdapter curriculumViewPagerAdapter;
    /**
     * Shared application-wide instance taken from the application object; this fragment registers
     * itself as its IM status listener while its view exists.
     */
    protected TICManager mTicManager;
    /**
     * Replaced on every quick-classroom click and dismissed from whichever network or TICManager
     * callback ends the flow.
     */
    private WaitDialog waitDialog;
    protected int mRoomId;//房间号 由服务端分配
    /**
     * Last value passed to setUserVisibleHint, kept so onResume can apply the disable panel only
     * when the page is actually shown.
     */
    private boolean isVisibleToUser;
    /**
     * Stays empty until the first onResume sets it to "onResume"; setUserVisibleHint checks it so
     * that it only touches views once the fragment has been resumed at least once.
     */
    private String onResume = "";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.teacher_curriculum_fragment, container, false);
        // Binding must come before setSelectedAll and the button calls below, since until then
        // every @BindView field is null.
        unbinder = ButterKnife.bind(this, view);
        // Start from a state where no tab is selected, then mark the first tab, which matches
        // pager page 0.
        setSelectedAll();
        // Assumes the hosting activity's Application is TICSDKDemoApp; any other application class
        // makes this cast throw.
        mTicManager = ((TICSDKDemoApp) (getActivity()).getApplication()).getTICManager();
        mTicManager.addIMStatusListener(this);
        btnTimetable.setSelected(true);
        btnTimetable.setTextSize(14);
        // Child fragment manager, so the pages are owned by this fragment and not by the activity.
        curriculumViewPagerAdapter = new CurriculumViewPagerAdapter(getChildFragmentManager());
        curriculumPager.setAdapter(curriculumViewPagerAdapter);
        // This fragment listens for page changes so that swiping keeps the tab buttons in step
        // with the pager.
        curriculumPager.addOnPageChangeListener(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields; the listener is removed as well so IM status callbacks no
        // longer reach a fragment without views.
        unbinder.unbind();
        mTicManager.removeIMStatusListener(this);
    }

    /**
     * May be called before onCreateView, when views are still null, so the work below is guarded
     * by the onResume flag and a null check on llDisable.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        if (onResume.equals("onResume") && llDisable != null){
            if (isVisibleToUser) {

            // Same disable/content switch as in onResume; the two copies must be kept in step.
            boolean disable = SPUtils.share().getBoolean("disable", false);
            if (disable) {
                llDisable.setVisibility(View.VISIBLE);
                llFragment.setVisibility(View.GONE);
            } else {
                llDisable.setVisibility(View.GONE);
                llFragment.setVisibility(View.VISIBLE);
            }
            }
            }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read again on each resume, so a change made on another screen takes effect on return;
        // INVISIBLE keeps the space the two entries take in the layout.
        boolean b = SPUtils.share().getBoolean("claForbidden", false);
        if (b){
            tvAddClassRoom.setVisibility(View.INVISIBLE);
            tvFastClassRoom.setVisibility(View.INVISIBLE);
        }else {
            tvAddClassRoom.setVisibility(View.VISIBLE);
            tvFastClassRoom.setVisibility(View.VISIBLE);
        }
        // From here on setUserVisibleHint is allowed to update the panels itself.
        onResume = "onResume";
        // Only the visible page updates the panels here; a page that is not shown waits for
        // setUserVisibleHint(true).
        if (isVisibleToUser) {
            boolean disable = SPUtils.share().getBoolean("disable", false);
            if (disable) {
                llDisable.setVisibility(View.VISIBLE);
                llFragment.setVisibility(View.GONE);
            } else {
                llDisable.setVisibility(View.GONE);
                llFragment.setVisibility(View.VISIBLE);
            }
        }
    }

    @SuppressLint("ResourceType")
    @OnClick({R.id.btnTimetable, R.id.btnHistory,R.id.btnWhole, R.id.btnToday, R.id.btnTomorrow, R.id.tvAddClassRoom, R.id.tvFastClassRoom})
    public void onViewClicked(View view) {
        // Tab buttons map to pager pages 0 to 4 in this order: timetable, whole, today, tomorrow,
        // history.
        switch (view.getId()) {
            case R.id.btnTimetable:
                setSelectedAll();
                view.setSelected(true);
                // When the page changes, setCurrentItem calls onPageSelected right away, and that
                // resets every button to size 12, so the size-14 call must come after this line.
                curriculumPager.setCurrentItem(0);
                btnTimetable.setTextSize(14);
                break;
            case R.id.btnWhole:
                setSelectedAll();
                view.setSelected(true);
                curriculumPager.setCurrentItem(1);
                btnWhole.setTextSize(14);
                break;
            case R.id.btnToday:
                setSelectedAll();
                view.setSelected(true);
                curriculumPager.setCurrentItem(2);
                btnToday.setTextSize(14);
                break;
            case R.id.btnTomorrow:
                setSelectedAll();
                view.setSelected(true);
                curriculumPager.setCurrentItem(3);
                btnTomorrow.setTextSize(14);
                break;
            case R.id.btnHistory:
                setSelectedAll();
                view.setSelected(true);
                curriculumPager.setCurrentItem(4);
                btnHistory.setTextSize(14);
                break;
            case R.id.tvAddClassRoom:
                // The click goes ahead only when Check.isFastClick() returns true, which keeps a
                // repeated tap from opening the screen twice.
                if (!Check.isFastClick()) {
                    return;
                }
                startActivity(new Intent(getActivity(), AddClassRoomActivity.class));
                break;
            case R.id.tvFastClassRoom:
                if (!Check.isFastClick()) {
                    return;
                }
                // The dialog cannot be cancelled by the user, so only the callbacks below can
                // close it.
                waitDialog = new WaitDialog(getActivity());
                waitDialog.setContent("正在进入...");
                waitDialog.setCanceledOnTouchOutside(false);
                waitDialog.setCancelable(false);
                waitDialog.show();
                // Reads the stored user name under the key "usetname" as it is written; the same
                // name fills both the class name and the teacher name.
                String name = SPUtils.share().getString("usetname");
                Calendar c = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // Appointment time is the current local time in "yyyy-MM-dd HH:mm:ss" form, for
                // example 2 minutes past 9 becomes "... 09:02:00".
                String strDate = sdf.format(c.getTime());
                QuickForm quickForm = new QuickForm();
                // Duration is sent as the string "60", matching the int 60 later passed to the
                // classroom activity as "time".
                quickForm.setDuration("60");
                quickForm.setAppointmentTime(strDate);
                quickForm.setName(name+"的快速课堂");
                quickForm.setTeacherName(name);
                HttpUtils.create(getActivity()).create(UserApi.class)
                        .quickCreation(quickForm)
                        .enqueue(new Callback<Hs<CreationBean>>() {
                            @Override
                            public void onResponse(Call<Hs<CreationBean>> call, final Response<Hs<CreationBean>> response) {
                                try {
                                    // A null body or bean throws here; the catch below then closes
                                    // the dialog without showing a message.
                                    if (response.body().getErrcode() == 0) {
                                        long id = response.body().getBean().getId();
                                        String name = response.body().getBean().getName();
                                        // On errcode 0 the dialog stays open, because getRoomId
                                        // continues the flow and closes it later.
                                        getRoomId(id, name);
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
                            public void onFailure(Call<Hs<CreationBean>> call, Throwable t) {
                                // Network or parsing failure only closes the dialog; the user sees
                                // no message.
                                if (waitDialog != null) {
                                    waitDialog.dismiss();
                                }
                            }
                        });
                break;
        }
    }

    /**
     * Second step of the quick-classroom chain: fetches userId, roomId and userSig for the new
     * course, logs in to TICManager with them, then creates the classroom and opens it.
     */
    private void getRoomId(final long id, final String name) {
        HttpUtils.create(getActivity()).create(UserApi.class)
                .getRoomIdV3(id, "Android", "YOUR_APP_KEY")
                .enqueue(new Callback<Hs<RtcBean>>() {
                    @Override
                    public void onResponse(Call<Hs<RtcBean>> call, final Response<Hs<RtcBean>> response) {
                        try {
                            // As in quickCreation's callback, a missing body or bean throws and is
                            // absorbed by the catch, which only closes the dialog.
                            if (response.body().getErrcode() == 0) {
                                final String userId = response.body().getBean().getUserId();
                                final long roomId = response.body().getBean().getRoomId();
                                final String userSig = response.body().getBean().getUserSig();
                                // Converts the long room id to int through its decimal string; a
                                // value outside the int range throws NumberFormatException, which
                                // the surrounding catch handles.
                                mRoomId = Integer.valueOf(roomId + "");
                                // Classroom creation is only attempted after login succeeds, so
                                // the nested callbacks set the order of the steps.
                                mTicManager.login(userId, userSig, new TICManager.TICCallback() {
                                    @Override
                                    public void onSuccess(Object data) {
                                        mTicManager.createClassroom(mRoomId, 0, new TICManager.TICCallback() {
                                            @Override
                                            public void onSuccess(Object mdata) {
                                                // roomId + "" is never empty, so the digit test is
                                                // what decides; a negative id such as -5 gives "-5",
                                                // which fails isDigitsOnly and shows the failure
                                                // toast.
                                                if (!TextUtils.isEmpty(roomId + "") && TextUtils.isDigitsOnly(roomId + "")) {
                                                    if (waitDialog != null) {
                                                        waitDialog.dismiss();
                                                    }
                                                    // The classroom activity gets the login credentials,
                                                    // the int room id, the course id and name from the
                                                    // creation step, and the duration.
                                                    Intent intent = new Intent(getActivity(), TICClassMainActivity.class);
                                                    intent.putExtra("USER_ID", userId);
                                                    intent.putExtra("USER_SIG", userSig);
                                                    intent.putExtra("USER_ROOM", mRoomId );
                                                    intent.putExtra("courseId", id);
                                                    intent.putExtra("className", name);
                                                    // Put as an int extra, so the receiving
                                                    // activity must read it as an int.
                                                    intent.putExtra("time", 60);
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
                                                // Two error codes get their own message asking the
                                                // user to join the existing classroom; any other
                                                // code shows the room id, code and message.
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
                                    public void onError(String module, int errCode, String errMsg) {
                                        if (waitDialog != null) {
                                            waitDialog.dismiss();
                                        }
                                        // Login failure message includes the user id, the error
                                        // code and the message from TICManager.
                                        postToast(userId + ":请重试, err:" + errCode + "  msg: " + errMsg, true);
                                    }
                                });
                            } else {
                                if (waitDialog != null) {
                                    waitDialog.dismiss();
                                }
                                // Non-zero errcode from the room-id request is shown to the user
                                // directly.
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

    /**
     * Resets all five tabs to unselected with text size 12; each caller then marks the single
     * active tab.
     */
    private void setSelectedAll() {
        btnTimetable.setSelected(false);
        btnWhole.setSelected(false);
        btnToday.setSelected(false);
        btnTomorrow.setSelected(false);
        btnHistory.setSelected(false);
        btnTimetable.setTextSize(12);
        btnWhole.setTextSize(12);
        btnToday.setTextSize(12);
        btnTomorrow.setTextSize(12);
        btnHistory.setTextSize(12);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Runs for swipes and also for setCurrentItem calls from onViewClicked; it only changes the
     * selection state and leaves text sizes at the 12 set by setSelectedAll.
     */
    @Override
    public void onPageSelected(int position) {
        switch (position) {
            case 0:
                setSelectedAll();
                btnTimetable.setSelected(true);
                break;
            case 1:
                setSelectedAll();
                btnWhole.setSelected(true);
                break;
            case 2:
                setSelectedAll();
                btnToday.setSelected(true);
                break;
            case 3:
                setSelectedAll();
                btnTomorrow.setSelected(true);
                break;
            case 4:
                setSelectedAll();
                btnHistory.setSelected(true);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onTICForceOffline() {

    }

    @Override
    public void onTICUserSigExpired() {
        // Routed through postToast so the message is shown on the UI thread, whichever thread the
        // TICManager callback uses.
        postToast("用户签名已过期！", true);
    }

    /**
     * Shows msg on the UI thread of the hosting activity; when toast is false nothing is shown.
     */
    protected void postToast(final String msg, final boolean toast) {
        final Activity activity = getActivity();
        // Once the fragment is detached there is no activity, so the message is dropped and
        // nothing is thrown.
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (toast)
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
