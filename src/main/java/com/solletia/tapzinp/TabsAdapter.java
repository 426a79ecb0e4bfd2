/*
 * Drives a ViewPager from a list of TabInfo entries and keeps it in step with the ActionBar tabs.
 * onTabSelected moves the pager to the tab's position, and onPageSelected selects the ActionBar
 * navigation item with the same index. The constructor registers the adapter as both the pager's
 * adapter and its page listener. getItem builds each page's Fragment from the tab's class name and
 * arguments and remembers it in TabInfo.frm. destroyItem clears that reference, so
 * getChildFragment returns the live fragment or null.
 */
package com.solletia.tapzinp;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.solletia.common.BaseActivity;
import com.solletia.common.BaseFragment;
import com.solletia.common.UiHelper;

import java.util.ArrayList;

/**
 * Connects the ActionBar tabs with a ViewPager: selecting a tab switches to the matching page,
 * and paging selects the matching tab.
 */
public class TabsAdapter extends FragmentStatePagerAdapter
implements ActionBar.TabListener, ViewPager.OnPageChangeListener {

	/**
	 * Record for one page: its title, the fragment class and arguments used for instantiation, and
	 * the fragment created for it, if any.
	 */
	static final class TabInfo {
		private final String name;
		private final Class<?> clss;
		private final Bundle args;
		private Fragment frm = null;
		
		TabInfo(String sTabName, Class<?> _class, Bundle _args) {
			name = sTabName;
			clss = _class;
			args = _args;
		}
	}
	
	private final BaseActivity mContext;
    private final ActionBar mActionBar;
    private final ViewPager mViewPager;
    private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();
    
	public TabsAdapter(Activity activity, ViewPager pager) {
		super(activity.getFragmentManager());
		mContext = (BaseActivity)activity;
		mActionBar = activity.getActionBar();
		mViewPager = pager;
		mViewPager.setAdapter(this);
		mViewPager.setOnPageChangeListener(this);		
	}

	public void addTab(String sTabName, Class<?> clss, Bundle args) {
		TabInfo info = new TabInfo(sTabName, clss, args);
		mTabs.add(info);
		// Tells the pager the count has changed so the new page can be created.
		notifyDataSetChanged();
	}

	public void clearTab() {
		if (mTabs != null) {
			// No notifyDataSetChanged is called here, so the pager only sees the empty list at its
			// next refresh, for example from a following addTab.
			mTabs.clear();
		}
	}
	
	@Override
	public Fragment getItem(int position) {
		Fragment fragment;
		if (mTabs == null) {
			fragment = null;
		} else {
			TabInfo info = mTabs.get(position);
			// A fresh instance is built each time the pager asks for the page, and info.frm is
			// overwritten with it.
			fragment = Fragment.instantiate(mContext, info.clss.getName(), info.args);
			info.frm = fragment;
			mTabs.set(position, info);
		}
		return fragment;
	}
	
	public BaseFragment getChildFragment(int position){
		BaseFragment fragment;
		if(mTabs == null || position >= mTabs.size()) {
			fragment = null;
		} else {
			TabInfo info = mTabs.get(position);
			// Returns null while the page is not created, because destroyItem clears frm. The cast
			// requires every tab class to extend BaseFragment.
			fragment = (BaseFragment) info.frm ;
		}
		return fragment;
	}
	
	@Override
	public int getCount() {
		return mTabs == null ? 0 : mTabs.size();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		if(mTabs != null) {
		       mActionBar.setSelectedNavigationItem(position);
		}
		
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
	       // When the given tab is selected, switch to the corresponding page in the ViewPager.
		   if(mTabs != null) {
		       // The effect is setCurrentItem(tab.getPosition()) when that position lies within
		       // mTabs. A position outside the list does nothing.
		       for (int i = 0; i < mTabs.size(); i++) {
		           if (i == tab.getPosition()) {
		               mViewPager.setCurrentItem(i);
		           }
		       }
		   }
	}
	
	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		
	}

	@Override
	public CharSequence getPageTitle(int position) {
		String title = "";
		if(mTabs != null && mTabs.size() > position) {
			TabInfo info = mTabs.get(position);
			title = info.name;
		} else {
			title = "";
		}
		return title;
	}
	
	@Override
	public float getPageWidth(int position) {
		// Every page is full width except the category tab on a tablet, which takes half the pager
		// width so the next page shows beside it. The tab is identified by matching its title
		// against the TAB_CATEGORY string.
		float fWidth = Float.valueOf("1");

		if (mTabs != null) {
			TabInfo info = mTabs.get(position);
			if(info.name.equals(mContext.getResources().getString(R.string.TAB_CATEGORY)) && UiHelper.isTablet(mContext)){
				fWidth = Float.valueOf("0.5");
			}
		}
		return fWidth;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if(mTabs != null) {
			if(position < mTabs.size()) {
				TabInfo info = mTabs.get(position);
				if(info != null) {
					// The reference is cleared before the superclass removes the fragment so that
					// getChildFragment stops returning it.
					info.frm = null;
					mTabs.set(position, info);
				}
			}
		} 
		super.destroyItem(container, position, object);
	}

}
