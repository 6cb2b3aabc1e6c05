/*
 * Feeds a RecyclerView grid of meme categories, one cell per list entry. Each cell shows the
 * category name and, when a URL is set, a remote image loaded through the supplied Glide manager.
 * A tap reaches the single registered OnItemClickListener with the cell's adapter position and a
 * null view model. The list is held by reference, not copied, and is read by index on every bind.
 */
package com.alsalor.indianmemekeyboard.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.alsalor.indianmemekeyboard.Models.MemeCategory;
import com.alsalor.indianmemekeyboard.R;

import java.util.ArrayList;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder>
{
    private ArrayList<MemeCategory> categories;
    private OnItemClickListener itemClickListener;
    private RequestManager glide;

    public CategoryAdapter(ArrayList<MemeCategory> categories, RequestManager glide) {
        this.categories = categories;
        this.glide = glide;
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {

        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.meme_grid_item_layout ,null);
        return new CategoryViewHolder(root);
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        public TextView title;
        public ImageView image;

        public CategoryViewHolder(View itemView) {
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.meme_category_name);
            image = (ImageView) itemView.findViewById(R.id.meme_category_image);
            // The cell layout is shared with the meme grids, but category cells always hide the
            // gif marker.
            itemView.findViewById(R.id.gifIndicator).setVisibility(View.GONE);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v)
        {
            if(itemClickListener !=  null)
            {
                // getAdapterPosition can be NO_POSITION while the data is updating; the listener
                // receives it unchanged.
                itemClickListener.onItemClick(v,getAdapterPosition(),null);
            }
        }
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position)
    {
       try
       {
           MemeCategory memeCategory = categories.get(position);
           holder.title.setText(memeCategory.memeCategoryName);

           // A null or empty URL skips the image load.
           if(memeCategory.memeCategoryRemoteURL !=  null && memeCategory.memeCategoryRemoteURL.length() > 0)
           {
               // SOURCE keeps the downloaded original on disk, so cells scrolled back into view
               // reload from disk rather than downloading again.
               glide.load(memeCategory.memeCategoryRemoteURL).crossFade().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE).into(holder.image);
           }

       }catch (Exception e)
       {
           // Any bind failure, such as a position past the list end, is reported to Crashlytics
           // instead of crashing the list.
           com.crashlytics.android.Crashlytics.logException(e);
       }
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener)
    {
        itemClickListener = listener;
    }

    @Override
    public long getItemId(int position) {
        return 0L;
    }
}
