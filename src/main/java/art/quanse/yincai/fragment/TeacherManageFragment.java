/*
 * Loads teachers page by page from UserApi.orgTeaList into allTeacherList, copies the matching
 * ones into teacherList for the adapter, and drives a LoadMoreWrapper footer. initData resets and
 * loads page 0 when the fragment is shown or pulled to refresh, and the scroll listener calls
 * initLoadMore for later pages while isLoadMore holds. page, size, isLoadMore and loadMoreCall are
 * shared by both paths, and every list change goes through showMatching, so the filter is always
 * reapplied.
 */
package art.quanse.yincai.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import art.quanse.yincai.R;
import art.quanse.yincai.activity.AddTeacherActivity;
import art.quanse.yincai.adapter.TeacherManageAdapter;
import art.quanse.yincai.api.HttpUtils;
import art.quanse.yincai.api.UserApi;
import art.quanse.yincai.api.bean.Hs;
import art.quanse.yincai.api.bean.OrgTeaList;
import art.quanse.yincai.util.Check;
import art.quanse.yincai.util.MyLinearLayoutManager;
import art.quanse.yincai.util.Utils;
import art.quanse.yincai.wrapper.EndlessRecyclerOnScrollListener;
import art.quanse.yincai.wrapper.LoadMoreWrapper;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import java.util.ArrayList;

import me.jessyan.autosize.AutoSize;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows an organization's teachers in a paged list with pull-to-refresh. Data is reloaded whenever
 * the fragment becomes visible. The text in et_teacher narrows the loaded teachers to those whose
 * name or mobile contains it. Views are bound by the committed TeacherManageFragment_ViewBinding.
 */
public class TeacherManageFragment extends Fragment {

    @BindView(R.id.et_teacher)
    EditText etTeacher;
    @BindView(R.id.addTeacher)
    TextView addTeacher;
    @BindView(R.id.teacher_rl)
    RecyclerView teacherRl;
    @BindView(R.id.down_refresh)
    SwipeRefreshLayout downRefresh;
    @BindView(R.id.tv_attestation)
    TextView tvAttestation;
    @BindView(R.id.ll_non)
    LinearLayout llNon;
    private TeacherManageAdapter teacherManageAdapter;
    /**
     * Every teacher loaded so far, page after page.
     */
    private ArrayList<OrgTeaList.ContentBean> allTeacherList = new ArrayList<>();
    /**
     * The adapter is built over this list: the loaded teachers that match et_teacher. It is
     * changed in place and the wrapper is notified after each change.
     */
    private ArrayList<OrgTeaList.ContentBean> teacherList = new ArrayList<>();
    /**
     * size is the page length sent to orgTeaList; it is 0 until onResume or initData sets it to
     * 10.
     */
    private int size;
    /**
     * page is the last page index requested; it is raised before a load-more request and lowered
     * again by loadMoreFailed.
     */
    private int page = 0;
    /**
     * isLoadMore turns false once a page comes back shorter than expected; the scroll listener
     * then shows the end footer instead of loading.
     */
    private boolean isLoadMore;
    /**
     * Only the latest load-more request is kept, so initData can cancel it before clearing the
     * list.
     */
    private Call<Hs<OrgTeaList>> loadMoreCall;
    private LoadMoreWrapper loadMoreWrapper;
    Unbinder unbinder;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.teacher_manage_fragment, container, false);
        unbinder = ButterKnife.bind(this, view);
        // With no item animator, the notifyDataSetChanged calls from showMatching redraw rows
        // without change animations.
        teacherRl.setItemAnimator(null);
        teacherRl.setLayoutManager(new MyLinearLayoutManager(Utils.getContext(), LinearLayoutManager.VERTICAL, false));
        teacherManageAdapter = new TeacherManageAdapter(teacherList);
        loadMoreWrapper = new LoadMoreWrapper(teacherManageAdapter);
        teacherRl.setAdapter(loadMoreWrapper);
        downRefresh.setOnRefreshListener(new RefreshListener());
        teacherRl.addOnScrollListener(new EndlessRecyclerOnScrollListener() {

            @Override
            public void onLoadMore() {
                // Example: after page 0 loads with isLoadMore true, reaching the bottom sets page
                // to 1 and requests it; if that fails, loadMoreFailed sets page back to 0, so the
                // next scroll asks for page 1 again.
                if (isLoadMore) {
                    loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING);
                    page++;
                    initLoadMore(page);
                } else {
                    loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING_END);
                }
            }
        });
        //搜索老师
        etTeacher.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit re-filters only what is already loaded; no request is made, so
                // teachers on pages not yet loaded cannot match.
                showMatching();
            }
        });
        return view;
    }

    /**
     * Refills teacherList with the loaded teachers whose name or mobile contains the text in
     * et_teacher; an empty text shows them all.
     */
    private void showMatching() {
        // Unbinding in onDestroyView sets etTeacher to null, and a response arriving after that is
        // filtered with an empty key, which keeps every teacher.
        String key = etTeacher == null ? "" : etTeacher.getText().toString().trim();
        teacherList.clear();
        for (OrgTeaList.ContentBean bean : allTeacherList) {
            // contains is case-sensitive and matches anywhere, so key "12" keeps a teacher whose
            // mobile contains "12" even if the name does not; a null name or mobile is skipped
            // rather than failing.
            if (key.length() == 0
                    || (bean.getUserName() != null && bean.getUserName().contains(key))
                    || (bean.getMobile() != null && bean.getMobile().contains(key))) {
                teacherList.add(bean);
            }
        }
        loadMoreWrapper.notifyDataSetChanged();
    }

    /**
     * Appends one page to the loaded teachers. The refresh spinner is stopped on success, on a
     * non-zero errcode, on an exception and on failure other than cancellation.
     */
    private void initLoadMore(int page) {

        loadMoreCall = HttpUtils.create(Utils.getContext()).create(UserApi.class).orgTeaList(page, size);
        loadMoreCall.enqueue(new Callback<Hs<OrgTeaList>>() {
            @Override
            public void onResponse(Call<Hs<OrgTeaList>> call, Response<Hs<OrgTeaList>> response) {
                try {
                    if (response.body().getErrcode() == 0) {
                        allTeacherList.addAll(response.body().getBean().getContent());
                        // New rows are appended to allTeacherList before filtering, so a search
                        // text already typed stays applied to later pages.
                        showMatching();
                        loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING_COMPLETE);
                        // With size 10, a page of 7 rows marks the last page and turns isLoadMore
                        // false; a full page of 10 leaves it true, and the next scroll asks again.
                        if (response.body().getBean().getContent().size() < size) {
                            isLoadMore = false;
                        }
                    } else {
                        loadMoreFailed();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    loadMoreFailed();
                    if (downRefresh != null && downRefresh.isRefreshing()) {
                        downRefresh.setRefreshing(false);
                    }
                }
                if (downRefresh != null && downRefresh.isRefreshing()) {
                    downRefresh.setRefreshing(false);
                }
            }

            @Override
            public void onFailure(Call<Hs<OrgTeaList>> call, Throwable t) {
                // Cancels come only from initData, which has already set page to 0; returning here
                // keeps loadMoreFailed from lowering page to -1.
                if (call.isCanceled()) {
                    return;
                }
                loadMoreFailed();
                if (downRefresh != null && downRefresh.isRefreshing()) {
                    downRefresh.setRefreshing(false);
                }
            }
        });

    }

    /**
     * Undoes the page++ made before the request so the same page is asked for next time, and puts
     * the footer back to the complete state so scrolling can retry.
     */
    private void loadMoreFailed() {
        page--;
        loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING_COMPLETE);
    }

    /**
     * Rebuilds the layout manager, adapter and wrapper over the same teacherList, so the loaded
     * rows are kept.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        teacherRl.setItemAnimator(null);
        teacherRl.setLayoutManager(new MyLinearLayoutManager(Utils.getContext(), LinearLayoutManager.VERTICAL, false));
        teacherManageAdapter = new TeacherManageAdapter(teacherList);
        loadMoreWrapper = new LoadMoreWrapper(teacherManageAdapter);
        // The scroll listener reads the loadMoreWrapper field on each call, so it drives this new
        // wrapper from now on.
        teacherRl.setAdapter(loadMoreWrapper);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies AutoSize density conversion with 640 as the design size, based on width, each
        // time the fragment resumes.
        AutoSize.autoConvertDensity(getActivity(), 640, true);
        // Sets the page length to 10; initLoadMore reads this field for every request.
        size = 10;

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            initData();
        }
    }

    /**
     * Resets paging and reloads page 0. It is shared by becoming visible and by pull-to-refresh.
     */
    private void initData() {
        if (loadMoreCall != null) {
            // Cancelling first keeps an older load-more page from being appended after the list is
            // cleared below.
            loadMoreCall.cancel();
        }
        isLoadMore = true;
        page = 0;
        if (allTeacherList != null) {
            // allTeacherList is cleared now, but teacherList keeps showing the old rows until the
            // first page arrives and showMatching runs.
            allTeacherList.clear();
        }
        // The page length is set in onResume; a load that starts before it asks for 10 as well.
        if (size == 0) {
            size = 10;
        }

        HttpUtils.create(Utils.getContext()).create(UserApi.class).orgTeaList(page, size).enqueue(new Callback<Hs<OrgTeaList>>() {
            @Override
            public void onResponse(Call<Hs<OrgTeaList>> call, Response<Hs<OrgTeaList>> response) {
                try {
                    if (response.body().getErrcode() == 0) {
                        allTeacherList.addAll(response.body().getBean().getContent());
                        showMatching();
                        loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING_COMPLETE);
                        // This compares the total loaded count with 10; after the clear above,
                        // that equals the first page's length, so 6 rows ends paging and 10 keeps
                        // it on.
                        if (allTeacherList.size() < 10) {
                            isLoadMore = false;
                        }
                        // On success the empty-state view is hidden and the add button is made
                        // clickable again, undoing an earlier error reply.
                        llNon.setVisibility(View.GONE);
                        addTeacher.setClickable(true);
                    } else {
                        // A non-zero errcode (organization not certified) shows the empty-state
                        // view and disables adding teachers.
                        llNon.setVisibility(View.VISIBLE);
                        addTeacher.setClickable(false);
                        Toast.makeText(getActivity(), response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Any exception while handling the reply, such as a null body or views already
                    // unbound, only stops the spinner; the shown list stays as it was.
                    if (downRefresh != null && downRefresh.isRefreshing()) {
                        downRefresh.setRefreshing(false);
                    }
                }
                if (downRefresh != null && downRefresh.isRefreshing()) {
                    downRefresh.setRefreshing(false);
                }
            }

            @Override
            public void onFailure(Call<Hs<OrgTeaList>> call, Throwable t) {
                // Unlike in initLoadMore, a failure here, including a cancel, only stops the
                // spinner and changes no paging state.
                if (downRefresh != null && downRefresh.isRefreshing()) {
                    downRefresh.setRefreshing(false);
                }
            }
        });
    }

    private class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh() {
            initData();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding sets the bound view fields to null, which is why the callbacks check
        // downRefresh and etTeacher before using them.
        unbinder.unbind();
    }

    @OnClick({R.id.addTeacher, R.id.tv_attestation})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.addTeacher:
                // AddTeacherActivity starts only when Check.isFastClick() returns true; an error
                // reply in initData makes addTeacher unclickable, so taps then do nothing.
                if (Check.isFastClick()) {
                    startActivity(new Intent(getActivity(), AddTeacherActivity.class));
                }
                break;
        }
    }

}
