/*
 * Backs the two-page setup pager: page 0 asks the user to enable the keyboard and page 1 to make
 * it the default. Each fragment receives the matching flag from MemeApplication when it is
 * created.
 */
package com.alsalor.indianmemekeyboard.adapters;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.alsalor.indianmemekeyboard.Utilities.MemeApplication;
import com.alsalor.indianmemekeyboard.fragments.DefaultKeyboardFragment;
import com.alsalor.indianmemekeyboard.fragments.EnableKeyboardFragment;

public class MainPagerAdapter extends FragmentStatePagerAdapter {

	private Context context;

	public MainPagerAdapter(FragmentManager fragmentManager, Context context) {
		super(fragmentManager);
		this.context = context;
	}

	@Override
	public android.support.v4.app.Fragment getItem(int i) {
		// The flag is read at creation time, so notifyDataSetChanged rebuilds both pages with the
		// current state.
		if (i == 0)
			return EnableKeyboardFragment.newInstance(((MemeApplication)context.getApplicationContext()).isKeyboardEnabled());
		else
			return DefaultKeyboardFragment.newInstance(((MemeApplication)context.getApplicationContext()).isDefaultKeyboard());
	}

	@Override
	public int getItemPosition(Object object) {
		// pages are always recreated
		return POSITION_NONE;
	}

	@Override
	public int getCount() {
		return 2;
	}



}
