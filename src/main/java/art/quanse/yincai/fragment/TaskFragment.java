/*
 * Shows the user's tasks as a paged list in a pull-to-refresh RecyclerView, with a load-more
 * footer added by LoadMoreWrapper. initData requests page 0 from jobTable and replaces the list.
 * It runs whenever the fragment becomes visible and on every pull-to-refresh. The scroll listener
 * calls initLoadMore for later pages, which are appended to the same list. taskList backs the
 * adapter and is read and changed by every network callback. Rows can also be admired, deleted
 * after a confirmation dialog, or opened in TaskDetailsActivity. size, set to 10 in onResume, is
 * the page size sent with both paging requests.
 */
package art.quanse.yincai.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import art.quanse.yincai.R;
import art.quanse.yincai.activity.AssignmentActivity;
import art.quanse.yincai.activity.TaskDetailsActivity;
import art.quanse.yincai.adapter.TaskAdapter;
import art.quanse.yincai.api.HttpUtils;
import art.quanse.yincai.api.UserApi;
import art.quanse.yincai.api.bean.Hs;
import art.quanse.yincai.api.bean.TaskTableBean;
import art.quanse.yincai.util.Check;
import art.quanse.yincai.util.DensityUtil;
import art.quanse.yincai.util.MyLinearLayoutManager;
import art.quanse.yincai.util.Utils;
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
 * 作业界面
 */

public class TaskFragment extends Fragment {

    @BindView(R.id.tv_assignment)
    TextView tvAssignment;
    @BindView(R.id.task_rl)
    RecyclerView taskRl;
    @BindView(R.id.down_refresh)
    SwipeRefreshLayout downRefresh;
    private TaskAdapter taskAdapter;
    /**
     * Set in onCreateView and released in onDestroyView, which also nulls the bound view fields.
     */
    Unbinder unbinder;

    /**
     * Changed in place only, never reassigned, so each adapter built by initView keeps seeing the
     * current rows.
     */
    private ArrayList<TaskTableBean.ContentBean> taskList = new ArrayList<>();

    private LoadMoreWrapper loadMoreWrapper;
    /**
     * Reset to true by initData; set false when a page comes back shorter than the page size,
     * after which scrolling to the end only shows LOADING_END.
     */
    private boolean isLoadMore;
    /**
     * Zero-based index of the last page requested; initData resets it to 0 and loadMoreFailed can
     * step it back.
     */
    private int page = 0;
    /**
     * Stays 0 until onResume sets it to 10.
     */
    private int size;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.task_fragment, container, false);
        unbinder = ButterKnife.bind(this, view);
        initView();

        return view;
    }

    /**
     * Also called again from onConfigurationChanged. Each call builds a fresh adapter and wrapper
     * over the same taskList and reattaches every listener.
     */
    private void initView() {
        taskRl.setItemAnimator(null);
        taskRl.setLayoutManager(new MyLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        taskAdapter = new TaskAdapter(taskList);
        loadMoreWrapper = new LoadMoreWrapper(taskAdapter);
        taskRl.setAdapter(loadMoreWrapper);
        downRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initData();
            }
        });
        // initView can run more than once, so old scroll listeners are removed first. Otherwise
        // each extra listener would issue its own page request on every load-more trigger.
        taskRl.clearOnScrollListeners();
        taskRl.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadMore() {
                if (isLoadMore) {
                    loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING);
                    // The page is advanced before the request and is rolled back if the
                    // request fails.
                    page++;
                    initLoadMore(page);
                } else {
                    loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING_END);
                }
            }
        });

        taskAdapter.setOnItemClickListener(new TaskAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(getActivity(), TaskDetailsActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // The adapter position indexes taskList directly, so the wrapper's footer row is
                // not counted here.
                intent.putExtra("jobId", taskList.get(position).getId());
                startActivity(intent);
            }
        });

        // Head clicks are accepted but do nothing.
        taskAdapter.setOnItemHeadClickListener(new TaskAdapter.OnItemHeadClickListener() {
            @Override
            public void onItemHeadClick(View view, int position) {

            }
        });
        taskAdapter.setOnItemDeleteClickListener(new TaskAdapter.OnItemDeleteClickListener() {
            @Override
            public void onItemDeleteClick(View view, final int position) {
                showDialog(position);
            }
        });

        taskAdapter.setOnItemFabulousClickListener(new TaskAdapter.OnItemFabulousClickListener() {
            @Override
            public void onItemFabulousClick(View view, final int position) {
                // Asks the server to toggle the admire state and then mirrors the toggle locally
                // instead of reloading. For example, admired false with a count of 5 becomes true
                // with 6; true with 6 goes back to false with 5. The row is looked up by position
                // when the reply arrives.
                HttpUtils.create(Utils.getContext()).create(UserApi.class).jobAdmire(taskList.get(position).getId()).enqueue(new Callback<Hs>() {
                    @Override
                    public void onResponse(Call<Hs> call, Response<Hs> response) {
                        try {
                            if (response.body().getErrcode() == 0) {
                                boolean admired = taskList.get(position).getAdmired();
                                int admire = taskList.get(position).getAdmire();
                                if (!admired) {
                                    admired = true;
                                    admire = admire + 1;
                                } else {
                                    admired = false;
                                    admire = admire - 1;
                                }
                                taskList.get(position).setAdmire(admire);
                                taskList.get(position).setAdmired(admired);
                                loadMoreWrapper.notifyDataSetChanged();
                            } else {
                                // The toast text is the error code followed directly by the error
                                // message.
                                Toast.makeText(getActivity(), response.body().getErrcode() + response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            Toast.makeText(Utils.getContext(), "点赞失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<Hs> call, Throwable t) {
                        Toast.makeText(Utils.getContext(), "点赞失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * The dialog is shown before its window is styled. The background drawable is cleared and the
     * width is fixed from 240.0F through DensityUtil, with the height wrapping the content and the
     * dialog centred.
     */
    private void showDialog(final int position) {
        final TaskTableBean.ContentBean item = taskList.get(position);
        final AlertDialog mAlertDialog = new AlertDialog.Builder(getActivity()).create();
        View view = LayoutInflater.from(Utils.getContext()).inflate(R.layout.delete_teacher_dialog, null, false);
        mAlertDialog.setView(view);
        mAlertDialog.show();
        mAlertDialog.getWindow().setBackgroundDrawable(null);
        Window window = mAlertDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        int w = DensityUtil.dip2px(getActivity(), 240.0F);
        lp.width = w;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        Button tv_confirm = view.findViewById(R.id.tv_confirm);
        Button tv_cancel = view.findViewById(R.id.tv_cancel);
        TextView tv_content = view.findViewById(R.id.tv_content);
        tv_content.setText("确认删除该作业？");
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAlertDialog.dismiss();
            }
        });
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The task was captured when the dialog opened, so that same task is deleted and
                // its row is removed wherever it sits when the reply arrives.
                HttpUtils.create(Utils.getContext()).create(UserApi.class).jobDelete(item.getId()).enqueue(new Callback<Hs>() {
                    @Override
                    public void onResponse(Call<Hs> call, Response<Hs> response) {
                        try {
                            if (response.body().getErrcode() == 0) {
                                // Looks the task up again because the list may have changed while
                                // the request was in flight; if a refresh has dropped it, nothing
                                // is removed.
                                int index = taskList.indexOf(item);
                                if (index >= 0) {
                                    taskList.remove(index);
                                    loadMoreWrapper.notifyItemRemoved(index);
                                    // Rebinds the rows after the removed one so their click
                                    // handlers see their new positions.
                                    loadMoreWrapper.notifyItemRangeChanged(index, taskList.size());
                                }
                            } else {
                                Toast.makeText(getActivity(), response.body().getErrcode() + response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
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
                // Closes the dialog at once, without waiting for the delete reply.
                mAlertDialog.dismiss();
            }
        });
        mAlertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning false leaves all key handling to the dialog, so Back still dismisses
                // it.
                return false;
            }
        });
        // Only outside touches are blocked; the Cancel button and Back still close the dialog.
        mAlertDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the list views and listeners against the existing taskList, so rows already
        // loaded stay visible.
        initView();
    }

    /**
     * Appends one page to taskList. A page with fewer rows than size ends paging: with size 10, a
     * reply of 4 rows sets isLoadMore false, so the next scroll to the end shows LOADING_END
     * instead of requesting again.
     */
    private void initLoadMore(int page) {
        HttpUtils.create(Utils.getContext()).create(UserApi.class).jobTable(page, size).enqueue(new Callback<Hs<TaskTableBean>>() {
            @Override
            public void onResponse(Call<Hs<TaskTableBean>> call, Response<Hs<TaskTableBean>> response) {
                try {
                    if (response.body().getErrcode() == 0) {
                        taskList.addAll(response.body().getBean().getContent());
                        loadMoreWrapper.notifyDataSetChanged();
                        loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING_COMPLETE);
                        int size1 = response.body().getBean().getContent().size();
                        // A non-zero errcode here shows no toast; the page is rolled back and
                        // the load state reset.
                        if (size1 < size) {
                            isLoadMore = false;
                        }
                    } else {
                        loadMoreFailed(page);
                    }
                } catch (Exception e) {
                    // Also covers a missing body or bean, rolling the page back the same way as a
                    // failed request.
                    loadMoreFailed(page);
                    if (downRefresh != null && downRefresh.isRefreshing()) {
                        downRefresh.setRefreshing(false);
                    }
                }
                // Runs on both the success and error-code paths, so the refresh spinner never
                // stays on after a reply.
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
     * Steps page back only if nothing has moved it since this request started. If page 3 fails
     * while page is still 3, page becomes 2 and the next scroll retries 3. If a refresh reset page
     * to 0 in the meantime, page is left at 0.
     */
    private void loadMoreFailed(int failedPage) {
        if (page == failedPage) {
            page = failedPage - 1;
        }
        // Uses LOADING_COMPLETE rather than an end state, so the footer allows another load-more
        // attempt.
        loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING_COMPLETE);
    }

    /**
     * Resets paging state before the request, so a load-more reply that arrives afterwards still
     * appends to whatever list this refresh produces.
     */
    private void initData() {
        isLoadMore = true;
        page = 0;
        HttpUtils.create(Utils.getContext()).create(UserApi.class).jobTable(page, size).enqueue(new Callback<Hs<TaskTableBean>>() {
            @Override
            public void onResponse(Call<Hs<TaskTableBean>> call, Response<Hs<TaskTableBean>> response) {
                try {
                    if (response.body().getErrcode() == 0) {
                        if (taskList != null) {
                            // The list is cleared only after a successful reply, so a failed
                            // refresh keeps the rows already shown.
                            taskList.clear();
                        }
                        taskList.addAll(response.body().getBean().getContent());
                        loadMoreWrapper.notifyDataSetChanged();
                        loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING_COMPLETE);
                        // The first page is checked against the literal 10 rather than size; a
                        // first page of 7 rows means there are no further pages.
                        if (taskList.size() < 10) {
                            isLoadMore = false;
                        }
                    } else {
                        // Unlike the load-more and admire paths, only the message is shown,
                        // without the code.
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
        size = 10;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Every time the fragment becomes visible to the user, the list is reloaded from page 0.
        if (isVisibleToUser) {
            initData();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this the bound views are null; the network callbacks null-check downRefresh before
        // touching the spinner.
        unbinder.unbind();
    }

    @OnClick(R.id.tv_assignment)
    public void onViewClicked() {
        // Opens AssignmentActivity only when Check.isFastClick() returns true.
        if (!Check.isFastClick()) {
            return;
        }
        startActivity(new Intent(getActivity(), AssignmentActivity.class));
    }
}
