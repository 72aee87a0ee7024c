/*
 * Shows the task list for one class, fetched page by page from the server, with a different
 * adapter and set of row actions depending on whether the stored identity is Student. onResume
 * reads the class id and calls initData, which clears the list and loads page zero; the
 * swipe-to-refresh gesture also calls initData. Scrolling to the end calls initLoadMore for the
 * next page while isLoadMore is true. The shared taskList, the page counter and listGeneration tie
 * the two loaders together. Row actions either open a detail or submit screen with the job id, or
 * ask the server to toggle an admire or delete a job and then update taskList in place.
 */
package art.quanse.yincai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import art.quanse.yincai.R;
import art.quanse.yincai.adapter.StudentTaskAdapter;
import art.quanse.yincai.adapter.TaskAdapter;
import art.quanse.yincai.api.HttpUtils;
import art.quanse.yincai.api.UserApi;
import art.quanse.yincai.api.bean.Hs;
import art.quanse.yincai.api.bean.TaskTableBean;
import art.quanse.yincai.util.ButtomAdaptationUtil;
import art.quanse.yincai.util.MyLinearLayoutManager;
import art.quanse.yincai.util.SPUtils;
import art.quanse.yincai.util.Utils;
import art.quanse.yincai.wrapper.EndlessRecyclerOnScrollListener;
import art.quanse.yincai.wrapper.LoadMoreWrapper;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TaskListActivity extends AppCompatActivity {
    @BindView(R.id.iv_back)
    RelativeLayout ivBack;
    @BindView(R.id.task_rl)
    RecyclerView taskRl;
    @BindView(R.id.down_refresh)
    SwipeRefreshLayout downRefresh;
    /**
     * Read from the launching intent on every onResume. When the extra is absent, -1 is used and
     * sent to the server as is.
     */
    private long classId;
    /**
     * Backs whichever adapter onCreate builds. Every loader and row handler changes this one list
     * and then notifies loadMoreWrapper, not the inner adapter.
     */
    private ArrayList<TaskTableBean.ContentBean> taskList = new ArrayList<>();
    private TaskAdapter taskAdapter;
    private StudentTaskAdapter studentTaskAdapter;
    /**
     * Wraps the inner adapter to add the load-more footer. It is the adapter set on taskRl, so all
     * change notifications go through it.
     */
    private LoadMoreWrapper loadMoreWrapper;
    /**
     * Zero-based index of the last page requested. initData resets it to 0, and onLoadMore
     * advances it before each request.
     */
    private int page = 0;
    /**
     * True while more pages may exist on the server. It is cleared once a page comes back shorter
     * than a full page.
     */
    private boolean isLoadMore;
    /**
     * Page size sent to the server. onResume sets it to 10 before the first request.
     */
    private int size;
    /**
     * Each initData call increments this. initLoadMore captures it, so a reply that arrives after
     * a refresh is dropped instead of being appended to the new list. Example: a load-more starts
     * at generation 3, a refresh moves the field to 4, and the late reply sees 3 != 4 and returns.
     */
    private int listGeneration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //检测是否有虚拟按键并且适配
        if (ButtomAdaptationUtil.hasNavigationBar(this)) {
            ButtomAdaptationUtil.initActivity(findViewById(android.R.id.content));
        }
        setContentView(R.layout.activity_task_list);
        ButterKnife.bind(this);
        Utils.mTransparent(getWindow());//透明状态栏
        // With no item animator, the frequent notifyDataSetChanged calls and removals redraw rows
        // without animation.
        taskRl.setItemAnimator(null);
        taskRl.setLayoutManager(new MyLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // The role picks the adapter and its listeners once per creation. Any identity other than
        // exactly Student gets the TaskAdapter branch, which has the delete action.
        if (SPUtils.share().getString("identity").equals("Student")) {
            studentTaskAdapter = new StudentTaskAdapter(taskList);
            loadMoreWrapper = new LoadMoreWrapper(studentTaskAdapter);
            taskRl.setAdapter(loadMoreWrapper);
            studentTaskAdapter.setOnItemClickListener(new StudentTaskAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    Intent intent = new Intent(TaskListActivity.this, StudentTaskDetailsActivity.class);
                    // SINGLE_TOP reuses the target activity if it is already on top of the stack
                    // instead of starting a second copy.
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // Rows are looked up in taskList by adapter position, which relies on the list
                    // and the adapter rows staying in the same order.
                    intent.putExtra("jobId", taskList.get(position).getId());
                    intent.putExtra("classId", taskList.get(position).getClassId());
                    startActivity(intent);
                }
            });
            studentTaskAdapter.setOnItemFabulousClickListener(new StudentTaskAdapter.OnItemFabulousClickListener() {
                @Override
                public void onItemFabulousClick(View view, int position) {
                    // The request carries only the job id. The local admire state is flipped only
                    // after the server answers with errcode 0.
                    HttpUtils.create(Utils.getContext()).
                            create(UserApi.class).jobAdmire(taskList.get(position).getId()).
                            enqueue(new Callback<Hs>() {
                                @Override
                                public void onResponse(Call<Hs> call, Response<Hs> response) {
                                    // Any exception here, including a missing body, shows a toast
                                    // and the list is left as it was.
                                    try {
                                        if (response.body().getErrcode() == 0) {
                                            // Flips the local state to match. For example, admired
                                            // false with 5 admires becomes true with 6, and
                                            // admired true with 6 becomes false with 5.
                                            boolean admired = taskList.get(position).getAdmired();
                                            int admire = taskList.get(position).getAdmire();
                                            if (!admired) {
                                                admired = true;
                                                ++admire;
                                            } else {
                                                admired = false;
                                                --admire;
                                            }
                                            taskList.get(position).setAdmire(admire);
                                            taskList.get(position).setAdmired(admired);
                                            // notifyDataSetChanged rebinds every row, including
                                            // the one whose count and flag just changed.
                                            loadMoreWrapper.notifyDataSetChanged();
                                        } else {
                                            // The toast text is the numeric code joined directly
                                            // to the server message, with no separator.
                                            Toast.makeText(TaskListActivity.this, response.body().getErrcode() + response.body().getErrmsg(), Toast.LENGTH_SHORT).show();

                                        }
                                    } catch (Exception e) {
                                        Toast.makeText(TaskListActivity.this, "点赞失败", Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onFailure(Call<Hs> call, Throwable t) {
                                    Toast.makeText(TaskListActivity.this, "点赞失败", Toast.LENGTH_SHORT).show();
                                }
                            });

                }
            });
            studentTaskAdapter.setOnItemSubmitClickListener(new StudentTaskAdapter.OnItemSubmitClickListener() {
                @Override
                public void onItemSubmitClick(View view, int position, String submit) {
                    // The button label decides the target. Only the exact submit label opens
                    // SubmitTaskActivity; every other label opens the details screen with the same
                    // two extras.
                    if (submit.equals("去提交作业")) {
                        Intent intent = new Intent(TaskListActivity.this, SubmitTaskActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra("jobId", taskList.get(position).getId());
                        intent.putExtra("classId", taskList.get(position).getClassId());
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(TaskListActivity.this, StudentTaskDetailsActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra("jobId", taskList.get(position).getId());
                        intent.putExtra("classId", taskList.get(position).getClassId());
                        startActivity(intent);
                    }

                }
            });

        } else {
            taskAdapter = new TaskAdapter(taskList);
            loadMoreWrapper = new LoadMoreWrapper(taskAdapter);
            taskRl.setAdapter(loadMoreWrapper);
            taskAdapter.setOnItemClickListener(new TaskAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // The teacher details screen gets only the job id, unlike the student screens,
                    // which also receive the class id.
                    Intent intent = new Intent(TaskListActivity.this, TaskDetailsActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("jobId", taskList.get(position).getId());
                    startActivity(intent);
                }
            });
            taskAdapter.setOnItemHeadClickListener(new TaskAdapter.OnItemHeadClickListener() {
                @Override
                public void onItemHeadClick(View view, int position) {

                }
            });
            taskAdapter.setOnItemDeleteClickListener(new TaskAdapter.OnItemDeleteClickListener() {
                @Override
                public void onItemDeleteClick(View view, int position) {
                    // The item object is captured, not its position, so the row removed on success
                    // is the one tapped even if the list shifted while the request was pending. If
                    // a refresh cleared it meanwhile, indexOf returns -1 and nothing is removed.
                    final TaskTableBean.ContentBean item = taskList.get(position);
                    HttpUtils.create(Utils.getContext()).
                            create(UserApi.class).jobDelete(item.getId()).
                            enqueue(new Callback<Hs>() {
                                @Override
                                public void onResponse(Call<Hs> call, Response<Hs> response) {
                                    try {
                                        if (response.body().getErrcode() == 0) {
                                            int index = taskList.indexOf(item);
                                            if (index >= 0) {
                                                taskList.remove(index);
                                                // The range change that follows makes the rows after
                                                // the removed one rebind, so their position-based
                                                // click handlers use the shifted indices.
                                                loadMoreWrapper.notifyItemRemoved(index);
                                                loadMoreWrapper.notifyItemRangeChanged(index, taskList.size());
                                            }
                                        } else {
                                            Toast.makeText(TaskListActivity.this, response.body().getErrcode() + response.body().getErrmsg(), Toast.LENGTH_SHORT).show();

                                        }
                                    } catch (Exception e) {
                                        Toast.makeText(TaskListActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onFailure(Call<Hs> call, Throwable t) {
                                    Toast.makeText(TaskListActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
                                }
                            });

                }
            });
            taskAdapter.setOnItemFabulousClickListener(new TaskAdapter.OnItemFabulousClickListener() {
                @Override
                public void onItemFabulousClick(View view, int position) {
                    // Same toggle as the student listener: the local admired flag and count flip
                    // only when the reply has errcode 0.
                    HttpUtils.create(Utils.getContext()).
                            create(UserApi.class).jobAdmire(taskList.get(position).getId()).
                            enqueue(new Callback<Hs>() {
                                @Override
                                public void onResponse(Call<Hs> call, Response<Hs> response) {
                                    try {
                                        if (response.body().getErrcode() == 0) {
                                            boolean admired = taskList.get(position).getAdmired();
                                            int admire = taskList.get(position).getAdmire();
                                            if (!admired) {
                                                admired = true;
                                                ++admire;
                                            } else {
                                                admired = false;
                                                --admire;
                                            }
                                            taskList.get(position).setAdmire(admire);
                                            taskList.get(position).setAdmired(admired);
                                            loadMoreWrapper.notifyDataSetChanged();
                                        } else {
                                            Toast.makeText(TaskListActivity.this, response.body().getErrcode() + response.body().getErrmsg(), Toast.LENGTH_SHORT).show();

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
        }


        // Pulling down restarts from page zero through initData. The spinner is stopped when that
        // request's reply or failure arrives.
        downRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initData();
            }
        });
        // LOADING is set before the next page is requested, and LOADING_END is set once
        // isLoadMore is false. LOADING_COMPLETE is set in the response handlers.
        taskRl.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadMore() {
                // Example: page 0 returned a full 10 rows, so page becomes 1 and page 1 is
                // requested. Once a short page has cleared isLoadMore, later scrolls only show the
                // end state.
                if (isLoadMore) {
                    loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING);
                    page++;
                    initLoadMore(page);
                } else {
                    loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING_END);
                }

            }

        });
    }

    /**
     * Appends the given page to the list, unlike initData, which replaces the list. An error code
     * shows no toast here; the page counter steps back so the same page is asked for again.
     */
    private void initLoadMore(int page) {
        final int generation = listGeneration;
        HttpUtils.create(this).
                create(UserApi.class).classJobTable(classId, page, size).
                enqueue(new Callback<Hs<TaskTableBean>>() {
                    @Override
                    public void onResponse(Call<Hs<TaskTableBean>> call, Response<Hs<TaskTableBean>> response) {
                        // A stale reply also leaves page and the load state alone, since the newer
                        // initData has already reset them.
                        if (generation != listGeneration) {
                            return;
                        }
                        try {
                            if (response.body().getErrcode() == 0) {
                                // Appends the page to the current list. The short-page test below
                                // checks this page's own length against size, not the list total.
                                taskList.addAll(response.body().getBean().getContent());

                                loadMoreWrapper.notifyDataSetChanged();
                                loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING_COMPLETE);
                                //是否还有更多
                                if (response.body().getBean().getContent().size() < size) {
                                    isLoadMore = false;
                                }

                            } else {
                                // Steps page back so the same page is requested next time. A
                                // failed request for page 2 sets page to 1, and the next
                                // onLoadMore increments it to 2 again. The parameter shadows the
                                // field, hence the qualified name.
                                TaskListActivity.this.page = page - 1;
                                loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING_COMPLETE);
                            }

                        } catch (Exception e) {
                            // Same rollback when reading the body throws, for example on a missing
                            // body or bean.
                            TaskListActivity.this.page = page - 1;
                            loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING_COMPLETE);
                            if (downRefresh != null && downRefresh.isRefreshing()) {
                                downRefresh.setRefreshing(false);
                            }
                        }
                        // The refresh spinner is stopped after every current response, whether the
                        // page was added, the code was nonzero or the handling threw.
                        if (downRefresh != null && downRefresh.isRefreshing()) {
                            downRefresh.setRefreshing(false);
                        }
                    }

                    @Override
                    public void onFailure(Call<Hs<TaskTableBean>> call, Throwable t) {
                        if (generation != listGeneration) {
                            return;
                        }
                        // A network failure rolls page back the same way and clears the loading
                        // footer state, with no message.
                        TaskListActivity.this.page = page - 1;
                        loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING_COMPLETE);
                        if (downRefresh != null && downRefresh.isRefreshing()) {
                            downRefresh.setRefreshing(false);
                        }
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reading the extras here and calling initData means every return to this screen, such as
        // back from a detail or submit screen, reloads page zero.
        classId = getIntent().getLongExtra("classId", -1);

        size = 10;
        initData();
    }


    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        finish();
    }

    /**
     * Replaces the list with page zero. It resets isLoadMore and page, and it increments
     * listGeneration so that pending load-more replies are ignored.
     */
    private void initData() {
        isLoadMore = true;
        page = 0;
        listGeneration++;
        if (taskList != null) {
            // The list is emptied before the request, and the adapter is told at once so its
            // count matches the empty list.
            taskList.clear();
            loadMoreWrapper.notifyDataSetChanged();
        }

        HttpUtils.create(this).
                create(UserApi.class).classJobTable(classId, page, size).
                enqueue(new Callback<Hs<TaskTableBean>>() {
                    @Override
                    public void onResponse(Call<Hs<TaskTableBean>> call, Response<Hs<TaskTableBean>> response) {
                        try {
                            if (response.body().getErrcode() == 0) {
                                // Because the list was just cleared, its size equals the length of
                                // page zero. For example, 7 rows gives 7 < 10 and no further pages
                                // are requested, while exactly 10 keeps isLoadMore true.
                                taskList.addAll(response.body().getBean().getContent());
                                loadMoreWrapper.notifyDataSetChanged();
                                loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING_COMPLETE);
                                //是否还有更多
                                if (taskList.size() < 10) {
                                    isLoadMore = false;
                                }
                            } else {
                                // This error branch shows only the message. page and isLoadMore
                                // stay as they were reset above.
                                Toast.makeText(TaskListActivity.this, response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                            if (downRefresh != null && downRefresh.isRefreshing()) {
                                downRefresh.setRefreshing(false);
                            }
                        }
                        // Runs after both the success and error branches, so the refresh spinner
                        // stops once any reply has been handled.
                        if (downRefresh != null && downRefresh.isRefreshing()) {
                            downRefresh.setRefreshing(false);
                        }
                    }

                    @Override
                    public void onFailure(Call<Hs<TaskTableBean>> call, Throwable t) {
                        // On a network failure the list stays empty after the clear, and only the
                        // spinner is stopped.
                        if (downRefresh != null && downRefresh.isRefreshing()) {
                            downRefresh.setRefreshing(false);
                        }
                    }
                });

    }
}
