/*
 * Shows a two-column grid of curriculum entries fetched page by page with UserApi.index(3, page,
 * size), eight per page. onResume sets the size, calls initData to reload from page 0 and installs
 * the click listener that opens CoursewareUrlsActivity. Pull-to-refresh calls initData, and
 * scrolling to the end calls initLoadMore to append the next page while isLoadMore holds. Both
 * requests compare loadGeneration, so a response sent before the latest refresh is dropped. A
 * failed append moves page back so the same page is asked for again.
 */
package art.quanse.yincai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import art.quanse.yincai.R;
import art.quanse.yincai.adapter.AllCurriculumAdapter;
import art.quanse.yincai.api.HttpUtils;
import art.quanse.yincai.api.UserApi;
import art.quanse.yincai.api.bean.Hs;
import art.quanse.yincai.api.bean.IndexBean;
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

public class AllCurriculumActivity extends AppCompatActivity {

    @BindView(R.id.iv_back)
    RelativeLayout ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.historyRecyclerView)
    RecyclerView historyRecyclerView;
    @BindView(R.id.down_refresh)
    SwipeRefreshLayout downRefresh;
    /**
     * Backing list shared with AllCurriculumAdapter and read by the click listener. It is cleared
     * and appended in place, never reassigned.
     */
    private ArrayList<IndexBean.TableBean.ContentBean> data = new ArrayList<>();

    private LoadMoreWrapper loadMoreWrapper;
    /**
     * Cleared once a page returns fewer than size items, and set again by initData.
     */
    private boolean isLoadMore;
    private int page = 0;
    private int size;
    /**
     * Raised by every initData call. Each request keeps the value it was sent under and drops its
     * response if that value no longer matches.
     */
    private int loadGeneration;

    private AllCurriculumAdapter allCurriculumAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ButtomAdaptationUtil.hasNavigationBar(this)) {
            ButtomAdaptationUtil.initActivity(findViewById(android.R.id.content));
        }
        setContentView(R.layout.activity_all_curriculum);
        ButterKnife.bind(this);
        Utils.mTransparent(getWindow());
        historyRecyclerView.setLayoutManager(new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false));

        allCurriculumAdapter = new AllCurriculumAdapter(data);
        loadMoreWrapper = new LoadMoreWrapper(allCurriculumAdapter);
        // The wrapper is the RecyclerView's adapter, so every data change is notified through
        // loadMoreWrapper.
        historyRecyclerView.setAdapter(loadMoreWrapper);

        downRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initData();
            }
        });
        historyRecyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadMore() {
                // isLoadMore is cleared once a page returns fewer than `size` items. From then on,
                // scrolling shows LOADING_END without a request.
                if (isLoadMore) {
                    //还有更多数据，加载下一页
                    loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING);
                    // The page is incremented before the request, and a failed load decrements
                    // it again.
                    page++;
                    initLoadMore(page);
                } else {
                    loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING_END);
                }
            }
        });
    }

    private void initLoadMore(int page) {
        final int generation = loadGeneration;
        // Sends the same index arguments as initData, with the page to append.
        HttpUtils.create(this).create(UserApi.class).index(3, page, size).enqueue(new Callback<Hs<IndexBean>>() {
            @Override
            public void onResponse(Call<Hs<IndexBean>> call, Response<Hs<IndexBean>> response) {
                if (generation != loadGeneration) {
                    return;
                }
                try {

                    // A missing body, for example on a non-2xx status, throws here. The catch
                    // rolls back the page and shows the status message.
                    if (response.body().getErrcode() == 0) {
                        data.addAll(response.body().getBean().getTable().getContent());
                        loadMoreWrapper.notifyDataSetChanged();
                        loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING_COMPLETE);

                        // Only this page's count decides here. For example, with size 8, a page of
                        // 3 items stops further requests even though data now holds 11.
                        if (response.body().getBean().getTable().getContent().size() < size) {
                            isLoadMore = false;
                        }
                    } else {
                        // Rolls back the increment from onLoadMore and resets the load state, so
                        // the next scroll asks for the same page. The catch and onFailure do the
                        // same.
                        AllCurriculumActivity.this.page--;
                        loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING_COMPLETE);
                        Toast.makeText(AllCurriculumActivity.this, response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    AllCurriculumActivity.this.page--;
                    loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING_COMPLETE);
                    // response.message() is the HTTP status text, since the body may be missing
                    // here.
                    Toast.makeText(AllCurriculumActivity.this, response.message(), Toast.LENGTH_SHORT).show();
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
            public void onFailure(Call<Hs<IndexBean>> call, Throwable t) {
                // A stale failure leaves page alone because initData has already reset it to 0.
                // The spinner is still stopped.
                if (generation == loadGeneration) {
                    AllCurriculumActivity.this.page--;
                    loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING_COMPLETE);
                }
                if (downRefresh != null && downRefresh.isRefreshing()) {
                    //这里最终保证页面刷新控件的结束
                    downRefresh.setRefreshing(false);
                }
            }
        });
    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set before initData so the first request and every later page ask for 8 items.
        size = 8;
        initData();
        // The listener is set on every resume, after initData has started the reload.
        allCurriculumAdapter.setOnCoursewareListener(new AllCurriculumAdapter.OnCoursewareListener() {
            @Override
            public void onCoursewareClick(View view, int position) {
                Intent intent = new Intent(AllCurriculumActivity.this, CoursewareUrlsActivity.class);
                Bundle bundle = new Bundle();
                // The clicked position is used directly as an index into data, so the adapter's
                // positions must line up with the list.
                IndexBean.TableBean.ContentBean contentBean = data.get(position);
                // The whole entry is passed as a Serializable extra under "data", together with
                // isUpload set to true. FLAG_ACTIVITY_SINGLE_TOP reuses an instance already on top
                // instead of stacking another.
                bundle.putSerializable("data", contentBean);
                intent.putExtras(bundle);
                intent.putExtra("isUpload", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });
    }

    /**
     * Resets paging to page 0 and empties data, notifying the adapter, before the request is sent.
     * Responses to earlier requests are ignored.
     */
    private void initData() {
        isLoadMore = true;
        page = 0;
        // Pre-increment keeps the new value, so this request's own callback passes the check while
        // any older first-page or load-more response is ignored.
        final int generation = ++loadGeneration;
        if (data != null) {
            data.clear();
            // Notifying right after clearing keeps the adapter in step with the emptied list while
            // the request is pending.
            loadMoreWrapper.notifyDataSetChanged();
        }
        HttpUtils.create(this).create(UserApi.class).index(3, page, size).enqueue(new Callback<Hs<IndexBean>>() {
            @Override
            public void onResponse(Call<Hs<IndexBean>> call, Response<Hs<IndexBean>> response) {
                if (generation != loadGeneration) {
                    return;
                }
                try {

                    if (response.body().getErrcode() == 0) {

                        data.addAll(response.body().getBean().getTable().getContent());
                        loadMoreWrapper.notifyDataSetChanged();
                        loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING_COMPLETE);

                        // Because data was cleared before sending, its size here equals this
                        // page's count. For example, 5 items is fewer than 8, so paging ends.
                        if (data.size() < size) {
                            isLoadMore = false;
                        }
                    } else {
                        // On an error code the list stays empty, since it was cleared before the
                        // request.
                        Toast.makeText(AllCurriculumActivity.this, response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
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
            public void onFailure(Call<Hs<IndexBean>> call, Throwable t) {
                // A failed first request only stops the spinner. The data list stays empty because
                // it was cleared before sending.
                if (downRefresh != null && downRefresh.isRefreshing()) {
                    //这里最终保证页面刷新控件的结束
                    downRefresh.setRefreshing(false);
                }
            }
        });

    }
}
