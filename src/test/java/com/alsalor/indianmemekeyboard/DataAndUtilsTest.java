/*
 * Tests FirebaseHelper's fetches and writes, Meme downloads, and the utility classes. Each test
 * seeds the database or bucket through AppTest's helpers, calls the code, idles the main looper
 * and checks what reached Rec. Rec serves as both listener types: it logs every callback as a
 * string in heard and keeps the last result, so assertions compare the exact callback sequence.
 * mountStorage runs after AppTest's reset has mounted storage and gives every test an empty meme
 * folder.
 */
package com.alsalor.indianmemekeyboard;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.CursorIndexOutOfBoundsException;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsalor.indianmemekeyboard.Models.Invites;
import com.alsalor.indianmemekeyboard.Models.Meme;
import com.alsalor.indianmemekeyboard.Models.MemeCategory;
import com.alsalor.indianmemekeyboard.Models.User;
import com.alsalor.indianmemekeyboard.Utilities.AppConstants;
import com.alsalor.indianmemekeyboard.Utilities.GenericFileProvider;
import com.alsalor.indianmemekeyboard.Utilities.MemeDataStore;
import com.alsalor.indianmemekeyboard.Utilities.NotificationHelper;
import com.alsalor.indianmemekeyboard.Utilities.StyledTypefaceSpan;
import com.alsalor.indianmemekeyboard.Utilities.SwipeGestureListener;
import com.alsalor.indianmemekeyboard.Utilities.Utils;
import com.alsalor.indianmemekeyboard.adapters.SupportedAppsAdapter;
import com.alsalor.indianmemekeyboard.favorites.DataCallback;
import com.alsalor.indianmemekeyboard.favorites.FirebaseHelper;
import com.alsalor.indianmemekeyboard.favorites.MemeSelectionListener;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DataAndUtilsTest extends AppTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Callbacks in arrival order. Comparing whole lists checks both which callbacks came and how
     * many times.
     */
    private final List<String> heard = new ArrayList<>();
    /**
     * The object from the most recent onSuccess(Object). It keeps its old value when a later call
     * brings none.
     */
    private Object result;
    private final Rec rec = new Rec();

    private class Rec implements MemeSelectionListener, DataCallback {
        public void onMemeDownloaded(Meme meme) { heard.add("downloaded " + meme.memeName); }
        /**
         * Logs the store's meme count at the moment of the call. "done 0" therefore means no memes
         * were loaded when the listener was told.
         */
        public void onSuccess() { heard.add("done " + MemeDataStore.getInstance().memes.size()); }
        public void onSuccess(Object object) { heard.add("success"); result = object; }
        public void onFailure() { heard.add("failure"); }
    }

    @Before
    public void mountStorage() {
        // Removes files an earlier test downloaded, then recreates the images folder that local
        // meme paths point into.
        delete(new File(AppConstants.memeFolderPath));
        new File(AppConstants.memeImagesFolderPath).mkdirs();
    }

    /**
     * Depth-first delete. listFiles returns null for plain files and missing paths, which ends the
     * recursion.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) delete(children[i]);
        file.delete();
    }


    /**
     * Builds the Meme from the record exactly as the database returns it for that key.
     */
    private static Meme meme(String key) {
        return new Meme((Map<String, Object>) read("Memes/" + key), key);
    }

    /**
     * Keeps the first occurrence of each id in order, so [-K3, -K2, -K3] becomes [-K3, -K2].
     */
    private static List<String> ids(List<Meme> memes) {
        List<String> ids = new ArrayList<>();
        for (Meme meme : memes) if (!ids.contains(meme.memeID)) ids.add(meme.memeID);
        return ids;
    }

    // fetchAllMemes lists every meme, highest key first.
    @Test
    public void fetchAllMemesListsHighestKeyFirst() {
        // Written out of key order, so the expected -K3, -K2, -K1 order must come from sorting by
        // key, not from insertion order.
        putMeme("-K1", "Old", "c1", "Funny", "png", null);
        putMeme("-K3", "Newest", "c2", "Sad", "gif", "cry");
        putMeme("-K2", "Middle", "c1", "Funny", "jpg", null);
        FirebaseHelper.fetchAllMemes(rec);
        idle();
        List<Meme> memes = (List<Meme>) result;
        // Exactly one callback, the success that carries the list.
        assertEquals(Arrays.asList("success"), heard);
        assertEquals(Arrays.asList("-K3", "-K2", "-K1"), ids(memes));
        assertEquals("Newest", memes.get(0).memeName);
        assertEquals("cry", memes.get(0).tags);
    }

    private static void putApp(String key, String name, String pkg, boolean copy, boolean images, boolean gif) {
        Map<String, Object> app = new HashMap<>();
        app.put("appName", name);
        // The version is "2." plus the key, so app "1" has "2.1" and the row is expected to show
        // "v2.1".
        app.put("appVersion", "2." + key);
        app.put("appPackageName", pkg);
        app.put("supportsCopyContentAPI", copy);
        app.put("supportsImages", images);
        app.put("supportsGIF", gif);
        db("SupportedApps").child(key).setValue(app);
    }

    // fetchSupportedApps fills the store and reports the apps read (whatever categories are loaded), and SupportedAppsAdapter shows each app as a row.
    @Test
    public void fetchSupportedAppsShownInList() {
        putApp("1", "Chat", "com.example.chat", true, true, false);
        putApp("2", "Gone", "com.example.gone", false, false, true);
        FirebaseHelper.fetchSupportedApps(rec);
        idle();
        // The supported-apps fetch reports through onSuccess(), which Rec logs with the meme
        // count; no memes are loaded here, hence "done 0".
        assertEquals(Arrays.asList("done 0"), heard);
        Drawable icon = new ColorDrawable(0xffff0000);
        // Only Chat gets an icon. Gone's package is unknown to the package manager, so its row
        // must fall back to the android drawable.
        shadowOf(app.getPackageManager()).setApplicationIcon("com.example.chat", icon);
        RecyclerView list = new RecyclerView(app);
        list.setLayoutManager(new LinearLayoutManager(app));
        list.setAdapter(new SupportedAppsAdapter(MemeDataStore.getInstance().supportedApps, app));
        // A RecyclerView creates its rows only during layout. 480 by 800 is tall enough for both
        // rows.
        list.measure(makeMeasureSpec(480, EXACTLY), makeMeasureSpec(800, EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals(2, list.getChildCount());
        View row = list.getChildAt(0);
        assertEquals("Chat", ((TextView) row.findViewById(R.id.app_name)).getText().toString());
        assertEquals("v2.1", ((TextView) row.findViewById(R.id.app_version)).getText().toString());
        assertSame(icon, ((ImageView) row.findViewById(R.id.app_icon)).getDrawable());
        // The order is copy, images, gif. Chat's true, true, false maps to check, check, clear.
        assertEquals(Arrays.asList(R.drawable.ic_check_black_24dp, R.drawable.ic_check_black_24dp, R.drawable.ic_clear_black_24dp), flags(row));
        row = list.getChildAt(1);
        assertEquals("Gone", ((TextView) row.findViewById(R.id.app_name)).getText().toString());
        assertEquals(R.drawable.ic_android_black_24dp, res(row, R.id.app_icon));
        assertEquals(Arrays.asList(R.drawable.ic_clear_black_24dp, R.drawable.ic_clear_black_24dp, R.drawable.ic_check_black_24dp), flags(row));
    }

    private static List<Integer> flags(View row) {
        return Arrays.asList(res(row, R.id.supports_copy_content_icon), res(row, R.id.supports_images_icon), res(row, R.id.supports_gif_icon));
    }

    private static int res(View row, int id) {
        // Gives the resource id the drawable was loaded from, which identifies which icon a row
        // chose.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    // saveInvite stores the invite under a new key, where fetchInvites finds it.
    @Test
    public void saveInviteIsStoredAndFound() {
        Invites invite = new Invites();
        invite.userID = "u1";
        invite.inviteID = "inv-7";
        FirebaseHelper.saveInvite(invite);
        // One child under Invites, stored under the newly generated key.
        assertEquals(1, ((Map<?, ?>) read("Invites")).size());
        FirebaseHelper.fetchInvites("inv-7", rec);
        idle();
        assertEquals(Arrays.asList("success"), heard);
        assertEquals("u1", ((Invites) result).userID);
    }

    // Meme.downloadMemeFile stores Images/<category>/<name without spaces>.<type>; an existing file is kept as cached.
    @Test
    public void downloadMemeFileStoresFileAndReusesIt() throws Exception {
        putMeme("m1", "Cat Face", "c1", "Funny", "png", null);
        // Stored under the name with its space; the local copy is expected as "CatFace.png", with
        // the space removed.
        File stored = putFile("Funny/Cat Face.png");
        Meme meme = meme("m1");
        meme.downloadMemeFile(rec);
        idle();
        File local = new File(AppConstants.memeImagesFolderPath + "Funny", "CatFace.png");
        assertEquals(Arrays.asList("downloaded Cat Face"), heard);
        assertTrue(meme.isMemeCached);
        assertEquals(local.getAbsolutePath(), meme.memeLocalFileURL);
        assertArrayEquals(Files.readAllBytes(stored.toPath()), Files.readAllBytes(local.toPath()));
        // Deleting the bucket copy leaves nothing to download. The second call can only get its
        // local path from the file already cached.
        stored.delete();
        Meme again = meme("m1");
        again.downloadMemeFile(rec);
        idle();
        assertEquals(local.getAbsolutePath(), again.memeLocalFileURL);
        assertTrue(local.exists());
    }

    // updateFavorite adds and removes the user's favorites, and fetchFavoriteMemes loads them.
    @Test
    public void updateFavoriteAndFetchFavoriteMemes() {
        putMeme("m1", "One", "c1", "Funny", "png", null);
        putMeme("m2", "Two", "c1", "Funny", "gif", null);
        // Favorites are written for the user id passed in, while the reload reads the shared user,
        // so that user must exist first.
        User.sharedUser = new User();
        FirebaseHelper.updateFavorite("u1", meme("m1"), true);
        FirebaseHelper.updateFavorite("u1", meme("m2"), true);
        assertEquals(2, ((Map<?, ?>) read("Users/u1/userFavorites")).size());
        FirebaseHelper.updateFavorite("u1", meme("m1"), false);
        // Removing a favorite deletes its key, leaving only m2 mapped to true.
        assertEquals(Collections.singletonMap("m2", true), read("Users/u1/userFavorites"));
        FirebaseHelper.fetchFavoriteMemes(rec);
        idle();
        // "done 1" with only m2 loaded shows the removal also reached the favorites that
        // fetchFavoriteMemes reads.
        assertEquals(Arrays.asList("done 1"), heard);
        assertEquals(Arrays.asList("m2"), ids(MemeDataStore.getInstance().memes));
    }

    // Utils file extensions, copyFile over a longer file, and paths from null, file and gallery uris; an empty
    // cursor falls back to the uri's path and is closed.
    @Test
    public void utilsExtensionsCopyAndPaths() throws Exception {
        // Only the part after the last dot counts: "meme.tar.gz" gives "gz".
        assertEquals("gz", Utils.getFileExtension("/x/meme.tar.gz"));
        File source = putFile("src.png");
        File dest = new File(bucket.getRoot(), "dest.png");
        // The destination starts as 4096 zero bytes, longer than the source. Equal contents after
        // the copy show the leftover tail was removed.
        Files.write(dest.toPath(), new byte[4096]);
        Utils.copyFile(source, dest);
        assertArrayEquals(Files.readAllBytes(source.toPath()), Files.readAllBytes(dest.toPath()));
        assertNull(Utils.getPathFromUri(null, app));
        assertEquals(source.getPath(), Utils.getPathFromUri(Uri.fromFile(source), app));
        Uri picked = Uri.parse("content://com.example.gallery/images/12");
        shadowOf(app.getContentResolver()).setCursor(picked, new BaseCursor() {
            // The assertion inside checks that the lookup asks for the "_data" column.
            public int getColumnIndex(String column) { assertEquals("_data", column); return 0; }
            public boolean moveToFirst() { return true; }
            public String getString(int column) { return "/sdcard/DCIM/pick.jpg"; }
            public void close() { }
        });
        assertEquals("/sdcard/DCIM/pick.jpg", Utils.getPathFromUri(picked, app));
        Uri none = Uri.parse("content://com.example.gallery/images/13");
        final boolean[] closed = {false};
        shadowOf(app.getContentResolver()).setCursor(none, new BaseCursor() {
            public int getColumnIndex(String column) { return 0; }
            public int getColumnIndexOrThrow(String column) { return 0; }
            public boolean moveToFirst() { return false; }
            // getString throws, as a real empty cursor would. The expected result is the uri's own
            // path, and closed must still end up true.
            public String getString(int column) { throw new CursorIndexOutOfBoundsException(-1, 0); }
            public void close() { closed[0] = true; }
        });
        assertEquals("/images/13", Utils.getPathFromUri(none, app));
        assertTrue(closed[0]);
    }

    // StyledTypefaceSpan sets its typeface and fakes the bold/italic it lacks, for drawing and measuring.
    @Test
    public void styledTypefaceSpanAppliesTypeface() {
        Typeface plain = Typeface.create("sans-serif", Typeface.NORMAL);
        StyledTypefaceSpan span = new StyledTypefaceSpan("", plain);
        // The paint starts bold italic and the span's typeface is plain. The span must make up
        // both styles: bold through setFakeBoldText, and italic as a -0.25 text skew.
        FakeBoldPaint draw = new FakeBoldPaint(Typeface.BOLD_ITALIC);
        span.updateDrawState(draw);
        assertSame(plain, draw.getTypeface());
        assertTrue(draw.fakeBold);
        assertEquals(-0.25f, draw.getTextSkewX(), 0.001f);
        // Only bold is requested here, so fake bold is set and the skew stays 0.
        FakeBoldPaint measure = new FakeBoldPaint(Typeface.BOLD);
        span.updateMeasureState(measure);
        assertSame(plain, measure.getTypeface());
        assertTrue(measure.fakeBold);
        assertEquals(0f, measure.getTextSkewX(), 0.001f);
    }

    /**
     * Records the setFakeBoldText call in a field, so the test can read back what the span
     * requested.
     */
    private static class FakeBoldPaint extends TextPaint {
        boolean fakeBold;
        FakeBoldPaint(int style) { setTypeface(Typeface.create(Typeface.DEFAULT, style)); }
        @Override public void setFakeBoldText(boolean fakeBold) { this.fakeBold = fakeBold; }
    }

    // SwipeGestureListener reports the larger axis's direction when distance and speed pass 100.
    @Test
    public void swipeGestureListenerDirections() {
        final List<String> swipes = new ArrayList<>();
        SwipeGestureListener listener = new SwipeGestureListener(app) {
            public void onSwipeRight() { swipes.add("right"); }
            public void onSwipeLeft() { swipes.add("left"); }
            public void onSwipeUp() { swipes.add("up"); }
            public void onSwipeDown() { swipes.add("down"); }
        };
        // Each pair is an x and y offset. (150,40) is right, (-150,40) is left, (30,160) is down
        // because y grows downward, (0,-160) is up, and (60,10) stays under 100 on both axes, so
        // it reports nothing.
        float[][] moves = {{150, 40}, {-150, 40}, {30, 160}, {0, -160}, {60, 10}};
        for (float[] move : moves) {
            long t = SystemClock.uptimeMillis();
            View view = new View(app);
            assertTrue(listener.onTouch(view, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 400, 0)));
            // A halfway move lets the gesture detector measure speed across the 40 ms swipe.
            listener.onTouch(view, MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200 + move[0] / 2, 400 + move[1] / 2, 0));
            listener.onTouch(view, MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 200 + move[0], 400 + move[1], 0));
        }
        assertEquals(Arrays.asList("right", "left", "down", "up"), swipes);
    }

    // SquareRelativeLayout (the meme grid cell) is as tall as it is wide.
    @Test
    public void squareRelativeLayoutIsSquare() {
        View cell = LayoutInflater.from(app).inflate(R.layout.meme_grid_item_layout, null);
        // The height spec says exactly 120, but the cell measures 300 tall, matching its width.
        cell.measure(makeMeasureSpec(300, EXACTLY), makeMeasureSpec(120, EXACTLY));
        assertEquals(300, cell.getMeasuredWidth());
        assertEquals(300, cell.getMeasuredHeight());
    }

    // NotificationHelper registers the "default" channel and posts on it, replacing by uid.
    @Test
    public void notificationHelperPostsOnDefaultChannel() {
        NotificationHelper helper = new NotificationHelper(app);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(NotificationManager.IMPORTANCE_HIGH, manager.getNotificationChannel("default").getImportance());
        PendingIntent open = PendingIntent.getActivity(app, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
        helper.showNotification(7, helper.createNotificationBuilder("Old", "first", open, null));
        // Same id 7 as before, so this post replaces the first: one notification remains, carrying
        // the second title and text.
        helper.showNotification(7, helper.createNotificationBuilder("New memes", "Go look", open, null));
        assertEquals(1, shadowOf(manager).size());
        Notification posted = shadowOf(manager).getNotification(7);
        assertEquals("default", posted.getChannelId());
        assertEquals("New memes", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Go look", posted.extras.getString(Notification.EXTRA_TEXT));
        assertSame(open, posted.contentIntent);
        assertTrue((posted.flags & Notification.FLAG_AUTO_CANCEL) != 0);
    }

    // GenericFileProvider serves a meme file under the manifest's authority; files outside MemeBoard are refused.
    @Test
    public void genericFileProviderServesMemeFile() throws Exception {
        String authority = app.getPackageManager().getProviderInfo(new ComponentName(app, GenericFileProvider.class), 0).authority;
        assertEquals(AppConstants.getAppPackageName(), authority);
        File meme = new File(AppConstants.memeImagesFolderPath + "Funny", "Cat.png");
        meme.getParentFile().mkdirs();
        Files.copy(putFile("x.png").toPath(), meme.toPath());
        Uri uri = FileProvider.getUriForFile(app, authority, meme);
        assertEquals("image/png", app.getContentResolver().getType(uri));
        // The buffer is one byte longer than the file, so a single read that returns the whole
        // file stops short of filling it.
        byte[] bytes = new byte[(int) meme.length() + 1];
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(Files.readAllBytes(meme.toPath()), Arrays.copyOf(bytes, in.read(bytes)));
        }
        try {
            // putFile writes into the bucket, outside the meme folder, so the provider must throw
            // instead of producing a uri.
            FileProvider.getUriForFile(app, authority, putFile("outside.png"));
            fail("a file outside MemeBoard was served");
        } catch (IllegalArgumentException expected) {
        }
    }

    // Rank -1 categories are hidden, the rest sorted by ascending rank; none left means onFailure.
    @Test
    public void categoriesHideRankMinusOneAndSortByRank() {
        putCategory("c1", "Second", 20);
        putCategory("c2", "Hidden", -1);
        putCategory("c3", "First", -5);
        // 3000000000 is above the int maximum of 2147483647. It sorts after 20 only if ranks are
        // compared as longs. Only exactly -1 hides a category; -5 is shown and sorts first.
        putCategory("c4", "Third", 3000000000L);
        FirebaseHelper.fetchMemeCategories(rec);
        idle();
        assertEquals(Arrays.asList("done 0"), heard);
        List<String> shown = new ArrayList<>();
        for (MemeCategory category : MemeDataStore.getInstance().categories) shown.add(category.memeCategoryName);
        assertEquals(Arrays.asList("First", "Second", "Third"), shown);
        // Clears the database so the second fetch sees only the hidden category.
        FirebaseDatabase.reset();
        putCategory("c2", "Hidden", -1);
        FirebaseHelper.fetchMemeCategories(rec);
        idle();
        // The second fetch fails, and the list from the first fetch is emptied, not kept.
        assertEquals(Arrays.asList("done 0", "failure"), heard);
        assertTrue(MemeDataStore.getInstance().categories.isEmpty());
    }

    // searchMemes matches names and tags case-insensitively and takes the query literally; each search answers once.
    @Test
    public void searchMatchesNamesAndTagsLiterally() {
        putMeme("m1", "Funny Cat", "c1", "Animals", "png", "kitty");
        // The tag "FUNNY" has to match the query "fUnNy" without regard to case.
        putMeme("m2", "Sad Dog", "c1", "Animals", "png", "FUNNY,dog");
        putMeme("m3", "What (a+b)?", "c2", "Maths", "png", null);
        // As regular expressions, "a.b" would match "aab" and "abb", and "(a+b)" would match
        // "aab". Empty and m3-only results show the query is matched as plain text.
        putMeme("m4", "aab", "c2", "Maths", "png", "abb");
        putMeme("m5", "Plain", "c2", "Maths", "png", "none");
        assertEquals(Arrays.asList("m1", "m2"), search("fUnNy"));
        assertEquals(Arrays.asList("m1"), search("KITTY"));
        assertEquals(Arrays.asList("m3"), search("(a+b)"));
        assertEquals(Arrays.asList("m3"), search("?"));
        assertEquals(Collections.emptyList(), search("a.b"));
        // A new match for the earlier queries arrives after all the searches. heard staying at
        // five entries, one per search, shows no search listener fires again.
        putMeme("m6", "Funny Too", "c1", "Animals", "png", null);
        idle();
        assertEquals(5, heard.size());
    }

    private List<String> search(String query) {
        FirebaseHelper.searchMemes(app, query, rec);
        idle();
        List<String> ids = ids((List<Meme>) result);
        // Sorted, because the order of search results is not checked.
        Collections.sort(ids);
        return ids;
    }

    // fetchFavoriteMemes notifies once after the last favorite loads (a later edit, or a favorite added while loading,
    // neither crashes nor repeats), a deleted meme counting as read, and dismisses without favorites.
    @Test
    public void favoritesNotifyAfterLastLoad() {
        putMeme("m1", "One", "c1", "Funny", "png", null);
        putMeme("m2", "Two", "c1", "Funny", "png", null);
        putMeme("m3", "Three", "c1", "Funny", "png", null);
        User.sharedUser = new User();
        // The shared user has no favorites yet, which gives the first "failure".
        FirebaseHelper.fetchFavoriteMemes(rec);
        User.sharedUser.userFavorites = new HashMap<>();
        for (String key : new String[]{"m1", "m2", "m3"}) User.sharedUser.userFavorites.put(key, true);
        FirebaseHelper.fetchFavoriteMemes(rec);
        idle();
        // An edit after loading finished must neither add a memes entry nor log another "done".
        putMeme("m1", "One edited", "c1", "Funny", "png", "new");
        idle();
        assertEquals(3, MemeDataStore.getInstance().memes.size());
        User.sharedUser.userFavorites = new LinkedHashMap<>();
        // LinkedHashMap fixes the order: gone, m1, m3. "gone" has no record but still counts as
        // read, so one "done 2" follows once m1 and m3 arrive.
        for (String key : new String[]{"gone", "m1", "m3"}) User.sharedUser.userFavorites.put(key, true);
        FirebaseHelper.fetchFavoriteMemes(rec);
        idle();
        assertEquals(Arrays.asList("failure", "done 3", "done 2"), heard);
        Meme two = meme("m2");
        FirebaseHelper.fetchFavoriteMemes(rec);
        // The favorite is added while the fetch is still queued, and the log must gain only a
        // single "done 3".
        FirebaseHelper.updateFavorite("u1", two, true);
        idle();
        assertEquals(Arrays.asList("failure", "done 3", "done 2", "done 3"), heard);
    }

    // A category or name leading out of the memes folder downloads nothing and calls no listener.
    @Test
    public void downloadRefusesPathsOutsideMemesFolder() throws Exception {
        putFile("Funny/Cat.png");
        Map<String, Object> record = putMeme("m1", "Cat", "c1", "Funny", "png", null);
        // A category of "../Escaped" would lead out of the images folder.
        record.put("memeCategoryName", "../Escaped");
        db("Memes").child("m1").setValue(record);
        record.put("memeCategoryName", "Funny");
        // A name with two "../" steps would leave through the category folder instead.
        record.put("memeName", "../../Escaped");
        db("Memes").child("m2").setValue(record);
        meme("m1").downloadMemeFile(rec);
        meme("m2").downloadMemeFile(rec);
        idle();
        // Neither success nor failure is reported for the refused downloads.
        assertEquals(Collections.emptyList(), heard);
        assertFalse(new File(AppConstants.memeFolderPath, "Escaped").exists());
        assertFalse(new File(AppConstants.memeFolderPath, "Escaped.png").exists());
    }

    // A category holding its memes serializes whole, as into an intent extra.
    @Test
    public void categoryWithMemesSerializes() throws Exception {
        MemeCategory category = new MemeCategory();
        // Java serialization throws if any object reached from the category cannot be serialized,
        // so the Meme inside must be serializable too.
        category.memes.add(new Meme("png", "Cat", "/Funny/Cat.png"));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(category);
        Object copy = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals("Cat", ((MemeCategory) copy).memes.get(0).memeName);
    }

    // Utils maps gif, png and jpg/jpeg to their mime types, anything else to "".
    @Test
    public void mimeTypes() {
        List<String> types = new ArrayList<>();
        // Mixed case and null are included. Null and "webp" are both expected to give "".
        for (String ext : new String[]{"gif", "GIF", "png", "PNG", "jpg", "JPEG", "webp", null}) types.add(Utils.getMimeType(ext));
        assertEquals(Arrays.asList("image/gif", "image/gif", "image/png", "image/png", "image/jpg", "image/jpg", "", ""), types);
    }
}
