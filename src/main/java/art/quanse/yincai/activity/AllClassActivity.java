/*
 * Shows a two-column grid of class-table entries that it fetches page by page from
 * UserApi.classTable. onResume sets the page size and calls initData, which fetches page 0 and
 * replaces the list. Pull-to-refresh also calls initData. Scrolling to the end raises page and
 * calls initLoadMore, which appends results while isLoadMore is true. Each initData call bumps
 * loadGeneration, so a load-more callback started before a refresh drops its result, and
 * loadMoreFailed rolls the page back after a failed append.
 */
package art.quanse.yincai.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import art.quanse.yincai.R;
import art.quanse.yincai.adapter.AllClassAdapter;
import art.quanse.yincai.api.HttpUtils;
import art.quanse.yincai.api.UserApi;
import art.quanse.yincai.api.bean.ClassTableBean;
import art.quanse.yincai.api.bean.Hs;
import art.quanse.yincai.util.ButtomAdaptationUtil;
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

public class AllClassActivity extends AppCompatActivity {

    @BindView(R.id.classRecyclerView)
    RecyclerView classRecyclerView;
    @BindView(R.id.down_refresh)
    SwipeRefreshLayout downRefresh;
    @BindView(R.id.iv_back)
    RelativeLayout ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    /**
     * Backing list shared with AllClassAdapter. It is only cleared and appended in place, never
     * reassigned, so the adapter always reads the same list.
     */
    private ArrayList<ClassTableBean.ContentBean> classList = new ArrayList<>();
    private LoadMoreWrapper loadMoreWrapper;
    /**
     * True while more pages may exist. initData sets it, and it is cleared when a page returns
     * fewer items than requested.
     */
    private boolean isLoadMore;
    /**
     * Zero-based index of the last page requested. Only initData resets it, and only
     * loadMoreFailed moves it back.
     */
    private int page = 0;
    /**
     * Counter raised by each initData call; initLoadMore captures it at send time. Example: a
     * page-2 request goes out under generation 3, then the user pulls to refresh and the counter
     * becomes 4. The page-2 response then returns early instead of appending after the new page 0.
     */
    private int loadGeneration;
    /**
     * Items per request, set in onResume before the first initData call.
     */
    private int size;
    private AllClassAdapter allClassAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ButtomAdaptationUtil.hasNavigationBar(this)) {
            ButtomAdaptationUtil.initActivity(findViewById(android.R.id.content));
        }
        setContentView(R.layout.activity_all_class);
        ButterKnife.bind(this);
        Utils.mTransparent(getWindow());
        // With no item animator, notifyDataSetChanged redraws the grid without item animations.
        classRecyclerView.setItemAnimator(null);
        classRecyclerView.setLayoutManager(new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false));

        allClassAdapter = new AllClassAdapter(classList);
        // The RecyclerView gets the wrapper rather than the adapter, so data changes are notified
        // through loadMoreWrapper and load states are set on it.
        loadMoreWrapper = new LoadMoreWrapper(allClassAdapter);
        classRecyclerView.setAdapter(loadMoreWrapper);

        downRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initData();
            }
        });
        classRecyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadMore() {
                // isLoadMore turns false once a page comes back shorter than requested. After
                // that, scrolling only shows LOADING_END and sends no request.
                if (isLoadMore) {
                    loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING);
                    // The page is advanced before the request is sent. An error or failed response
                    // moves it back.
                    page++;
                    initLoadMore(page);
                } else {
                    loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING_END);
                }
            }
        });
    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set before initData so the first request and every later page ask for 10 items.
        size = 10;
        // Runs on every resume, so coming back to this screen reloads page 0 and drops appended
        // pages once the response arrives.
        initData();

    }

    private void initData() {
        isLoadMore = true;
        page = 0;
        loadGeneration++;
        // A missing body throws inside the try. The catch only stops the spinner and leaves the
        // list unchanged.
        HttpUtils.create(this).create(UserApi.class).classTable(page, size).enqueue(new Callback<Hs<ClassTableBean>>() {
            @Override
            public void onResponse(Call<Hs<ClassTableBean>> call, Response<Hs<ClassTableBean>> response) {
                try {
                    if (response.body().getErrcode() == 0) {

                        // The list is cleared only on success, so an error code or a failed call
                        // keeps the items already shown.
                        if (classList != null) {
                            classList.clear();
                        }
                        classList.addAll(response.body().getBean().getContent());
                        loadMoreWrapper.notifyDataSetChanged();
                        loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING_COMPLETE);

                        // The first-page check compares against the literal 10, which matches size
                        // as set in onResume. For example, 7 items on page 0 stops any further
                        // load-more requests.
                        if (classList.size() < 10) {
                            isLoadMore = false;
                        }
                    } else {
                        Toast.makeText(AllClassActivity.this, response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    if (downRefresh != null && downRefresh.isRefreshing()) {
                        //这里最终保证页面刷新控件的结束
                        downRefresh.setRefreshing(false);
                    }
                }
                if (downRefresh != null && downRefresh.isRefreshing()) {
                    //这里最终保证页面刷新控件的结束
                    downRefresh.setRefreshing(false);
                }
            }

            @Override
            public void onFailure(Call<Hs<ClassTableBean>> call, Throwable t) {
                // A failed first-page request leaves the shown list as it was and only stops the
                // spinner.
                if (downRefresh != null && downRefresh.isRefreshing()) {
                    //这里最终保证页面刷新控件的结束
                    downRefresh.setRefreshing(false);
                }
            }
        });
    }

    private void initLoadMore(int page) {
        // Snapshot of the refresh counter at send time, compared in both callbacks before any
        // state is touched.
        final int generation = loadGeneration;
        HttpUtils.create(this).create(UserApi.class).classTable(page, size).enqueue(new Callback<Hs<ClassTableBean>>() {
            @Override
            public void onResponse(Call<Hs<ClassTableBean>> call, Response<Hs<ClassTableBean>> response) {
                if (generation != loadGeneration) {
                    return;
                }
                try {
                    if (response.body().getErrcode() == 0) {
                        classList.addAll(response.body().getBean().getContent());
                        loadMoreWrapper.notifyDataSetChanged();
                        loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING_COMPLETE);

                        // For example, with size 10 a page of 4 items sets isLoadMore to false,
                        // and the next scroll shows LOADING_END.
                        if (response.body().getBean().getContent().size() < size) {
                            isLoadMore = false;
                        }
                    } else {
                        Toast.makeText(AllClassActivity.this, response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                        loadMoreFailed();
                    }
                } catch (Exception e) {
                    loadMoreFailed();
                    if (downRefresh != null && downRefresh.isRefreshing()) {
                        //这里最终保证页面刷新控件的结束
                        downRefresh.setRefreshing(false);
                    }
                }
                if (downRefresh != null && downRefresh.isRefreshing()) {
                    //这里最终保证页面刷新控件的结束
                    downRefresh.setRefreshing(false);
                }
            }

            @Override
            public void onFailure(Call<Hs<ClassTableBean>> call, Throwable t) {
                if (generation != loadGeneration) {
                    return;
                }
                loadMoreFailed();
                if (downRefresh != null && downRefresh.isRefreshing()) {
                    //这里最终保证页面刷新控件的结束
                    downRefresh.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Undoes the increment made in onLoadMore. For example, if page 3 fails, page returns to 2 and
     * the next scroll asks for 3 again. It is called only for responses of the current generation.
     */
    private void loadMoreFailed() {
        page--;
        // LOADING_COMPLETE, so the next scroll to the end requests this page again
        loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING_COMPLETE);
    }
}
