/*
 * Sets up a screen that shows a vertical list of seek results. The list is backed by seekList,
 * wrapped in SeekAdapter and then LoadMoreWrapper, and the RecyclerView is given the wrapper.
 * Besides the list, the screen handles only the back button.
 */
package art.quanse.yincai.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import art.quanse.yincai.R;
import art.quanse.yincai.adapter.SeekAdapter;
import art.quanse.yincai.api.bean.SeekAllStudentBean;
import art.quanse.yincai.util.ButtomAdaptationUtil;
import art.quanse.yincai.util.MyLinearLayoutManager;
import art.quanse.yincai.util.Utils;
import art.quanse.yincai.wrapper.LoadMoreWrapper;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.ArrayList;

public class SeekTeaOrStuActivity extends AppCompatActivity {

    private SeekAdapter seekAdapter;
    @BindView(R.id.iv_back)
    RelativeLayout ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.classRecyclerView)
    RecyclerView classRecyclerView;
    @BindView(R.id.down_refresh)
    SwipeRefreshLayout downRefresh;
    /**
     * SeekAdapter is built over this same list instance, so the rows it shows come from here.
     */
    private ArrayList<SeekAllStudentBean.ContentBean> seekList = new ArrayList<>();
    private int page = 0;
    private LoadMoreWrapper loadMoreWrapper;
    private boolean isLoadMore;
    private int size;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The navigation-bar adaptation runs on the content view before setContentView, and only
        // when the device has a navigation bar.
        if (ButtomAdaptationUtil.hasNavigationBar(this)) {
            ButtomAdaptationUtil.initActivity (findViewById (android.R.id.content));
        }
        setContentView(R.layout.activity_seek_tea_or_stu);
        ButterKnife.bind(this);
        //透明化状态栏
        Utils.mTransparent(getWindow());
        // With the item animator disabled, items change without animation.
        classRecyclerView.setItemAnimator(null);
        classRecyclerView.setLayoutManager(new MyLinearLayoutManager(SeekTeaOrStuActivity.this,LinearLayoutManager.VERTICAL,false));
        seekAdapter = new SeekAdapter(seekList);
        loadMoreWrapper = new LoadMoreWrapper(seekAdapter);
        // The RecyclerView gets the LoadMoreWrapper, not SeekAdapter directly.
        classRecyclerView.setAdapter(loadMoreWrapper);

    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        finish();
    }
}
