/*
 * Feeds the grid of one category's memes, and each cell loads its meme's remote URL. Gifs go
 * through the caller's GifDrawable request builder, with a still-bitmap thumbnail and a gif
 * marker; other types go through a plain Glide load. Taps report the adapter position together
 * with the category as the view model, which the listener uses to find the meme. Recycling a cell
 * clears its pending load.
 */
package com.alsalor.indianmemekeyboard.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.Glide;
import com.alsalor.indianmemekeyboard.Models.Meme;
import com.alsalor.indianmemekeyboard.Models.MemeCategory;
import com.alsalor.indianmemekeyboard.R;

import java.io.InputStream;

import pl.droidsonroids.gif.GifImageView;

public class MemeGridAdapter extends RecyclerView.Adapter<MemeGridAdapter.MemeViewHolder>
{
	private Context context;
	private MemeCategory category;
	private OnItemClickListener itemClickListener;
	/**
	 * Set by the owner before binding; true hides the caption in every cell.
	 */
	Boolean hideText = false;
	private GenericRequestBuilder<String, InputStream, byte[], pl.droidsonroids.gif.GifDrawable> glide;

	public MemeGridAdapter(Context context, MemeCategory memeCategory, GenericRequestBuilder<String, InputStream, byte[], pl.droidsonroids.gif.GifDrawable> _glide) {
		this.context = context;
		this.category = memeCategory;
		this.glide =  _glide;
	}

	class MemeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		private TextView title;
		private GifImageView image;
		private ImageView gifIndicator;

		MemeViewHolder(View view) {
			super(view);

			title = (TextView) view.findViewById(R.id.meme_category_name);
			image = (GifImageView) view.findViewById(R.id.meme_category_image);
			gifIndicator = (ImageView) view.findViewById(R.id.gifIndicator);
			view.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			if (itemClickListener != null) {
				// Passing the category lets the listener tell category grids apart from favorites,
				// where the view model is null.
				itemClickListener.onItemClick(v, getAdapterPosition(), category);
			}
		}
	}

	@Override
	public MemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.meme_grid_item_layout, null);
		return new MemeViewHolder(root);
	}

	@Override
	public void onBindViewHolder(MemeViewHolder holder, int position) {
		// This read sits outside the try, so a position past the list end throws to the caller
		// instead of being logged.
		Meme meme = category.memes.get(position);
		try {
			// A meme without a URL loads nothing and keeps whatever image the cell already shows.
			if (meme.memeRemoteURL != null) {
				// The file type decides the loader, ignoring case. A null type falls to the
				// still-image branch.
				if (meme.memeFileType != null && meme.memeFileType.toLowerCase().equals("gif")) {
					holder.gifIndicator.setVisibility(View.VISIBLE);

					// A decoded first frame, kept out of the disk cache, fills the cell while the
					// full gif loads.
					com.bumptech.glide.BitmapRequestBuilder thumbnailRequest = Glide
							.with(context)
							.load(meme.memeRemoteURL)
							.asBitmap()
							.transcode(new com.bumptech.glide.load.resource.transcode.BitmapToGlideDrawableTranscoder(context), com.bumptech.glide.load.resource.drawable.GlideDrawable.class)
							.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE);
					glide
							.load(meme.memeRemoteURL)
							.placeholder(R.drawable.ic_gif)
							.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE)
							.thumbnail(thumbnailRequest)
							.thumbnail(0.1f)
							.into(holder.image);  // set gif to imageview

				} else {
					holder.gifIndicator.setVisibility(View.GONE);

					com.bumptech.glide.request.target.GlideDrawableImageViewTarget target = new com.bumptech.glide.request.target.GlideDrawableImageViewTarget(holder.image);

					Glide.with(context)
							.load(meme.memeRemoteURL)
							.placeholder(R.drawable.ic_image)
							.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE)
							.into(target);
				}
			}
			// Layouts without a caption view skip the text step.
			if (holder.title != null) {
				if (!hideText) {
					holder.title.setText(meme.memeName);
					holder.title.setVisibility(View.VISIBLE);
				} else {
					holder.title.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			com.crashlytics.android.Crashlytics.logException(e);
		}
	}

	@Override
	public void onViewRecycled(MemeViewHolder holder) {
		if (holder != null) {
			// Cancels any load still aimed at this view and drops its drawable, so a reused cell
			// does not flash the previous meme.
			Glide.clear(holder.image);
			holder.image.setImageDrawable(null);
		}

		super.onViewRecycled(holder);
	}

	@Override
	public int getItemCount() {
		return category.memes.size();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		itemClickListener = listener;
	}

	@Override
	public long getItemId(int position) {
		// Item ids equal positions.
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Each position is its own view type, so a holder is only ever reused for the same
		// position.
		return position;
	}
}
