/*
 * Receives the meme a user picked from the keyboard pager.
 */
package com.alsalor.indianmemekeyboard.adapters;

import com.alsalor.indianmemekeyboard.Models.Meme;

public interface OnMemeClickListener
{
	void onMemeSelected(Meme meme);
}
