/*
 * Lists consumption records in a pull-to-refresh list. Each time the screen resumes or is pulled
 * down, it reloads them from one of two endpoints chosen by the stored identity. One list object
 * backs every adapter instance, and initData replaces its contents in place and then notifies the
 * adapter. Every callback path stops the refresh spinner.
 */
package art.quanse.yincai.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import art.quanse.yincai.R;
import art.quanse.yincai.adapter.DetailedAdapter;
import art.quanse.yincai.api.HttpUtils;
import art.quanse.yincai.api.UserApi;
import art.quanse.yincai.api.bean.ConsumptionBean;
import art.quanse.yincai.api.bean.Hs;
import art.quanse.yincai.util.MyLinearLayoutManager;
import art.quanse.yincai.util.SPUtils;
import art.quanse.yincai.util.Utils;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DetailedActivity extends AppCompatActivity {

    @BindView(R.id.iv_back)
    RelativeLayout ivBack;
    @BindView(R.id.detailed_rl)
    RecyclerView detailedRl;
    @BindView(R.id.down_refresh)
    SwipeRefreshLayout downRefresh;
    /**
     * Created once in onCreate and never replaced, so each adapter built over it sees the rows
     * loaded later.
     */
    private ArrayList<ConsumptionBean.ContentBean> studentList;
    private DetailedAdapter detailedAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detailed);
        ButterKnife.bind(this);
        Utils.mTransparent(getWindow());
        studentList = new ArrayList<>();
        detailedRl.setLayoutManager(new MyLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        detailedAdapter = new DetailedAdapter(studentList);
        detailedRl.setAdapter(detailedAdapter);
        // A pull runs the same load as resuming.
        downRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initData();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume follows onCreate, so the first load happens here. It rebuilds the layout
        // manager and adapter over the same list on every return to the screen.
        detailedRl.setLayoutManager(new MyLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        detailedAdapter = new DetailedAdapter(studentList);
        detailedRl.setAdapter(detailedAdapter);
        initData();
    }

    private void initData() {
        // "Org" users get orgDetailed. Everyone else gets search. Both are called with the
        // arguments 0 and 200.
        if (SPUtils.share().getString("identity").equals("Org")) {

            HttpUtils.create(this).create(UserApi.class).orgDetailed(0, 200).enqueue(new Callback<Hs<ConsumptionBean>>() {
                @Override
                public void onResponse(Call<Hs<ConsumptionBean>> call, Response<Hs<ConsumptionBean>> response) {
                    try {
                        // An error code of 0 replaces all rows. A null body, bean or content list
                        // throws and goes to the catch, which only stops the spinner.
                        if (response.body().getErrcode() == 0) {
                            if (studentList != null) {
                                studentList.clear();
                            }
                            studentList.addAll(response.body().getBean().getContent());
                            detailedAdapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(DetailedActivity.this, response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                        }
                        // The spinner is stopped on success and on a server error alike, and only
                        // if it is running.
                        if (downRefresh != null && downRefresh.isRefreshing())
                            downRefresh.setRefreshing(false);
                    } catch (Exception e) {
                        if (downRefresh != null && downRefresh.isRefreshing())
                            downRefresh.setRefreshing(false);
                    }
                }

                @Override
                public void onFailure(Call<Hs<ConsumptionBean>> call, Throwable t) {
                    if (downRefresh != null && downRefresh.isRefreshing())
                        downRefresh.setRefreshing(false);
                }
            });
        } else {
            // Same handling as the Org branch, through the search endpoint.
            HttpUtils.create(this).create(UserApi.class).search(0, 200).enqueue(new Callback<Hs<ConsumptionBean>>() {
                @Override
                public void onResponse(Call<Hs<ConsumptionBean>> call, Response<Hs<ConsumptionBean>> response) {
                    try {
                        if (response.body().getErrcode() == 0) {
                            if (studentList != null) {
                                studentList.clear();
                            }
                            studentList.addAll(response.body().getBean().getContent());
                            detailedAdapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(DetailedActivity.this, response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                        }
                        if (downRefresh != null && downRefresh.isRefreshing())
                            downRefresh.setRefreshing(false);
                    } catch (Exception e) {
                        if (downRefresh != null && downRefresh.isRefreshing())
                            downRefresh.setRefreshing(false);
                    }
                }

                @Override
                public void onFailure(Call<Hs<ConsumptionBean>> call, Throwable t) {
                    if (downRefresh != null && downRefresh.isRefreshing())
                        downRefresh.setRefreshing(false);
                }
            });
        }
    }

    /**
     * The back control just closes the screen.
     */
    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        finish();
    }
}
