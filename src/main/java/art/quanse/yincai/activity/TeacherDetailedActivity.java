/*
 * Shows a paged, pull-to-refresh list of TeacherDetailedBean.ContentBean rows loaded from one of
 * two UserApi endpoints, chosen by the "isOrg" intent extra. onResume and swipe refresh call
 * initData, which resets paging, bumps loadGeneration and replaces the list with page 0. Scrolling
 * to the end calls initLoadMore with the next page number, and its rows are appended. The
 * load-more callbacks compare a captured loadGeneration so that replies from before a refresh are
 * dropped, and loadMoreFailed steps page back so the same page is requested again. isLoadMore
 * blocks further requests once a page comes back shorter than size.
 */
package art.quanse.yincai.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.Toast;

import art.quanse.yincai.R;
import art.quanse.yincai.adapter.TeacherDetailedAdapter;
import art.quanse.yincai.api.HttpUtils;
import art.quanse.yincai.api.UserApi;
import art.quanse.yincai.api.bean.Hs;
import art.quanse.yincai.api.bean.TeacherDetailedBean;
import art.quanse.yincai.util.MyLinearLayoutManager;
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

public class TeacherDetailedActivity extends AppCompatActivity {
    /**
     * Defaults to -1 when the intent has no "teacherId" extra; only the timeTableDetailv7 calls
     * send it.
     */
    private long teacherId;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.detailed_rl)
    RecyclerView detailedRl;
    @BindView(R.id.down_refresh)
    SwipeRefreshLayout downRefresh;
    private TeacherDetailedAdapter teacherDetailedAdapter;
    /**
     * The same list instance is handed to the adapter and then cleared or appended in place, so
     * changes reach the screen only through loadMoreWrapper.notifyDataSetChanged.
     */
    private ArrayList<TeacherDetailedBean.ContentBean> detailedList = new ArrayList<>();
    /**
     * Zero-based index of the last page requested: initData sets it to 0, onLoadMore raises it
     * before the request, and a failed load-more lowers it again.
     */
    private int page = 0;
    private LoadMoreWrapper loadMoreWrapper;
    /**
     * Set true by initData and false once a page returns fewer rows than requested; while false,
     * reaching the end only shows the LOADING_END footer.
     */
    private boolean isLoadMore;
    /**
     * Page size sent with every request; it stays 0 until onResume sets it to 10.
     */
    private int size;
    /**
     * Only the exact string "org" selects timeTableDetailv7 with teacherId; any other value uses
     * teaTimeDetail, which takes no teacher id.
     */
    private String isOrg;
    /**
     * Bumped by every initData. Example: a load-more for page 2 is sent under generation 3, then a
     * pull-to-refresh makes it 4, so the late page 2 reply is ignored instead of being appended to
     * the fresh page 0.
     */
    private int loadGeneration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_detailed);
        ButterKnife.bind(this);
        Utils.mTransparent(getWindow());
        teacherId = getIntent().getLongExtra("teacherId", -1);
        isOrg = getIntent().getStringExtra("isOrg");
        detailedRl.setLayoutManager(new MyLinearLayoutManager(TeacherDetailedActivity.this, LinearLayoutManager.VERTICAL, false));
        teacherDetailedAdapter = new TeacherDetailedAdapter(detailedList);
        // The wrapper adds the footer whose load state (LOADING, LOADING_COMPLETE, LOADING_END)
        // the callbacks set, so it, not the inner adapter, is set on the RecyclerView.
        loadMoreWrapper = new LoadMoreWrapper(teacherDetailedAdapter);
        detailedRl.setAdapter(loadMoreWrapper);
        downRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initData();
            }
        });
        detailedRl.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadMore() {
                if (isLoadMore) {
                    loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING);
                    // page is raised before the request. Right after a refresh page is 0, so the
                    // first scroll to the end asks for page 1.
                    page = page + 1;
                    initLoadMore(page);
                } else {
                    loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING_END);
                }
            }
        });
    }

    private void initLoadMore(int page) {
        // Kept so that a failure can restore page to the value it had before this request, even if
        // page changed in the meantime.
        final int requestedPage = page;
        final int generation = loadGeneration;
        if (isOrg.equals("org")){
            HttpUtils.create(TeacherDetailedActivity.this).create(UserApi.class).timeTableDetailv7(teacherId, page, size).enqueue(new Callback<Hs<TeacherDetailedBean>>() {

                @Override
                public void onResponse(Call<Hs<TeacherDetailedBean>> call, Response<Hs<TeacherDetailedBean>> response) {
                    // A refresh began after this request was sent; the reply is dropped so it
                    // can't mix with the new first page.
                    if (generation != loadGeneration) {
                        return;
                    }
                    // A null body or bean throws here; the catch restores the page and footer
                    // and stops the spinner.
                    try {
                        if (response.body().getErrcode() == 0) {
                            detailedList.addAll(response.body().getBean().getContent());
                            loadMoreWrapper.notifyDataSetChanged();
                            loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING_COMPLETE);
                            // Example with size 10: a reply of 4 rows means this was the last
                            // page, so the next scroll only shows LOADING_END.
                            if (response.body().getBean().getContent().size() < size) {
                                isLoadMore = false;
                            }
                        }else {
                            Toast.makeText(TeacherDetailedActivity.this, response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                            // A nonzero errcode shows the server message and rolls page back so
                            // that scrolling again retries the same page.
                            loadMoreFailed(generation, requestedPage);
                        }
                    }catch (Exception e){
                        loadMoreFailed(generation, requestedPage);
                        if (downRefresh != null && downRefresh.isRefreshing()){
                            downRefresh.setRefreshing(false);//取消刷新
                        }
                    }
                    // Runs after the success, error and exception paths alike, so the refresh
                    // spinner is always stopped once the reply is handled.
                    if (downRefresh != null && downRefresh.isRefreshing()){
                        downRefresh.setRefreshing(false);//取消刷新
                    }
                }

                @Override
                public void onFailure(Call<Hs<TeacherDetailedBean>> call, Throwable t) {
                    // No generation check is needed here, because loadMoreFailed makes its own.
                    loadMoreFailed(generation, requestedPage);
                    if (downRefresh != null && downRefresh.isRefreshing()){
                        downRefresh.setRefreshing(false);//取消刷新
                    }
                }
            });
        }else {
            // Same handling as the "org" branch, but the request carries no teacherId.
            HttpUtils.create(TeacherDetailedActivity.this).create(UserApi.class).teaTimeDetail(page, size).enqueue(new Callback<Hs<TeacherDetailedBean>>() {

                @Override
                public void onResponse(Call<Hs<TeacherDetailedBean>> call, Response<Hs<TeacherDetailedBean>> response) {
                    // Drops replies that are older than the latest initData, as in the "org"
                    // branch.
                    if (generation != loadGeneration) {
                        return;
                    }
                    try {
                        if (response.body().getErrcode() == 0) {
                            detailedList.addAll(response.body().getBean().getContent());
                            loadMoreWrapper.notifyDataSetChanged();
                            loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING_COMPLETE);
                            if (response.body().getBean().getContent().size() < size) {
                                isLoadMore = false;
                            }
                        }else {
                            Toast.makeText(TeacherDetailedActivity.this, response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                            loadMoreFailed(generation, requestedPage);
                        }
                    }catch (Exception e){
                        loadMoreFailed(generation, requestedPage);
                        if (downRefresh != null && downRefresh.isRefreshing()){
                            downRefresh.setRefreshing(false);//取消刷新
                        }
                    }
                    if (downRefresh != null && downRefresh.isRefreshing()){
                        downRefresh.setRefreshing(false);//取消刷新
                    }
                }

                @Override
                public void onFailure(Call<Hs<TeacherDetailedBean>> call, Throwable t) {
                    loadMoreFailed(generation, requestedPage);
                    if (downRefresh != null && downRefresh.isRefreshing()){
                        downRefresh.setRefreshing(false);//取消刷新
                    }
                }
            });
        }
    }

    /**
     * Does nothing for a stale generation, so an old failure can't move page after a refresh has
     * reset it. Example: page 3 fails, so page becomes 2 and the footer returns to
     * LOADING_COMPLETE; the next onLoadMore raises page to 3 again and retries it.
     */
    private void loadMoreFailed(int generation, int failedPage) {
        if (generation == loadGeneration) {
            page = failedPage - 1;
            loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING_COMPLETE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // size is set before initData because page 0 is requested with it. onResume runs after
        // onCreate and on every return to this screen, so the list is reloaded each time.
        size = 10;
        initData();
    }

    private void initData() {
        isLoadMore = true;
        page = 0;
        // Raised before the request is sent, so every load-more still in flight is now stale.
        loadGeneration++;
        if (isOrg.equals("org")){
            HttpUtils.create(TeacherDetailedActivity.this).create(UserApi.class).timeTableDetailv7(teacherId, 0, size).enqueue(new Callback<Hs<TeacherDetailedBean>>() {

                @Override
                public void onResponse(Call<Hs<TeacherDetailedBean>> call, Response<Hs<TeacherDetailedBean>> response) {
                    try {
                        if (response.body().getErrcode() == 0) {
                            // The list is cleared only on a successful reply, so on an error or a
                            // failure the rows already shown stay in place.
                            if (detailedList != null){
                                detailedList.clear();
                            }
                            detailedList.addAll(response.body().getBean().getContent());
                            loadMoreWrapper.notifyDataSetChanged();
                            loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING_COMPLETE);
                            // Right after the clear, the list holds just this first page: 7 rows
                            // means no second page, so scrolling shows LOADING_END.
                            if (detailedList.size() < 10) {
                                isLoadMore = false;
                            }
                        }else {
                            // No reset of page is needed on an error, because initData has already
                            // set it to 0 and page 0 is simply requested again on the next
                            // refresh.
                            Toast.makeText(TeacherDetailedActivity.this, response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                        }
                    }catch (Exception e){
                        if (downRefresh != null && downRefresh.isRefreshing()){
                            downRefresh.setRefreshing(false);//取消刷新
                        }
                    }
                    if (downRefresh != null && downRefresh.isRefreshing()){
                        downRefresh.setRefreshing(false);//取消刷新
                    }
                }

                @Override
                public void onFailure(Call<Hs<TeacherDetailedBean>> call, Throwable t) {
                    // On a network failure only the spinner is stopped; isLoadMore stays true, so
                    // scrolling may still ask for page 1.
                    if (downRefresh != null && downRefresh.isRefreshing()){
                        downRefresh.setRefreshing(false);//取消刷新
                    }
                }
            });
        }else {
            // Same first-page flow as the "org" branch, but using the endpoint without teacherId.
            HttpUtils.create(TeacherDetailedActivity.this).create(UserApi.class).teaTimeDetail(0, size).enqueue(new Callback<Hs<TeacherDetailedBean>>() {

                @Override
                public void onResponse(Call<Hs<TeacherDetailedBean>> call, Response<Hs<TeacherDetailedBean>> response) {
                    try {
                        if (response.body().getErrcode() == 0) {
                            if (detailedList != null){
                                detailedList.clear();
                            }
                            detailedList.addAll(response.body().getBean().getContent());
                            loadMoreWrapper.notifyDataSetChanged();
                            loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING_COMPLETE);
                            // Compared with the literal 10, not with size; the two agree because
                            // onResume always sets size to 10.
                            if (detailedList.size() < 10) {
                                isLoadMore = false;
                            }
                        }else {
                            Toast.makeText(TeacherDetailedActivity.this, response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                        }
                    }catch (Exception e){
                        if (downRefresh != null && downRefresh.isRefreshing()){
                            downRefresh.setRefreshing(false);//取消刷新
                        }
                    }
                    if (downRefresh != null && downRefresh.isRefreshing()){
                        downRefresh.setRefreshing(false);//取消刷新
                    }
                }

                @Override
                public void onFailure(Call<Hs<TeacherDetailedBean>> call, Throwable t) {
                    if (downRefresh != null && downRefresh.isRefreshing()){
                        downRefresh.setRefreshing(false);//取消刷新
                    }
                }
            });
        }

    }

    /**
     * The back icon simply closes this screen, and no request is cancelled here.
     */
    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        finish();
    }
}
