/*
 * Creates a new meme from a name, optional tags, an image and a category, then uploads it. The
 * image comes either from the GIF-filtered picker or from an ACTION_SEND share. The category comes
 * either from the launching intent's meme_index extra or, for shares, from a spinner filled from
 * the MemeDataStore singleton, which is fetched from Firebase first when empty. imagePath and
 * selectedCategory are shared state: the intent handling, onActivityResult and the spinner
 * callbacks set them, and the save handler reads them. On save, a GIF is uploaded as is; any other
 * image is first compressed to a JPEG in the category's folder. The meme record is saved only
 * after FirebaseHelper reports a successful upload.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.alsalor.indianmemekeyboard.Models.Meme;
import com.alsalor.indianmemekeyboard.Models.MemeCategory;
import com.alsalor.indianmemekeyboard.R;
import com.alsalor.indianmemekeyboard.Utilities.AppConstants;
import com.alsalor.indianmemekeyboard.Utilities.MemeDataStore;
import com.alsalor.indianmemekeyboard.Utilities.StyledTypefaceSpan;
import com.alsalor.indianmemekeyboard.Utilities.Utils;
import com.alsalor.indianmemekeyboard.favorites.FirebaseHelper;
import com.alsalor.indianmemekeyboard.favorites.MemeSelectionListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import mabbas007.tagsedittext.TagsEditText;

import pl.droidsonroids.gif.GifImageButton;

public class AddNewMemeActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener, TagsEditText.TagsEditListener {

    /**
     * Preview of the chosen image. GIFs are given to it by URI, and other images as a decoded
     * bitmap.
     */
    private GifImageButton imageButton;
    private EditText nameField;
    /**
     * Path of the chosen image, resolved from a picker or share URI. It is null until one of those
     * sets it, and validateInputs rejects that case.
     */
    private String imagePath;
    /**
     * Category the meme is saved under, taken from MemeDataStore by list index. It is set from
     * meme_index in onCreate or by the spinner, and cleared when the spinner reports nothing
     * selected.
     */
    private MemeCategory selectedCategory;
    private TextView imageLabel;
    /**
     * Tag input; its tags are read only at save time and joined into one string.
     */
    private TagsEditText tagsEditText;



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_meme);

        tagsEditText = (TagsEditText) findViewById(R.id.tagsEditText);

        tagsEditText.setHint("Enter tags");
        // The activity receives the tag callbacks, but both are empty at the end of the class.
        tagsEditText.setTagsListener(this);

        //Enable tags with spaces mode
        tagsEditText.setTagsWithSpacesEnabled(true);

        //Set background drawable
        tagsEditText.setTagsBackground(R.drawable.dot);

        //Set TextColor for tags
        tagsEditText.setTagsTextColor(R.color.white);

        //Set threshold to 1
        tagsEditText.setThreshold(1);

        // action and type are read here but only used at the end of onCreate, to decide whether a
        // shared image is being handled.
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            String memeStr = getResources().getString(R.string.add_new_meme);
            SpannableStringBuilder SS = new SpannableStringBuilder(memeStr);
            SS.setSpan (new StyledTypefaceSpan("", Utils.getRegularFont(this)), 0, memeStr.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            getSupportActionBar().setTitle(SS);
        }catch (Exception e){
            Crashlytics.logException(e);
        }

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        Bundle analyticsBundle = new Bundle();
        analyticsBundle.putString(FirebaseAnalytics.Param.ITEM_ID, "APP_ADD_MEME");
        analyticsBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "APP_ADD_MEME");
        analyticsBundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "APP_ADD_MEME");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, analyticsBundle);

        // A missing extra gives index 0. On the non-share path, a store with at least one category
        // then preselects the first one.
        int categoryPosition = getIntent().getIntExtra("meme_index", 0);


        imageLabel = (TextView) findViewById(R.id.meme_image_label);
        nameField = (EditText) findViewById(R.id.meme_name_field);
        imageButton = (GifImageButton) findViewById(R.id.chooseMemeImageButton);


        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(Intent.ACTION_PICK,
                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // Restricts the picker to GIFs; request code 1 is what onActivityResult matches.
                intent.setType("image/gif");
                startActivityForResult(Intent.createChooser(intent, "Select Meme Image"), 1);
            }
        });


        Button saveButton = (Button) findViewById(R.id.saveMeme);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // validateInputs does not check the category. selectedCategory is set either by the
                // spinner or by the meme_index path; without it the save fails with the failure dialog.
                if (validateInputs()) {

                    try {
                        //upload meme
                        Utils.showProgressDialog(AddNewMemeActivity.this, "Adding meme...");

                        final Meme meme = new Meme();
                        meme.memeName = String.valueOf(nameField.getText());
                        // This first takes the extension from the original path; the non-GIF
                        // branch below overwrites it with "jpg".
                        meme.memeFileType = Utils.getFileExtension(imagePath);
                        // Both the category id and its name are copied; the name also chooses the
                        // folder the compressed image goes into.
                        meme.memeCategory = selectedCategory.memeCategoryID;
                        meme.memeCategoryName = selectedCategory.memeCategoryName;

                        // Every tag gets a "#" after it. For example, tags "funny" and "cat" give
                        // "funny#cat#", and no tags give an empty string.
                        StringBuilder sb = new StringBuilder();
                        for (String s : tagsEditText.getTags())
                        {
                            sb.append(s);
                            sb.append("#");
                        }

                        Log.v("AddNewMemeActivity", "tags : "+sb);

                        meme.tags = sb.toString();

                        File sourceFile = new File(imagePath);
                        File imgFile;

                        // The extension test takes the text after the last "." and lowercases it.
                        // For example, "/x/Clip.GIF" gives "gif" and is kept as is, while
                        // "photo.png" gives "png" and is compressed. A path with no "." makes
                        // lastIndexOf return -1, so the whole path is compared.
                        if(imagePath != null &&

                                imagePath.substring(imagePath.lastIndexOf(".") + 1).toLowerCase().equals("gif")){

                            // The GIF is uploaded straight from where it was picked or shared,
                            // with its own extension as the file type.
                            imgFile = sourceFile;

                        }else {
                            // The compressed file is always a JPEG, so it is stored as one
                            meme.memeFileType = "jpg";
                            //1. compress & rename image
                            File categoryFolder = new File(AppConstants.memeImagesFolderPath, selectedCategory.memeCategoryName);
                            // Compress to at most 640x480, JPEG quality 80, into the category folder
                            File compressedImage = new id.zelory.compressor.Compressor(AddNewMemeActivity.this)
                                    .setMaxWidth(640)
                                    .setMaxHeight(480)
                                    .setQuality(80)
                                    .setCompressFormat(Bitmap.CompressFormat.JPEG)
                                    .setDestinationDirectoryPath(categoryFolder.getPath())
                                    .compressToFile(sourceFile);

                            // The compressed file is renamed to the meme name with spaces removed,
                            // inside the category folder.
                            File newImageFile = new File(AppConstants.memeImagesFolderPath + selectedCategory.memeCategoryName, meme.memeName.replace(" ", ""));
                            // For example, meme "Big Laugh" in category "Funny" is renamed to
                            // memeImagesFolderPath + "Funny/BigLaugh", with no extension; the type
                            // travels in memeFileType. renameTo returns false instead of throwing
                            // when it fails.
                            boolean isMoved = compressedImage.renameTo(newImageFile);

                            if (isMoved) {
                                Log.v("AddNewMemeActivity", "Moved file");
                            }

                            // imgFile is what gets uploaded, whether or not the rename above
                            // succeeded.
                            imgFile = newImageFile;
                        }

                        //2.Upload new meme files to Firebase
                        FirebaseHelper.uploadMemeFile(meme, Uri.parse("file://" + imgFile.getPath()), new MemeSelectionListener() {
                            // The meme record is saved only here, after the file upload reports
                            // success, and then the progress dialog gives way to the success
                            // dialog.
                            @Override
                            public void onSuccess() {
                                //3. If uploaded successfully, Add meme node on firebase database
                                FirebaseHelper.saveMeme(meme);
                                Utils.dismissProgressDialog();
                                showResultDialog(true);
                            }

                            @Override
                            public void onFailure() {
                                Utils.dismissProgressDialog();
                                showResultDialog(false);
                            }

                            // Uploads never deliver a downloaded meme, so this stays empty.
                            @Override
                            public void onMemeDownloaded(Meme meme) {

                            }
                        });

                    } catch (Exception e) {
                        // Anything that throws before the upload starts also ends in the failure
                        // dialog, after the progress dialog is dismissed. Examples are the
                        // compressor's IOException or a null selectedCategory.
                        e.printStackTrace();
                        Utils.dismissProgressDialog();
                        showResultDialog(false);
                    }
                }

            }
        });

        // Figure out what to do based on the intent type
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if (type.startsWith("image/")) {
                Uri imageUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
                // With no stream URI, nothing is loaded and the form starts with no image and no
                // category.
                if(imageUri != null ){
                    loadCategories();

                    imageLabel.setVisibility(View.GONE);
                    // Sharing sets imagePath directly, without the existence check the picker path
                    // makes.
                    imagePath = Utils.getPathFromUri(imageUri, this);


                    // The GIF check uses the extension of the file the URI resolves to. GIFs are set
                    // through the URI, and other images are decoded to a bitmap from that path.
                    if(imagePath.substring(imagePath.lastIndexOf(".") + 1).toLowerCase().equals("gif")){

                        imageButton.setImageURI(imageUri);

                    }else{

                        Bitmap imgBitmap = null;
                        imgBitmap = BitmapFactory.decodeFile(imagePath);

                        imageButton.setImageBitmap(imgBitmap);
                    }
                }
            }
        }else if (categoryPosition < MemeDataStore.getInstance().categories.size()) {
            selectedCategory = MemeDataStore.getInstance().categories.get(categoryPosition);

        }

    }



    /**
     * Uses the categories already in MemeDataStore when there are any; otherwise it fetches them
     * behind a progress dialog. populateCategorySpinner reads the store again, so it relies on the
     * fetch having filled it. On failure only the dialog is dismissed, so the spinner stays hidden
     * and no category is chosen.
     */
    private void loadCategories(){

        if(MemeDataStore.getInstance().categories.size() > 0){

            //load preloaded categories
            populateCategorySpinner();
        }else{
            //fetch categories from FireBase
            Utils.showProgressDialog(this, "Loading categories...");
            FirebaseHelper.fetchMemeCategories(new MemeSelectionListener() {
                @Override
                public void onSuccess() {
                    Utils.dismissProgressDialog();
                    populateCategorySpinner();

                }

                @Override
                public void onFailure() {
                    Utils.dismissProgressDialog();
                }

                @Override
                public void onMemeDownloaded(Meme meme) {

                }
            });
        }

    }

    /**
     * Spinner item i is the name of the store's category i, so onItemSelected can map the position
     * straight back to a MemeCategory. Once the adapter is set, the spinner selects its first item
     * and reports it, so a category is chosen without user action.
     */
    private void populateCategorySpinner() {

        // Spinner element
        final Spinner spinner = (Spinner) findViewById(R.id.categorySpinner);

        // The spinner and its title become visible only on this path.
        spinner.setVisibility(View.VISIBLE);
        findViewById(R.id.categoryNameTitle).setVisibility(View.VISIBLE);

        // Spinner click listener
        spinner.setOnItemSelectedListener(this);

        // Spinner Drop down elements
        List<String> categories = new ArrayList<String>();
        for (MemeCategory category : MemeDataStore.getInstance().categories)
        {
            categories.add(category.memeCategoryName);
        }

        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, categories);

        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        spinner.setAdapter(dataAdapter);
    }

    @Override
    public boolean onSupportNavigateUp() {
        //This method is called when the up button is pressed. Just finish the activity.
        finish();
        return true;
    }

    /**
     * Checks only the name and the image; the category is not checked here. Whitespace-only names
     * fail because the trimmed length is 0.
     */
    private Boolean validateInputs() {
        Boolean isValid = true;

        if (nameField.getText().toString().matches("") || nameField.getText().length() <= 0 || nameField.getText().toString().trim().length() <= 0) {
            showErrorDialog("Meme name cannot be empty");
            isValid = false;
            return isValid;
        } else if (imagePath == null || !(imagePath.trim().length() > 0)) {
            showErrorDialog("Please choose meme image");
            isValid = false;
            // Only the image failure also reveals the hint label beside the picker button.
            imageLabel.setVisibility(View.VISIBLE);

            return isValid;
        }

        return isValid;
    }

    /**
     * Any exception building or showing the dialog is logged to Crashlytics instead of
     * propagating. As in the category screen, only success finishes the activity.
     */
    private void showResultDialog(Boolean result) {

        try{
            AlertDialog.Builder responseDialog = new AlertDialog.Builder(this);
            responseDialog.setTitle(result ? "Success" : "Failure");
            responseDialog.setMessage(result ? "Meme Added successfully." : "Something went wrong, try agin.");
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
        }catch (Exception e){
            Crashlytics.logException(e);
        }


    }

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
     * and the preview is updated only when the file exists.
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
                    //check if current file format is .gif or not.

                    if(imgFile.getPath().substring(imgFile.getPath().lastIndexOf(".") + 1).toLowerCase().equals("gif")){

                        // The GIF is given to the button by its content URI, so the animated
                        // drawable is loaded from there rather than decoded as a still bitmap.
                        imageButton.setImageURI(data.getData());

                    }else{

                        //we need to show its thumbnail on button
                        Bitmap imgBitmap = null;
                        imgBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());

                        imageButton.setImageBitmap(imgBitmap);

                    }

                }
            }
        }
    }


    //Spinner methods
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

        // Position i indexes the same store list the adapter was built from, so this holds only
        // while the store is unchanged since populateCategorySpinner ran.
        selectedCategory = MemeDataStore.getInstance().categories.get(i);
    }


    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        // A cleared selection leaves the save to fail in its catch block.
        selectedCategory = null;
    }



    //For TagEditText ...
    @Override
    public void onTagsChanged(Collection<String> collection) {

    }

    /**
     * Both tag callbacks are empty; tags are read only when saving, through getTags().
     */
    @Override
    public void onEditingFinished() {

    }
}
