/*
 * Runs a meme keyboard as an input method. onCreateInputView builds a tabbed pager of meme
 * categories with buttons for switching keyboards, and constructMemeGrid fills the pager once
 * categories are in memory. A meme tap cancels any running download, fetches the file in the
 * background and copies it into the app's meme folder. The file is committed as content when the
 * editor recorded by onStartInput accepts its MIME type and passes the package check; otherwise it
 * goes through a share chooser aimed at the editor's app. onUpdateRequired hides the grid and
 * shows an update button instead.
 */
package com.alsalor.indianmemekeyboard.Keyboard;

import android.app.AppOpsManager;
import android.content.ClipDescription;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.KeyboardView;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v13.view.inputmethod.EditorInfoCompat;
import android.support.v13.view.inputmethod.InputConnectionCompat;
import android.support.v13.view.inputmethod.InputContentInfoCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputBinding;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;
import android.widget.Button;
import android.widget.FrameLayout;

import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.alsalor.indianmemekeyboard.Core.AppButton;
import com.alsalor.indianmemekeyboard.GoogleSlider.SlidingTabLayout;
import com.alsalor.indianmemekeyboard.Models.Meme;
import com.alsalor.indianmemekeyboard.Models.User;
import com.alsalor.indianmemekeyboard.R;
import com.alsalor.indianmemekeyboard.Utilities.AppConstants;
import com.alsalor.indianmemekeyboard.Utilities.ForceUpdateChecker;
import com.alsalor.indianmemekeyboard.Utilities.MemeDataStore;
import com.alsalor.indianmemekeyboard.Utilities.Utils;
import com.alsalor.indianmemekeyboard.adapters.KeyboardPagerAdapter;
import com.alsalor.indianmemekeyboard.adapters.OnMemeClickListener;
import com.alsalor.indianmemekeyboard.favorites.FirebaseHelper;
import com.alsalor.indianmemekeyboard.favorites.MemeSelectionListener;

import java.io.File;
import java.util.List;

public class MemeBoardService extends InputMethodService implements KeyboardView.OnKeyboardActionListener, ForceUpdateChecker.UpdateListener {

    private FrameLayout keyboardLayout;
    private ViewPager memePager;
    private KeyboardPagerAdapter memeAdapter;
    private FirebaseAnalytics analytics;
    private AppButton updateButton;
    private String updateUrl;
    /**
     * Width seen by the last onInitializeInterface; it starts at 0, so the first call with a real
     * width counts as a change.
     */
    private int lastMaxWidth;
    /**
     * Set by onInitializeInterface and read by constructMemeGrid: while it is true, every grid
     * build makes a new adapter instead of refreshing the old one.
     */
    private Boolean widthChanged = false;
    /**
     * Editor passed to the latest onStartInput; meme taps test it for content-commit support.
     */
    private EditorInfo currentEditorInfo;
    /**
     * Static, so all instances of the service share it; holds the latest download so that a new
     * tap can cancel one still running.
     */
    private static AsyncTask<String, Void, File> pendingShareTask;
    private SlidingTabLayout tabLayout;

    /**
     * Returns true only when there is an editor and an input connection, the package check passes,
     * and one of the editor's declared content MIME types matches; any exception is reported to
     * Crashlytics and gives false.
     */
    private boolean canCommitMimeType(EditorInfo editorInfo, String mimeType) {
        try {
            if (editorInfo == null) {
                return false;
            }
            final InputConnection ic = getCurrentInputConnection();
            if (ic == null) {
                return false;
            }
            if (!isPackageAllowed(editorInfo)) {
                return false;
            }
            // An editor that declares no content types yields an empty array, so the loop finds
            // nothing and false is returned.
            final String[] mimeTypes = EditorInfoCompat.getContentMimeTypes(editorInfo);
            for (final String supportedType : mimeTypes) {
                if (ClipDescription.compareMimeTypes(mimeType, supportedType)) {
                    return true;
                }
            }
            return false;
        }
        catch(Exception e){
            Crashlytics.logException(e);
            return false;
        }
    }

    /**
     * Wraps the file in a FileProvider content URI, makes sure the editor can read it, and commits
     * it through the current input connection. Returns false on a failed package check, a missing
     * connection or editor, a refused commit or any exception.
     */
    private boolean commitContent(String memeName, String mimeType, File fileToCopy){
        try {

            // Reads the editor current at commit time, which is not necessarily the one tested
            // when the meme was tapped.
            final EditorInfo currentEditorInfo = getCurrentInputEditorInfo();
            if (!isPackageAllowed(currentEditorInfo)) {
                return false;
            }

            final Uri contentUri = FileProvider.getUriForFile(
                    this, AppConstants.getAppPackageName(), fileToCopy);
            final int flag;
            // From API 25 the read grant travels with the commit as a flag; on older releases it
            // is granted to the editor's package directly and the flag stays 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                flag = InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION;
            } else {
                flag = 0;
                // A failed grant is only logged; the commit is still attempted.
                try {
                    grantUriPermission(currentEditorInfo.packageName, contentUri,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } catch (Exception e) {
                    Log.e("MemeBoardService", "grantUriPermission failed"
                            + " packageName=" + currentEditorInfo.packageName
                            + " contentUri=" + contentUri, e);
                }
            }

            InputContentInfoCompat inputContentInfo =
                    new InputContentInfoCompat(contentUri,
                            new ClipDescription(
                                    memeName,
                                    new String[]{mimeType}),
                            null);

            Boolean committed = false;

            // Connection and editor are fetched again here; if either is null nothing is committed
            // and false is returned.
            if(getCurrentInputConnection() != null && getCurrentInputEditorInfo() != null) {
                committed = InputConnectionCompat.commitContent(
                        getCurrentInputConnection(), getCurrentInputEditorInfo(), inputContentInfo, flag, null);
            }

            return committed;
        } catch(Exception e){
            Crashlytics.logException(e);
        }
        return false;
    }

    /**
     * Decides whether the editor's package name is accepted. On API 23 and later any non-null name
     * passes; on older releases the name must belong to the uid of the current input binding. A
     * null editor, null name, missing binding or any exception gives false.
     */
    private boolean isPackageAllowed(EditorInfo editorInfo){
        try {

            if (editorInfo == null) {
                return false;
            }

            final String packageName = editorInfo.packageName;
            if (packageName == null) {
                return false;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return true;
            } else {
                final InputBinding inputBinding = getCurrentInputBinding();
                if (inputBinding == null) {
                    // Is it ever happen?
                    Log.e("MemeBoardService",
                            "inputBinding should not be null here. "
                                    + "You are likely to be hitting b.android.com/225029");
                    return false;
                }
                final int packageUid = inputBinding.getUid();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    final AppOpsManager appOpsManager =
                            (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
                    try {
                        // Throws SecurityException when the package does not belong to the given uid.
                        appOpsManager.checkPackage(packageUid, packageName);
                        return true;
                    } catch (Exception e) {
                        return false;
                    }
                } else {
                    // Before KitKat the package counts only if it appears among the packages
                    // sharing the binding's uid; a null list gives false.
                    final PackageManager packageManager = getPackageManager();
                    final String[] possiblePackageNames =
                            packageManager.getPackagesForUid(packageUid);
                    if (possiblePackageNames != null) {
                        for (String possiblePackageName : possiblePackageNames) {
                            if (possiblePackageName != null) {
                                if (packageName.equals(possiblePackageName)) {
                                    return true;
                                }
                            }
                        }
                    }
                    return false;
                }
            }
        } catch(Exception e){
            Crashlytics.logException(e);
        }
        return false;
    }

    @Override
    public void onInitializeInterface() {
        // Rebuilds the grid only when the usable width differs from the last one seen. Before
        // onCreateInputView has made the layout, the new width is only recorded and widthChanged
        // is left unchanged.
        final int maxWidth = getMaxWidth();
        if (maxWidth == lastMaxWidth) {
            widthChanged = false;
            return;
        }
        lastMaxWidth = maxWidth;
        if (keyboardLayout != null) {
            widthChanged = true;
            // widthChanged is now true, so constructMemeGrid drops the old adapter and builds a
            // new one.
            constructMemeGrid();
        }
    }

    @Override
    public View onCreateInputView() {
        // Analytics is first set here, so the tap handlers and logSendFailure depend on this
        // method having run.
        analytics = FirebaseAnalytics.getInstance(this);

        keyboardLayout = (FrameLayout) getLayoutInflater().inflate(R.layout.meme_keyboard_sliding_layout, null);

        tabLayout = (SlidingTabLayout) keyboardLayout.findViewById(R.id.sliding_tabs);
        tabLayout.setDividerColors(Color.TRANSPARENT);
        tabLayout.setSelectedIndicatorColors(Color.WHITE);

        memePager = (ViewPager) keyboardLayout.findViewById(R.id.viewpager);

        updateButton = (AppButton) keyboardLayout.findViewById(R.id.updateButton);
        // Opens the URL stored by onUpdateRequired; the new-task flag is needed because a service,
        // not an activity, starts it.
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl));
                myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(myIntent);
            }
        });
        // Hidden until onUpdateRequired shows it and hides the tabs and pager.
        updateButton.setVisibility(View.INVISIBLE);

        Button previousKeyboardButton = (Button) keyboardLayout.findViewById(R.id.previousKeyboard);
        previousKeyboardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.ITEM_ID, "KEYBOARD_PREVIOUS_BUTTON_TAP");
                params.putString(FirebaseAnalytics.Param.ITEM_NAME, "KEYBOARD_PREVIOUS_BUTTON_TAP");
                params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "KEYBOARD_PREVIOUS_BUTTON_TAP");
                params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "KEYBOARD_PREVIOUS_BUTTON_TAP");
                analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);

                // switchToLastInputMethod needs the token of the keyboard's own window; any
                // failure, even an Error, is caught and logged and the keyboard stays active.
                final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                try {
                    imm.switchToLastInputMethod(getWindow().getWindow().getAttributes().token);
                } catch (Throwable t) {
                    Log.e("MemeBoardService", "cannot set the previous input method:");
                    t.printStackTrace();
                }
            }
        });

        Button chooseKeyboardButton = (Button) keyboardLayout.findViewById(R.id.chooseKeyboard);
        chooseKeyboardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the system keyboard picker; failures in logging or in the picker go to
                // Crashlytics.
                try {
                    Bundle params = new Bundle();
                    params.putString(FirebaseAnalytics.Param.ITEM_ID, "KEYBOARD_CHOOSE_BUTTON_TAP");
                    params.putString(FirebaseAnalytics.Param.ITEM_NAME, "KEYBOARD_CHOOSE_BUTTON_TAP");
                    params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "KEYBOARD_CHOOSE_BUTTON_TAP");
                    params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "KEYBOARD_CHOOSE_BUTTON_TAP");
                    analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);

                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showInputMethodPicker();
                } catch(Exception e){
                    Crashlytics.logException(e);
                }
            }
        });

        // With no stored CURRENT_USER_ID, the last-used-time update and the user sync are skipped.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if(prefs.getString("CURRENT_USER_ID",null) != null){
            // Update user last used time
            FirebaseHelper.updateLastUsedTime(User.getCurrentUserObject(null, this), prefs.getString("CURRENT_USER_ID", ""));
            User.syncUserInfo(this);
        }

        // Categories already in memory are shown at once. Otherwise the grid is built from the
        // onSuccess callback of fetchMemeCategories, and the other two callbacks are no-ops.
        if(MemeDataStore.getInstance().categories.size() > 0){
            constructMemeGrid();
            memePager.requestLayout();
        } else {
            // onFailure does nothing, so a failed fetch leaves the pager without an adapter until
            // constructMemeGrid is reached another way.
            FirebaseHelper.fetchMemeCategories(new MemeSelectionListener() {
                @Override
                public void onMemeDownloaded(Meme meme) {}

                @Override
                public void onFailure() {}

                @Override
                public void onSuccess() {
                    constructMemeGrid();
                }
            });
        }

        // Runs the update check with this service as listener; a required update calls
        // onUpdateRequired, which uses the views made above.
        ForceUpdateChecker.newBuilder(this).setListener(this).buildAndCheck();

        return keyboardLayout;
    }

    /**
     * On the first call or after a width change, builds a new adapter with its tap listener and
     * adds a page listener for analytics; otherwise refreshes the existing adapter and rebinds
     * pager and tabs. Both paths read the shared category list in MemeDataStore.
     */
    private void constructMemeGrid(){
        Log.v("MemeBoardService", "constructMemeGrid called");
        // The null test comes first because widthChanged is a boxed Boolean and unboxing null
        // would throw.
        if (memeAdapter == null || widthChanged == null || widthChanged) {
            memeAdapter = new KeyboardPagerAdapter(this, MemeDataStore.getInstance().categories);
            memeAdapter.listener = new OnMemeClickListener() {
                @Override
                public void onMemeSelected(final Meme meme) {
                    try {
                        // Cancelling with true interrupts the background download, which then
                        // returns null through the InterruptedException branch; AsyncTask also
                        // skips onPostExecute for a cancelled task, so its file is never sent.
                        if(pendingShareTask != null && pendingShareTask.getStatus() != AsyncTask.Status.FINISHED) {
                            // An async task is already running; cancel it
                            pendingShareTask.cancel(true);
                        }

                        // Uses the editor saved by onStartInput. If it accepts the meme's MIME
                        // type the file is committed as content; otherwise it is offered through a
                        // share intent.
                        if(canCommitMimeType(currentEditorInfo, Utils.getMimeType(meme.memeFileType))) {
                            // The trace is started just before the task runs and stopped after the
                            // commit attempt.
                            final Trace t = FirebasePerformance.getInstance()
                                    .newTrace("MemeBoardService - Tapped on GIF/Meme - Commit Content supported");

                            pendingShareTask = new AsyncTask<String, Void, File>() {

                                @Override
                                protected File doInBackground(String... params) {
                                    // params[0] is the meme's remote URL, the only argument passed
                                    // to execute.
                                    final String sUrl = params[0];
                                    // Integer.MIN_VALUE for both sizes asks Glide for the file at
                                    // its original size; get() blocks, which is allowed on this
                                    // background thread.
                                    try {
                                        // Download the meme file.
                                        File file = Glide.with(MemeBoardService.this)
                                                .load(sUrl)
                                                .downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE)
                                                .get();
                                        return file;
                                    } catch(InterruptedException e){
                                        // Reached when a newer tap cancels this task while Glide
                                        // waits; it is logged as a cancelled operation and no file
                                        // is returned.
                                        Bundle bundle = new Bundle();
                                        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "USER_TAPPING_MULTIPLE_ITEMS_SO_CANCELLED_THIS_OPERATION");
                                        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, meme.memeName);
                                        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "USER_TAPPING_MULTIPLE_ITEMS");
                                        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, meme.memeCategory);
                                        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                                        return null;
                                    } catch (Exception e) {
                                        Log.w("SHARE", "Sharing  failed", e);
                                        return null;
                                    }
                                }

                                @Override
                                protected void onPostExecute(File result) {
                                    // Runs on the main thread with the downloaded file, or with
                                    // null after a failure.
                                    saveAndCommit(result);
                                }

                                protected void saveAndCommit(File imageFile){
                                    if(imageFile == null){
                                        return;
                                    }

                                    try {
                                        // The copy is named from the meme name with spaces removed
                                        // plus its file type: a meme named "Bhai Log" of type gif
                                        // becomes BhaiLog.gif.
                                        String root = AppConstants.memeImagesFolderPath;
                                        File destination = new File(root, meme.memeName.replace(" ","") + "." + meme.memeFileType);
                                        Utils.copyFile(imageFile, destination);
                                        // The copy in the meme folder, not Glide's cached file, is
                                        // what commitContent turns into a content URI.
                                        Boolean committed =  commitContent(meme.memeName, Utils.getMimeType(meme.memeFileType), destination);
                                        if(!committed){
                                            logSendFailure(meme);
                                        }
                                        // The trace is stopped only when copy and commit finish
                                        // without throwing.
                                        t.stop();
                                    } catch(Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            };

                            t.start();
                            pendingShareTask.execute(meme.memeRemoteURL);
                        }
                        else {
                            // Fallback when the editor cannot take the content directly: the meme
                            // is offered through an ACTION_SEND share intent.
                            final Trace t = FirebasePerformance.getInstance()
                                    .newTrace("MemeBoardService - Tapped on GIF/Meme - Commit Content not supported");

                            pendingShareTask = new AsyncTask<String, Void, File>() {

                                @Override
                                protected File doInBackground(String... params) {
                                    final String sUrl = params[0];
                                    try {
                                        // Download the meme file.
                                        File file = Glide.with(MemeBoardService.this)
                                                .load(sUrl)
                                                .downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE)
                                                .get();
                                        return file;
                                    } catch(InterruptedException e){
                                        // Same cancellation handling as the commit path: the
                                        // interrupt from a newer tap is logged and null is
                                        // returned.
                                        Bundle bundle = new Bundle();
                                        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "USER_TAPPING_MULTIPLE_ITEMS_SO_CANCELLED_THIS_OPERATION");
                                        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, meme.memeName);
                                        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "USER_TAPPING_MULTIPLE_ITEMS");
                                        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, meme.memeCategory);
                                        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                                        return null;
                                    } catch (Exception e) {
                                        Log.w("SHARE", "Sharing  failed", e);
                                        return null;
                                    }
                                }

                                @Override
                                protected void onPostExecute(File result) {
                                    saveAndShare(result);
                                }

                                // Copies the file as in saveAndCommit, then looks for a share
                                // target belonging to the editor's app. If no activity handles the
                                // MIME type at all, it returns without sending or logging.
                                protected void saveAndShare(File imageFile){
                                    if(imageFile == null){
                                        return;
                                    }

                                    try {
                                        String root = AppConstants.memeImagesFolderPath;
                                        File destination = new File(root, meme.memeName.replace(" ","") + "." + meme.memeFileType);
                                        Utils.copyFile(imageFile, destination);

                                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                        shareIntent.setType(Utils.getMimeType(meme.memeFileType));

                                        PackageManager pManager = getPackageManager();
                                        List<ResolveInfo> resolveInfo = pManager.queryIntentActivities(shareIntent, 0);
                                        if(resolveInfo.isEmpty())
                                            return;

                                        boolean intentMatched = false;

                                        // The first activity whose lower-cased package name or
                                        // class name contains the editor's package name is chosen.
                                        // For an editor package com.example.chat, an activity in
                                        // com.example.chat matches and the loop stops there.
                                        for(int i = 0; i <resolveInfo.size(); i++){
                                            if((resolveInfo.get(i).activityInfo.packageName != null
                                                    && resolveInfo.get(i).activityInfo.packageName.toLowerCase().contains(getCurrentInputEditorInfo().packageName))
                                                    || (resolveInfo.get(i).activityInfo.name != null
                                                    && resolveInfo.get(i).activityInfo.name.toLowerCase().contains(getCurrentInputEditorInfo().packageName))){
                                                // This is the app where the user tapped and is trying to send the image to so send it there

                                                Bundle params = new Bundle();
                                                params.putString(FirebaseAnalytics.Param.ITEM_ID, meme.memeName);
                                                params.putString(FirebaseAnalytics.Param.ITEM_NAME, meme.memeName);
                                                params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "KEYBOARD_MEME_TAP_SHARE_ACTION");
                                                params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, resolveInfo.get(i).activityInfo.packageName);
                                                analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);

                                                // The intent carries the meme name, a FileProvider
                                                // URI for the copy with a read grant, and is pinned
                                                // to the matched package, so only that app receives
                                                // the file.
                                                shareIntent.putExtra(Intent.EXTRA_SUBJECT, meme.memeName);
                                                shareIntent.putExtra(Intent.EXTRA_TEXT, meme.memeName);
                                                shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(MemeBoardService.this, AppConstants.getAppPackageName(), destination));
                                                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                shareIntent.setPackage(resolveInfo.get(i).activityInfo.packageName);
                                                intentMatched = true;
                                                break;
                                            }
                                        }

                                        // With no match the meme is not shared at all; the failure
                                        // is logged and the trace stopped.
                                        if(!intentMatched){
                                            logSendFailure(meme);
                                            t.stop();
                                            return;
                                        }

                                        // Show choose dialog
                                        Intent chooserIntent = Intent.createChooser(shareIntent, "Select");
                                        // The chooser lists only the matched package's activities,
                                        // because the target intent is pinned to it; the new-task
                                        // flag lets the service start it.
                                        chooserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(chooserIntent);
                                        t.stop();
                                    } catch(Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            };

                            t.start();
                            pendingShareTask.execute(meme.memeRemoteURL);

                        }
                    } catch(Exception e){
                        Crashlytics.logException(e);
                    }
                }
            };

            // The pager gets the new adapter, and tabLayout is bound again so it follows that
            // adapter.
            memePager.setAdapter(memeAdapter);
            tabLayout.setViewPager(memePager);

            // Logging for meme category taps
            memePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    Bundle params = new Bundle();

                    // Positions 0 and 1 both log category 0; any later position p logs category
                    // p-1, so position 3 logs the category at index 2.
                    params.putString(FirebaseAnalytics.Param.ITEM_ID, MemeDataStore.getInstance().categories.get(position == 0 ? 0 : position -1).memeCategoryName);
                    params.putString(FirebaseAnalytics.Param.ITEM_NAME, MemeDataStore.getInstance().categories.get(position == 0 ? 0 : position -1).memeCategoryName);
                    params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "KEYBOARD_MEME_CATEGORY_TAP");
                    params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, MemeDataStore.getInstance().categories.get(position == 0 ? 0 : position -1).memeCategoryName);
                    analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        } else {
            // Reuses the adapter and its tap listener; setAdapter runs only when the pager no
            // longer holds this adapter.
            memeAdapter.refresh();
            if (memePager.getAdapter() != memeAdapter) memePager.setAdapter(memeAdapter);
            tabLayout.setViewPager(memePager);
        }

        memePager.requestLayout();
    }

    /**
     * Logs a failed send under the meme's name; called when commitContent returns false or no
     * share target matches.
     */
    private void logSendFailure(Meme meme){
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, meme.memeName);
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, meme.memeName);
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "KEYBOARD_MEME_SEND_FAILED");
        params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, meme.memeName);
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
    }

    @Override
    public boolean onEvaluateFullscreenMode() {
        return false;
    }

    @Override
    public void onStartInput (EditorInfo attribute, boolean restarting){
        super.onStartInput(attribute, restarting);
        currentEditorInfo = attribute;
    }

    /**
     * This and the other key, text and swipe callbacks from the keyboard listener have empty
     * bodies; memes are sent only through the pager's tap listener.
     */
    @Override
    public void onPress(int primaryCode) {

    }

    @Override
    public void onRelease(int primaryCode) {

    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {

    }

    @Override
    public void onText(CharSequence text) {

    }

    @Override
    public void onCurrentInputMethodSubtypeChanged(InputMethodSubtype subtype) {
    }

    @Override
    public void onUpdateRequired(String updateUrl) {

        if (tabLayout != null) {
            tabLayout.setVisibility(View.INVISIBLE);
        }
        if (memePager != null) {
            memePager.setVisibility(View.INVISIBLE);
        }

        updateButton.setVisibility(View.VISIBLE);
        this.updateUrl = updateUrl;
    }

    @Override
    public void swipeRight() {

    }

    @Override
    public void swipeLeft() {

    }

    @Override
    public void swipeDown() {

    }

    @Override
    public void swipeUp() {

    }

}
