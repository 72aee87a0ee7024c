/*
 * Shows a two-page message screen whose pages come from MessageViewPagerAdapter, with the btnSys
 * and btnRemind labels acting as tabs. Tab selection and the current page are kept in step in both
 * directions. Tapping a tab clears both tabs, selects the tapped one and moves the pager. A swipe
 * is reported through onPageSelected, which selects the matching tab the same way. The first tab
 * is marked selected at creation to match the pager's starting page 0.
 */
package art.quanse.yincai.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import art.quanse.yincai.R;
import art.quanse.yincai.adapter.MessageViewPagerAdapter;
import art.quanse.yincai.util.Check;
import art.quanse.yincai.util.Utils;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

/**
 *消息通知界面
 */
public class SystemMessageActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener {

    @BindView(R.id.btnSys)
    TextView btnSys;
    @BindView(R.id.btnRemind)
    TextView btnRemind;
    @BindView(R.id.messagePager)
    ViewPager messagePager;
    @BindView(R.id.iv_back)
    RelativeLayout ivBack;
    @BindView(R.id.v_sys_red)
    View vSysRed;
    @BindView(R.id.v_balance_red)
    View vBalanceRed;

    private MessageViewPagerAdapter messageViewPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_message);
        ButterKnife.bind(this);
        Utils.mTransparent(getWindow());
        setSelectedAll();
        btnSys.setSelected(true);
        messageViewPagerAdapter=new MessageViewPagerAdapter(getSupportFragmentManager());
        messagePager.setAdapter(messageViewPagerAdapter);
        messagePager.addOnPageChangeListener(this);
    }

    @OnClick({R.id.btnSys,R.id.btnRemind,R.id.iv_back})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                // The back action finishes only when Check.isFastClick returns true.
                if (!Check.isFastClick()) {
                    return;
                }
                finish();
                break;
            case R.id.btnSys:
                setSelectedAll();
                view.setSelected(true);
                // Page 0 belongs to the system tab and page 1 to the remind tab; when the page
                // actually changes, onPageSelected applies the same selection again.
                messagePager.setCurrentItem(0);
                break;
            case R.id.btnRemind:
                setSelectedAll();
                view.setSelected(true);
                messagePager.setCurrentItem(1);
                break;
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Clears both tabs so that only the one each caller selects next stays highlighted.
     */
    private void setSelectedAll(){
        btnRemind.setSelected(false);
        btnSys.setSelected(false);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Positions other than 0 and 1 leave the tab highlight as it was.
        switch (position){
            case 0:
                setSelectedAll();
                btnSys.setSelected(true);
                break;
            case 1:
                setSelectedAll();
                btnRemind.setSelected(true);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
