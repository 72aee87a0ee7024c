/*
 * Feeds four fragment instances, all created in the constructor, to a FragmentPagerAdapter and
 * returns them by fixed position 0 to 3. getCount reports four, matching the switch in getItem.
 */
package art.quanse.yincai.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import art.quanse.yincai.fragment.CurriculumFragment;
import art.quanse.yincai.fragment.MyFragment;
import art.quanse.yincai.fragment.StudentClassFragment;
import art.quanse.yincai.fragment.StudentTaskFragment;

/**
 * Pager for the four student home pages, in the order of HomeActivity's PAGER_ONE..PAGER_FOUR:
 * curriculum, homework, class, personal.
 */
public class HomeViewPagerAdapter extends FragmentPagerAdapter {

	/** Viewpager显示的Item数量 */
	private final int PAGER_COUNT = 4;

	/** 对应的Fragment对象 */
	private CurriculumFragment curriculumFragment = null;
	private StudentTaskFragment studentTaskFragment = null;
	private StudentClassFragment studentClassFragment = null;
	private MyFragment mMyFragment = null;

	public HomeViewPagerAdapter(FragmentManager fm) {
		super(fm);
		// Pages are built eagerly here and reused on every getItem call instead of being created
		// on demand.
		curriculumFragment = new CurriculumFragment();
		studentTaskFragment = new StudentTaskFragment();
		studentClassFragment = new StudentClassFragment();
		mMyFragment = new MyFragment();
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
		switch (position) {
		case 0: // 第1页Fragment 课程
			fragment = curriculumFragment;
			break;
		case 1: // 第2页Fragment 作业
			fragment = studentTaskFragment;
			break;
		case 2: // 第3页Fragment 班级
			fragment = studentClassFragment;
			break;
		case 3: // 第4页Fragment 我的
			fragment = mMyFragment;
			break;
		}
		// Positions outside 0 to 3 fall through the switch and yield null.
		return fragment;
	}

	@Override
	public int getCount() {
		// Keep in step with the switch; a larger count without a new case returns null for the
		// extra page.
		return PAGER_COUNT;
	}

}
