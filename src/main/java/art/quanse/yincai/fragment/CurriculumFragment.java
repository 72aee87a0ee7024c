/*
 * Drives a five-tab timetable: five buttons stay in step with a ViewPager of child pages. A button
 * click moves the pager, and a swipe updates the buttons through onPageSelected. setSelectedAll
 * clears every button before one is marked selected at 14sp while the rest stay at 12sp. Whenever
 * the fragment becomes visible it calls haveTeacher, and hides the llNot panel when that returns
 * errcode 0.
 */
package art.quanse.yincai.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import art.quanse.yincai.R;
import art.quanse.yincai.activity.HomeActivity;
import art.quanse.yincai.adapter.CurriculumViewPagerAdapter;
import art.quanse.yincai.api.HttpUtils;
import art.quanse.yincai.api.UserApi;
import art.quanse.yincai.api.bean.Hs;
import art.quanse.yincai.util.Utils;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 课表
 */
public class CurriculumFragment extends Fragment implements ViewPager.OnPageChangeListener {

    @BindView(R.id.curriculumPager)
    ViewPager curriculumPager;
    Unbinder unbinder;
    @BindView(R.id.btnTimetable)
    Button btnTimetable;
    @BindView(R.id.btnWhole)
    Button btnWhole;
    @BindView(R.id.btnToday)
    Button btnToday;
    @BindView(R.id.btnTomorrow)
    Button btnTomorrow;
    @BindView(R.id.btnHistory)
    Button btnHistory;
    private CurriculumViewPagerAdapter curriculumViewPagerAdapter;
    /**
     * Stays visible unless haveTeacher answers with errcode 0.
     */
    @BindView(R.id.ll_not)
    LinearLayout llNot;
    @BindView(R.id.btn_authentication)
    Button btnAuthentication;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.curriculum_fragment, container, false);
        unbinder = ButterKnife.bind(this, view);

        // Marks the first tab before the pager is attached, matching the pager's opening page 0.
        setSelectedAll();
        btnTimetable.setSelected(true);
        btnTimetable.setTextSize(14);

        // The child fragment manager is used because the pages are fragments nested inside this
        // one.
        curriculumViewPagerAdapter = new CurriculumViewPagerAdapter(this.getChildFragmentManager());
        curriculumPager.setAdapter(curriculumViewPagerAdapter);
        // Registering this fragment means swipes, not just button clicks, move the highlight.
        curriculumPager.addOnPageChangeListener(this);
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // The request uses the application-wide Utils.getContext() instead of getActivity().
            Call<Hs> hsCall = HttpUtils.create(Utils.getContext()).create(UserApi.class).haveTeacher();
            hsCall.enqueue(new Callback<Hs>() {
                @Override
                public void onResponse(Call<Hs> call, Response<Hs> response) {
                    try {
                        // Errcode 0 hides llNot. Errcode -1 leaves it as it is with no message,
                        // and any other code shows the server message as a toast.
                        if (response.body().getErrcode() == 0) {
                            llNot.setVisibility(View.GONE);
                        } else if (response.body().getErrcode() == -1) {

                        } else {
                            Toast.makeText(getActivity(), response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {

                    }
                }

                @Override
                public void onFailure(Call<Hs> call, Throwable t) {

                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();

    }

    @OnClick({R.id.btnTimetable, R.id.btnToday, R.id.btnTomorrow, R.id.btnWhole, R.id.btnHistory,R.id.btn_authentication})
    public void onViewClicked(View view) {
        // Buttons map to pages in this order: timetable 0, whole 1, today 2, tomorrow 3, history
        // 4. This differs from the order of the fields above.
        switch (view.getId()) {
            case R.id.btnTimetable:
                setSelectedAll();
                // view is the clicked button, so this marks the right tab even before the pager
                // reports a page change.
                view.setSelected(true);
                // Setting the highlight here as well keeps it right when the chosen page is
                // already current and no page-change event follows.
                curriculumPager.setCurrentItem(0);
                btnTimetable.setTextSize(14);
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
            case R.id.btnWhole:
                setSelectedAll();
                view.setSelected(true);
                curriculumPager.setCurrentItem(1);
                btnWhole.setTextSize(14);
                break;
            case R.id.btnHistory:
                setSelectedAll();
                view.setSelected(true);
                curriculumPager.setCurrentItem(4);
                btnHistory.setTextSize(14);
                break;
            case R.id.btn_authentication:
                HomeActivity mainActivity = (HomeActivity) getActivity();
                break;
        }
    }

    /**
     * Resets all five buttons to unselected and 12sp text; every caller then marks one button as
     * selected at 14sp.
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
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int position) {
        // Uses the same page-to-button mapping as onViewClicked; any position outside 0–4 leaves
        // the buttons unchanged.
        switch (position) {
            case 0:
                setSelectedAll();
                btnTimetable.setSelected(true);
                btnTimetable.setTextSize(14);
                break;
            case 1:
                setSelectedAll();
                btnWhole.setSelected(true);
                btnWhole.setTextSize(14);
                break;
            case 2:
                setSelectedAll();
                btnToday.setSelected(true);
                btnToday.setTextSize(14);
                break;
            case 3:
                setSelectedAll();
                btnTomorrow.setSelected(true);
                btnTomorrow.setTextSize(14);
                break;
            case 4:
                setSelectedAll();
                btnHistory.setSelected(true);
                btnHistory.setTextSize(14);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

}
