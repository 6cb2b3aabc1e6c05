/*
 * Pauses a Glide manager's requests while a list moves fast on its own. Requests resume when the
 * user drags or the scrolling settles.
 */
package com.alsalor.indianmemekeyboard.adapters;

import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.bumptech.glide.RequestManager;

public class ScrollPauseListener extends RecyclerView.OnScrollListener {

	private final RequestManager glide;
	private boolean userScrolling = false;

	public ScrollPauseListener(RequestManager glide) {
		this.glide = glide;
	}

	@Override
	public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
		// Only a drag counts as user scrolling; while flinging or settling, onScrolled decides
		// whether to pause.
		userScrolling = (newState == RecyclerView.SCROLL_STATE_DRAGGING);

		// Unpause on SCROLL_STATE_DRAGGING or SCROLL_STATE_IDLE.
		if (glide.isPaused() && (newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_IDLE)) {
			glide.resumeRequests();
			Log.v("Pauser", "Resuming Requests due to user scroll");
		}
	}

	@Override
	public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		if (!userScrolling) {
			// Example during a fling: dy 150 pauses loading, dy 80 lies between the bounds and
			// changes nothing, and dy 40 resumes.
			int pixelDelta = Math.abs(dy);

			// Check if glide is already paused.
			boolean isPaused = glide.isPaused();

			// Resume below 60px of scroll, pause above 100px.
			if (isPaused && pixelDelta < 60) {
				Log.v("Pauser", "Resuming Requests due to user scroll");
				glide.resumeRequests();
			} else if (!isPaused && 100 < pixelDelta) {
				Log.v("Pauser", "Pausing Requests due to user scroll");
				glide.pauseRequests();
			}
		}
	}
}
