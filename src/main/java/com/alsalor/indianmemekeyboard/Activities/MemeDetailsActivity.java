/*
 * Shows one meme at a time from one of three lists in MemeDataStore: memes when the favorites
 * extra is set, recentMemes for trending, otherwise the memes of one category. Swipes step through
 * that list, the menu toggles the meme as a favorite, and the share grid sends, emails or saves
 * its file. onCreate reads the list choice and starting index from the intent, loadMeme picks the
 * meme and showMeme renders it, and each swipe moves memeIndex and calls loadMeme again. Each
 * share, email, download and per-app path runs an AsyncTask that finds or fetches the file off the
 * main thread. Back on the main thread it copies the file into the app's meme folder and passes it
 * to another app or to DownloadManager, closing the progress dialog that shareButtonTapped opened.
 */
package com.alsalor.indianmemekeyboard.Activities;

import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.alsalor.indianmemekeyboard.favorites.FirebaseHelper;
import com.alsalor.indianmemekeyboard.Models.Meme;
import com.alsalor.indianmemekeyboard.Models.MemeCategory;
import com.alsalor.indianmemekeyboard.Models.User;
import com.alsalor.indianmemekeyboard.R;
import com.alsalor.indianmemekeyboard.Utilities.AppConstants;
import com.alsalor.indianmemekeyboard.Utilities.MemeDataStore;
import com.alsalor.indianmemekeyboard.Utilities.StyledTypefaceSpan;
import com.alsalor.indianmemekeyboard.Utilities.SwipeGestureListener;
import com.alsalor.indianmemekeyboard.Utilities.Utils;

import java.io.File;
import java.util.List;

import me.gujun.android.taggroup.TagGroup;

import pl.droidsonroids.gif.GifImageView;

public class MemeDetailsActivity extends AppCompatActivity {

    /**
     * The meme on screen, replaced by each successful loadMeme and read by the swipe analytics,
     * the favorite toggle and the share buttons.
     */
    private Meme meme;

    private TextView nameView;
    private TagGroup tagGroup;
    private GifImageView memeImage;

    /**
     * Holds the task most recently started by shareImage, emailMeme or shareViaApp; each new start
     * replaces the reference.
     */
    private AsyncTask<String, Void, File> shareTask;
    private AsyncTask<String, Void, File> downloadTask;

    private FirebaseAnalytics analytics;

    /**
     * Boxed flags set from intent extras in onCreate. When both are set, favorites wins over
     * trending in loadMeme and in the swipe-left handler.
     */
    private Boolean showTrending;
    private Boolean showFavorites;
    /**
     * Both stay -1 until onCreate reads the intent, which defaults each to 0 when the extra is
     * absent.
     */
    private int categoryIndex = -1;
    private int memeIndex = -1;

    /**
     * Kept from onCreateOptionsMenu so updateFavoriteIcon can reach the favorite item later; null
     * until the menu is created.
     */
    private Menu optionsMenu;

    /**
     * Visible for GIF memes, and INVISIBLE for other memes so the layout keeps its space.
     */
    private ImageView gifIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meme_details);

        analytics = FirebaseAnalytics.getInstance(this);


        // Hidden from the start; showMeme still fills in its tags for each meme.
        tagGroup = (TagGroup) findViewById(R.id.tag_group);
        tagGroup.setVisibility(View.GONE);

        // Runs outside the try below, so a failure here is not turned into the error dialog.
        setupShareGrid();

        // Any exception during setup, such as a missing action bar, shows the error dialog and is
        // reported to Crashlytics.
        try {

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            memeImage = (GifImageView)findViewById(R.id.meme_image);
            nameView = (TextView) findViewById(R.id.mem_name);
            gifIndicator = (ImageView) findViewById(R.id.gifIndicator);
            // Without extras this opens index 0 of category 0, with favorites and trending off.
            categoryIndex = this.getIntent().getIntExtra("meme_cat_index",0);
            memeIndex = this.getIntent().getIntExtra("meme_index",0);
            showFavorites = this.getIntent().getBooleanExtra("favorites",false);
            showTrending = this.getIntent().getBooleanExtra("trending",false);

            // Runs before the swipe listener is attached, so meme is normally set by the time a
            // swipe handler reads meme.memeName.
            loadMeme(memeIndex);

            final RelativeLayout rl = (RelativeLayout) findViewById(R.id.container);
            // Swiping right steps back one meme and swiping left steps forward one, within
            // whichever list loadMeme reads from.
            rl.setOnTouchListener(new SwipeGestureListener(this) {
                @Override
                public void onSwipeRight() {
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "MEME_SWIPE_NEXT");
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, meme.memeName);
                    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "FAVORITE");
                    analytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);

                    // At the first meme the index stays at 0, a toast is shown and the same meme
                    // is loaded again.
                    if (memeIndex == 0){
                        Toast toast = Toast.makeText(MemeDetailsActivity.this, "This is the first!", Toast.LENGTH_SHORT);
                        toast.show();

                        loadMeme(memeIndex);
                    }else {
                        memeIndex--;
                        loadMeme(memeIndex);
                    }
                }
                @Override
                public void onSwipeLeft() {
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "MEME_SWIPE_PREVIOS");
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, meme.memeName);
                    bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "FAVORITE");
                    analytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);

                    // Each end check uses the size of the same list loadMeme reads, so the index
                    // cannot step past the last item. With 5 favorites, index 4 shows the toast
                    // instead of moving to 5.
                    if (showFavorites){

                        if (memeIndex == MemeDataStore.getInstance().memes.size()-1){
                            Toast toast = Toast.makeText(MemeDetailsActivity.this, "You've reached the end, this is all we have for now. Come back later for more!", Toast.LENGTH_SHORT);
                            toast.show();

                            loadMeme(memeIndex);
                        }else {
                            memeIndex++;
                            loadMeme(memeIndex);
                        }
                    }else if(showTrending){

                        if (memeIndex == MemeDataStore.getInstance().recentMemes.size()-1){
                            Toast toast = Toast.makeText(MemeDetailsActivity.this, "You've reached the end, this is all we have for now. Come back later for more!", Toast.LENGTH_SHORT);
                            toast.show();

                            loadMeme(memeIndex);
                        }else {
                            memeIndex++;
                            loadMeme(memeIndex);
                        }
                    }else if (!showFavorites && MemeDataStore.getInstance().categories.size() > categoryIndex){

                            MemeCategory cat = MemeDataStore.getInstance().categories.get(categoryIndex);
                            if (cat != null && cat.memes.size() != 0){

                                if (memeIndex == cat.memes.size()-1){
                                    Toast toast = Toast.makeText(MemeDetailsActivity.this, "You've reached the end, this is all we have for now. Come back later for more!", Toast.LENGTH_SHORT);
                                    toast.show();

                                    loadMeme(memeIndex);
                                }else {
                                    memeIndex++;
                                    loadMeme(memeIndex);
                                }
                            }
                    }
                }
            });

        }catch (Exception ex){
            showErrorDialog();
            Crashlytics.logException(ex);
        }
    }


    /**
     * Uses the same order as the swipe handler: favorites, then trending, then category. The first
     * two branches check that index is below the list size. The category branch does not, so an
     * index past its end throws, and the exception is logged and the previous meme stays on
     * screen. If favorites is set but index is out of range, the trending branch is tried next.
     * The category branch is skipped because it requires favorites to be off.
     */
    private void loadMeme(int index){
        try {
            if (showFavorites && MemeDataStore.getInstance().memes.size() > index){

                this.meme = MemeDataStore.getInstance().memes.get(index);
                showMeme(this.meme);
            }else if(this.showTrending && MemeDataStore.getInstance().recentMemes.size() > index){

                this.meme = MemeDataStore.getInstance().recentMemes.get(index);
                showMeme(this.meme);
            }else if (!showFavorites && MemeDataStore.getInstance().categories.size() > categoryIndex){

                MemeCategory cat = MemeDataStore.getInstance().categories.get(categoryIndex);
                if (cat != null){

                    this.meme = cat.memes.get(index);
                    showMeme(this.meme);
                }
            }

            // Matches the heart icon to the newly chosen meme. Before the options menu exists,
            // this does nothing.
            updateFavoriteIcon();

        }catch (Exception ex){
            // Failures here are only logged; no dialog is shown.
            Crashlytics.logException(ex);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {

        finish();

        return true;
    }

    private void setupShareGrid(){

        GridLayout gridLayout = (GridLayout) this.findViewById(R.id.shareGridLayout);

        //Set the no of columns dynamically
        Resources r = this.getResources();
        // Converts the screen width to dp. For example, 1080 px at density 3.0 is 360 dp, and 360
        // / 40 gives 9 columns.
        DisplayMetrics dm = r.getDisplayMetrics();
        float screenWidthDp = dm.widthPixels / dm.density;
        int requiredItemWidthDp = 40;
        int columnCount = (int) (screenWidthDp / requiredItemWidthDp);

        // Uses one column fewer than the 40 dp item width allows, so the 360 dp example gets 8
        // columns.
        gridLayout.setColumnCount(columnCount - 1);
    }

    private void showMeme(Meme meme){

        try {

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            // Applies the regular app font across the whole title, from index 0 to the name's
            // length, for use in the action bar.
            SpannableStringBuilder SS = new SpannableStringBuilder(meme.memeName);
            SS.setSpan(new StyledTypefaceSpan("", Utils.getRegularFont(this)), 0, meme.memeName.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            getSupportActionBar().setTitle(SS);

            // Cancels any pending Glide load into the view and removes the old drawable, so the
            // previous meme does not stay visible while the new one loads.
            if (memeImage.getDrawable() != null){

                Glide.clear(memeImage);
                memeImage.setImageDrawable(null);
            }

            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
            // Reports the R.string.memes screen name to Firebase Analytics, with the meme name
            // passed as the screen class override.
            mFirebaseAnalytics.setCurrentScreen(this, this.getResources().getString(R.string.memes), meme.memeName);

            nameView.setText(meme.memeName);

            if (meme.tags != null){

                // Tags are one string split on '#'. For example, "#funny#dog" splits into "",
                // "funny" and "dog", with a leading empty element because the string starts with
                // the separator.
                String[] tags  = meme.tags.split("#");
                tagGroup.setTags(tags);
            }

            // The GIF branch needs a URL and a file type equal to "gif" in any letter case. Any
            // other type with a URL takes the static branch, and a meme with no URL leaves the
            // image view empty.
            if (meme.memeFileType != null && meme.memeRemoteURL != null && meme.memeFileType.toLowerCase().equals("gif")){

                gifIndicator.setVisibility(View.VISIBLE);

                // Thumbnail request that decodes the GIF's first frame as a still bitmap, with no
                // disk cache, so something shows while the animated version loads.
                com.bumptech.glide.BitmapRequestBuilder requestBuilder = Glide.with(this)
                        .load(meme.memeRemoteURL)
                        .asBitmap()
                        .transcode(new com.bumptech.glide.load.resource.transcode.BitmapToGlideDrawableTranscoder(this), com.bumptech.glide.load.resource.drawable.GlideDrawable.class)
                        .diskCacheStrategy(DiskCacheStrategy.NONE);


                // The animated GIF is cached on disk in its source form, so a later load or share
                // fetch of the same URL can reuse the bytes.
                Glide.with(this).load(meme.memeRemoteURL).asGif().placeholder(R.drawable.ic_gif)
                         .thumbnail(requestBuilder)
                        .crossFade()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(memeImage);


            }else if (meme.memeRemoteURL != null) {

                gifIndicator.setVisibility(View.INVISIBLE);

                // Non-GIF images load with the image placeholder and the same source-form disk
                // caching.
                Glide.with(this).load(meme.memeRemoteURL).placeholder(R.drawable.ic_image)
                        .crossFade()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(memeImage);
            }

        }catch (Exception ex){

            // Render errors are only logged, which can leave the screen partly updated for the new
            // meme.
            Crashlytics.logException(ex);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.meme_details, menu);
        // The heart is filled only when the user, their favorites map and the meme all exist and
        // the map holds the meme's ID. In every other case it shows the outline.
        MenuItem favoriteItem = menu.findItem(R.id.favorite_menu);

        try {

            // Stored before the icon is chosen, so later loadMeme and toggleFavorite calls can
            // refresh the icon even if the lines below throw.
            optionsMenu = menu;

            if (User.sharedUser != null && User.sharedUser.userFavorites != null && this.meme != null && User.sharedUser.userFavorites.containsKey(this.meme.memeID)){

                favoriteItem.setIcon(getResources().getDrawable(R.drawable.ic_favorite_black_24dp));
            }else {

                favoriteItem.setIcon(getResources().getDrawable(R.drawable.ic_favorite_border_black_24dp));
            }

        }catch (Exception ex){
            Crashlytics.logException(ex);

            // Returning false tells Android not to show the menu.
            return false;
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {

            // The favorite item flips the state of the current meme.
            case R.id.favorite_menu:

                toggleFavorite();

                return true;

            default:
                // Other items, such as those the framework handles, go to the default handling.
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Does nothing before the menu exists. After that it reads User.sharedUser and meme directly,
     * so both must be set. toggleFavorite calls it only after checking sharedUser, and the call in
     * loadMeme sits inside that method's catch.
     */
    private void updateFavoriteIcon(){

        if (optionsMenu != null){
            MenuItem favoriteItem = optionsMenu.findItem(R.id.favorite_menu);

            if (User.sharedUser.userFavorites != null && User.sharedUser.userFavorites.containsKey(meme.memeID)){

                favoriteItem.setIcon(getResources().getDrawable(R.drawable.ic_favorite_black_24dp));
            }else {

                favoriteItem.setIcon(getResources().getDrawable(R.drawable.ic_favorite_border_black_24dp));
            }
        }
    }

    /**
     * Opens the system chooser for any app that takes images. It is reached from unmapped share
     * buttons and as the fallback in shareViaApp when no installed app matches.
     */
    private void shareImage(final Meme meme){

        // The tapped meme is passed in and used throughout, so a swipe meanwhile changes nothing.
        // Without a URL there is nothing to fetch.
        if (meme.memeRemoteURL == null) {
            Utils.dismissProgressDialog();
            showErrorDialog();
            return;
        }

        try {

            // doInBackground runs off the main thread, where the blocking Glide fetch is allowed.
            // onPostExecute runs back on the main thread, where dialogs and startActivity can be
            // used.
            shareTask = new AsyncTask<String, Void, File> () {
                protected File doInBackground(String... urls) {
                    return fetchFile(urls);
                }

                protected void onPostExecute(File result) {
                    shareFile(result);
                }

                // Returns the copy already in the meme folder if there is one. Otherwise it blocks
                // on Glide's download-only request and returns Glide's cached file, which is
                // outside the meme folder.
                protected File fetchFile(String... urls){

                    String url = urls[0];
                    String extension = meme.memeFileType;

                    try {

                        // The file name is the meme name with spaces removed plus the file type.
                        // For example, "Funny Dog" with type "gif" becomes FunnyDog.gif, so memes
                        // whose names differ only by spaces share one file.
                        File file = new File(AppConstants.memeImagesFolderPath, meme.memeName.replace (" ", "") + "." + extension);
                        if (!file.exists()){

                            // Download at original size
                            file = Glide.with(MemeDetailsActivity.this)
                                    .load(url)
                                    .downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE).get();

                            return file;
                        }

                        return file;

                    } catch (final Exception e) {
                        // A failed fetch yields null, and the post step then closes the progress
                        // and shows the error.
                        Log.w("SHARE", "Sharing  failed", e);
                        return null;
                    }
                }

                protected void shareFile(File file){

                    if (file == null) {
                        Utils.dismissProgressDialog();
                        showErrorDialog();
                        return;
                    }

                    try {
                        // The dialog closes before the copy and intent steps, so a failure below
                        // still leaves no progress dialog open.
                        Utils.dismissProgressDialog();

                        String extension = meme.memeFileType;
                        File exportFile = new File(AppConstants.memeImagesFolderPath, meme.memeName.replace (" ", "") + "." + extension);
                        // Copies only when the folder has no file by that name. When fetchFile
                        // found the file there, both paths are the same and nothing is copied.
                        if (!exportFile.exists()){
                            Utils.copyFile(file, exportFile);
                        }

                        Bundle bundle = new Bundle();
                        bundle.putString(FirebaseAnalytics.Param.ITEM_ID,  meme.memeName);
                        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, meme.memeName);
                        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "APP_MEME_SHARE_TAP");
                        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, meme.memeCategory);

                        FirebaseAnalytics.getInstance(MemeDetailsActivity.this).logEvent(FirebaseAnalytics.Event.SHARE, bundle);

                        Intent waIntent = null;
                        waIntent = new Intent(android.content.Intent.ACTION_SEND);
                        waIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                        // The wildcard image type lets any app that accepts images appear in the
                        // chooser.
                        waIntent.setType("image/*");
                        // Shares a content URI from FileProvider rather than a raw file path. The
                        // authority is the package name plus the fixed suffix, and getUriForFile
                        // throws if the file lies outside the paths configured for that authority.
                        waIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(MemeDetailsActivity.this,
                                getApplicationContext().getPackageName() + ".com.alsalor.indianmemekeyboard.provider",
                                exportFile));


                        // Caught failures in this step also show the error dialog.
                        startActivity(Intent.createChooser(waIntent, "Share Meme Via"));

                    } catch (Exception e) {
                        e.printStackTrace();
                        showErrorDialog();
                    }
                }
            }.execute(meme.memeRemoteURL);

        }catch (Exception ex){

            // Failures while building or starting the task are reported and shown as the error
            // dialog.
            Crashlytics.logException(ex);

            showErrorDialog();

        }
    }

    /**
     * Common failure dialog for the share, email, download and setup paths; its single button just
     * cancels it.
     */
    private void showErrorDialog(){

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MemeDetailsActivity.this);
        alertDialogBuilder.setTitle("Oops, we are really sorry");

        alertDialogBuilder
                .setMessage("Something wrong happened, please try again later!")
                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();
    }

    public void shareButtonTapped(View view) {

        // The progress dialog opens for every button, including email and download. The post step
        // of each background task closes it.
        Utils.showProgressDialog(this, "Preparing to share...");

        // Each platform button is mapped to a package name that shareViaApp matches as a substring
        // against the apps that can receive the share.
        String share_with = "";

        switch (view.getId()){

            case R.id.facebook :
                share_with = "com.facebook.katana";

                break;
            case R.id.twitter :
                share_with = "com.twitter.android";

                break;
            case R.id.snapchat :
                share_with = "com.snapchat.android";

                break;
            case R.id.instagram :
                share_with = "com.instagram.android";

                break;
            case R.id.tumblr :
                share_with = "com.tumblr";

                break;
            case R.id.googleplus :
                share_with = "com.google.android.apps.plus";

                break;
            case R.id.pinterest :
                share_with = "com.pinterest";

                break;
            case R.id.whatsapp :
                share_with = "com.whatsapp";

                break;
            case R.id.hangouts :
                share_with = "com.google.android.talk";

                break;
            case R.id.messenger :
                share_with = "com.facebook.orca";

                break;
            case R.id.skype :
                share_with = "com.skype.raider";

                break;
            // Email and download have their own flows and skip the package matching below.
            case R.id.email :

                this.emailMeme();
                return;

            case R.id.download :

                this.downloadMeme();
                return;
            // Any button not listed falls back to the general chooser.
            default:

                this.shareImage(this.meme);
                return;
        }

        if (share_with.equals("")){

            this.shareImage(this.meme);
        }else {

            // Passes only the package name; shareViaApp takes the meme from the field at the
            // moment of the tap.
            shareViaApp(share_with);
        }
    }

    /**
     * Saves the meme's file into the meme folder and registers it with the system download list.
     * The Firebase share event is logged before the fetch starts.
     */
    private void downloadMeme(){

        // The meme on screen now; a swipe while the file is fetched changes nothing.
        final Meme meme = this.meme;
        if (meme == null) return;
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID,  "DOWNLOAD_ITEM");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "DOWNLOAD_ITEM");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, meme.memeName);

        analytics.logEvent(FirebaseAnalytics.Event.SHARE, bundle);

        try {

            downloadTask = new AsyncTask<String, Void, File> () {
                protected File doInBackground(String... urls) {
                    return fetchFile(urls);
                }

                protected void onPostExecute(File result) {
                    saveToDownloads(result);
                }

                // Uses the same lookup-or-download step as the share paths: it returns the
                // existing file in the meme folder, or Glide's downloaded copy at original size.
                protected File fetchFile(String... urls){

                    String url = urls[0];
                    String extension = meme.memeFileType;

                    try {

                        File file = new File(AppConstants.memeImagesFolderPath, meme.memeName.replace (" ", "") + "." + extension);
                        if (!file.exists()){

                            // Download at original size
                            file = Glide.with(MemeDetailsActivity.this)
                                    .load(url)
                                    .downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE).get();

                            return file;
                        }

                        return file;

                    } catch (final Exception e) {
                        Log.w("SHARE", "Sharing  failed", e);
                        return null;
                    }
                }

                // A null file means the fetch failed, so the dialog is closed and the error shown.
                protected void saveToDownloads(File file){

                    if (file == null) {
                        Utils.dismissProgressDialog();
                        showErrorDialog();
                        return;
                    }

                    try {
                        Utils.dismissProgressDialog();

                        String extension = meme.memeFileType;
                        File exportFile = new File(AppConstants.memeImagesFolderPath, meme.memeName.replace (" ", "") + "." + extension);
                        if (!exportFile.exists()){
                            Utils.copyFile(file, exportFile);
                        }

                        DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                        // Registers the existing file as a completed download using the meme name
                        // as title and description. The two true flags let the media scanner index
                        // it and show a download notification. The path and length come from the
                        // copy in the meme folder.
                        downloadManager.addCompletedDownload(meme.memeName, meme.memeName, true, Utils.getMimeType(meme.memeFileType), exportFile.getAbsolutePath(), exportFile.length(), true);

                    } catch (Exception e) {
                        e.printStackTrace();
                        showErrorDialog();
                    }
                }
            }.execute(meme.memeRemoteURL);

        }catch (Exception ex){

            // Errors starting the task are only logged here.
            Crashlytics.logException(ex);

        }
    }

    private void toggleFavorite(){

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The current user's ID is read from the default shared preferences under CURRENT_USER_ID.
        String currentUserID = preferences.getString("CURRENT_USER_ID", null);

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "FAVORITE_STATUS");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, meme.memeName);

        // Without a stored user ID, or before the user is loaded, the favorite state is left
        // unchanged, and only the analytics event, with no category, is logged.
        if (currentUserID != null && User.sharedUser != null){

            Boolean favoriteFlag = false;

            // The new state is the opposite of the current one. A missing favorites map, or a map
            // without this meme's ID, means the meme becomes a favorite; otherwise it is removed.
            if (User.sharedUser.userFavorites == null || !User.sharedUser.userFavorites.containsKey(meme.memeID)){

                favoriteFlag = true;
            }

            // Sends the new state for this user and meme to FirebaseHelper.
            FirebaseHelper.updateFavorite(currentUserID, meme, favoriteFlag);

            // Redraws the icon from userFavorites as it stands right after the updateFavorite
            // call.
            updateFavoriteIcon();

            // The event category records which way the toggle went.
            if (favoriteFlag){
                bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "FAVORITE");
            }else {
                bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "UN-FAVORITE");
            }

            Log.v("MemeDetailsActivity","Updated User Favorite.");
        }

        // Logged on every tap, whether or not the favorite state changed.
        analytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);

    }

    /**
     * Emails the meme file as an attachment through an app that handles mailto links. The file is
     * found or fetched and copied exactly as in the other share paths.
     */
    private void emailMeme(){

        // The meme on screen now; a swipe while the file is fetched changes nothing.
        final Meme meme = this.meme;
        if (meme == null) return;

        try {

            shareTask = new AsyncTask<String, Void, File> () {
                protected File doInBackground(String... urls) {
                    return fetchFile(urls);
                }

                protected void onPostExecute(File result) {
                    sendEmail(result);
                }

                protected File fetchFile(String... urls){

                    String url = urls[0];
                    String extension = meme.memeFileType;

                    try {

                        File file = new File(AppConstants.memeImagesFolderPath, meme.memeName.replace (" ", "") + "." + extension);
                        if (!file.exists()){

                            // Download at original size
                            file = Glide.with(MemeDetailsActivity.this)
                                    .load(url)
                                    .downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE).get();

                            return file;
                        }

                        return file;

                    } catch (final Exception e) {
                        Log.w("SHARE", "Sharing  failed", e);
                        return null;
                    }
                }

                protected void sendEmail(File file){

                    if (file == null) {
                        Utils.dismissProgressDialog();
                        showErrorDialog();
                        return;
                    }

                    try {
                        Utils.dismissProgressDialog();

                        String extension = meme.memeFileType;
                        File exportFile = new File(AppConstants.memeImagesFolderPath, meme.memeName.replace (" ", "") + "." + extension);
                        if (!exportFile.exists()){
                            Utils.copyFile(file, exportFile);
                        }

                        if (meme == null || meme.memeName == null) return;

                        // SENDTO with a mailto URI limits the match to email apps. The subject and
                        // body are both the meme name.
                        Intent intent = new Intent(Intent.ACTION_SENDTO); // it's not ACTION_SEND
                        intent.setType(Utils.getMimeType(meme.memeFileType));
                        intent.setData(Uri.parse("mailto:"));
                        intent.putExtra(Intent.EXTRA_SUBJECT, meme.memeName);
                        intent.putExtra(Intent.EXTRA_TEXT, meme.memeName);
                        // The file is attached as a FileProvider content URI with the same
                        // authority as the other share paths.
                        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(MemeDetailsActivity.this,
                                getApplicationContext().getPackageName() + ".com.alsalor.indianmemekeyboard.provider",
                                exportFile));

                        Bundle bundle = new Bundle();
                        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "MAIL_ITEM");
                        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "MAIL_ITEM");
                        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, meme.memeName);

                        analytics.logEvent(FirebaseAnalytics.Event.SHARE, bundle);

                        // The email app opens only if some activity resolves the mailto intent;
                        // otherwise no app opens and no dialog is shown.
                        if (intent.resolveActivity(getPackageManager()) != null) {
                            startActivity(intent);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        showErrorDialog();
                    }
                }
            }.execute(meme.memeRemoteURL);

        }catch (Exception ex){

            // Errors starting the task are only logged here.
            Crashlytics.logException(ex);

        }
    }

    /**
     * Sends the meme to the installed app whose package or activity class name contains appName.
     * For example, "com.tumblr" matches any package whose lowercase name includes that text. A
     * Firebase share event naming the target app is logged before the fetch.
     */
    private void shareViaApp(final String appName){

        // The meme on screen now; a swipe while the file is fetched changes nothing.
        final Meme meme = this.meme;
        if (meme == null) return;

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID,  "SHARE_ITEM");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, appName);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, meme.memeName);

        analytics.logEvent(FirebaseAnalytics.Event.SHARE, bundle);

        try {

            shareTask = new AsyncTask<String, Void, File> () {
                protected File doInBackground(String... urls) {
                    return fetchFile(urls);
                }

                protected void onPostExecute(File result) {
                    sendToApp(result);
                }

                protected File fetchFile(String... urls){

                    String url = urls[0];
                    String extension = meme.memeFileType;

                    try {

                        // Same lookup-or-download step as the other tasks: the existing file in
                        // the meme folder, or Glide's download at original size.
                        File file = new File(AppConstants.memeImagesFolderPath, meme.memeName.replace (" ", "") + "." + extension);
                        if (!file.exists()){

                            // Download at original size
                            file = Glide.with(MemeDetailsActivity.this)
                                    .load(url)
                                    .downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE).get();

                            return file;
                        }

                        return file;
                    } catch (final Exception e) {

                        Log.w("SHARE", "Sharing  failed", e);
                        return null;
                    }
                }

                protected void sendToApp(File file){

                    if (file == null) {
                        Utils.dismissProgressDialog();
                        showErrorDialog();
                        return;
                    }

                    try {

                        // The dialog closes before matching, so the fallback to shareImage below
                        // runs without it.
                        Utils.dismissProgressDialog();

                        String extension = meme.memeFileType;
                        File exportFile = new File(AppConstants.memeImagesFolderPath, meme.memeName.replace (" ", "") + "." + extension);
                        if (!exportFile.exists()){
                            Utils.copyFile(file, exportFile);
                        }

                        if (meme == null || meme.memeName == null) return;

                        // The intent's MIME type comes from the meme's file type, so only
                        // activities that accept that type are listed.
                        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);

                        shareIntent.setType(Utils.getMimeType(meme.memeFileType));

                        PackageManager pm = getPackageManager();
                        // Lists every activity that can receive this send intent. When the list is
                        // empty, neither branch below runs and nothing further happens.
                        List<ResolveInfo> resInfos = pm.queryIntentActivities(shareIntent, 0);

                        Boolean shareWithWAFlag = true;
                        if (!resInfos.isEmpty()) {
                            for (ResolveInfo resolveInfo : resInfos) {

                                // Lowercases the package and class names and checks that either
                                // contains appName; the first match in query order wins.
                                if ((resolveInfo.activityInfo.packageName != null && resolveInfo.activityInfo.packageName.toLowerCase().contains(appName)) || (resolveInfo.activityInfo.name != null && resolveInfo.activityInfo.name.toLowerCase().contains(appName))) {

                                    Bundle bundle = new Bundle();
                                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID,  meme.memeName);
                                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, meme.memeName);
                                    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "APP_MEME_TAP_SHARE_ACTION");
                                    bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, resolveInfo.activityInfo.packageName);

                                    FirebaseAnalytics.getInstance(MemeDetailsActivity.this).logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

                                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, meme.memeName);
                                    shareIntent.putExtra(Intent.EXTRA_TEXT, meme.memeName);
                                    shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(MemeDetailsActivity.this,
                                            getApplicationContext().getPackageName() + ".com.alsalor.indianmemekeyboard.provider",
                                            exportFile));

                                    // The flag stays true only when no listed activity matched.
                                    shareWithWAFlag = false;

                                    // Restricts the intent to the matched app's package, so the
                                    // chooser offers only that app.
                                    shareIntent.setPackage(resolveInfo.activityInfo.packageName);

                                    break;
                                }
                            }

                            if (shareWithWAFlag){

                                // No match falls back to the general chooser. The file was just
                                // copied into the meme folder, so shareImage's fetch finds it
                                // there without downloading again.
                                shareImage(meme);
                            }else {

                                Intent chooser = Intent.createChooser(shareIntent, "Select");
                                // The chooser is started with FLAG_ACTIVITY_NEW_TASK.
                                chooser. setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(chooser);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showErrorDialog();
                    }
                }
            }.execute(meme.memeRemoteURL);

        }catch (Exception ex){

            // Errors starting the task are only logged here.
            Crashlytics.logException(ex);

        }
    }

}
