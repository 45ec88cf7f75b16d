/*
 * Serves view-pager pages from a fragment list given through setArray; until a list is set, the
 * pager reports zero pages.
 */
package com.sy.sdk.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class UserCenterAdapter extends FragmentPagerAdapter {

	private List<Fragment> array;

	public UserCenterAdapter(FragmentManager fm) {
		super(fm);
	}

	public void setArray(List<Fragment> array) {
		this.array = array;
	}

	@Override
	public Fragment getItem(int pos) {
		return array == null ? null : array.get(pos);
	}

	@Override
	public int getCount() {
		return array == null ? 0 : array.size();
	}

}
