/*
 * Searches memes by a typed query and shows the matches in a two-column grid. onCreate sets up
 * analytics, the grid and a Glide RequestManager, and shows a prompt in the empty-state label.
 * onCreateOptionsMenu expands the search action view and attaches the listener that does the work.
 * On submit the lowercased query goes to FirebaseHelper.searchMemes. The result replaces the
 * shared MemeDataStore.memes list, which a new MemeGridAdapter2 displays, and MemeDetailsActivity
 * is opened by position in that same list. Collapsing the search view finishes the screen and
 * clears the shared list.
 */
package com.alsalor.indianmemekeyboard.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.model.stream.StreamStringLoader;
import com.bumptech.glide.load.model.StreamEncoder;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.alsalor.indianmemekeyboard.Models.Meme;
import com.alsalor.indianmemekeyboard.R;
import com.alsalor.indianmemekeyboard.Utilities.GifBytesTranscoder;
import com.alsalor.indianmemekeyboard.Utilities.MemeDataStore;
import com.alsalor.indianmemekeyboard.Utilities.StreamToBytesDecoder;
import com.alsalor.indianmemekeyboard.Utilities.Utils;
import com.alsalor.indianmemekeyboard.adapters.MemeGridAdapter2;
import com.alsalor.indianmemekeyboard.adapters.OnItemClickListener;
import com.alsalor.indianmemekeyboard.adapters.ScrollPauseListener;
import com.alsalor.indianmemekeyboard.favorites.DataCallback;
import com.alsalor.indianmemekeyboard.favorites.FirebaseHelper;

import java.io.InputStream;
import java.util.ArrayList;

public class MemeSearchActivity extends AppCompatActivity implements PopupMenu.OnMenuItemClickListener {
    /**
     * Null until the first search that returns results; the submit handler checks it before
     * clearing old results.
     */
    private MemeGridAdapter2 searchAdapter;
    private RecyclerView searchRecyclerView;
    /**
     * Created once in onCreate and reused by each search's request chain and scroll listener.
     */
    private RequestManager requestManager;
    /**
     * Kept as a field because the query listener logs search, failed-search and results events
     * through it.
     */
    private FirebaseAnalytics analytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meme_search);

        analytics = FirebaseAnalytics.getInstance(this);
        analytics.setCurrentScreen(this, "SEARCH", "SEARCH");

        Bundle searchBundle = new Bundle();
        searchBundle.putString(FirebaseAnalytics.Param.ITEM_ID, "SEARCH");
        searchBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "SEARCH");
        searchBundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "SEARCH");

        analytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, searchBundle);

        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);

        searchRecyclerView = findViewById(R.id.search_memes_recycler_grid_view);
        searchRecyclerView.setHasFixedSize(true);
        searchRecyclerView.setLayoutManager(layoutManager);
        searchRecyclerView.setItemViewCacheSize(20);
        searchRecyclerView.setDrawingCacheEnabled(true);
        searchRecyclerView.setDrawingCacheQuality(RecyclerView.DRAWING_CACHE_QUALITY_HIGH);

        requestManager = Glide.with(this);

        // The favorites empty-state label is reused here as a prompt to type a query until the
        // first search finishes.
        TextView noMemesLabel = findViewById(R.id.noFavoritesText);
        noMemesLabel.setVisibility(View.VISIBLE);
        noMemesLabel.setText(getString(R.string.enter_something_in));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        try {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.category_search, menu);

            MenuItem searchItem = menu.findItem(R.id.search);

            // Expanded at once, so the screen opens with the search field showing instead of a
            // collapsed icon.
            searchItem.expandActionView();

            final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

            // Keeps the field shown as an open text box rather than an icon.
            searchView.setIconifiedByDefault(false);

            searchView.setFocusable(true);
            searchView.requestFocusFromTouch();

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(final String query) {
                    searchView.clearFocus();

                    // The adapter holds the list object in MemeDataStore, so clearing it and
                    // notifying empties the old grid while the new search runs; on the first
                    // search there is no adapter and this is skipped.
                    if (searchAdapter != null) {
                        MemeDataStore.getInstance().memes.clear();
                        searchAdapter.notifyDataSetChanged();
                    }

                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.SEARCH_TERM, query);
                    analytics.logEvent(FirebaseAnalytics.Event.SEARCH, bundle);

                    Utils.showProgressDialog(MemeSearchActivity.this, "Searching...");
                    // The query is lowercased before searching, so "Funny" and "funny" give the
                    // same search.
                    FirebaseHelper.searchMemes(MemeSearchActivity.this, query.toLowerCase(), new DataCallback() {
                        @Override
                        public void onSuccess(Object result) {
                            Utils.dismissProgressDialog();
                            // The result replaces the shared list object. A null result is stored
                            // as an empty list, so the list is never null for a later clear.
                            MemeDataStore.getInstance().memes = result == null ? new ArrayList<Meme>() : (ArrayList<Meme>) result;

                            // An empty result logs a SEARCH_FAILED event with the query in
                            // CONTENT_TYPE, then shows the sad-face image and the no-match text
                            // with the query appended.
                            if (MemeDataStore.getInstance().memes == null || MemeDataStore.getInstance().memes.size() <= 0) {
                                Bundle bundle = new Bundle();
                                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "SEARCH_FAILED");
                                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "SEARCH_FAILED");
                                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, query);
                                analytics.logEvent(FirebaseAnalytics.Event.SEARCH, bundle);

                                ImageView noMemesImage = findViewById(R.id.noFavoritesImage);
                                noMemesImage.setVisibility(View.VISIBLE);
                                noMemesImage.setImageResource(R.drawable.ic_mood_bad_black_24dp);

                                TextView noMemesLabel = findViewById(R.id.noFavoritesText);
                                noMemesLabel.setVisibility(View.VISIBLE);
                                noMemesLabel.setText(getString(R.string.no_matching_search) + " " + query);

                            } else {
                                Bundle bundle = new Bundle();
                                bundle.putString(FirebaseAnalytics.Param.SEARCH_TERM, query);
                                // Non-empty results log a custom "view_search_results" event with
                                // the search term.
                                analytics.logEvent("view_search_results", bundle);

                                findViewById(R.id.noFavoritesImage).setVisibility(View.GONE);
                                findViewById(R.id.noFavoritesText).setVisibility(View.GONE);

                                Log.v("Search", result.toString());

                                Utils.dismissProgressDialog();

                                // Same GIF request chain as the category screen: string URLs are
                                // fetched as streams, held as bytes, cached as source bytes and
                                // transcoded to GIF drawables.
                                final GenericRequestBuilder requestBuilder =
                                        requestManager.using(new StreamStringLoader(MemeSearchActivity.this), InputStream.class)
                                                .from(String.class)
                                                .as(byte[].class)
                                                .transcode(new GifBytesTranscoder(), pl.droidsonroids.gif.GifDrawable.class)
                                                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE)
                                                .decoder(new StreamToBytesDecoder())
                                                .sourceEncoder(new StreamEncoder())
                                                .cacheDecoder(new com.bumptech.glide.load.resource.file.FileToStreamDecoder<>(new StreamToBytesDecoder()));

                                // Each successful search builds a new adapter because the result
                                // replaced the list object the previous adapter held.
                                searchAdapter = new MemeGridAdapter2(MemeSearchActivity.this, MemeDataStore.getInstance().memes, requestBuilder);
                                searchAdapter.setHasStableIds(true);
                                searchRecyclerView.addOnScrollListener(new ScrollPauseListener(requestManager));
                                searchRecyclerView.setAdapter(searchAdapter);

                                searchAdapter.setListener(new OnItemClickListener() {
                                    @Override
                                    public void onItemClick(View view, int position, Object item) {
                                        // The position indexes the shared list, and only entries
                                        // with a remote URL open the details screen.
                                        if (MemeDataStore.getInstance().memes.get(position).memeRemoteURL != null) {
                                            Intent memeDetailsActivityIntent = new Intent(MemeSearchActivity.this, MemeDetailsActivity.class);
                                            memeDetailsActivityIntent.putExtra("meme_index", position);
                                            // A "favorites" flag is sent and no category index, so
                                            // the details screen gets just the position in the
                                            // shared list.
                                            memeDetailsActivityIntent.putExtra("favorites", true);
                                            startActivity(memeDetailsActivityIntent);
                                        }
                                    }
                                });
                            }
                        }

                        @Override
                        public void onFailure() {
                            Utils.dismissProgressDialog();
                        }
                    });
                    // True marks the submit as handled by this listener.
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Typing does not search; only submit does.
                    return false;
                }
            });

            // Closing the search action view leaves the screen and drops the results
            MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    // The screen is finished first, then the shared results are cleared, so no
                    // later screen sees stale search results in MemeDataStore.
                    MemeSearchActivity.this.finish();
                    MemeDataStore.getInstance().memes.clear();
                    return true;
                }

                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    return true;
                }
            });
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        // The menu is inflated inside the try, and the superclass result is returned even when
        // setup threw and was logged.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Popup menu clicks are not handled here, so false is returned.
        return false;
    }
}
