/*
 * Supplies seven fragments to a ViewPager, one per page from the teacher curriculum page through
 * to the "My" page. All seven fragments are created once in the constructor, and getItem only
 * picks the instance for a position. FragmentPagerAdapter keeps page fragments in the
 * FragmentManager and calls getItem only for a page with no existing fragment.
 */
package art.quanse.yincai.adapter;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import art.quanse.yincai.fragment.ClassFragment;
import art.quanse.yincai.fragment.MyFragment;
import art.quanse.yincai.fragment.SeekFragment;
import art.quanse.yincai.fragment.RechargeFragment;
import art.quanse.yincai.fragment.StudentFragment;
import art.quanse.yincai.fragment.TaskFragment;
import art.quanse.yincai.fragment.TeacherCurriculumFragment;

public class TeacherHomeViewPagerAdapter extends FragmentPagerAdapter {

	/** Viewpager显示的Item数量 */
	private final int PAGER_COUNT = 7;

	/** 对应的Fragment对象 */
	private TeacherCurriculumFragment teacherCurriculumFragment = null;
	private TaskFragment taskFragment = null;
	private ClassFragment classFragment = null;
	private StudentFragment studentFragment = null;
	private RechargeFragment rechargeFragment = null;
	private SeekFragment newFragment = null;
	private MyFragment mMyFragment = null;

	/**
	 * Only delegates to FragmentPagerAdapter, which reattaches an existing fragment for the
	 * position or adds the one from getItem.
	 */
	@Override
	@NonNull
	public Object instantiateItem(@NonNull ViewGroup container, int position) {
		return super.instantiateItem(container, position);
	}

	/**
	 * Only delegates; FragmentPagerAdapter detaches the fragment instead of removing it, so its
	 * instance is kept.
	 */
	@Override
	public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
		super.destroyItem(container, position, object);
	}

	/**
	 * Builds all seven fragments at once, so getItem hands back these same instances instead of
	 * creating new ones.
	 */
	public TeacherHomeViewPagerAdapter(FragmentManager fm) {
		super(fm);
		teacherCurriculumFragment = new TeacherCurriculumFragment();
		taskFragment = new TaskFragment();
		classFragment = new ClassFragment();
		studentFragment = new StudentFragment();
		rechargeFragment = new RechargeFragment();
		newFragment = new SeekFragment();
		mMyFragment = new MyFragment();
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
		switch (position) {
		case 0: // 第1页Fragment
			fragment = teacherCurriculumFragment;
			break;
		case 1: // 第2页Fragment
			fragment = taskFragment;
			break;
		case 2: // 第3页Fragment
			fragment = classFragment;
			break;
		case 3: // 第4页Fragment
			fragment = studentFragment;
			break;
			case 4: // 第5页Fragment
				fragment = rechargeFragment;
				break;
			case 5: // 第6页Fragment
				fragment = newFragment;
				break;
			case 6: // 第7页Fragment
				fragment = mMyFragment;
				break;
		}

		return fragment;
	}

	@Override
	public int getCount() {
		// Must match the number of cases in getItem, since each position below this count is
		// requested from it.
		return PAGER_COUNT;
	}

}
