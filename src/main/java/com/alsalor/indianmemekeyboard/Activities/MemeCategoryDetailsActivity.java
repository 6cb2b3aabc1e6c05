/*
 * Shows the memes of one category in a two-column grid. onCreate reads the "meme_index" extra,
 * picks that category from the shared MemeDataStore, titles the action bar with the category name,
 * shows a progress dialog and calls loadMemes. The FirebaseHelper success callback builds a Glide
 * GIF request chain and a MemeGridAdapter over the category, then shows or hides the empty-state
 * views. Tapping a cell opens MemeDetailsActivity with the cell position and the category index. A
 * banner ad is loaded whether or not the category was found, and the search menu item opens
 * MemeSearchActivity.
 */
package com.alsalor.indianmemekeyboard.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.model.stream.StreamStringLoader;
import com.bumptech.glide.load.model.StreamEncoder;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.alsalor.indianmemekeyboard.Models.Meme;
import com.alsalor.indianmemekeyboard.Models.MemeCategory;
import com.alsalor.indianmemekeyboard.R;
import com.alsalor.indianmemekeyboard.Utilities.GifBytesTranscoder;
import com.alsalor.indianmemekeyboard.Utilities.MemeDataStore;
import com.alsalor.indianmemekeyboard.Utilities.StreamToBytesDecoder;
import com.alsalor.indianmemekeyboard.Utilities.StyledTypefaceSpan;
import com.alsalor.indianmemekeyboard.Utilities.Utils;
import com.alsalor.indianmemekeyboard.adapters.MemeGridAdapter;
import com.alsalor.indianmemekeyboard.adapters.OnItemClickListener;
import com.alsalor.indianmemekeyboard.adapters.ScrollPauseListener;
import com.alsalor.indianmemekeyboard.favorites.FirebaseHelper;
import com.alsalor.indianmemekeyboard.favorites.MemeSelectionListener;

import java.io.InputStream;

public class MemeCategoryDetailsActivity extends AppCompatActivity {

    /**
     * Category chosen from MemeDataStore by the intent index; loadMemes and the adapter read it,
     * and it is only assigned when the index is in range.
     */
    private MemeCategory memeCategory;
    /**
     * Configured only when the category exists; its adapter is attached later, from the fetch
     * success callback.
     */
    private RecyclerView memesRecyclerView;
    /**
     * Created on each successful fetch and shared between the GIF request chain and the scroll
     * listener that pauses loading.
     */
    private RequestManager requestManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meme_category_details);

        try {
            // A generic "memes" title is set first and replaced by the category name below when
            // the category is found; any exception in this title setup is logged to Crashlytics
            // and the screen carries on.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            String title = getResources().getString(R.string.memes);

            SpannableStringBuilder SS = new SpannableStringBuilder(title);
            // The span covers the whole title, from 0 to its length, so every character uses the
            // app's regular font.
            SS.setSpan(new StyledTypefaceSpan("", Utils.getRegularFont(this)), 0, title.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

            getSupportActionBar().setTitle(SS);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();

        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "APP_MEME_CATEGORY_DETAILS");
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM_LIST, bundle);

        // With no extra the index defaults to 0, the first category.
        int catIndex = getIntent().getIntExtra("meme_index", 0);

        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);

        // The dialog is dismissed from the fetch callbacks in loadMemes.
        Utils.showProgressDialog(this, getResources().getString(R.string.loading_message_generic));
        // An index at or past the list size skips the grid setup and the fetch, closes the dialog,
        // and memeCategory stays null.
        if (MemeDataStore.getInstance().categories.size() > catIndex) {
            memeCategory = MemeDataStore.getInstance().categories.get(catIndex);
            // The category name is reported as the screen class, so analytics separates the screen
            // by category.
            firebaseAnalytics.setCurrentScreen(this, "APP_MEME_CATEGORY_DETAILS", memeCategory.memeCategoryName);

            try {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                SpannableStringBuilder SS = new SpannableStringBuilder(memeCategory.memeCategoryName);
                SS.setSpan(new StyledTypefaceSpan("", Utils.getRegularFont(this)), 0, memeCategory.memeCategoryName.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

                getSupportActionBar().setTitle(SS);
            } catch (Exception e) {
                Crashlytics.logException(e);
            }

            memesRecyclerView = findViewById(R.id.memes_recycler_grid_view);
            memesRecyclerView.setHasFixedSize(true);
            memesRecyclerView.setLayoutManager(layoutManager);
            // Keeps up to 20 off-screen cells bound, so scrolling back does not rebind and reload
            // their GIFs.
            memesRecyclerView.setItemViewCacheSize(20);
            memesRecyclerView.setDrawingCacheEnabled(true);
            memesRecyclerView.setDrawingCacheQuality(RecyclerView.DRAWING_CACHE_QUALITY_HIGH);

            // The empty-state views stay hidden until onSuccess decides from the fetched
            // list.
            findViewById(R.id.noMemeImage).setVisibility(View.GONE);
            findViewById(R.id.noMemeText).setVisibility(View.GONE);

            loadMemes();
        } else {
            Utils.dismissProgressDialog();
        }

        // Runs on both branches above, so the banner still loads when no category was found.
        MobileAds.initialize(getApplicationContext(), getString(R.string.banner_ad_unit_id));
        AdView mAdView = findViewById(R.id.categoryDetailsAdView);
        // The ad is requested only if the layout contains the ad view.
        if (mAdView != null) {
            mAdView.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
        }
    }

    /**
     * Fetches the category's memes. The adapter is built only when the listener's
     * onSuccess is called; onMemeDownloaded is ignored and onFailure only closes the
     * dialog.
     */
    private void loadMemes() {

        FirebaseHelper.fetchMemesInCategory(memeCategory, new MemeSelectionListener() {
            @Override
            public void onMemeDownloaded(Meme meme) {

            }

            @Override
            public void onFailure() {
                Utils.dismissProgressDialog();
            }

            @Override
            public void onSuccess() {

                try {
                    Utils.dismissProgressDialog();

                    // Bound to this activity, so Glide requests follow the activity lifecycle.
                    requestManager = Glide.with(MemeCategoryDetailsActivity.this);

                    // GIF request: string URLs loaded as byte arrays and transcoded to GIF drawables
                    final GenericRequestBuilder requestBuilder =
                            requestManager.using(new StreamStringLoader(MemeCategoryDetailsActivity.this), InputStream.class)
                                    .from(String.class)
                                    .as(byte[].class)
                                    .transcode(new GifBytesTranscoder(), pl.droidsonroids.gif.GifDrawable.class)
                                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE)
                                    .decoder(new StreamToBytesDecoder())
                                    .sourceEncoder(new StreamEncoder())
                                    .cacheDecoder(new com.bumptech.glide.load.resource.file.FileToStreamDecoder<>(new StreamToBytesDecoder()));

                    final MemeGridAdapter memeGridAdapter = new MemeGridAdapter(MemeCategoryDetailsActivity.this, memeCategory, requestBuilder);
                    memeGridAdapter.setHasStableIds(true);
                    // Scrolling pauses and resumes requests through the same RequestManager the
                    // adapter's chain uses.
                    memesRecyclerView.addOnScrollListener(new ScrollPauseListener(requestManager));
                    memesRecyclerView.setAdapter(memeGridAdapter);

                    // An empty memes list shows the no-meme image and text; any other size hides
                    // them.
                    if (memeCategory.memes.size() == 0) {
                        findViewById(R.id.noMemeImage).setVisibility(View.VISIBLE);
                        findViewById(R.id.noMemeText).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.noMemeImage).setVisibility(View.GONE);
                        findViewById(R.id.noMemeText).setVisibility(View.GONE);

                    }

                    memeGridAdapter.setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position, Object item) {
                            Intent memeDetailsActivityIntent = new Intent(MemeCategoryDetailsActivity.this, MemeDetailsActivity.class);
                            memeDetailsActivityIntent.putExtra("meme_index", position);
                            // The category index is read again from the launching intent with the
                            // same default of 0 used in onCreate, so it names the category this
                            // grid shows.
                            memeDetailsActivityIntent.putExtra("meme_cat_index", getIntent().getIntExtra("meme_index", 0));
                            startActivity(memeDetailsActivityIntent);
                        }
                    });
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Uses the same menu resource as the search screen.
        getMenuInflater().inflate(R.menu.category_search, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        switch (id) {
            case R.id.add_category:
                break;
            case R.id.search:
                openSearch();
                break;
            default:
                break;
        }

        // Every item, including search after openSearch, is still passed to the superclass, and
        // its result is returned.
        return super.onOptionsItemSelected(item);
    }

    private void openSearch() {
        Intent intent = new Intent(this, MemeSearchActivity.class);
        startActivity(intent);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result for request code 132 refetches the memes whatever the result code; on success a
        // new adapter replaces the grid's old one.
        if (requestCode == 132) {
            loadMemes();
        }
    }
}
