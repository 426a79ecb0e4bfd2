/*
 * Stand-in for android.support.v13.app.FragmentStatePagerAdapter (support-v13, served by no reachable registry).
 * A PagerAdapter whose pages are android.app.Fragments, added and removed through the given FragmentManager in one
 * transaction per update. A removed page keeps its saved state, given back when a page of the same class comes again
 * at that position; saveState/restoreState carry the pages and those states over a restart of the activity.
 */
package android.support.v13.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;

public abstract class FragmentStatePagerAdapter extends PagerAdapter {
	private final FragmentManager fragmentManager;
	private final SparseArray<Fragment> arrPages = new SparseArray<Fragment>();
	private final HashMap<String, Fragment.SavedState> mapStates = new HashMap<String, Fragment.SavedState>();
	private FragmentTransaction transaction = null;
	private Fragment frmPrimary = null;

	public FragmentStatePagerAdapter(FragmentManager fm) {
		fragmentManager = fm;
	}

	public abstract Fragment getItem(int position);

	private FragmentTransaction update() {
		if (transaction == null) {
			transaction = fragmentManager.beginTransaction();
		}
		return transaction;
	}

	/**
	 * Saved states are keyed by position and fragment class, so a page of another class at that
	 * position starts fresh; the support library keys them by position alone.
	 */
	private static String stateKey(int position, Fragment fragment) {
		return position + ":" + fragment.getClass().getName();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment fragment = arrPages.get(position);
		if (fragment == null) {
			fragment = getItem(position);
			Fragment.SavedState state = mapStates.remove(stateKey(position, fragment));
			if (state != null) {
				fragment.setInitialSavedState(state);
			}
			fragment.setMenuVisibility(false);
			fragment.setUserVisibleHint(false);
			arrPages.put(position, fragment);
			update().add(container.getId(), fragment);
		}
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		Fragment fragment = (Fragment) object;
		// The state is saved without checking that the fragment is added, unlike the support
		// library, which stores null for a fragment that is not added.
		mapStates.put(stateKey(position, fragment), fragmentManager.saveFragmentInstanceState(fragment));
		arrPages.remove(position);
		update().remove(fragment);
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		Fragment fragment = (Fragment) object;
		if (fragment != frmPrimary) {
			if (frmPrimary != null) {
				frmPrimary.setMenuVisibility(false);
				frmPrimary.setUserVisibleHint(false);
			}
			if (fragment != null) {
				fragment.setMenuVisibility(true);
				fragment.setUserVisibleHint(true);
			}
			frmPrimary = fragment;
		}
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		if (transaction != null) {
			transaction.commitNowAllowingStateLoss();
			transaction = null;
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return ((Fragment) object).getView() == view;
	}

	@Override
	public Parcelable saveState() {
		Bundle bundle = new Bundle();
		for (String sKey : mapStates.keySet()) {
			bundle.putParcelable("s" + sKey, mapStates.get(sKey));
		}
		for (int i = 0; i < arrPages.size(); i++) {
			fragmentManager.putFragment(bundle, "f" + arrPages.keyAt(i), arrPages.valueAt(i));
		}
		return bundle;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		if (state == null) {
			return;
		}
		Bundle bundle = (Bundle) state;
		bundle.setClassLoader(loader);
		arrPages.clear();
		mapStates.clear();
		for (String sKey : bundle.keySet()) {
			if (sKey.startsWith("s")) {
				mapStates.put(sKey.substring(1), (Fragment.SavedState) bundle.getParcelable(sKey));
			} else {
				Fragment fragment = fragmentManager.getFragment(bundle, sKey);
				fragment.setMenuVisibility(false);
				arrPages.put(Integer.parseInt(sKey.substring(1)), fragment);
			}
		}
	}
}
