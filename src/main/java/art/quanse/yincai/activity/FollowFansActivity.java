/*
 * Shows a two-tab follow and fans screen with a pull-to-refresh list. The incoming "flag" extra
 * picks which tab is highlighted at start; tapping a tab afterwards only moves the highlight and
 * does not reload the list. initData fills userList with nine placeholder strings and notifies the
 * adapter, both at start and on each swipe refresh. Taps on a row's avatar or follow button show a
 * toast naming the row position.
 */
package art.quanse.yincai.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import art.quanse.yincai.R;
import art.quanse.yincai.adapter.FollowFansAdapter;
import art.quanse.yincai.util.ButtomAdaptationUtil;
import art.quanse.yincai.util.MyLinearLayoutManager;
import art.quanse.yincai.util.Utils;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.ArrayList;

/**
 * 关注、粉丝
 */
public class FollowFansActivity extends AppCompatActivity {
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_back)
    RelativeLayout ivBack;
    @BindView(R.id.tv_follow)
    TextView tvFollow;
    @BindView(R.id.v_follow)
    View vFollow;
    @BindView(R.id.ll_follow)
    LinearLayout llFollow;
    @BindView(R.id.tv_fans)
    TextView tvFans;
    @BindView(R.id.v_fans)
    View vFans;
    @BindView(R.id.ll_fans)
    LinearLayout llFans;
    @BindView(R.id.down_refresh)
    SwipeRefreshLayout downRefresh;
    @BindView(R.id.rv_students)
    RecyclerView rvStudents;

    /**
     * Holds the "flag" intent extra: "fans" selects the fans tab, and any other value selects the
     * follow tab.
     */
    private String flag;//关注、粉丝
    private FollowFansAdapter followFansAdapter;
    private ArrayList<String> userList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, on the activity's content root, and only when a navigation
        // bar is reported.
        if (ButtomAdaptationUtil.hasNavigationBar(this)) {
            ButtomAdaptationUtil.initActivity(findViewById(android.R.id.content));
        }
        setContentView(R.layout.activity_follow_fans);
        ButterKnife.bind(this);
        Utils.mTransparent(getWindow());

        // Resets both tabs to grey text with hidden underlines, so after the branch below exactly
        // one tab is highlighted.
        setSelectedAll();
        flag = getIntent().getStringExtra("flag");
        if (flag.equals("fans")) {
            tvFans.setTextColor(Color.parseColor("#EF1E1E"));
            vFans.setVisibility(View.VISIBLE);
        } else {
            tvFollow.setTextColor(Color.parseColor("#EF1E1E"));
            vFollow.setVisibility(View.VISIBLE);
        }

        // With no item animator, notifyDataSetChanged redraws the rows without change animations.
        rvStudents.setItemAnimator(null);
        rvStudents.setLayoutManager(new MyLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        followFansAdapter = new FollowFansAdapter(userList);
        rvStudents.setAdapter(followFansAdapter);

        downRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initData();
                // initData fills the list synchronously, so the spinner can be stopped as soon as
                // it returns.
                downRefresh.setRefreshing(false);
            }
        });

        followFansAdapter.setOnItemHeadClickListener(new FollowFansAdapter.OnItemHeadClickListener() {
            @Override
            public void onItemHeadClick(View view, int position) {
                // position is the zero-based adapter position, so tapping the first row reports 0.
                Toast.makeText(FollowFansActivity.this, "点击第" + position + "头像", Toast.LENGTH_SHORT).show();
            }
        });
        followFansAdapter.setOnItemFollowClickListener(new FollowFansAdapter.OnItemFollowClickListener() {
            @Override
            public void onItemFollowClick(View view, int position) {
                Toast.makeText(FollowFansActivity.this, "点击第" + position + "关注", Toast.LENGTH_SHORT).show();
            }
        });

        // Must run after the adapter is created, because initData calls notifyDataSetChanged on
        // it.
        initData();
    }


    private void initData() {
        // Clearing first means each refresh leaves exactly nine items, item0 through item8,
        // instead of growing by nine each time.
        if (userList != null) {
            userList.clear();
        }
        for (int i = 0; i < 9; i++) {
            userList.add("item" + i);
        }
        followFansAdapter.notifyDataSetChanged();


    }

    /**
     * Shared reset step: every caller then gives one tab red text and shows its underline.
     */
    private void setSelectedAll() {
        tvFollow.setTextColor(Color.parseColor("#666666"));
        tvFans.setTextColor(Color.parseColor("#666666"));
        vFollow.setVisibility(View.GONE);
        vFans.setVisibility(View.GONE);
    }

    @OnClick({R.id.iv_back, R.id.ll_fans, R.id.ll_follow})
    public void onViewClicked(View view) {
        // ll_fans and ll_follow change only the highlight; userList keeps its contents.
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_fans:
                setSelectedAll();
                tvFans.setTextColor(Color.parseColor("#EF1E1E"));
                vFans.setVisibility(View.VISIBLE);
                break;
            case R.id.ll_follow:
                setSelectedAll();
                tvFollow.setTextColor(Color.parseColor("#EF1E1E"));
                vFollow.setVisibility(View.VISIBLE);
                break;
        }
    }
}
