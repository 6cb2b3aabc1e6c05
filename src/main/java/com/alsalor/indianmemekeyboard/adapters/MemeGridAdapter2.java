/*
 * Shows a list of memes as a RecyclerView grid, loading each meme's remote image with Glide and
 * marking GIFs with an indicator. Binding picks one of two load paths by file type: GIFs go
 * through the GifDrawable request builder passed in by the caller, with a static bitmap request as
 * thumbnail, while other types load as ordinary Glide drawables. Recycling a holder cancels its
 * Glide request and clears the image before reuse. Clicks on a row go to an optional listener that
 * can be set at any time after construction.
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
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.crashlytics.android.Crashlytics;
import com.alsalor.indianmemekeyboard.Models.Meme;
import com.alsalor.indianmemekeyboard.R;

import java.io.InputStream;
import java.util.ArrayList;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class MemeGridAdapter2 extends RecyclerView.Adapter<MemeGridAdapter2.MemeViewHolder> {

    private ArrayList<Meme> memes;
    private OnItemClickListener listener;
    /**
     * Read on every bind: when true the caption is hidden. It is package-visible with no setter
     * and only affects holders bound after it changes.
     */
    Boolean hideCaptions = false;

    /**
     * Caller-supplied builder that decodes a URL's stream to bytes and then to a GifDrawable;
     * every GIF row shares it, each bind setting its own URL and options before loading.
     */
    private GenericRequestBuilder<String, InputStream, byte[], GifDrawable> glideRequestBuilder;
    private Context context;

    public MemeGridAdapter2(Context context, ArrayList<Meme> memes, GenericRequestBuilder<String, InputStream, byte[], GifDrawable> glideRequestBuilder){
        this.context = context;
        this.glideRequestBuilder = glideRequestBuilder;
        this.memes = memes;
    }

    @Override
    public MemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a null root the item's root layout_ attributes are not applied, so RecyclerView
        // gives the row default layout params.
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.meme_grid_item_layout, null);
        MemeViewHolder holder = new MemeViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(MemeViewHolder holder, int position) {
        Meme meme = memes.get(position);

        try{
            if(meme.memeRemoteURL != null) {

                // The match ignores case, so "GIF" and "gif" both take this path; a null file type
                // takes the static-image path.
                if(meme.memeFileType != null && meme.memeFileType.toLowerCase().equals("gif")) {
                    holder.gifIndicator.setVisibility(View.VISIBLE);
                    // Request shown as a thumbnail while the GIF itself loads
                    com.bumptech.glide.BitmapRequestBuilder thumbnailRequest = Glide
                            .with(context)
                            .load(meme.memeRemoteURL)
                            .asBitmap()
                            .transcode(new com.bumptech.glide.load.resource.transcode.BitmapToGlideDrawableTranscoder(context), com.bumptech.glide.load.resource.drawable.GlideDrawable.class)
                            .diskCacheStrategy(DiskCacheStrategy.NONE);

                    // SOURCE keeps the downloaded original bytes on disk so the GIF is not fetched
                    // again, while the thumbnail bitmap request uses NONE and is not written to
                    // disk.
                    glideRequestBuilder
                            .load(meme.memeRemoteURL)
                            .placeholder(R.drawable.ic_gif)
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .thumbnail(thumbnailRequest)
                            .thumbnail(0.1f)
                            .into(holder.memeImageView);
                }else{
                    holder.gifIndicator.setVisibility(View.GONE);
                    // GlideDrawableImageViewTarget starts playback if the decoded drawable turns
                    // out to be animated, even though the meme is not marked as a GIF.
                    com.bumptech.glide.request.target.GlideDrawableImageViewTarget target = new com.bumptech.glide.request.target.GlideDrawableImageViewTarget(holder.memeImageView);
                    Glide.with(context)
                            .load(meme.memeRemoteURL)
                            .placeholder(R.drawable.ic_image)
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .into(target);
                }
            }

            // The caption view may be absent from the layout, in which case captions are skipped
            // entirely.
            if(holder.captionView != null){
                if(!hideCaptions) {
                    holder.captionView.setText(meme.memeName);
                    holder.captionView.setVisibility(View.VISIBLE);
                }else{
                    holder.captionView.setVisibility(View.GONE);
                }
            }
        }catch(Exception e){
            // Any failure while binding is printed and reported to Crashlytics rather than thrown,
            // so one bad meme leaves its row partly bound instead of crashing the list.
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    @Override
    public void onViewRecycled(MemeViewHolder holder) {
        // RecyclerView calls this before a holder is reused; clearing here stops a pending load
        // from landing in a view that now shows another meme.
        releaseViewHolder(holder);
    }

    /**
     * Glide.clear cancels the request bound to the view and frees its resource, and the null
     * drawable removes any frame still shown. A null holder skips clearing but still reaches the
     * base class call.
     */
    public void releaseViewHolder(MemeViewHolder holder) {
        if(holder != null){
            Glide.clear(holder.memeImageView);
            holder.memeImageView.setImageDrawable(null);
        }

        super.onViewRecycled(holder);
    }

    @Override
    public int getItemCount() {
        return memes.size();
    }

    public void setListener(OnItemClickListener listener){
        this.listener = listener;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    // Every position uses its own view type
    @Override
    public int getItemViewType(int position) {
        // Since view types differ per position, the recycled-view pool only hands a holder back to
        // the position it was built for.
        return position;
    }

    class MemeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView captionView;
        private GifImageView memeImageView;
        private ImageView gifIndicator;

        MemeViewHolder(View itemView) {
            super(itemView);
            captionView = itemView.findViewById(R.id.meme_category_name);
            memeImageView = itemView.findViewById(R.id.meme_category_image);
            gifIndicator = itemView.findViewById(R.id.gifIndicator);

            // The whole row is clickable, with the holder acting as its own listener.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {


            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) if the row was removed
            // before the click is handled; the third argument is always null.
            if(listener != null)
                listener.onItemClick(v, getAdapterPosition(), null);
        }
    }
}
