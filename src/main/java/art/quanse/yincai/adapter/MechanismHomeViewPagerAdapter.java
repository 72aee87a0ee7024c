/*
 * Provides six fragment instances to a FragmentPagerAdapter, creating them all once in the
 * constructor and returning them by fixed position 0 to 5. getItem maps each position through a
 * switch onto its stored instance, and getCount reports six so the pager stays inside the handled
 * range.
 */
package art.quanse.yincai.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import art.quanse.yincai.fragment.MyFragment;
import art.quanse.yincai.fragment.RechargeFragment;
import art.quanse.yincai.fragment.ShopFragment;
import art.quanse.yincai.fragment.StudentManageFragment;
import art.quanse.yincai.fragment.TeacherManageFragment;
import art.quanse.yincai.fragment.TimetableManageFragment;

/**
 * Pager for the six organisation home pages, in the order of HomeMechanismActivity's
 * PAGER_ONE..PAGER_SIX: timetable, teachers, students, recharge, shop, personal.
 */
public class MechanismHomeViewPagerAdapter extends FragmentPagerAdapter {

	/** Viewpager显示的Item数量 */
	private final int PAGER_COUNT = 6;

	/** 对应的Fragment对象 */
	private TimetableManageFragment timetableManageFragment = null;
	private TeacherManageFragment teacherManageFragment = null;
	private StudentManageFragment studentManageFragment = null;
	private RechargeFragment rechargeFragment = null;
	private ShopFragment shopFragment = null;
	private MyFragment mMyFragment = null;

	public MechanismHomeViewPagerAdapter(FragmentManager fm) {
		super(fm);
		// Every page is instantiated up front, including pages the user may never open, and the
		// same objects are handed back each time.
		timetableManageFragment = new TimetableManageFragment();
		teacherManageFragment = new TeacherManageFragment();
		studentManageFragment = new StudentManageFragment();
		rechargeFragment = new RechargeFragment();
		shopFragment = new ShopFragment();
		mMyFragment = new MyFragment();
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
		switch (position) {
		case 0: // 第1页Fragment 课程安排
			fragment = timetableManageFragment;
			break;
		case 1: // 第2页Fragment 老师管理
			fragment = teacherManageFragment;
			break;
		case 2: // 第3页Fragment 学生管理
			fragment = studentManageFragment;
			break;
		case 3: // 第4页Fragment 机构充值
			fragment = rechargeFragment;
			break;
		case 4: // 第5页Fragment 云彩商城
			fragment = shopFragment;
			break;
		case 5: // 第6页Fragment 认证信息
			fragment = mMyFragment;
			break;
		}
		// Any position other than 0 to 5 matches no case, so null is returned.
		return fragment;
	}

	@Override
	public int getCount() {
		// Has to match the six cases in getItem; changing one without the other leaves a page that
		// resolves to null.
		return PAGER_COUNT;
	}

}
