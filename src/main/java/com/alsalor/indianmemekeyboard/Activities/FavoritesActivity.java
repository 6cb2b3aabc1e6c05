/*
 * Shows a progress dialog, sets up a two-column grid and asks FirebaseHelper.fetchFavoriteMemes
 * for the favorites; the listener passed there does the rest. onSuccess switches the empty-state
 * views, builds a Glide pipeline that turns a URL string into an animated GifDrawable, and gives
 * it, with MemeDataStore's memes list, to MemeGridAdapter2. onFailure only shows the empty state.
 * A tap on a grid item logs an analytics event and may open MemeDetailsActivity with the tapped
 * position and a favorites flag.
 */
package com.alsalor.indianmemekeyboard.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.View;

import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.model.stream.StreamStringLoader;
import com.bumptech.glide.load.model.StreamEncoder;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.alsalor.indianmemekeyboard.Models.Meme;
import com.alsalor.indianmemekeyboard.Models.User;
import com.alsalor.indianmemekeyboard.R;
import com.alsalor.indianmemekeyboard.Utilities.GifBytesTranscoder;
import com.alsalor.indianmemekeyboard.Utilities.MemeDataStore;
import com.alsalor.indianmemekeyboard.Utilities.StreamToBytesDecoder;
import com.alsalor.indianmemekeyboard.Utilities.StyledTypefaceSpan;
import com.alsalor.indianmemekeyboard.Utilities.Utils;
import com.alsalor.indianmemekeyboard.adapters.MemeGridAdapter2;
import com.alsalor.indianmemekeyboard.adapters.OnItemClickListener;
import com.alsalor.indianmemekeyboard.adapters.ScrollPauseListener;
import com.alsalor.indianmemekeyboard.favorites.FirebaseHelper;
import com.alsalor.indianmemekeyboard.favorites.MemeSelectionListener;

import java.io.InputStream;

/**
 * Lists the user's favorite memes in a two-column grid. The grid is only built once the favorites
 * fetch reports back through onSuccess.
 */
public class FavoritesActivity extends AppCompatActivity {

    /**
     * Gets its adapter only inside onSuccess, so until the fetch succeeds the grid has no adapter
     * and shows nothing.
     */
    private RecyclerView memesRecyclerView;
    /**
     * Created in onSuccess and shared by the adapter's image loads and the scroll listener.
     */
    private RequestManager glideRequestManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorites);

        try {
            // getSupportActionBar() returns null when the theme has no action bar. The
            // NullPointerException that follows is caught below and only reported, like any other
            // failure while building the styled title, and the default title stays.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            String title = getResources().getString(R.string.favorites);
            SpannableStringBuilder sb = new SpannableStringBuilder(title);
            // The span runs from 0 to title.length(), so the regular font covers the whole title.
            sb.setSpan(new StyledTypefaceSpan("", Utils.getRegularFont(this)), 0, title.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            getSupportActionBar().setTitle(sb);
        } catch (Exception e) {
            com.crashlytics.android.Crashlytics.logException(e);
        }

        GridLayoutManager memesGridLayoutManager = new GridLayoutManager(FavoritesActivity.this, 2);

        // Shown before the fetch starts. Each of the three listener callbacks dismisses it.
        Utils.showProgressDialog(this, "Loading Favorites...");

        memesRecyclerView = (RecyclerView) findViewById(R.id.fav_memes_recycler_grid_view);
        // The grid's size does not depend on its contents. Up to 20 off-screen item views are kept
        // ready for reuse without rebinding.
        memesRecyclerView.setHasFixedSize(true);
        memesRecyclerView.setLayoutManager(memesGridLayoutManager);
        memesRecyclerView.setItemViewCacheSize(20);
        memesRecyclerView.setDrawingCacheEnabled(true);
        memesRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        loadFavorites();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    private void loadFavorites() {
        FirebaseHelper.fetchFavoriteMemes(new MemeSelectionListener() {
            @Override
            public void onMemeDownloaded(Meme meme) {
                // Closes the loading dialog as soon as one meme arrives, before the whole list is
                // done.
                Utils.dismissProgressDialog();
            }

            @Override
            public void onSuccess() {

                Utils.dismissProgressDialog();

                //Reusing Grid Adapter
                glideRequestManager = Glide.with(FavoritesActivity.this);

                // A null list and an empty list both count as no favorites and show the
                // empty-state image and text.
                if (User.sharedUser.userFavorites != null && User.sharedUser.userFavorites.size() > 0) {
                    findViewById(R.id.noFavoritesImage).setVisibility(View.GONE);
                    findViewById(R.id.noFavoritesText).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.noFavoritesImage).setVisibility(View.VISIBLE);
                    findViewById(R.id.noFavoritesText).setVisibility(View.VISIBLE);
                }


                // Glide 3 chain: the URL string is opened as an InputStream, StreamToBytesDecoder
                // reads it into a byte array, and GifBytesTranscoder turns the bytes into a
                // GifDrawable. DiskCacheStrategy.SOURCE keeps the downloaded data itself.
                // sourceEncoder writes that data to the disk cache, and cacheDecoder reads a
                // cached file back through the same bytes decoder.
                GenericRequestBuilder streamFactory = glideRequestManager.using(new StreamStringLoader(FavoritesActivity.this), InputStream.class)
                        .from(String.class).as(byte[].class)
                        .transcode(new GifBytesTranscoder(), pl.droidsonroids.gif.GifDrawable.class)
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE)
                        .decoder(new StreamToBytesDecoder())
                        .sourceEncoder(new StreamEncoder())
                        .cacheDecoder(new com.bumptech.glide.load.resource.file.FileToStreamDecoder<>(new StreamToBytesDecoder()));

                // The grid is filled from MemeDataStore's shared memes list. The empty-state
                // choice above reads User.sharedUser.userFavorites instead.
                MemeGridAdapter2 adapter = new MemeGridAdapter2(FavoritesActivity.this, MemeDataStore.getInstance().memes, streamFactory);
                // Must come before setAdapter: RecyclerView throws IllegalStateException if stable
                // IDs are changed after the adapter has registered observers.
                adapter.setHasStableIds(true);
                // Given the same request manager that serves the adapter's loads, so scroll events
                // reach those loads.
                memesRecyclerView.addOnScrollListener(new ScrollPauseListener(glideRequestManager));
                memesRecyclerView.setAdapter(adapter);
                adapter.setListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position, Object data) {
                        // position indexes MemeDataStore's memes list, the same list the adapter
                        // was built from.
                        Meme meme = MemeDataStore.getInstance().memes.get(position);
                        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(FavoritesActivity.this);
                        Bundle bundle = new Bundle();
                        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "USER_TAP_FAVORITE_ITEM");
                        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, meme.memeName);
                        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, meme.memeCategoryName);
                        // The event is logged on every tap, even when no details screen opens
                        // afterwards.
                        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
                        // Memes without a remote URL are not opened.
                        if (meme.memeRemoteURL != null) {
                            Intent intent = new Intent(FavoritesActivity.this, MemeDetailsActivity.class);
                            // The details screen receives the index into the shared list, not the
                            // meme, plus favorites set to true.
                            intent.putExtra("meme_index", position);
                            intent.putExtra("favorites", true);
                            startActivity(intent);
                        }
                    }
                });
            }

            @Override
            public void onFailure() {
                // No favorites could be loaded: closes the dialog and shows the empty state.
                Utils.dismissProgressDialog();
                findViewById(R.id.noFavoritesImage).setVisibility(View.VISIBLE);
                findViewById(R.id.noFavoritesText).setVisibility(View.VISIBLE);
            }
        });
    }
}
