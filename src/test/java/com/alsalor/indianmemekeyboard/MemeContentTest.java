/*
 * Robolectric tests for the meme browsing, sharing and authoring screens. Content is seeded
 * through the AppTest helpers and putStoredMeme, which backs each meme with a real file.
 * FirebaseHelper then fetches categories and memes into MemeDataStore before MemeDetailsActivity
 * reads them by index. Helpers synthesize touches, make fake apps resolvable in the package
 * manager and capture started intents and dialogs, while waitFor polls for async results such as
 * image loads, shares and downloads. The add-category and add-meme tests feed a generated picture
 * through onActivityResult or a share intent and check what reaches the database and the storage
 * bucket.
 */
package com.alsalor.indianmemekeyboard;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsalor.indianmemekeyboard.Activities.AddMemeCategoryActivity;
import com.alsalor.indianmemekeyboard.Activities.AddNewMemeActivity;
import com.alsalor.indianmemekeyboard.Activities.MemeCategoriesActivity;
import com.alsalor.indianmemekeyboard.Activities.MemeCategoryDetailsActivity;
import com.alsalor.indianmemekeyboard.Activities.MemeDetailsActivity;
import com.alsalor.indianmemekeyboard.Models.MemeCategory;
import com.alsalor.indianmemekeyboard.Models.User;
import com.alsalor.indianmemekeyboard.Utilities.AppConstants;
import com.alsalor.indianmemekeyboard.Utilities.MemeDataStore;
import com.alsalor.indianmemekeyboard.favorites.FirebaseHelper;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.google.firebase.storage.FirebaseStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import me.gujun.android.taggroup.TagGroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MemeContentTest extends AppTest {

    /**
     * Written over the file of every gif-type meme in putStoredMeme; other types keep the content
     * putFile gives them.
     */
    private static final byte[] GIF = {71, 73, 70, 56, 57, 97, 1, 0, 1, 0, -128, 0, 0, -1, -1, -1, 0, 0, 0, 33, -7, 4, 1, 0, 0, 0, 0, 44, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 68, 1, 0, 59};

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Creates the meme record in category c1 (Desi), then its backing file at Desi/<name>.<type>.
     * It then writes the record again with memeRemoteURL set to the file's uri, since the file
     * must exist before its uri is stored.
     */
    private void putStoredMeme(String key, String name, String type, String tags) throws Exception {
        Map<String, Object> meme = putMeme(key, name, "c1", "Desi", type, tags);
        File file = putFile("Desi/" + name + "." + type);
        if (type.equals("gif")) {
            Files.write(file.toPath(), GIF);
        }
        meme.put("memeRemoteURL", Uri.fromFile(file).toString());
        db("Memes").child(key).setValue(meme);
    }

    /**
     * Seeds Desi with m1 (png, tags funny#desi#) and m2 (gif), then fetches categories and that
     * category's memes, idling after each so MemeDataStore is filled before the activity reads it.
     * Index 1 opens "Yeh Kya Hai", so the store lists Dance at 0 and "Yeh Kya Hai" at 1; the swipe
     * test depends on that order.
     */
    private MemeDetailsActivity openMeme() throws Exception {
        putCategory("c1", "Desi", 1L);
        putStoredMeme("m1", "Yeh Kya Hai", "png", "funny#desi#");
        putStoredMeme("m2", "Dance", "gif", null);
        FirebaseHelper.fetchMemeCategories(null);
        idle();
        FirebaseHelper.fetchMemesInCategory(MemeDataStore.getInstance().categories.get(0), null);
        idle();
        Intent intent = new Intent(app, MemeDetailsActivity.class).putExtra("meme_cat_index", 0).putExtra("meme_index", 1);
        return Robolectric.buildActivity(MemeDetailsActivity.class, intent).setup().get();
    }

    /**
     * Adds a ResolveInfo so package-manager queries for this exact intent return packageName,
     * making that app look installed.
     */
    private void install(Intent intent, String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    /**
     * Returns the image the crossfade ends on (layer 1 of a TransitionDrawable), or null while no
     * transition is set, so waitFor keeps polling until the load finishes.
     */
    private static Drawable shown(ImageView image) {
        return image.getDrawable() instanceof TransitionDrawable ? ((TransitionDrawable) image.getDrawable()).getDrawable(1) : null;
    }

    /**
     * Sends down, a move to the halfway point at 20 ms and up at the full offset at 40 ms, all at
     * y 300. For example, dx -200 drags left to x 100 and dx 200 drags right to x 500. The looper
     * is idled so the swipe takes effect before the asserts.
     */
    private static void swipe(View view, float dx) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 300 + dx / 2, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 300 + dx, 300, 0));
        idle();
    }


    private static Intent startedChooser(final Activity activity, int button) throws Exception {
        activity.findViewById(button).performClick();
        return nextStarted(activity);
    }

    /**
     * getNextStartedActivity removes the intent it returns, so the intent is captured inside the
     * condition instead of being fetched a second time. The one-slot array is used because the
     * lambda can only capture effectively final locals.
     */
    private static Intent nextStarted(final Activity activity) throws Exception {
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /**
     * Returns the message text of the most recent dialog, which is the one shown by the last
     * action.
     */
    private static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    // A meme shows its name, tags and image (or GIF); swipes move within the category and stop at both ends.
    @Test
    public void memeShowsAndSwipesWithinCategory() throws Exception {
        MemeDetailsActivity activity = openMeme();
        TextView name = activity.findViewById(R.id.mem_name);
        View gifIndicator = activity.findViewById(R.id.gifIndicator);
        assertEquals("Yeh Kya Hai", name.getText().toString());
        // The stored tags funny#desi# are split on #, with the trailing empty piece dropped.
        assertEquals(Arrays.asList("funny", "desi"), Arrays.asList(((TagGroup) activity.findViewById(R.id.tag_group)).getTags()));
        assertEquals(View.INVISIBLE, gifIndicator.getVisibility());
        final ImageView image = activity.findViewById(R.id.meme_image);
        waitFor(() -> shown(image) instanceof GlideBitmapDrawable);

        View container = activity.findViewById(R.id.container);
        // From index 1, the last meme, a leftward swipe has nowhere to go: a toast says so and the
        // name stays the same.
        swipe(container, -200);
        assertEquals("You've reached the end, this is all we have for now. Come back later for more!", ShadowToast.getTextOfLatestToast());
        assertEquals("Yeh Kya Hai", name.getText().toString());
        // A rightward swipe goes back to index 0, the gif, which shows its badge and ends on a
        // GifDrawable.
        swipe(container, 200);
        assertEquals("Dance", name.getText().toString());
        assertEquals(View.VISIBLE, gifIndicator.getVisibility());
        waitFor(() -> shown(image) instanceof GifDrawable);
        // At index 0, a further rightward swipe only shows the first-meme toast.
        swipe(container, 200);
        assertEquals("This is the first!", ShadowToast.getTextOfLatestToast());
        assertEquals("Dance", name.getText().toString());
    }

    // For a returning user (stored id, app opened from the launcher, then home, category, meme) the heart adds the
    // meme to Users/<id>/userFavorites and fills, a second tap removes it and empties; without a stored user id, or with
    // the user not loaded yet, it writes nothing.
    @Test
    public void favoriteToggles() throws Exception {
        putCategory("c1", "Desi", 1L);
        putStoredMeme("m1", "Yeh Kya Hai", "png", null);
        // u1 exists with only a name, so the first tap creates the favorites map.
        db("Users").child("u1").setValue(Collections.<String, Object>singletonMap("userName", "returning"));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("CURRENT_USER_ID", "u1").commit();
        // Going through the home screen, the category grid and then the meme follows the
        // returning-user path the heart depends on.
        MemeCategoriesActivity home = launchHome();
        ((RecyclerView) home.findViewById(R.id.categoriesRecyclerView)).getChildAt(0).performClick();
        Activity category = next(home, MemeCategoryDetailsActivity.class);
        ((RecyclerView) category.findViewById(R.id.memes_recycler_grid_view)).getChildAt(0).performClick();
        MemeDetailsActivity activity = next(category, MemeDetailsActivity.class);
        MenuItem heart = menu(activity).findItem(R.id.favorite_menu);
        // clickMenuItem returns true when the item is handled. The first tap writes m1 = true and
        // switches to the filled heart.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.favorite_menu));
        assertEquals(true, ((Map<?, ?>) read("Users/u1/userFavorites")).get("m1"));
        assertEquals(R.drawable.ic_favorite_black_24dp, shadowOf(heart.getIcon()).getCreatedFromResId());
        shadowOf(activity).clickMenuItem(R.id.favorite_menu);
        // The second tap removes the m1 key entirely rather than writing false, and the heart goes
        // back to its border icon.
        assertNull(read("Users/u1/userFavorites/m1"));
        assertEquals(R.drawable.ic_favorite_border_black_24dp, shadowOf(heart.getIcon()).getCreatedFromResId());
        // With the stored id removed, a tap must leave the database untouched.
        PreferenceManager.getDefaultSharedPreferences(app).edit().remove("CURRENT_USER_ID").commit();
        shadowOf(activity).clickMenuItem(R.id.favorite_menu);
        assertNull(read("Users/u1/userFavorites/m1"));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("CURRENT_USER_ID", "u1").commit();
        // The id is back but User.sharedUser is cleared, as for a user not yet loaded, so again
        // nothing may be written.
        User.sharedUser = null;
        shadowOf(activity).clickMenuItem(R.id.favorite_menu);
        assertNull(read("Users/u1/userFavorites/m1"));
    }

    // The share button offers the meme file to any app through a chooser.
    @Test
    public void shareToAnyApp() throws Exception {
        MemeDetailsActivity activity = openMeme();
        Intent chooser = startedChooser(activity, R.id.share);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.alsalor.indianmemekeyboard.com.alsalor.indianmemekeyboard.provider", stream.getAuthority());
        assertTrue(new File(AppConstants.memeImagesFolderPath, "YehKyaHai.png").isFile());
    }

    // A swipe while the share is being prepared still shares the tapped meme, under its own name.
    @Test
    public void shareKeepsTheTappedMemeAcrossASwipe() throws Exception {
        MemeDetailsActivity activity = openMeme();
        // Dance.gif is removed first, so its continued absence shows the swipe did not make the
        // pending share fetch the swiped-to meme.
        new File(AppConstants.memeImagesFolderPath, "Dance.gif").delete();
        // The swipe comes after the tap but before the chooser appears, and the stream must still
        // name the tapped meme's file.
        activity.findViewById(R.id.share).performClick();
        swipe(activity.findViewById(R.id.container), 200);
        Uri stream = ((Intent) nextStarted(activity).getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(stream.getPath().endsWith("/YehKyaHai.png"));
        assertFalse(new File(AppConstants.memeImagesFolderPath, "Dance.gif").exists());
    }

    // For a meme with no file to fetch, share and download close the progress and show the error.
    @Test
    public void shareAndDownloadWithoutFileShowError() throws Exception {
        putCategory("c1", "Desi", 1L);
        // m1 has no memeRemoteURL, so neither button has a file to fetch.
        putMeme("m1", "No File", "c1", "Desi", "png", null);
        FirebaseHelper.fetchMemeCategories(null);
        idle();
        FirebaseHelper.fetchMemesInCategory(MemeDataStore.getInstance().categories.get(0), null);
        idle();
        // Started without index extras; the store holds just this one category and meme.
        MemeDetailsActivity activity = Robolectric.buildActivity(MemeDetailsActivity.class).setup().get();
        // Each button is tried in turn. waitFor first polls until the progress closes, then the
        // error dialog is checked.
        for (int button : new int[]{R.id.share, R.id.download}) {
            activity.findViewById(button).performClick();
            waitFor(() -> !progressShowing());
            assertEquals("Something wrong happened, please try again later!", dialogMessage());
        }
    }

    // Sharing to a named app pins that app, and falls back to any app when it is not installed.
    @Test
    public void shareToNamedApp() throws Exception {
        MemeDetailsActivity activity = openMeme();
        // No app resolves yet, so the share falls back to a chooser whose send intent names no
        // package.
        Intent fallback = startedChooser(activity, R.id.whatsapp);
        assertNull(((Intent) fallback.getParcelableExtra(Intent.EXTRA_INTENT)).getPackage());
        // Once com.whatsapp is registered for ACTION_SEND of image/png, the send intent is pinned
        // to that package and carries the meme name as its subject along with the stream.
        install(new Intent(Intent.ACTION_SEND).setType("image/png"), "com.whatsapp");
        Intent chooser = startedChooser(activity, R.id.whatsapp);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", send.getPackage());
        assertEquals("Yeh Kya Hai", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM) != null);
    }

    // E-mail composes a mailto message with the meme attached; download adds the file to the download list.
    @Test
    public void emailAndDownload() throws Exception {
        MemeDetailsActivity activity = openMeme();
        // A mailto resolver is registered. The e-mail button is expected to start ACTION_SENDTO
        // directly rather than wrapped in a chooser.
        install(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), "com.example.mail");
        Intent email = startedChooser(activity, R.id.email);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("Yeh Kya Hai", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(email.getParcelableExtra(Intent.EXTRA_STREAM) != null);

        // The download goes through DownloadManager and must leave one completed entry: titled
        // with the meme name, typed image/png, pointing at the locally saved YehKyaHai.png and
        // non-empty.
        activity.findViewById(R.id.download).performClick();
        final ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        waitFor(() -> downloads.getCompletedDownloadsCount() == 1);
        ShadowDownloadManager.CompletedDownload download = downloads.getCompletedDownload(0);
        assertEquals("Yeh Kya Hai", download.getTitle());
        assertEquals("image/png", download.getMimeType());
        assertEquals(new File(AppConstants.memeImagesFolderPath, "YehKyaHai.png").getAbsolutePath(), download.getPath());
        assertTrue(download.getLength() > 0);
    }

    /**
     * Writes a 1280×960 PNG into a fresh bucket folder, large enough for the thumbnail test to see
     * it scaled down.
     */
    private File pickedImage(String name) throws Exception {
        File file = new File(bucket.newFolder(), name);
        Bitmap bitmap = Bitmap.createBitmap(1280, 960, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private AddMemeCategoryActivity fillCategory() throws Exception {
        return fillCategory(Robolectric.buildActivity(AddMemeCategoryActivity.class).setup().get());
    }

    /**
     * Delivers the image as the picker result (request code 1, RESULT_OK), then fills name and
     * description, leaving the form ready to save.
     */
    private AddMemeCategoryActivity fillCategory(AddMemeCategoryActivity activity) throws Exception {
        activity.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pickedImage("IMG_1.png"))));
        ((EditText) activity.findViewById(R.id.meme_category_field)).setText("Tollywood");
        ((EditText) activity.findViewById(R.id.meme_category_description_field)).setText("Telugu memes");
        return activity;
    }

    // An empty name, description or image is refused with its own dialog.
    @Test
    public void addCategoryRefusesMissingInput() throws Exception {
        AddMemeCategoryActivity activity = Robolectric.buildActivity(AddMemeCategoryActivity.class).setup().get();
        View save = activity.findViewById(R.id.saveMemeCategory);
        save.performClick();
        // Checks run name, then description, then image, each with its own message.
        assertEquals("Meme name cannot be empty", dialogMessage());
        ((EditText) activity.findViewById(R.id.meme_category_field)).setText("  ");
        save.performClick();
        // A whitespace-only name counts as empty.
        assertEquals("Meme name cannot be empty", dialogMessage());
        ((EditText) activity.findViewById(R.id.meme_category_field)).setText("Tollywood");
        save.performClick();
        assertEquals("Meme description cannot be empty", dialogMessage());
        ((EditText) activity.findViewById(R.id.meme_category_description_field)).setText("Telugu memes");
        save.performClick();
        assertEquals("Please choose meme image", dialogMessage());
        // None of the refused saves writes a MemeCategory node.
        assertNull(read("MemeCategory"));
    }

    // From the home screen's menu, a picked image is compressed, uploaded as the thumbnail, the category saved,
    // success shown, and the home screen's list takes the new category.
    @Test
    public void addCategoryUploadsAndSaves() throws Exception {
        // A category that already exists shows where the new one is placed in the home list.
        putCategory("c1", "Bollywood", 1);
        MemeCategoriesActivity home = Robolectric.buildActivity(MemeCategoriesActivity.class).setup().get();
        idle();
        assertTrue(shadowOf(home).clickMenuItem(R.id.add_category_menu));
        AddMemeCategoryActivity activity = fillCategory(next(home, AddMemeCategoryActivity.class));
        activity.findViewById(R.id.saveMemeCategory).performClick();
        idle();
        assertEquals("Category Added successfully.", dialogMessage());
        List<String> shown = new ArrayList<>();
        for (MemeCategory category : MemeDataStore.getInstance().categories) {
            shown.add(category.memeCategoryName);
        }
        // The new category is listed ahead of the existing Bollywood.
        assertEquals(Arrays.asList("Tollywood", "Bollywood"), shown);
        Map<?, ?> saved = (Map<?, ?>) ((Map<?, ?>) read("MemeCategory")).values().iterator().next();
        assertEquals("Tollywood", saved.get("memeCategoryName"));
        assertEquals("Telugu memes", saved.get("memeCategoryDescription"));
        // The thumbnail path has the form /<name>/<name>-thumb.jpg, and its file uri in the bucket
        // is saved as memeCategoryRemoteURL.
        assertEquals("/Tollywood/Tollywood-thumb.jpg", saved.get("memeCategoryThumbnail"));
        File stored = new File(bucket.getRoot(), "Tollywood/Tollywood-thumb.jpg");
        assertEquals(Uri.fromFile(stored).toString(), saved.get("memeCategoryRemoteURL"));
        Bitmap thumb = BitmapFactory.decodeFile(stored.getPath());
        // The 1280×960 pick comes back as 640×480, half on each side, keeping the 4:3 shape.
        assertEquals(640, thumb.getWidth());
        assertEquals(480, thumb.getHeight());
        // JPEG data begins with the bytes FF D8, so the second byte shows the picked PNG was
        // re-encoded as JPEG.
        assertEquals((byte) 0xD8, Files.readAllBytes(stored.toPath())[1]);
    }

    // A picked image that can't be read any more, or a failed thumbnail upload, closes the progress, shows the
    // failure dialog and saves nothing.
    @Test
    public void addCategoryUploadFailureShowsFailure() throws Exception {
        AddMemeCategoryActivity unreadable = fillCategory();
        // Replacing the picked image with a file that was never created makes reading it fail on
        // save.
        unreadable.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(bucket.getRoot(), "gone.png"))));
        unreadable.findViewById(R.id.saveMemeCategory).performClick();
        idle();
        assertEquals("Something went wrong, try agin.", dialogMessage());
        // The progress must be closed, not left showing behind the failure dialog.
        assertFalse(progressShowing());

        AddMemeCategoryActivity activity = fillCategory();
        // Pointing the storage directory property at a plain file makes the thumbnail upload fail
        // while the form input itself is valid.
        System.setProperty(FirebaseStorage.DIR_PROPERTY, bucket.newFile("not-a-folder").getPath());
        activity.findViewById(R.id.saveMemeCategory).performClick();
        idle();
        assertEquals("Something went wrong, try agin.", dialogMessage());
        // Neither failure writes a category.
        assertNull(read("MemeCategory"));
    }

    // Started plainly, the add-meme form stays open; a save that can't go through (no category chosen) closes the
    // progress and shows the failure dialog.
    @Test
    public void addMemeStartedPlainlyStaysOpen() throws Exception {
        // Without a share intent, the activity must not finish itself.
        AddNewMemeActivity activity = Robolectric.buildActivity(AddNewMemeActivity.class).setup().get();
        assertFalse(activity.isFinishing());
        // Only an image and a name are given and no category is chosen, so the save fails after
        // the progress opens.
        activity.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pickedImage("plain.png"))));
        ((EditText) activity.findViewById(R.id.meme_name_field)).setText("No Category");
        activity.findViewById(R.id.saveMeme).performClick();
        idle();
        assertEquals("Something went wrong, try agin.", dialogMessage());
        assertFalse(progressShowing());
    }

    // An image shared to the app loads the categories, refuses an empty name, uploads the file and saves the meme.
    @Test
    public void addMemeFromShareUploadsAndSaves() throws Exception {
        // The category is seeded so the spinner has a choice once categories load.
        putCategory("c1", "Desi", 1L);
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(pickedImage("shared.png")));
        // The shared stream takes the place of picking an image, and idle() lets the categories
        // load and the spinner show.
        AddNewMemeActivity activity = Robolectric.buildActivity(AddNewMemeActivity.class, share).setup().get();
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.categorySpinner).getVisibility());
        // An empty name is refused before any upload.
        activity.findViewById(R.id.saveMeme).performClick();
        assertEquals("Meme name cannot be empty", dialogMessage());
        ((EditText) activity.findViewById(R.id.meme_name_field)).setText("Bahubali Shock");
        ((EditText) activity.findViewById(R.id.tagsEditText)).setText("shock, bahubali");
        activity.findViewById(R.id.saveMeme).performClick();
        idle();
        assertEquals("Meme Added successfully.", dialogMessage());
        Map<?, ?> saved = (Map<?, ?>) ((Map<?, ?>) read("Memes")).values().iterator().next();
        assertEquals("Bahubali Shock", saved.get("memeName"));
        assertEquals("c1", saved.get("memeCategory"));
        assertEquals("Desi", saved.get("memeCategoryName"));
        // Comma-separated tags become shock#bahubali#: they are split on commas, trimmed, and each
        // is followed by #.
        assertEquals("shock#bahubali#", saved.get("tags"));
        // The stored path keeps the spaces in the name and uses .jpg even though the source is a
        // PNG.
        assertEquals("/Desi/Bahubali Shock.jpg", saved.get("memeFileURL"));
        assertEquals(Uri.fromFile(new File(bucket.getRoot(), "Desi/Bahubali Shock.jpg")).toString(), saved.get("memeRemoteURL"));
    }
}
