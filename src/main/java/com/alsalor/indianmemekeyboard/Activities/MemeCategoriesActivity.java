/*
 * Shows the categories held in MemeDataStore as a two-column grid, rebuilt each time the category
 * fetch reports success, and opens the details screen for a tapped cell. onCreate sets up the grid
 * and the Glide request manager before the fetch starts, because showCategories reads both. A
 * progress dialog covers the first load, and the categoriesShown flag lets only the first success
 * dismiss it. The options menu maps each item id to a screen class and starts it with a plain
 * intent.
 */
package com.alsalor.indianmemekeyboard.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.alsalor.indianmemekeyboard.Models.Meme;
import com.alsalor.indianmemekeyboard.Models.User;
import com.alsalor.indianmemekeyboard.R;
import com.alsalor.indianmemekeyboard.Utilities.MemeDataStore;
import com.alsalor.indianmemekeyboard.Utilities.Utils;
import com.alsalor.indianmemekeyboard.adapters.CategoryAdapter;
import com.alsalor.indianmemekeyboard.adapters.OnItemClickListener;
import com.alsalor.indianmemekeyboard.favorites.FirebaseHelper;
import com.alsalor.indianmemekeyboard.favorites.MemeSelectionListener;

/**
 * Home screen: the ranked categories in a two-column grid. A tap opens that category; the options
 * menu leads to favorites, search, add category, the tutorial, about, privacy policy and connect.
 */
public class MemeCategoriesActivity extends AppCompatActivity {

    /**
     * Set to true on the first successful report and never reset while this activity lives.
     */
    private RecyclerView categoriesRecyclerView;
    /**
     * Glide request manager tied to this activity, handed to every new CategoryAdapter so their
     * image loads are bound to this screen.
     */
    private RequestManager requestManager;
    private boolean categoriesShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meme_categories);

        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Reports this screen under a fixed name to analytics, using the same string for screen
        // name and class override.
        firebaseAnalytics.setCurrentScreen(this, "APP_MEME_CATEGORIES", "APP_MEME_CATEGORIES");

        categoriesRecyclerView = (RecyclerView) findViewById(R.id.categoriesRecyclerView);
        // Two columns, so categories fill the grid row by row, two cells per row.
        categoriesRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        requestManager = Glide.with(this);

        // Loads the stored user (as the keyboard does) for favorites and the meme page.
        User.syncUserInfo(this);

        // Both callbacks close the dialog. The fetch replaces MemeDataStore's list and keeps
        // reporting later changes, so each report gets an adapter over the list held then. Only
        // the first report closes the dialog: Utils keeps one for all screens, and a later report
        // could close another screen's.
        Utils.showProgressDialog(this, getResources().getString(R.string.loading_message_generic));
        FirebaseHelper.fetchMemeCategories(new MemeSelectionListener() {
            @Override
            public void onMemeDownloaded(Meme meme) {

            }

            @Override
            public void onSuccess() {
                showCategories();
                if (!categoriesShown) {
                    categoriesShown = true;
                    Utils.dismissProgressDialog();
                }
            }

            @Override
            public void onFailure() {
                // Runs on every failure. The grid keeps whatever adapter an earlier success gave
                // it, or none if no success has come yet.
                Utils.dismissProgressDialog();
            }
        });
    }

    /**
     * Makes a new adapter on each call instead of notifying the old one, so the grid always shows
     * the list MemeDataStore holds at that moment. It must run only after onCreate has set
     * requestManager and the layout manager.
     */
    private void showCategories() {
        CategoryAdapter categoryAdapter = new CategoryAdapter(MemeDataStore.getInstance().categories, requestManager);
        categoryAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object viewModel) {
                // position is an index into MemeDataStore's categories; -1 while the grid updates.
                if (position >= 0) {
                    Intent intent = new Intent(MemeCategoriesActivity.this, MemeCategoryDetailsActivity.class);
                    // Only the index travels in the intent, not the category, so the receiving
                    // screen has to look the category up in MemeDataStore's list.
                    intent.putExtra("meme_index", position);
                    startActivity(intent);
                }
            }
        });
        categoriesRecyclerView.setAdapter(categoryAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.meme_categories, menu);
        // Returning true is what makes the inflated menu appear.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each known item only picks a class, and the single startActivity below launches it. Any
        // other id goes to super and starts nothing.
        Class<?> screen;
        switch (item.getItemId()) {
            case R.id.favorites_menu:
                screen = FavoritesActivity.class;
                break;
            case R.id.search_menu:
                screen = MemeSearchActivity.class;
                break;
            case R.id.add_category_menu:
                screen = AddMemeCategoryActivity.class;
                break;
            case R.id.how_it_works_menu:
                screen = HowItWorksActivity.class;
                break;
            case R.id.about_menu:
                screen = AboutMemeBoard.class;
                break;
            case R.id.privacy_policy_menu:
                screen = PrivacyPolicyActivity.class;
                break;
            case R.id.connect_menu:
                screen = SocialConnectActivity.class;
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        // The target screen gets no extras, so it has to load everything it shows by itself.
        startActivity(new Intent(this, screen));
        return true;
    }
}
