/*
 * Hands two fragments, both built in the constructor, to a FragmentPagerAdapter and returns them
 * for positions 0 and 1.
 */
package art.quanse.yincai.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import art.quanse.yincai.fragment.RemindFragment;
import art.quanse.yincai.fragment.SysFragment;

/**
 * Pager for SystemMessageActivity: system messages on page 0 (btnSys), reminders on page 1
 * (btnRemind).
 */
public class MessageViewPagerAdapter extends FragmentPagerAdapter {

	/** Viewpager显示的Item数量 */
	private final int PAGER_COUNT = 2;

	/** 对应的Fragment对象 */
	private SysFragment sysFragment = null;
	private RemindFragment remindFragment = null;

	public MessageViewPagerAdapter(FragmentManager fm) {
		super(fm);
		// Both pages exist before the pager asks for either and are reused on every getItem call.
		sysFragment = new SysFragment();
		remindFragment = new RemindFragment();
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
		switch (position) {
		case 0: // 第1页Fragment 系统消息
			fragment = sysFragment;
			break;
		case 1: // 第2页Fragment 提醒
			fragment = remindFragment;
			break;
		}
		// Null for any position other than 0 or 1.
		return fragment;
	}

	@Override
	public int getCount() {
		return PAGER_COUNT;
	}

}
