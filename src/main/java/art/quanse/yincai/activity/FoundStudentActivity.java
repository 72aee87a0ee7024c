/*
 * Shows a paged list of matched teachers (for a student) or students (for a teacher), choosing the
 * endpoint from the stored "identity" value on each request. onResume sets the page size and
 * reloads page 0. Swipe-to-refresh does the same reload, and the endless scroll listener fetches
 * later pages while isLoadMore is true. Every request fills the shared foundList, which
 * SeekAdapter shows through its LoadMoreWrapper. reloadCount works as a generation number, so
 * load-more replies started before a reload are dropped. Tapping a row opens the detail screen
 * with that row's id.
 */
package art.quanse.yincai.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import art.quanse.yincai.R;
import art.quanse.yincai.adapter.SeekAdapter;
import art.quanse.yincai.api.HttpUtils;
import art.quanse.yincai.api.UserApi;
import art.quanse.yincai.api.bean.Hs;
import art.quanse.yincai.api.bean.SeekAllStudentBean;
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

/**
 * 已找到老师/学生
 */
public class FoundStudentActivity extends AppCompatActivity {

    @BindView(R.id.iv_back)
    RelativeLayout ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.rlv_seek)
    RecyclerView rlvSeek;
    @BindView(R.id.down_refresh)
    SwipeRefreshLayout downRefresh;
    private SeekAdapter seekAdapter;
    /**
     * The one backing list for every adapter built here. Reloads clear it in place and pages
     * append to it, so the adapters never need replacing to see new data.
     */
    private ArrayList<SeekAllStudentBean.ContentBean> foundList = new ArrayList<>();
    /**
     * Zero-based index of the last page requested. onLoadMore raises it before a request and
     * loadMoreFailed lowers it again, so a failed page is asked for again on the next scroll.
     */
    private int page = 0;
    /**
     * Page size sent with every request. It stays 0 until onResume sets it to 8, and it is also
     * the threshold that decides whether the last page was reached.
     */
    private int size;
    /**
     * True while more pages may exist. Each full reload sets it, and a reply with fewer rows than
     * size clears it.
     */
    private boolean isLoadMore = false;
    private LoadMoreWrapper loadMoreWrapper;
    /**
     * Raised by each full reload. Load-more callbacks compare their captured copy with it and
     * ignore replies that arrive after a reload, so a stale page is not appended to the fresh
     * list.
     */
    private int reloadCount = 0;
    private final SeekAdapter.OnItemClickListener openDetail = new SeekAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            Intent intent = new Intent(FoundStudentActivity.this, TSDetailedActivity.class);
            // position indexes foundList directly, so the adapter's rows must stay in the same
            // order as the list.
            intent.putExtra("id", foundList.get(position).getId());
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_found_student);
        ButterKnife.bind(this);
        Utils.mTransparent(getWindow());
        // The title, the refresh action and the paging all branch on the same stored identity.
        // "Student" means the list holds teachers; any other value means students.
        if (SPUtils.share().getString("identity").equals("Student")) {
            tvTitle.setText("已找到老师");
        } else {
            tvTitle.setText("已找到学生");
        }
        rlvSeek.setItemAnimator(null);
        rlvSeek.setLayoutManager(new MyLinearLayoutManager(this, RecyclerView.VERTICAL, false));
        seekAdapter = new SeekAdapter(foundList);
        loadMoreWrapper = new LoadMoreWrapper(seekAdapter);
        // The RecyclerView shows the wrapper, which adds a loading footer around seekAdapter, so
        // change notifications go through loadMoreWrapper.
        rlvSeek.setAdapter(loadMoreWrapper);
        downRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (SPUtils.share().getString("identity").equals("Student")) {
                    initTeacher();
                } else {
                    initStudent();
                }
            }
        });
        rlvSeek.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadMore() {
                // Once paging has ended, the footer switches to its end state and no request is
                // sent.
                if (isLoadMore) {
                    loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING);
                    // The page advances before the call, and loadMoreFailed steps it back if this
                    // page cannot be loaded.
                    page++;
                    if (SPUtils.share().getString("identity").equals("Student")) {
                        initLoadMoreTeacher(page);
                    } else {
                        initLoadMoreStudent(page);
                    }
                } else {
                    loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING_END);
                }
            }
        });
        seekAdapter.setOnItemClickListener(openDetail);
    }

    //学生找老师(加载更多)
    private void initLoadMoreTeacher(int page) {
        // Captures the reload generation when the request is sent. If initTeacher or initStudent
        // runs before the reply arrives, the numbers differ and the reply is ignored.
        final int requestReload = reloadCount;
        HttpUtils.create(this).create(UserApi.class).stuFound(page, size).enqueue(new Callback<Hs<SeekAllStudentBean>>() {
            @Override
            public void onResponse(Call<Hs<SeekAllStudentBean>> call, Response<Hs<SeekAllStudentBean>> response) {
                if (requestReload != reloadCount) {
                    return;
                }
                try {
                    if (response.body().getErrcode() == 0) {
                        foundList.addAll(response.body().getBean().getContent());
                        loadMoreWrapper.notifyDataSetChanged();
                        loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING_COMPLETE);
                        // Unlike the first load, this checks the size of the page just received.
                        // For example, a page of 3 rows with size 8 marks the end of the list.
                        if (response.body().getBean().getContent().size() < size) {
                            isLoadMore = false;
                        }
                    } else {
                        Toast.makeText(FoundStudentActivity.this, response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                        loadMoreFailed();
                    }
                } catch (Exception e) {
                    // A null body or null content throws an exception and lands here, which rolls
                    // the page back just as a server error does.
                    Toast.makeText(FoundStudentActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
                    loadMoreFailed();
                    if (downRefresh != null && downRefresh.isRefreshing()) {
                        downRefresh.setRefreshing(false);
                    }
                }
                // Stops the refresh spinner whatever the outcome, in case a pull-to-refresh
                // started while this page was loading.
                if (downRefresh != null && downRefresh.isRefreshing()) {
                    downRefresh.setRefreshing(false);
                }
            }

            @Override
            public void onFailure(Call<Hs<SeekAllStudentBean>> call, Throwable t) {
                if (requestReload != reloadCount) {
                    return;
                }
                // On a network failure the page increment is undone so the same page is retried.
                loadMoreFailed();
                if (downRefresh != null && downRefresh.isRefreshing()) {
                    downRefresh.setRefreshing(false);
                }
            }
        });
    }

    //老师找学生(加载更多)
    private void initLoadMoreStudent(int page) {
        // Mirrors initLoadMoreTeacher for the teacher side, calling teaFound instead of stuFound
        // with the same generation check and end-of-list rule.
        final int requestReload = reloadCount;
        HttpUtils.create(this).create(UserApi.class).teaFound(page, size).enqueue(new Callback<Hs<SeekAllStudentBean>>() {
            @Override
            public void onResponse(Call<Hs<SeekAllStudentBean>> call, Response<Hs<SeekAllStudentBean>> response) {
                if (requestReload != reloadCount) {
                    return;
                }
                try {
                    if (response.body().getErrcode() == 0) {
                        foundList.addAll(response.body().getBean().getContent());
                        loadMoreWrapper.notifyDataSetChanged();
                        loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING_COMPLETE);
                        if (response.body().getBean().getContent().size() < size) {
                            isLoadMore = false;
                        }
                    } else {
                        Toast.makeText(FoundStudentActivity.this, response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                        loadMoreFailed();
                    }
                } catch (Exception e) {
                    Toast.makeText(FoundStudentActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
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
            public void onFailure(Call<Hs<SeekAllStudentBean>> call, Throwable t) {
                if (requestReload != reloadCount) {
                    return;
                }
                loadMoreFailed();
                if (downRefresh != null && downRefresh.isRefreshing()) {
                    downRefresh.setRefreshing(false);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page size is fixed at 8 before the reload, so the first request and all later size
        // checks use it. Every return to this screen reloads from page 0 and discards pages loaded
        // earlier.
        size = 8;
        if (SPUtils.share().getString("identity").equals("Student")) {
            initTeacher();
        } else {
            initStudent();
        }

    }

    //学生找老师
    private void initTeacher() {
        // Paging state is reset before the request: page 0, more pages assumed, and a new
        // generation so load-more replies still in flight are dropped.
        isLoadMore = true;
        page = 0;
        reloadCount++;
        // Clearing and notifying here empties the screen at once, instead of showing old rows
        // until the reply arrives.
        if (foundList != null) {
            foundList.clear();
            loadMoreWrapper.notifyDataSetChanged();
        }
        HttpUtils.create(this).create(UserApi.class).stuFound(page, size).enqueue(new Callback<Hs<SeekAllStudentBean>>() {
            @Override
            public void onResponse(Call<Hs<SeekAllStudentBean>> call, Response<Hs<SeekAllStudentBean>> response) {
                try {
                    if (response.body().getErrcode() == 0) {
                        foundList.addAll(response.body().getBean().getContent());
                        loadMoreWrapper.notifyDataSetChanged();
                        loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING_COMPLETE);
                        // On the first page the whole list size equals the page's size. For
                        // example, 5 rows against size 8 ends paging at once, while exactly 8 rows
                        // keeps it on.
                        if (foundList.size() < size) {
                            isLoadMore = false;
                        }
                    } else {
                        // A server error code shows the message returned with the reply, and the
                        // list stays empty.
                        Toast.makeText(FoundStudentActivity.this, response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Failures while reading the reply, such as a missing body, show nothing here
                    // apart from stopping the spinner.
                    if (downRefresh != null && downRefresh.isRefreshing()) {
                        downRefresh.setRefreshing(false);
                    }
                }
                if (downRefresh != null && downRefresh.isRefreshing()) {
                    downRefresh.setRefreshing(false);
                }
            }

            @Override
            public void onFailure(Call<Hs<SeekAllStudentBean>> call, Throwable t) {
                if (downRefresh != null && downRefresh.isRefreshing()) {
                    downRefresh.setRefreshing(false);
                }
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // When the activity handles a configuration change itself, this rebuilds the layout
        // manager and both adapters on the same foundList. The click listener is set again because
        // the new SeekAdapter is a fresh instance.
        rlvSeek.setItemAnimator(null);
        rlvSeek.setLayoutManager(new MyLinearLayoutManager(this, RecyclerView.VERTICAL, false));
        seekAdapter = new SeekAdapter(foundList);
        seekAdapter.setOnItemClickListener(openDetail);
        loadMoreWrapper = new LoadMoreWrapper(seekAdapter);
        rlvSeek.setAdapter(loadMoreWrapper);
    }


    //老师找学生
    private void initStudent() {
        // Same as initTeacher, but for a teacher looking for students, using teaFound.
        isLoadMore = true;
        page = 0;
        reloadCount++;
        if (foundList != null) {
            foundList.clear();
            loadMoreWrapper.notifyDataSetChanged();
        }
        HttpUtils.create(this).create(UserApi.class).teaFound(page, size).enqueue(new Callback<Hs<SeekAllStudentBean>>() {
            @Override
            public void onResponse(Call<Hs<SeekAllStudentBean>> call, Response<Hs<SeekAllStudentBean>> response) {
                try {
                    if (response.body().getErrcode() == 0) {
                        foundList.addAll(response.body().getBean().getContent());
                        loadMoreWrapper.notifyDataSetChanged();
                        loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING_COMPLETE);
                        if (foundList.size() < size) {
                            isLoadMore = false;
                        }
                    } else {
                        Toast.makeText(FoundStudentActivity.this, response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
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
            public void onFailure(Call<Hs<SeekAllStudentBean>> call, Throwable t) {
                if (downRefresh != null && downRefresh.isRefreshing()) {
                    downRefresh.setRefreshing(false);
                }
            }
        });
    }

    private void loadMoreFailed() {
        // Undoes the page++ from onLoadMore and puts the footer back in its complete state, so the
        // next scroll to the bottom requests the same page again.
        page--;
        loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING_COMPLETE);
    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        finish();
    }
}
