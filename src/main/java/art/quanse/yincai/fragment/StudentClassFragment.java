/*
 * Shows the student's classes as a paged list with pull-to-refresh and load-on-scroll. Becoming
 * visible or a swipe-refresh calls initData, which resets page to 0 and isLoadMore to true,
 * fetches the first page and replaces classList. Reaching the end of the list calls onLoadMore,
 * which, while isLoadMore holds, advances page and calls initLoadMore to append the next page;
 * loadMoreFailed rolls page back when a page fails. classList is shared by the adapter, the
 * load-more wrapper and the item click listeners, which open detail, feedback or task screens with
 * the item's id as "classId".
 */
package art.quanse.yincai.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import art.quanse.yincai.R;
import art.quanse.yincai.activity.ClassDetailsActivity;
import art.quanse.yincai.activity.ParentFeedbackActivity;
import art.quanse.yincai.activity.StudentAddClassActivity;
import art.quanse.yincai.activity.TaskListActivity;
import art.quanse.yincai.adapter.ClassAdapter;
import art.quanse.yincai.api.HttpUtils;
import art.quanse.yincai.api.UserApi;
import art.quanse.yincai.api.bean.ClassTableBean;
import art.quanse.yincai.api.bean.Hs;
import art.quanse.yincai.util.MyLinearLayoutManager;
import art.quanse.yincai.wrapper.EndlessRecyclerOnScrollListener;
import art.quanse.yincai.wrapper.LoadMoreWrapper;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StudentClassFragment extends Fragment {


    @BindView(R.id.tv_found_class)
    TextView tvFoundClass;
    @BindView(R.id.rv_class)
    RecyclerView rvClass;
    @BindView(R.id.down_refresh)
    SwipeRefreshLayout downRefresh;

    /**
     * Holds the ButterKnife binding made in onCreateView; onDestroyView releases it and nulls the
     * bound view fields.
     */
    Unbinder unbinder;
    /**
     * Wraps classAdapter to add the load-state footer, and is rebuilt on every initView call;
     * notifications go to it rather than to classAdapter.
     */
    private LoadMoreWrapper loadMoreWrapper;

    /**
     * The one list instance handed to each new ClassAdapter, so clearing or appending here shows
     * up after the wrapper is notified.
     */
    private ArrayList<ClassTableBean.ContentBean> classList = new ArrayList<>();

    private ClassAdapter classAdapter;
    //判断是否需要加载更多
    private boolean isLoadMore;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.class_fragment, container, false);
        unbinder = ButterKnife.bind(this, view);
        initView();
        return view;
    }

    /**
     * Zero-based index of the last page requested; onLoadMore increments it before the request and
     * loadMoreFailed can step it back.
     */
    private int page = 0;
    private int size = 10;

    /**
     * Appends the next page to classList. A page shorter than size marks the end, so with size 10
     * a reply of 4 items sets isLoadMore to false and later scrolls show LOADING_END.
     */
    private void initLoadMore(final int page) {
        HttpUtils.create(getActivity()).
                create(UserApi.class)
                .sClassTable(page, size)
                .enqueue(new Callback<Hs<ClassTableBean>>() {
                    @Override
                    public void onResponse(Call<Hs<ClassTableBean>> call, Response<Hs<ClassTableBean>> response) {
                        try {
                            // A missing body or bean throws here and lands in the catch below,
                            // which handles it like a failed page.
                            if (response.body().getErrcode() == 0) {
                                classList.addAll(response.body().getBean().getContent());
                                loadMoreWrapper.notifyDataSetChanged();
                                // Load states used here: LOADING while a page is loading,
                                // LOADING_COMPLETE after one arrives, LOADING_END when there is
                                // nothing more to load.
                                loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING_COMPLETE);
                                if (response.body().getBean().getContent().size() < size) {
                                    isLoadMore = false;
                                }
                            } else {
                                // The server answered with an error code, so the page counter is
                                // rolled back and the same page can be asked for again.
                                loadMoreFailed(page);
                                Toast.makeText(getActivity(), response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            loadMoreFailed(page);
                            if (downRefresh != null && downRefresh.isRefreshing()) {
                                downRefresh.setRefreshing(false);
                            }
                        }
                        // Runs after both the success and the error branches, so the refresh
                        // spinner stops whatever the reply held.
                        if (downRefresh != null && downRefresh.isRefreshing()) {
                            downRefresh.setRefreshing(false);
                        }
                    }

                    @Override
                    public void onFailure(Call<Hs<ClassTableBean>> call, Throwable t) {
                        loadMoreFailed(page);
                        if (downRefresh != null && downRefresh.isRefreshing()) {
                            downRefresh.setRefreshing(false);
                        }
                    }
                });
    }

    /**
     * Rolls page back only if no newer page was requested since: when page 3 fails while page is
     * still 3, page becomes 2 and the next scroll asks for 3 again; if page has already moved on,
     * it is left alone. The footer is set to LOADING_COMPLETE so it stops showing progress.
     */
    private void loadMoreFailed(int failedPage) {
        if (page == failedPage) {
            page = failedPage - 1;
        }
        loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING_COMPLETE);
    }


    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Builds a new adapter and wrapper over the same classList, so loaded items survive the
        // configuration change.
        initView();

    }

    /**
     * Wires the RecyclerView, its adapters, the refresh listener, the three item click routes and
     * the scroll listener that drives paging.
     */
    private void initView() {
        rvClass.setItemAnimator(null);
        rvClass.setLayoutManager(new MyLinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        classAdapter = new ClassAdapter(classList);
        loadMoreWrapper = new LoadMoreWrapper(classAdapter);
        rvClass.setAdapter(loadMoreWrapper);
        //下拉刷新
        downRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initData();
            }
        });
        classAdapter.setOnItemClickListener(new ClassAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(getActivity(), ClassDetailsActivity.class);
                // The adapter's position is used as an index into classList, the list the adapter
                // was built on.
                intent.putExtra("classId", classList.get(position).getId());
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });

        classAdapter.setOnItemArrangementClickListener(new ClassAdapter.OnItemArrangementClickListener() {
            @Override
            public void onItemArrangementClick(View view, int position) {
                Intent intent = new Intent(getActivity(), ParentFeedbackActivity.class);
                intent.putExtra("classId", classList.get(position).getId());
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });

        classAdapter.setOnItemManageClickListener(new ClassAdapter.OnItemManageClickListener() {
            @Override
            public void onItemManageClick(View view, int position) {
                Intent intent = new Intent(getActivity(), TaskListActivity.class);
                intent.putExtra("classId", classList.get(position).getId());
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });

        // initView can run more than once, so old scroll listeners are removed first; otherwise
        // each one would request a page on the same scroll.
        rvClass.clearOnScrollListeners();
        rvClass.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadMore() {
                //如果是需要加载更多那么更改状态
                if (isLoadMore) {
                    loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING);
                    // Incremented before the request, so after the first page (0) the first scroll
                    // asks for page 1.
                    page++;
                    initLoadMore(page);
                } else {
                    loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING_END);
                }
            }
        });
    }


    /**
     * Starts paging over: a successful reply replaces the list, and paging stays enabled only
     * while a full page came back.
     */
    private void initData() {
        isLoadMore = true;
        page = 0;
        HttpUtils.create(getActivity())
                .create(UserApi.class)
                .sClassTable(page, size)
                .enqueue(new Callback<Hs<ClassTableBean>>() {
                    @Override
                    public void onResponse(Call<Hs<ClassTableBean>> call, Response<Hs<ClassTableBean>> response) {
                        try {
                            //如果成功
                            if (response.body().getErrcode() == 0) {

                                // The list is cleared only once a successful reply is in hand, so
                                // a failed refresh keeps the classes already shown.
                                if (classList != null) {
                                    classList.clear();
                                }
                                classList.addAll(response.body().getBean().getContent());
                                loadMoreWrapper.notifyDataSetChanged();
                                loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING_COMPLETE);
                                // Compares against 10 rather than size; size starts at 10 and
                                // onResume sets it to 10 again, so the two agree.
                                if (classList.size() < 10) {
                                    isLoadMore = false;
                                }
                            } else {
                                // On an error code the list is untouched and isLoadMore stays
                                // true.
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
                    public void onFailure(Call<Hs<ClassTableBean>> call, Throwable t) {
                        if (downRefresh != null && downRefresh.isRefreshing()) {
                            downRefresh.setRefreshing(false);
                        }
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        tvFoundClass.setText("加入班级");
        //默认10个为一页
        size = 10;

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Every time the page becomes visible the first page is reloaded, which drops any pages
        // appended by scrolling.
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            initData();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding sets downRefresh to null, which is why the network callbacks check it before
        // stopping the spinner.
        unbinder.unbind();
    }

    //加入班级
    @OnClick(R.id.tv_found_class)
    public void onViewClicked() {
        Intent intent = new Intent(getActivity(), StudentAddClassActivity.class);
        // With SINGLE_TOP, a second tap does not stack another join screen when one is already on
        // top.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }
}
