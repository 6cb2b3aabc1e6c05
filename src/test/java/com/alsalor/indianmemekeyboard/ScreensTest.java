/*
 * Drives the app's screens under Robolectric: each test seeds data through the base class's
 * helpers, builds an activity, lets queued work run with idle(), then reads the visible
 * RecyclerView rows and the intent the shadow records as the next started activity. The private
 * helpers below turn a grid into its caption list, walk a view tree for a widget by type and
 * optional text, register fake installed apps for a link scheme, and open a category from the home
 * screen. Tests also read the MemeDataStore singleton and set User.sharedUser directly, so that
 * state carries into the screen built next.
 */
package com.alsalor.indianmemekeyboard;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.alsalor.indianmemekeyboard.Activities.AboutMemeBoard;
import com.alsalor.indianmemekeyboard.Activities.AddMemeCategoryActivity;
import com.alsalor.indianmemekeyboard.Activities.FavoritesActivity;
import com.alsalor.indianmemekeyboard.Activities.HowItWorksActivity;
import com.alsalor.indianmemekeyboard.Activities.MemeCategoriesActivity;
import com.alsalor.indianmemekeyboard.Activities.MemeCategoryDetailsActivity;
import com.alsalor.indianmemekeyboard.Activities.MemeDetailsActivity;
import com.alsalor.indianmemekeyboard.Activities.MemeSearchActivity;
import com.alsalor.indianmemekeyboard.Activities.PrivacyPolicyActivity;
import com.alsalor.indianmemekeyboard.Activities.SocialConnectActivity;
import com.alsalor.indianmemekeyboard.Models.User;
import com.alsalor.indianmemekeyboard.Utilities.MemeDataStore;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Extends AppTest, which supplies the putCategory, putMeme, db, idle, menu, next, launchHome,
 * progressShowing and putFile helpers used throughout.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends AppTest {

    // Ranked categories (rank -1 hidden) in rank order; a tap opens the category; the menu reaches every screen.
    @Test
    public void homeShowsRankedCategoriesAndLeadsOn() {
        // Insertion order differs from rank order on purpose, so the test can tell sorting by rank
        // apart from load order.
        putCategory("c1", "Tamil", 2);
        putCategory("c2", "Hidden", -1);
        putCategory("c3", "Telugu", 1);
        MemeCategoriesActivity home = Robolectric.buildActivity(MemeCategoriesActivity.class).setup().get();
        idle();
        RecyclerView grid = home.findViewById(R.id.categoriesRecyclerView);
        // Rank 1 comes before rank 2, and the rank -1 entry has no row at all.
        assertEquals(Arrays.asList("Telugu", "Tamil"), captions(grid));
        // The progress dialog shown while loading must be closed once the grid is filled.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Position 1 is the rank-2 row; the extra checked next is that grid position, not the
        // category key.
        grid.getChildAt(1).performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(MemeCategoryDetailsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(1, opened.getIntExtra("meme_index", -1));
        // The two arrays are parallel: menu item i must start screen i, so any added item needs an
        // entry in both.
        int[] items = {R.id.favorites_menu, R.id.search_menu, R.id.add_category_menu, R.id.how_it_works_menu,
                R.id.about_menu, R.id.privacy_policy_menu, R.id.connect_menu};
        Class<?>[] screens = {FavoritesActivity.class, MemeSearchActivity.class, AddMemeCategoryActivity.class,
                HowItWorksActivity.class, AboutMemeBoard.class, PrivacyPolicyActivity.class, SocialConnectActivity.class};
        for (int i = 0; i < items.length; i++) {
            // clickMenuItem returns true only when the activity handled the item.
            assertTrue(shadowOf(home).clickMenuItem(items[i]));
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // screen its own click started.
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    // The tapped category's memes only, newest key first; a tap opens the meme; search from the menu, no add-category item; the ad view runs.
    @Test
    public void categoryShowsItsMemesNewestFirst() {
        putCategory("c1", "Tamil", 1);
        putCategory("c2", "Telugu", 2);
        // Push keys made one after another sort in creation order, so the third key is the newest
        // and its meme must come first.
        String old = db("Memes").push().getKey();
        String other = db("Memes").push().getKey();
        String newest = db("Memes").push().getKey();
        putMeme(old, "Old one", "c2", "Telugu", "png", null);
        putMeme(other, "Elsewhere", "c1", "Tamil", "png", null);
        putMeme(newest, "New one", "c2", "Telugu", "gif", null);
        // Grid position 1 after ranking is the rank-2 category c2, which holds two of the three
        // memes.
        Activity details = openCategory(1);
        RecyclerView grid = details.findViewById(R.id.memes_recycler_grid_view);
        // The c1 meme is left out, and the two c2 memes appear newest key first.
        assertEquals(Arrays.asList("New one", "Old one"), captions(grid));
        assertEquals(View.GONE, details.findViewById(R.id.noMemeText).getVisibility());
        assertTrue(details.findViewById(R.id.categoryDetailsAdView) instanceof AdView);
        grid.getChildAt(1).performClick();
        Intent opened = shadowOf(details).getNextStartedActivity();
        assertEquals(MemeDetailsActivity.class.getName(), opened.getComponent().getClassName());
        // meme_index is the tapped grid position and meme_cat_index the category position; the
        // next check proves the store holds the same order at those indices, so the details screen
        // can look the meme up by them.
        assertEquals(1, opened.getIntExtra("meme_index", -1));
        assertEquals(1, opened.getIntExtra("meme_cat_index", -1));
        assertEquals("Old one", MemeDataStore.getInstance().categories.get(1).memes.get(1).memeName);
        shadowOf(details).clickMenuItem(R.id.search);
        assertEquals(MemeSearchActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
        // menu comes from the base class and gives the options menu the screen inflated.
        assertFalse(menu(details).findItem(R.id.add_category).isVisible());
    }

    // A category without memes shows the empty state and closes the progress dialog; so does an index past the
    // loaded categories (none loaded after a restart).
    @Test
    public void categoryWithoutMemesShowsEmptyState() {
        putCategory("c1", "Tamil", 1);
        // The only meme points at a category that was never stored, so the one loaded category has
        // none.
        putMeme("m1", "Elsewhere", "c9", "Other", "png", null);
        Activity details = openCategory(0);
        assertEquals(View.VISIBLE, details.findViewById(R.id.noMemeText).getVisibility());
        assertEquals(View.VISIBLE, details.findViewById(R.id.noMemeImage).getVisibility());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Clearing the store stands for a restart, so index 0 now lies past an empty list and the
        // screen must still not hang on its dialog.
        MemeDataStore.getInstance().categories.clear();
        Robolectric.buildActivity(MemeCategoryDetailsActivity.class, new Intent().putExtra("meme_index", 0)).setup();
        assertFalse(progressShowing());
    }

    // Names and tags match whatever the case, each meme once; no match shows the query; a tap opens the meme; closing the search closes the screen.
    @Test
    public void searchMatchesNamesAndTags() throws Exception {
        putMeme("m1", "Rajini Punch", "c1", "Tamil", "png", "mass,thalaivar");
        putMeme("m2", "Vadivelu Cry", "c1", "Tamil", "gif", "comedy,SAD,vadivelu");
        putMeme("m3", "Other", "c1", "Tamil", "png", "x");
        // Only m2 gets a remote URL, because it is the only result the test taps.
        remoteUrl("m2", "/Tamil/Vadivelu Cry.gif");
        MemeSearchActivity search = Robolectric.buildActivity(MemeSearchActivity.class).setup().get();
        idle();
        SearchView field = find(search.getWindow().getDecorView(), SearchView.class);
        RecyclerView grid = search.findViewById(R.id.search_memes_recycler_grid_view);
        TextView label = search.findViewById(R.id.noFavoritesText);

        // An all-caps query still matches the mixed-case name, so matching ignores case.
        field.setQuery("PUNCH", true);
        idle();
        assertEquals(Collections.singletonList("Rajini Punch"), captions(grid));
        // This query matches only a tag, whose stored case differs from the query's.
        field.setQuery("Sad", true);
        idle();
        assertEquals(Collections.singletonList("Vadivelu Cry"), captions(grid));
        // This query matches both m2's name and one of its tags, yet m2 must show up once.
        field.setQuery("Vadivelu", true);
        idle();
        assertEquals(Collections.singletonList("Vadivelu Cry"), captions(grid));
        assertEquals(View.GONE, label.getVisibility());
        assertFalse(menu(search).findItem(R.id.add_category).isVisible());
        grid.getChildAt(0).performClick();
        Intent opened = shadowOf(search).getNextStartedActivity();
        assertEquals(MemeDetailsActivity.class.getName(), opened.getComponent().getClassName());
        // meme_index indexes MemeDataStore.memes, not the one-row grid; resolving it there must
        // give m2.
        assertEquals("m2", MemeDataStore.getInstance().memes.get(opened.getIntExtra("meme_index", -1)).memeID);

        field.setQuery("Kamal", true);
        idle();
        assertEquals(View.VISIBLE, label.getVisibility());
        // The empty label is the no-match string followed by a space and the query as typed.
        assertEquals(search.getString(R.string.no_matching_search) + " Kamal", label.getText().toString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Collapsing the toolbar's expanded search view must finish the activity.
        find(search.getWindow().getDecorView(), Toolbar.class).collapseActionView();
        assertTrue(search.isFinishing());
    }

    // A returning user (stored id, app opened from the launcher) sees the favorite memes from the home menu; a tap opens that meme.
    @Test
    public void favoritesListsTheUsersFavorites() throws Exception {
        putMeme("m1", "Rajini Punch", "c1", "Tamil", "png", null);
        putMeme("m2", "Vadivelu Cry", "c1", "Tamil", "png", null);
        putMeme("m3", "Other", "c1", "Tamil", "png", null);
        remoteUrl("m1", "/Tamil/Rajini Punch.png");
        remoteUrl("m3", "/Tamil/Other.png");
        Map<String, Object> favorites = new HashMap<>();
        favorites.put("m1", true);
        favorites.put("m3", true);
        // userFavorites maps meme ids to true; m2 is left out so it must not be listed.
        db("Users").child("u1").setValue(Collections.<String, Object>singletonMap("userFavorites", favorites));
        // The stored id under CURRENT_USER_ID is how the home screen finds the returning user.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("CURRENT_USER_ID", "u1").commit();
        MemeCategoriesActivity home = launchHome();
        shadowOf(home).clickMenuItem(R.id.favorites_menu);
        Activity screen = next(home, FavoritesActivity.class);
        RecyclerView grid = screen.findViewById(R.id.fav_memes_recycler_grid_view);
        // Compared as sets, since the order of favorites is not fixed by the code under test.
        assertEquals(new HashSet<>(Arrays.asList("Rajini Punch", "Other")), new HashSet<>(captions(grid)));
        assertEquals(View.GONE, screen.findViewById(R.id.noFavoritesText).getVisibility());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        grid.getChildAt(1).performClick();
        TextView name = next(screen, MemeDetailsActivity.class).findViewById(R.id.mem_name);
        // The caption is read from the grid again, so the details screen must show the name of the
        // exact row tapped.
        assertEquals(captions(grid).get(1), name.getText().toString());
    }

    // No user loaded, a user with no favorites yet, or with all removed: the empty state, no hanging dialog.
    @Test
    public void favoritesEmptyState() {
        User emptied = new User();
        emptied.userFavorites = new HashMap<>();
        // Three cases: no user at all, a fresh User with favorites as its constructor leaves them,
        // and a user whose map is empty.
        for (User user : Arrays.asList(null, new User(), emptied)) {
            // The screen reads the static shared user, so it is set before each build.
            User.sharedUser = user;
            Activity screen = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
            idle();
            assertEquals(View.VISIBLE, screen.findViewById(R.id.noFavoritesText).getVisibility());
            assertEquals(View.VISIBLE, screen.findViewById(R.id.noFavoritesImage).getVisibility());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
    }

    // About shows its text; the privacy policy page loads and its progress dialog closes when the page finishes.
    @Test
    public void aboutAndPrivacyPolicy() {
        AboutMemeBoard about = Robolectric.buildActivity(AboutMemeBoard.class).setup().get();
        assertEquals(about.getString(R.string.about_memeboard), about.getSupportActionBar().getTitle().toString());
        assertNotNull(find(about.getWindow().getDecorView(), TextView.class, about.getString(R.string.about_text)));

        Activity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        WebView page = policy.findViewById(R.id.privacyPolicyWebView);
        // The shadow WebView records the requested URL without fetching anything.
        String url = shadowOf(page).getLastLoadedUrl();
        assertEquals("https://app-policy.example/privacypolicy.html", url);
        // The progress dialog stays open while the page is treated as loading.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Since no page really loads, the client's finish callback is invoked by hand to prove it
        // closes the dialog.
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    // Facebook / Twitter / Instagram open the app link when that app is installed, else the web link.
    @Test
    public void connectOpensAppOrWebLinks() {
        // With checks on, starting an activity that no installed app resolves throws, so every
        // link must match a registered handler.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // A browser handling https lets the web links resolve before any social app exists.
        install("com.android.browser", "https");
        Activity connect = Robolectric.buildActivity(SocialConnectActivity.class).setup().get();
        assertEquals(Arrays.asList("https://www.facebook.com/", "https://twitter.com/", "https://www.instagram.com/"), tapAll(connect));
        // tapAll already consumed all three intents, so none is left over.
        assertNull(shadowOf(connect).getNextStartedActivity());

        install("com.facebook.katana", "fb");
        install("com.twitter.android", "twitter");
        // This app is registered for https, so its link stays a web URL but the intent must name
        // its package.
        install("com.instagram.android", "https");
        assertEquals(Arrays.asList("fb://facewebmodal/f?href=https://www.facebook.com/", "twitter://timeline",
                "https://www.instagram.com/@com.instagram.android"), tapAll(connect));
    }

    /**
     * Taps the three buttons in a fixed order and records each link as its data string, with "@"
     * and the target package appended when the intent names one.
     */
    private static List<String> tapAll(Activity connect) {
        List<String> links = new ArrayList<>();
        for (int id : new int[]{R.id.facebookPage, R.id.twitterPage, R.id.instagramPage}) {
            connect.findViewById(id).performClick();
            Intent intent = shadowOf(connect).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            links.add(intent.getDataString() + (intent.getPackage() == null ? "" : "@" + intent.getPackage()));
        }
        return links;
    }

    /**
     * Registers a fake activity named after the package with a VIEW filter for the scheme; the
     * DEFAULT category is needed because implicit intents sent to startActivity only match filters
     * that carry it.
     */
    private static void install(String pkg, String scheme) {
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // IfNotPresent keeps repeated installs of one package from adding the activity twice.
        packages.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        packages.addIntentFilterForActivity(main, filter);
    }

    /**
     * index is the row position after ranking and hiding, not a category key or rank.
     */
    private Activity openCategory(int index) {
        MemeCategoriesActivity home = Robolectric.buildActivity(MemeCategoriesActivity.class).setup().get();
        idle();
        ((RecyclerView) home.findViewById(R.id.categoriesRecyclerView)).getChildAt(index).performClick();
        return next(home, MemeCategoryDetailsActivity.class);
    }

    private void remoteUrl(String key, String fileUrl) throws Exception {
        // putFile yields a local File, so the meme's remote URL becomes a file URI on disk.
        String url = Uri.fromFile(putFile(fileUrl)).toString();
        // updateChildren sets just this one field and keeps the meme's other fields written by
        // putMeme.
        db("Memes").child(key).updateChildren(Collections.<String, Object>singletonMap("memeRemoteURL", url));
    }

    /**
     * Reads only the rows currently laid out as children, not the adapter's full count; every row
     * type, meme or category, uses the meme_category_name view for its caption.
     */
    private static List<String> captions(RecyclerView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.meme_category_name)).getText().toString());
        }
        return names;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        return find(view, type, null);
    }

    /**
     * Depth-first, pre-order: the view itself is tested before its children, and the first match
     * wins; null means nothing matched. A non-null text is only valid when type is TextView or a
     * subclass, since the view is cast to compare its text.
     */
    private static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
