/*
 * Lists supported-app entries, one row each, showing the app's name, version, icon and three
 * capability marks. Binding asks the package manager for the icon by the stored package name and
 * falls back to a tinted generic icon when the lookup fails. Each capability flag becomes a check
 * mark when true and a cross when false. Row clicks go to an optional listener with the row's
 * position.
 */
package com.alsalor.indianmemekeyboard.adapters;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsalor.indianmemekeyboard.Models.SupportedApp;
import com.alsalor.indianmemekeyboard.R;

import java.util.ArrayList;

public class SupportedAppsAdapter extends RecyclerView.Adapter<SupportedAppsAdapter.SupportedAppViewHolder> {
    private ArrayList<SupportedApp> supportedApps;
    private OnItemClickListener listener;
    /**
     * Used for the package-manager icon lookup and for resolving the fallback tint colour.
     */
    private Context context;

    public SupportedAppsAdapter(ArrayList<SupportedApp> supportedApps, Context context){
        this.supportedApps = supportedApps;
        this.context = context;
    }

    @Override
    public SupportedAppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a null root the item's root layout_ attributes are not applied, so RecyclerView
        // gives the row default layout params.
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.supported_app_item, null);
        SupportedAppViewHolder holder = new SupportedAppViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(SupportedAppViewHolder holder, int position) {
        SupportedApp app = supportedApps.get(position);
        // A null entry returns before any view is set, leaving whatever the holder showed before.
        if(app == null) return;
        holder.appNameView.setText(app.appName);
        // The version gets a "v" prefix, so a version of 3.2 is shown as "v3.2".
        holder.appVersionView.setText("v"+app.appVersion);
        try{
            Drawable icon = context.getPackageManager().getApplicationIcon(app.appPackageName);
            holder.appIconView.setImageDrawable(icon);
            // Colour 0 is fully transparent, so this removes the primary-colour tint the fallback
            // branch may have left on this view.
            holder.appIconView.setColorFilter(0);
        }catch (PackageManager.NameNotFoundException e){
            // App is not installed: show a generic tinted icon instead
            e.printStackTrace();
            holder.appIconView.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary));
            holder.appIconView.setImageResource(R.drawable.ic_android_black_24dp);
        }

        // Each capability icon is set on every bind, so no mark from an earlier binding remains.
        if(app.supportsCopyContentAPI){
            holder.supportsCopyContentIcon.setImageResource(R.drawable.ic_check_black_24dp);
        }else{
            holder.supportsCopyContentIcon.setImageResource(R.drawable.ic_clear_black_24dp);
        }

        if(app.supportsGIF){
            holder.supportsGifIcon.setImageResource(R.drawable.ic_check_black_24dp);
        }else{
            holder.supportsGifIcon.setImageResource(R.drawable.ic_clear_black_24dp);
        }

        if(app.supportsImages){
            holder.supportsImagesIcon.setImageResource(R.drawable.ic_check_black_24dp);
        }else{
            holder.supportsImagesIcon.setImageResource(R.drawable.ic_clear_black_24dp);
        }
    }

    @Override
    public int getItemCount() {
        return supportedApps.size();
    }

    public void setListener(OnItemClickListener listener){
        this.listener = listener;
    }



    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes if it moves in the list.
        return position;
    }

    // Every position uses its own view type
    @Override
    public int getItemViewType(int position) {
        // Since view types differ per position, the recycled-view pool only hands a holder back to
        // the position it was built for.
        return position;
    }

    class SupportedAppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView appNameView, appVersionView;
        public ImageView appIconView, supportsCopyContentIcon, supportsImagesIcon, supportsGifIcon;

        public SupportedAppViewHolder(View itemView) {
            super(itemView);

            appNameView = itemView.findViewById(R.id.app_name);
            appVersionView = itemView.findViewById(R.id.app_version);
            appIconView = itemView.findViewById(R.id.app_icon);
            supportsCopyContentIcon = itemView.findViewById(R.id.supports_copy_content_icon);
            supportsImagesIcon = itemView.findViewById(R.id.supports_images_icon);
            supportsGifIcon = itemView.findViewById(R.id.supports_gif_icon);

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
