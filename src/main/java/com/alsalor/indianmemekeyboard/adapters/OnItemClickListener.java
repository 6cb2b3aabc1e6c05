/*
 * Grid-cell tap callback: the cell view, its adapter position and an optional view model.
 */
package com.alsalor.indianmemekeyboard.adapters;

import android.view.View;

public interface OnItemClickListener
{
    void onItemClick(View view, int position, Object viewModel);
}
