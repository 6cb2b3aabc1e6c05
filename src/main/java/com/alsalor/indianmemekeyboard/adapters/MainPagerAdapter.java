package com.alsalor.indianmemekeyboard.adapters;

import android.content.Context;
import android.support.v4.a.o;
import android.support.v4.a.t;

import com.alsalor.indianmemekeyboard.Utilities.MemeApplication;
import com.alsalor.indianmemekeyboard.fragments.DefaultKeyboardFragment;
import com.alsalor.indianmemekeyboard.fragments.EnableKeyboardFragment;

public class MainPagerAdapter extends t {

	private Context context;

	/**
	 * The context's application context must be a MemeApplication, or page creation throws
	 * ClassCastException.
	 */
	public MainPagerAdapter(o fragmentManager, Context context) {
		super(fragmentManager);
		this.context = context;
	}

	/**
	 * Page 0 is the enable step and every other position is the default-keyboard step. The flags
	 * are read each time a page is created.
	 */
	@Override
	public android.support.v4.a.j a(int i) {
		if (i == 0)
			return EnableKeyboardFragment.newInstance(((MemeApplication)context.getApplicationContext()).isKeyboardEnabled());
		else
			return DefaultKeyboardFragment.newInstance(((MemeApplication)context.getApplicationContext()).isDefaultKeyboard());
	}

	@Override
	public int a(Object object) {
		// POSITION_NONE: pages are always recreated
		return -2;
	}

	@Override
	public int b() {
		return 2;
	}



}
