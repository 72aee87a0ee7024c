/*
 * Supplies five fragment instances to a FragmentPagerAdapter, building all of them once in the
 * constructor and returning them by fixed position. getItem maps positions 0 to 4 through a switch
 * onto those stored instances, and getCount reports five so the pager only asks for positions
 * inside that range.
 */
package art.quanse.yincai.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import art.quanse.yincai.fragment.HistoryFragment;
import art.quanse.yincai.fragment.TimetableManageFragment;
import art.quanse.yincai.fragment.TodayFragment;
import art.quanse.yincai.fragment.TomorrowFragment;
import art.quanse.yincai.fragment.WholeFragment;

/**
 * Pager for the five curriculum pages of CurriculumFragment and TeacherCurriculumFragment, in
 * their tab order: timetable 0, whole 1, today 2, tomorrow 3, history 4.
 */
public class CurriculumViewPagerAdapter extends FragmentPagerAdapter {

	/** Viewpager显示的Item数量 */
	private final int PAGER_COUNT = 5;

	/** 对应的Fragment对象 */
	private TimetableManageFragment timetableManageFragment = null;
	private WholeFragment wholeFragment = null;
	private TodayFragment todayFragment = null;
	private TomorrowFragment tomorrowFragment = null;
	private HistoryFragment historyFragment = null;

	public CurriculumViewPagerAdapter(FragmentManager fm) {
		super(fm);
		// All five pages are created eagerly here, before the pager requests any of them, and the
		// same instance is returned on every later getItem call.
		timetableManageFragment = new TimetableManageFragment();
		wholeFragment = new WholeFragment();
		todayFragment = new TodayFragment();
		tomorrowFragment = new TomorrowFragment();
		historyFragment = new HistoryFragment();
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
		switch (position) {
		case 0: // 第1页Fragment 课表
			fragment = timetableManageFragment;
			break;
		case 1: // 第2页Fragment 全部
			fragment = wholeFragment;
			break;
		case 2: // 第3页Fragment 今天
			fragment = todayFragment;
			break;
		case 3: // 第4页Fragment 明天
			fragment = tomorrowFragment;
			break;
		case 4: // 第5页Fragment 历史
			fragment = historyFragment;
			break;
		}
		// A position outside 0 to 4 matches no case and returns null.
		return fragment;
	}

	@Override
	public int getCount() {
		// Must stay equal to the number of switch cases; raising it without adding a case would
		// make getItem return null for the new page.
		return PAGER_COUNT;
	}

}
