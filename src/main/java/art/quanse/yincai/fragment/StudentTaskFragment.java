/*
 * Shows task entries from jobTable as a paged list with pull-to-refresh and load-more on scroll.
 * initData reloads page 0 and replaces the contents of taskList. Scrolling to the end calls
 * onLoadMore, which advances page and calls initLoadMore to append the next page. isLoadMore is
 * set true by initData and cleared when a page comes back shorter than expected, and it decides
 * whether another page is requested. Loading starts when setUserVisibleHint reports the fragment
 * visible, not in onCreateView, and every change to taskList is followed by notifyDataSetChanged
 * on the wrapper.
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
import android.widget.Toast;

import art.quanse.yincai.R;
import art.quanse.yincai.activity.StudentTaskDetailsActivity;
import art.quanse.yincai.activity.SubmitTaskActivity;
import art.quanse.yincai.adapter.StudentTaskAdapter;
import art.quanse.yincai.api.HttpUtils;
import art.quanse.yincai.api.UserApi;
import art.quanse.yincai.api.bean.Hs;
import art.quanse.yincai.api.bean.TaskTableBean;
import art.quanse.yincai.util.MyLinearLayoutManager;
import art.quanse.yincai.util.Utils;
import art.quanse.yincai.wrapper.EndlessRecyclerOnScrollListener;
import art.quanse.yincai.wrapper.LoadMoreWrapper;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StudentTaskFragment extends Fragment {
    @BindView(R.id.task_rl)
    RecyclerView taskRl;
    @BindView(R.id.down_refresh)
    SwipeRefreshLayout downRefresh;
    /**
     * Holds the binding made in onCreateView, which onDestroyView releases.
     */
    Unbinder unbinder;
    private StudentTaskAdapter studentTaskAdapter;
    /**
     * Shared by the adapter, the click handlers and both loaders. It is changed in place with
     * clear and addAll. Click handlers index it with the adapter position they receive.
     */
    private ArrayList<TaskTableBean.ContentBean> taskList = new ArrayList<>();
    private LoadMoreWrapper loadMoreWrapper;
    /**
     * onLoadMore reads this flag to choose between requesting the next page (LOADING) and showing
     * the end footer (LOADING_END).
     */
    private boolean isLoadMore;
    /**
     * Zero-based index of the last page requested. initData sets it to 0, onLoadMore increments
     * it, and loadMoreFailed steps it back.
     */
    private int page = 0;
    /**
     * Page size sent to jobTable and compared against each returned page. It starts at 10, and
     * onResume sets it to 10 again.
     */
    private int size = 10;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.student_task_fragment, container, false);
        // Binding must come before initView, which uses taskRl and downRefresh.
        unbinder = ButterKnife.bind(this, view);
        initView();
        return view;
    }

    private void initView() {
        taskRl.setItemAnimator(null);
        taskRl.setLayoutManager(new MyLinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL, false));
        studentTaskAdapter = new StudentTaskAdapter(taskList);
        // The wrapper, not the inner adapter, is attached to the list, so load-state changes and
        // data notifications go through it.
        loadMoreWrapper = new LoadMoreWrapper(studentTaskAdapter);
        taskRl.setAdapter(loadMoreWrapper);
        // Pull-to-refresh discards the loaded pages and starts again from page 0.
        downRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initData();
            }
        });
        // initView also runs from onConfigurationChanged. Clearing first keeps a single
        // endless-scroll listener on the list.
        taskRl.clearOnScrollListeners();
        taskRl.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadMore() {
                if (isLoadMore) {
                    loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING);
                    // The page number advances before the request is sent and is rolled back
                    // if the request fails.
                    page++;
                    initLoadMore(page);
                } else {
                    loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING_END);
                }
            }
        });
        // A row tap opens the task details with that row's task id and class id.
        studentTaskAdapter.setOnItemClickListener(new StudentTaskAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(getActivity(), StudentTaskDetailsActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("jobId", taskList.get(position).getId());
                intent.putExtra("classId", taskList.get(position).getClassId());
                startActivity(intent);
            }
        });
        studentTaskAdapter.setOnItemHeadClickListener(new StudentTaskAdapter.OnItemHeadClickListener() {
            @Override
            public void onItemHeadClick(View view, int position) {
            }
        });

        // Sends jobAdmire for the tapped task. The local like state and count change only when the
        // server answers with errcode 0.
        studentTaskAdapter.setOnItemFabulousClickListener(new StudentTaskAdapter.OnItemFabulousClickListener() {
            @Override
            public void onItemFabulousClick(View view, final int position) {

                // The tapped item is captured so the response updates that item even if the list
                // is reloaded in between.
                final TaskTableBean.ContentBean item = taskList.get(position);
                HttpUtils.create(Utils.getContext()).create(UserApi.class).jobAdmire(item.getId()).enqueue(new Callback<Hs>() {
                    @Override
                    public void onResponse(Call<Hs> call, Response<Hs> response) {
                        try {
                            // Flips the stored state. For example, admired false with admire 5
                            // becomes admired true with admire 6, and tapping again gives false
                            // and 5.
                            if (response.body().getErrcode() == 0) {
                                boolean admired = item.getAdmired();
                                int admire = item.getAdmire();
                                if (!admired) {
                                    admired = true;
                                    admire++;
                                } else {
                                    admired = false;
                                    admire--;
                                }
                                item.setAdmire(admire);
                                item.setAdmired(admired);
                                loadMoreWrapper.notifyDataSetChanged();
                            } else {
                                // Shows the error code joined directly to the message. Code 3 with
                                // message "x" displays "3x".
                                Toast.makeText(getActivity(), response.body().getErrcode() + response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                        }

                    }

                    @Override
                    public void onFailure(Call<Hs> call, Throwable t) {

                    }
                });
            }
        });

        studentTaskAdapter.setOnItemSubmitClickListener(new StudentTaskAdapter.OnItemSubmitClickListener() {
            @Override
            public void onItemSubmitClick(View view, int position, String submit) {
                // A label equal to this exact text opens SubmitTaskActivity. Any other label opens
                // the details screen with the same extras.
                if (submit.equals("去提交作业")) {
                    Intent intent = new Intent(getActivity(), SubmitTaskActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("jobId", taskList.get(position).getId());
                    intent.putExtra("classId", taskList.get(position).getClassId());
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), StudentTaskDetailsActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("jobId", taskList.get(position).getId());
                    intent.putExtra("classId", taskList.get(position).getClassId());
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Rebuilds the layout manager, adapter and listeners against the same taskList, so rows
     * already loaded stay in the list.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        initView();
    }

    /**
     * Appends one page to taskList. The parameter shadows the field and fixes which page number a
     * failure rolls back.
     */
    private void initLoadMore(final int page) {
        HttpUtils.create(Utils.getContext()).create(UserApi.class).jobTable(page,size).enqueue(new Callback<Hs<TaskTableBean>>() {
            @Override
            public void onResponse(Call<Hs<TaskTableBean>> call, Response<Hs<TaskTableBean>> response) {
                try {
                    if (response.body().getErrcode() == 0) {
                        // New rows go after the existing ones, and existing rows are left
                        // unchanged.
                        taskList.addAll(response.body().getBean().getContent());
                        loadMoreWrapper.notifyDataSetChanged();
                        loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING_COMPLETE);
                        // A short page ends paging. With size 10, a page of 7 rows sets isLoadMore
                        // false, so the next scroll to the end shows LOADING_END. A full page of
                        // 10 keeps it true, so one more page is requested even if that page turns
                        // out empty.
                        if (response.body().getBean().getContent().size() < size) {
                            isLoadMore = false;
                        }
                    } else {
                        loadMoreFailed(page);
                    }
                } catch (Exception e) {
                    // A null body or bean throws inside the try block and is treated like a failed
                    // page.
                    loadMoreFailed(page);
                    if (downRefresh != null && downRefresh.isRefreshing()) {
                        downRefresh.setRefreshing(false);
                    }
                }

                // Stops the refresh spinner after every response, including ones that end in an
                // error code.
                if (downRefresh != null && downRefresh.isRefreshing()) {
                    downRefresh.setRefreshing(false);
                }
            }

            @Override
            public void onFailure(Call<Hs<TaskTableBean>> call, Throwable t) {
                loadMoreFailed(page);
                if (downRefresh != null && downRefresh.isRefreshing()) {
                    downRefresh.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Rolls page back only if no later page has been requested since. If page 3 fails while page
     * is still 3, page becomes 2 and scrolling retries page 3. If page has already moved on, it is
     * left alone. The footer is set back to LOADING_COMPLETE either way.
     */
    private void loadMoreFailed(int failedPage) {
        if (page == failedPage) {
            page = failedPage - 1;
        }
        loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING_COMPLETE);
    }

    /**
     * The flag and page are reset before the request is sent. Old rows are cleared only on
     * success, so a failed or rejected refresh keeps the current list on screen.
     */
    private void initData() {
        isLoadMore = true;
        page = 0;
        HttpUtils.create(Utils.getContext()).create(UserApi.class).jobTable(page,size).enqueue(new Callback<Hs<TaskTableBean>>() {
            @Override
            public void onResponse(Call<Hs<TaskTableBean>> call, Response<Hs<TaskTableBean>> response) {
                try {
                    if (response.body().getErrcode() == 0) {
                        if(taskList != null){
                            taskList.clear();
                        }
                        taskList.addAll(response.body().getBean().getContent());
                        loadMoreWrapper.notifyDataSetChanged();
                        loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING_COMPLETE);
                        // A first page shorter than 10 rows means no further page is requested.
                        if (taskList.size() < 10) {
                            isLoadMore = false;
                        }
                    } else {
                        // On an error code the current rows stay as they were.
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
            public void onFailure(Call<Hs<TaskTableBean>> call, Throwable t) {
                if (downRefresh != null && downRefresh.isRefreshing()) {
                    downRefresh.setRefreshing(false);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requests made before the first onResume already use the initial size.
        size = 10;
    }

    /**
     * Each time the fragment is reported visible, the whole list is reloaded from page 0.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser){
            initData();
        }

    }

    /**
     * After unbinding, downRefresh is null, and callbacks that arrive later skip the spinner
     * update through their null checks.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }
}
