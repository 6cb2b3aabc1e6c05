/*
 * Builds the keyboard's meme pager: page 0 lists favorite memes, and page n lists the memes of
 * category n - 1 from MemeDataStore. Each page inflates a two-column grid with a spinner and asks
 * FirebaseHelper to fetch its memes. On success it attaches a grid adapter whose taps come back to
 * this class as OnItemClickListener. onItemClick then resolves the tapped Meme from MemeDataStore
 * and hands it to the public listener. Titles and page count come from the held category list,
 * while the fetches read MemeDataStore directly, so refresh keeps the two in step.
 */
package com.alsalor.indianmemekeyboard.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.model.StreamEncoder;
import com.alsalor.indianmemekeyboard.Models.Meme;
import com.alsalor.indianmemekeyboard.Models.MemeCategory;
import com.alsalor.indianmemekeyboard.R;
import com.alsalor.indianmemekeyboard.Utilities.GifBytesTranscoder;
import com.alsalor.indianmemekeyboard.Utilities.MemeDataStore;
import com.alsalor.indianmemekeyboard.Utilities.StreamToBytesDecoder;
import com.alsalor.indianmemekeyboard.favorites.FirebaseHelper;
import com.alsalor.indianmemekeyboard.favorites.MemeSelectionListener;

import java.io.InputStream;
import java.util.ArrayList;

public class KeyboardPagerAdapter extends PagerAdapter implements OnItemClickListener {
	private Context context;
	private ArrayList<MemeCategory> categories;
	private RequestManager glide;
	/**
	 * Set by the owner; while it is null, taps do nothing.
	 */
	public OnMemeClickListener listener = null;

	public KeyboardPagerAdapter(Context context, ArrayList<MemeCategory> memeCategories) {
		this.context = context;
		this.categories = memeCategories;
	}

	/**
	 * Takes up the list MemeDataStore holds now (a category fetch replaces it) and rebuilds every
	 * page, so titles, count, favorites and category grids are read again.
	 */
	public void refresh() {
		this.categories = MemeDataStore.getInstance().categories;
		notifyDataSetChanged();
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE: on refresh every page is recreated
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		LayoutInflater inflater = LayoutInflater.from(context);

		final View view = inflater.inflate(R.layout.meme_keyboard_grid, container, false);

		// Two columns per page.
		GridLayoutManager layoutManager = new GridLayoutManager(context, 2);

		final RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.meme_keyboard_recycler_grid_view);
		recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setTag(position);

		final ProgressBar loadingView = (ProgressBar) view.findViewById(R.id.keyboardLoadingView);
		loadingView.setIndeterminate(true);
		loadingView.setVisibility(View.VISIBLE);

		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		ViewGroup.MarginLayoutParams params1 = new ViewGroup.MarginLayoutParams(params);

		// Reassigned each time a page is created. The fetch callbacks read this field when they
		// run, not when their page was built.
		glide = Glide.with(context);

		// Pipeline for animated memes: the URL string opens an InputStream, StreamToBytesDecoder
		// reads it into bytes, and GifBytesTranscoder turns those bytes into a GifDrawable. With
		// SOURCE caching, StreamEncoder writes the raw download to disk. The cache decoder reads
		// that file back through the same byte decoder, so a cached gif skips the network.
		final GenericRequestBuilder<String, InputStream, byte[], pl.droidsonroids.gif.GifDrawable> loader = glide.using(new com.bumptech.glide.load.model.stream.StreamStringLoader(context), InputStream.class)
				.from(String.class)
				.as(byte[].class)
				.transcode(new GifBytesTranscoder(), pl.droidsonroids.gif.GifDrawable.class)
				.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE)
				.decoder(new StreamToBytesDecoder())
				.sourceEncoder(new StreamEncoder())
				.cacheDecoder(new com.bumptech.glide.load.resource.file.FileToStreamDecoder<>(new StreamToBytesDecoder()));

		// Position 0 is the favorites page; every other position is shifted down by one to index
		// the category list.
		if (position == 0) {
			FirebaseHelper.fetchFavoriteMemes(new MemeSelectionListener() {
				@Override
				public void onSuccess() {
					loadingView.setVisibility(View.GONE);

					ImageView imageView = (ImageView) view.findViewById(R.id.noFavoritesImage);
					TextView textView = (TextView) view.findViewById(R.id.noFavoritesText);

					// An empty favorites list shows the placeholder image and text instead of a
					// grid.
					if (MemeDataStore.getInstance().memes.size() > 0) {
						MemeGridAdapter2 adapter = new MemeGridAdapter2(context, MemeDataStore.getInstance().memes,loader);
						adapter.hideCaptions = true;
						// Taps from the favorites grid come back to onItemClick, which treats a
						// null view model as a favorites tap.
						adapter.setListener(KeyboardPagerAdapter.this);
						recyclerView.addOnScrollListener(new ScrollPauseListener(glide));
						recyclerView.setAdapter(adapter);

						imageView.setVisibility(View.GONE);
						textView.setVisibility(View.GONE);

					} else {

						imageView.setVisibility(View.VISIBLE);
						textView.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void onMemeDownloaded(Meme meme) {
					// The spinner also hides as soon as any single meme arrives.
					loadingView.setVisibility(View.GONE);
				}

				@Override
				public void onFailure() {
					// A failed fetch shows the same placeholder as an empty favorites list.
					loadingView.setVisibility(View.GONE);

					ImageView imageView = (ImageView) view.findViewById(R.id.noFavoritesImage);
					TextView textView = (TextView) view.findViewById(R.id.noFavoritesText);
					imageView.setVisibility(View.VISIBLE);
					textView.setVisibility(View.VISIBLE);
				}
			});
		} else {
			// The category is read from MemeDataStore, not from this.categories. refresh copies
			// the store's reference so that titles and pages agree.
			FirebaseHelper.fetchMemesInCategory(MemeDataStore.getInstance().categories.get(position - 1), new MemeSelectionListener() {
				@Override
				public void onSuccess() {
					loadingView.setVisibility(View.GONE);

					// The category is looked up again when the fetch completes, so the grid shows
					// the store's list as it is at that moment.
					MemeGridAdapter adapter = new MemeGridAdapter(context, MemeDataStore.getInstance().categories.get(position - 1),loader);
					adapter.hideText = true;
					adapter.setOnItemClickListener(KeyboardPagerAdapter.this);
					// Pauses this grid's image loads while it scrolls fast on its own.
					recyclerView.addOnScrollListener(new ScrollPauseListener(glide));
					recyclerView.setAdapter(adapter);
				}

				@Override
				public void onMemeDownloaded(Meme meme) {
					loadingView.setVisibility(View.GONE);
				}

				@Override
				public void onFailure() {
					// On failure the spinner hides and the grid stays empty; category pages have
					// no placeholder.
					loadingView.setVisibility(View.GONE);
				}
			});
		}

		// A top margin of 100 raw pixels, applied both to the view and to the addView call below.
		params1.setMargins(0, 100, 0, 0);

		view.setLayoutParams(params1);
		view.setTag(position);

		container.addView(view, params1);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The key returned by instantiateItem is the page view itself, so it can be removed
		// directly.
		container.removeView((View) object);
	}

	/**
	 * The identity check holds because instantiateItem returns the page view itself as its key.
	 */
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getCount() {
		// One favorites page plus one per category; for example, 5 categories give 6 pages.
		return categories.size() + 1;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		if (position == 0) {
			return context.getResources().getString(R.string.favorites);
		} else {
			// For example, position 3 shows the name of categories.get(2).
			return categories.get(position - 1).memeCategoryName;
		}
	}

	/**
	 * A null view model means a favorites click, and position indexes the favorites list.
	 * Otherwise the category is found by equality and position indexes its memes. A tap while the
	 * grid's data is updating has no position and sends nothing.
	 */
	@Override
	public void onItemClick(View view, int position, Object viewModel) {
		if (position == RecyclerView.NO_POSITION) {
			return;
		}
		if (viewModel == null) {
			Meme meme = MemeDataStore.getInstance().memes.get(position);

			if (listener != null && meme != null)
				listener.onMemeSelected(meme);
		} else {
			MemeCategory memeCategory = (MemeCategory) viewModel;
			if (MemeDataStore.getInstance().categories.contains(memeCategory)) {
				int idx = MemeDataStore.getInstance().categories.indexOf(memeCategory);
				Meme meme = MemeDataStore.getInstance().categories.get(idx).memes.get(position);

				if (listener != null && meme != null)
					listener.onMemeSelected(meme);
			}
		}
	}
}
