/*
 * Supplies the nine-page walkthrough pager. Each position maps to a fixed pair of instruction text
 * and illustration, and each page is a new HowItWorksFragment built from that pair. The texts are
 * read from the context's resources when the page is created.
 */
package com.alsalor.indianmemekeyboard.adapters;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.alsalor.indianmemekeyboard.R;
import com.alsalor.indianmemekeyboard.fragments.HowItWorksFragment;

public class HowItWorksPagerAdapter extends FragmentStatePagerAdapter {
	/**
	 * Used only to read string resources for each page.
	 */
	private Context context;

	public HowItWorksPagerAdapter(FragmentManager fragmentManager, Context context) {
		super(fragmentManager);
		this.context = context;
	}

	@Override
	public android.support.v4.app.Fragment getItem(int i) {

		HowItWorksFragment fragment = null;

		// Positions 3, 4 and 5 share the fourth text and differ only in picture. Positions 6, 7
		// and 8 then use the fifth to seventh texts.
		switch (i) {
			case 0:
				fragment = HowItWorksFragment.newInstance(context.getResources().getString(R.string.how_it_works_1), R.drawable.first_globe_tap);
				break;
			case 1:
				fragment = HowItWorksFragment.newInstance(context.getResources().getString(R.string.how_it_works_2), R.drawable.swipe_right_left);
				break;
			case 2:
				fragment = HowItWorksFragment.newInstance(context.getResources().getString(R.string.how_it_works_3), R.drawable.tap_image_to_send_whatsapp);
				break;
			case 3:
				fragment = HowItWorksFragment.newInstance(context.getResources().getString(R.string.how_it_works_4), R.drawable.choose_contact);
				break;

			case 4:
				fragment = HowItWorksFragment.newInstance(context.getResources().getString(R.string.how_it_works_4), R.drawable.hit_send);
				break;
			case 5:
				fragment = HowItWorksFragment.newInstance(context.getResources().getString(R.string.how_it_works_4), R.drawable.image_send);
				break;

			case 6:
				fragment = HowItWorksFragment.newInstance(context.getResources().getString(R.string.how_it_works_5), R.drawable.direct_support_tap);
				break;

			case 7:
				fragment = HowItWorksFragment.newInstance(context.getResources().getString(R.string.how_it_works_6), R.drawable.previous_keyboard);
				break;

			case 8:
				fragment = HowItWorksFragment.newInstance(context.getResources().getString(R.string.how_it_works_7), R.drawable.switch_keyboard);
				break;

			default:
				fragment = HowItWorksFragment.newInstance(context.getResources().getString(R.string.how_it_works_8), R.mipmap.ic_launcher);
		}

		return fragment;
	}

	@Override
	public int getItemPosition(Object object) {
		// pages are always recreated
		return POSITION_NONE;
	}

	@Override
	public int getCount() {
		// Nine pages, matching cases 0 to 8 in getItem.
		return 9;
	}
}
