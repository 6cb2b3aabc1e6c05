/*
 * Creates a new meme category from a picked gallery image plus a typed name and description.
 * imagePath is shared state: onActivityResult sets it, and both validateInputs and the save
 * handler read it, so the image must be picked before a save can pass validation. On save, the
 * image is compressed to a JPEG and renamed to "<name>-thumb.jpg" inside a folder named after the
 * category. FirebaseHelper then uploads it, and only when the upload reports success is the
 * category record saved. A progress dialog covers the upload and is dismissed on success, failure
 * or exception. The result dialog closes the activity only after success.
 */
package com.alsalor.indianmemekeyboard.Activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.alsalor.indianmemekeyboard.Models.Meme;
import com.alsalor.indianmemekeyboard.Models.MemeCategory;
import com.alsalor.indianmemekeyboard.R;
import com.alsalor.indianmemekeyboard.Utilities.AppConstants;
import com.alsalor.indianmemekeyboard.Utilities.StyledTypefaceSpan;
import com.alsalor.indianmemekeyboard.Utilities.Utils;
import com.alsalor.indianmemekeyboard.favorites.FirebaseHelper;
import com.alsalor.indianmemekeyboard.favorites.MemeSelectionListener;

import java.io.File;

public class AddMemeCategoryActivity extends AppCompatActivity{
    private ImageButton thumbnailButton;
    private EditText categoryNameField;
    private EditText descriptionField;
    /**
     * File-system path of the picked image, resolved from the picker URI in onActivityResult. It
     * stays null until an image is picked, and validateInputs rejects that case.
     */
    private String imagePath;
    /**
     * Hint label that validateInputs shows when no image is chosen, and that onActivityResult
     * hides once a picked file exists.
     */
    private TextView imageLabel;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_meme_category);

        // As on the about screen, a failure while styling the title is only reported to
        // Crashlytics, so the form below is still set up.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            String memeStr = getResources().getString(R.string.add_new_meme_category);
            SpannableStringBuilder SS = new SpannableStringBuilder(memeStr);
            SS.setSpan (new StyledTypefaceSpan("", Utils.getRegularFont(this)), 0, memeStr.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            getSupportActionBar().setTitle(SS);
        }catch (Exception e){
            Crashlytics.logException(e);
        }

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // The same fixed label fills item id, name and category, so this screen's VIEW_ITEM event
        // can be told apart.
        Bundle analyticsBundle = new Bundle();
        analyticsBundle.putString(FirebaseAnalytics.Param.ITEM_ID, "APP_ADD_MEME_CATEGORY");
        analyticsBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "APP_ADD_MEME_CATEGORY");
        analyticsBundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "APP_ADD_MEME_CATEGORY");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, analyticsBundle);

        imageLabel = (TextView) findViewById(R.id.meme_category_image_label);
        thumbnailButton = (ImageButton) findViewById(R.id.chooseMemeCategoryThumbnailButton);
        categoryNameField = (EditText)findViewById(R.id.meme_category_field);
        descriptionField = (EditText)findViewById(R.id.meme_category_description_field);

        thumbnailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the gallery on external image content; request code 1 is the one
                // onActivityResult checks for.
                Intent intent = new Intent(Intent.ACTION_PICK,
                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(Intent.createChooser(intent, "Select Category Image"), 1);
            }
        });


        Button saveButton = (Button)findViewById(R.id.saveMemeCategory);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // validateInputs shows its own error dialog and returns false at the first missing
                // field, so in that case nothing is written or uploaded.
                if(validateInputs()){


                    try
                    {
                        //upload category
                        Utils.showProgressDialog(AddMemeCategoryActivity.this, "Adding meme category...");

                        final MemeCategory category = new MemeCategory();
                        category.memeCategoryName = String.valueOf(categoryNameField.getText());
                        // The thumbnail is compressed to a JPEG below, so it is stored and named as
                        // one.
                        category.memeThumbnailFileType = "jpg";

                        // imagePath is non-null here because validateInputs has passed.
                        File sourceFile = new File(imagePath);

                        //1. compress & rename thumbnail image
                        File newImageFolder = new File(AppConstants.memeImagesFolderPath, category.memeCategoryName);
                        // The folder for the category is created with any missing parents. If it
                        // already exists, its contents stay and the thumbnail is written alongside
                        // them.
                        if (!newImageFolder.exists()) {
                            if (newImageFolder.mkdirs()) {
                                Log.v("AddMemeCategoryActivity", "Category folder created");
                            }
                        }
                        // Compress to at most 640x480, JPEG quality 80, into the category folder
                        File compressedThumbnailImageFile = new id.zelory.compressor.Compressor(AddMemeCategoryActivity.this)
                                .setMaxWidth(640)
                                .setMaxHeight(480)
                                .setQuality(80)
                                .setCompressFormat(Bitmap.CompressFormat.JPEG)
                                .setDestinationDirectoryPath(newImageFolder.getPath())
                                .compressToFile(sourceFile);

                        // The path is built by plain concatenation, so memeImagesFolderPath must
                        // end with a separator to land in the folder made above. Example: category
                        // "Funny" gives memeImagesFolderPath + "Funny/Funny-thumb.jpg".
                        final File newImageFile = new File(AppConstants.memeImagesFolderPath + category.memeCategoryName + "/"+category.memeCategoryName+"-thumb." + category.memeThumbnailFileType);
                        // renameTo reports failure by returning false, not by throwing. Either
                        // way, the upload below uses newImageFile's path.
                        boolean isMoved = compressedThumbnailImageFile.renameTo(newImageFile);

                        if(isMoved){
                            Log.v("AddMemeCategoryActivity", "Moved file");
                        }

                        //2.Upload new category files to Firebase
                        category.memeCategoryDescription = String.valueOf(descriptionField.getText());
                        // The listener carries the upload outcome. The progress dialog is dismissed
                        // on both paths.
                        FirebaseHelper.uploadCategoryThumbnail(category, Uri.parse("file://" +newImageFile.getPath()), new MemeSelectionListener() {
                            @Override
                            public void onSuccess() {
                                //3. If uploaded successfully, Add category node on firebase database
                                FirebaseHelper.saveMemeCategory(category);
                                Utils.dismissProgressDialog();
                                showResultDialog(true);

                            }

                            // Uploads never deliver a downloaded meme, so this callback is left
                            // empty here.
                            @Override
                            public void onMemeDownloaded(Meme meme) {

                            }

                            @Override
                            public void onFailure() {
                                Utils.dismissProgressDialog();
                                showResultDialog(false);
                            }
                        });
                    }
                    catch (Exception e){
                        // Exceptions in the compress-rename-upload setup end in the same failure
                        // dialog as a failed upload. One example is the compressor throwing an
                        // IOException on an unreadable source. The progress dialog is dismissed
                        // first.
                        e.printStackTrace();
                        Utils.dismissProgressDialog();
                        showResultDialog(false);
                    }
                }
            }
        });

    }

    @Override
    public boolean onSupportNavigateUp() {
        //This method is called when the up button is pressed. Just finish the activity.
        finish();
        return true;
    }

    /**
     * Checks the name, then the description, then the image, and returns false at the first one
     * missing. Text that is only whitespace counts as empty: for example, "   " trims to length 0
     * and fails the third test of each condition.
     */
    private Boolean validateInputs() {
        Boolean isValid = true;

        if (categoryNameField.getText().toString().matches("") || categoryNameField.getText().toString().length() <= 0 || categoryNameField.getText().toString().trim().length() <= 0) {
            showErrorDialog("Meme name cannot be empty");
            isValid = false;
            return isValid;
        } else if (descriptionField.getText().toString().matches("") || descriptionField.getText().toString().length() <= 0 || descriptionField.getText().toString().trim().length() <= 0) {
            showErrorDialog("Meme description cannot be empty");
            isValid = false;
            return isValid;
        } else if (imagePath == null || !(imagePath.trim().length() > 0)) {
            showErrorDialog("Please choose meme image");
            isValid = false;
            // Only the image failure also reveals the hint label next to the picker button.
            imageLabel.setVisibility(View.VISIBLE);

            return isValid;
        }

        return isValid;
    }

    /**
     * Tapping OK finishes the activity only when result is true. After a failure the user stays on
     * the form with the fields still filled and can retry.
     */
    private void showResultDialog(Boolean result) {
        AlertDialog.Builder responseDialog = new AlertDialog.Builder(this);
        responseDialog.setTitle(result ? "Success" : "Failure");
        responseDialog.setMessage(result ? "Category Added successfully." : "Something went wrong, try agin.");
        responseDialog.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                if( result == true) {
                    finish();
                }
            }
        });
        responseDialog.create();
        responseDialog.show();
    }

    /**
     * A plain error dialog whose OK button only dismisses it; the activity and the entered values
     * are left as they were.
     */
    private void showErrorDialog(String message){

        AlertDialog.Builder errorDialog = new AlertDialog.Builder(this);
        errorDialog.setTitle("Error!");
        errorDialog.setMessage(message);
        errorDialog.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        errorDialog.create();
        errorDialog.show();
    }

    /**
     * Acts only on RESULT_OK for request code 1. imagePath is stored before the existence check,
     * so a later save uses this path even when the preview below is skipped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (resultCode == Activity.RESULT_OK)
        {
            if (requestCode == 1)
            {
                imagePath = Utils.getPathFromUri(data.getData(),this);
                File imgFile = new  File(imagePath);
                if(imgFile.exists()){

                    imageLabel.setVisibility(View.GONE);
                    //we need to show its thumbnail on button
                    Bitmap thumbNail = null;
                    // decodeFile decodes the whole file at full size. It returns null for data it
                    // cannot decode, and setImageBitmap(null) then leaves the button without an
                    // image.
                    thumbNail = BitmapFactory.decodeFile(imgFile.getAbsolutePath());

                    thumbnailButton.setImageBitmap(thumbNail);

                }
            }
        }
    }
}
