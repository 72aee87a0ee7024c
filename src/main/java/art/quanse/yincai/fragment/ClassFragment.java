/*
 * Shows a paged list of classes fetched from UserApi.classTable, with pull-to-refresh and
 * scroll-to-load-more. initData reloads page 0 and replaces classList, and initLoadMore appends
 * the next page. Both share classList, page and isLoadMore, and both stop the refresh spinner when
 * they finish. classList is the one list that ClassAdapter reads. LoadMoreWrapper wraps the
 * adapter and shows the footer state. Tapping a row or one of its buttons opens a detail,
 * assignment or task screen for that row's class id.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import art.quanse.yincai.R;
import art.quanse.yincai.activity.AssignmentActivity;
import art.quanse.yincai.activity.ClassDetailsActivity;
import art.quanse.yincai.activity.FoundClassActivity;
import art.quanse.yincai.activity.TaskListActivity;
import art.quanse.yincai.adapter.ClassAdapter;
import art.quanse.yincai.api.HttpUtils;
import art.quanse.yincai.api.UserApi;
import art.quanse.yincai.api.bean.ClassTableBean;
import art.quanse.yincai.api.bean.Hs;
import art.quanse.yincai.util.Check;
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

/**
 * 课表
 */
public class ClassFragment extends Fragment {

    @BindView(R.id.tv_found_class)
    TextView tvFoundClass;
    @BindView(R.id.rv_class)
    RecyclerView rvClass;
    @BindView(R.id.down_refresh)
    SwipeRefreshLayout downRefresh;

    /**
     * Page size. It starts at 10 and onResume sets it to 10.
     */
    private int size = 10;
    /**
     * Index of the last page requested. initData resets it to 0, each scroll load raises it before
     * the call, and each failed load lowers it again so the next scroll retries the same page.
     */
    private int page = 0;
    /**
     * Set to true on every refresh. It is cleared once a page returns fewer items than requested;
     * after that, scrolling shows LOADING_END.
     */
    private boolean isLoadMore;
    /**
     * Holds the ButterKnife binding made in onCreateView; onDestroyView releases it, which nulls
     * the bound view fields.
     */
    Unbinder unbinder;
    /**
     * Rebuilt in every initView call around a new ClassAdapter, so callbacks always notify the
     * current wrapper.
     */
    private LoadMoreWrapper loadMoreWrapper;
    private ClassAdapter classAdapter;
    /**
     * The same list object is handed to ClassAdapter, so adding to or clearing it and then
     * notifying the wrapper is how the list on screen changes.
     */
    private ArrayList<ClassTableBean.ContentBean> classList = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.class_fragment, container, false);
        // Binding must come before initView, which uses rvClass and downRefresh right away.
        unbinder = ButterKnife.bind(this, view);
        initView();
        return view;
    }

    /**
     * 上拉加载更多
     */
    private void initLoadMore(int pager) {
        // Asks for page pager with the current size and appends the result to classList, leaving
        // earlier pages in place.
        Call<Hs<ClassTableBean>> classTableBeanCall = HttpUtils.create(getActivity()).create(UserApi.class).classTable(pager, size);
        classTableBeanCall.enqueue(new Callback<Hs<ClassTableBean>>() {
            @Override
            public void onResponse(Call<Hs<ClassTableBean>> call, Response<Hs<ClassTableBean>> response) {

                // Retrofit gives a null body for non-2xx responses. The resulting
                // NullPointerException lands in the catch, which steps the page back.
                try {
                    // Errcode 0 means success; any other code is shown as a toast and counts as a
                    // failed load.
                    if (response.body().getErrcode() == 0) {
                        classList.addAll(response.body().getBean().getContent());
                        loadMoreWrapper.notifyDataSetChanged();
                        //加载完成
                        loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING_COMPLETE);

                        // A short page marks the end. With size 10, a page of 7 items clears
                        // isLoadMore, so the next scroll shows LOADING_END instead of calling
                        // again.
                        if (response.body().getBean().getContent().size() < size) {
                            isLoadMore = false;
                        }
                    } else {
                        Toast.makeText(getActivity(), response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                        // Steps back so that page is asked for again on the next scroll, and
                        // resets the footer so the spinner does not keep turning.
                        page--;
                        loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING_COMPLETE);
                    }
                } catch (Exception e) {
                    page--;
                    loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING_COMPLETE);
                    if (downRefresh != null && downRefresh.isRefreshing()) downRefresh.setRefreshing(false);
                }
                // The spinner is stopped on every path of onResponse, whether or not the body
                // parsed.
                if (downRefresh != null && downRefresh.isRefreshing()) downRefresh.setRefreshing(false);
            }

            @Override
            public void onFailure(Call<Hs<ClassTableBean>> call, Throwable t) {
                // A network or parse failure rolls back page the same way a server error does.
                page--;
                loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING_COMPLETE);
                if (downRefresh != null && downRefresh.isRefreshing()) downRefresh.setRefreshing(false);
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        initView();
    }

    private void initView() {

        rvClass.setItemAnimator(null);
        rvClass.setLayoutManager(new MyLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // Built on classList itself, not a copy, so the fetch callbacks and the click handlers
        // read the same rows.
        classAdapter = new ClassAdapter(classList);
        loadMoreWrapper = new LoadMoreWrapper(classAdapter);
        rvClass.setAdapter(loadMoreWrapper);

        //下拉刷新
        downRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh starts over from page 0 and replaces the list, rather than
                // appending to it.
                initData();
            }
        });

        //设置条目点击事件
        classAdapter.setOnItemClickListener(new ClassAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Position comes from ClassAdapter and indexes classList directly. The row's id,
                // name and grade go to the detail screen as the extras classId, className and
                // classGrade.
                Intent intent = new Intent(getActivity(), ClassDetailsActivity.class);
                // SINGLE_TOP reuses the target activity when it is already at the top of the
                // stack, so repeated taps do not stack copies.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("classId", classList.get(position).getId());
                intent.putExtra("className", classList.get(position).getClassName());
                intent.putExtra("classGrade", classList.get(position).getGrade());
                startActivity(intent);
            }
        });

        //查看作业
        classAdapter.setOnItemArrangementClickListener(new ClassAdapter.OnItemArrangementClickListener() {
            @Override
            public void onItemArrangementClick(View view, int position) {
                Intent intent = new Intent(getActivity(), AssignmentActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("className", classList.get(position).getClassName());
                intent.putExtra("classId", classList.get(position).getId());
                startActivity(intent);

            }
        });

        classAdapter.setOnItemManageClickListener(new ClassAdapter.OnItemManageClickListener() {
            @Override
            public void onItemManageClick(View view, int position) {
                // The task list gets only classId, unlike the other two screens, which also get
                // the class name.
                Intent intent = new Intent(getActivity(), TaskListActivity.class);
                intent.putExtra("classId", classList.get(position).getId());
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }

        });

        //上拉加载更多
        rvClass.clearOnScrollListeners();
        // initView can run more than once, and the clear just above keeps only one scroll
        // listener, so one scroll never fires two loads.
        rvClass.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadMore() {
                // Loads only while isLoadMore holds; after a short page it just shows the end
                // footer.
                if (isLoadMore) {
                    //设置状态为正在加载
                    loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING);
                    // Raised before the call, so after page 0 the first scroll asks for page 1.
                    page++;
                    initLoadMore(page);
                } else {
                    //没有更多数据
                    loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING_END);
                }
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        size = 10;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            initData();
        }
    }

    private void initData() {
        // Reopens loading for scrolling and rewinds page before the first-page request goes out.
        isLoadMore = true;
        page = 0;
        Call<Hs<ClassTableBean>> classTableBeanCall = HttpUtils.create(getActivity()).create(UserApi.class).classTable(page, size);
        classTableBeanCall.enqueue(new Callback<Hs<ClassTableBean>>() {
            @Override
            public void onResponse(Call<Hs<ClassTableBean>> call, Response<Hs<ClassTableBean>> response) {
                try {
                    if (response.body().getErrcode() == 0) {
                        if (classList != null) {
                            // Cleared only after a successful response, so a failed refresh keeps
                            // the rows already shown.
                            classList.clear();
                        }
                        classList.addAll(response.body().getBean().getContent());
                        loadMoreWrapper.notifyDataSetChanged();
                        //加载完成
                        loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING_COMPLETE);

                        // Compares the whole list with 10. A first page of, say, 4 items means
                        // nothing more exists, so the first scroll shows LOADING_END.
                        if (classList.size() < 10) {
                            isLoadMore = false;
                        }
                    } else {
                        // On a server error the old rows stay and page stays at 0.
                        Toast.makeText(getActivity(), response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    if (downRefresh != null && downRefresh.isRefreshing()) downRefresh.setRefreshing(false);
                }
                if (downRefresh != null && downRefresh.isRefreshing()) downRefresh.setRefreshing(false);
            }

            @Override
            public void onFailure(Call<Hs<ClassTableBean>> call, Throwable t) {
                // A failed refresh only stops the spinner; the list, page and isLoadMore are left
                // as initData set them.
                if (downRefresh != null && downRefresh.isRefreshing()) downRefresh.setRefreshing(false);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @OnClick(R.id.tv_found_class)
    public void onViewClicked() {
        // Goes on to open FoundClassActivity only when Check.isFastClick() returns true; otherwise
        // the tap is dropped.
        if (!Check.isFastClick()) return;
        startActivity(new Intent(getActivity(), FoundClassActivity.class));
    }
}
