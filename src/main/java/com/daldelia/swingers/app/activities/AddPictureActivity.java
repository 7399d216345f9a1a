/*
 * Lets the user collect up to five photos from the camera or the gallery, shows them in a grid and
 * uploads them to the profile picture endpoint. Grid slot 0 holds a placeholder bitmap added in
 * onCreate, so bitmapList runs one ahead of imageList: the file at imageList index i is shown at
 * grid slot i + 1. Photos arrive through onActivityResult. Each one is checked against a size
 * limit read from shared preferences, downsampled for its thumbnail and appended to both lists.
 * After the user confirms in a ChoiceDialogFragment, onYes starts one upload per file, and
 * onSuccessResponse counts the acknowledgements and finishes with RESULT_OK once every file has
 * been accepted.
 */
package com.daldelia.swingers.app.activities;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.daldelia.swingers.app.R;
import com.daldelia.swingers.app.helper.LoggerApiHelper;
import com.daldelia.swingers.app.helper.RealPathUtil;
import com.daldelia.swingers.app.helper.SuccessServerResponse;
import com.daldelia.swingers.app.helper.UploadFileToServer;
import com.daldelia.swingers.app.helper.Utils;
import com.daldelia.swingers.app.helper.dialog.ChoiceDialogFragment;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AddPictureActivity extends AppCompatActivity implements ChoiceDialogFragment.YesNoListener, SuccessServerResponse {

    private String TAG = AddPictureActivity.class.getSimpleName();
    private static final int REQUEST_CAMERA = 0;
    private static final int SELECT_FILE = 1;
    /**
     * Holds the last successful result intent; because it is static, every instance of this
     * activity shares it.
     */
    private static Intent image_data;
    private Bitmap bitmap;
    private Utils utils = new Utils();
    private Context context = this;
    private Button send_image;
    private String filePath = null;
    /**
     * The photo most recently captured or picked. For the camera it is the target file created
     * before launch, restored in onCreate if the activity is recreated.
     */
    private File image;
    /**
     * Queued files to upload. bitmapList holds their thumbnails after the placeholder at index 0,
     * so its size is imageList.size() + 1.
     */
    private List<File> imageList = new ArrayList<>();
    private List<Bitmap> bitmapList = new ArrayList<>();
    private CustomAdapterGridNewPictures adapterGridNewPictures;
    private SharedPreferences sharedpreferences;
    /**
     * Number of uploads the server has acknowledged in the current send; onYes resets it.
     */
    private int uploaded;
    GridView grid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_picture);

        //Dummy bitmap to fill in the first grid space
        sharedpreferences = getSharedPreferences("myprefs", Context.MODE_PRIVATE);
        // Restores the camera target saved by onSaveInstanceState, so a capture result delivered
        // to a recreated activity still finds its file.
        if (savedInstanceState != null && savedInstanceState.containsKey("image")) {
            image = new File(savedInstanceState.getString("image"));
        }
        // Placeholder for grid slot 0; queued photos are appended after it.
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.speed_dating);
        bitmapList.add(icon);

        grid = (GridView) findViewById(R.id.gridview);
        grid.setAdapter(adapterGridNewPictures = new CustomAdapterGridNewPictures(this, bitmapList));


        send_image = (Button) findViewById(R.id.send_image);
        // The button only asks for confirmation; the uploads start in onYes.
        send_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendImage();
            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera may return to a new instance of this screen: it reads the file from here.
        if (image != null) {
            outState.putString("image", image.getAbsolutePath());
        }
    }


    /**
     * Creates an empty .jpg in the public Pictures folder for the camera to write into. The file
     * is stored in the image field, which onCaptureImageResult reads later (kept across a
     * recreation by onSaveInstanceState).
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // The camera path stores a file: prefix here, while the gallery path stores a bare
        // filesystem path in the same field; onCaptureImageResult reads the image field, not this
        // string.
        filePath = "file:" + image.getAbsolutePath();
        return image;
    }

    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();

            } catch (IOException ex) {
                LoggerApiHelper.getInstance().logException(ex, this);
                // Error occurred while creating the File
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // With EXTRA_OUTPUT the camera writes the full image into photoFile, which is why
                // onCaptureImageResult reads that file and ignores the returned intent.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(photoFile));
                startActivityForResult(takePictureIntent, REQUEST_CAMERA);

            }
        }
    }

    private void sendImage() {
        //Ask for confirmation

        ChoiceDialogFragment dialog = ChoiceDialogFragment.newInstance(getString(R.string.app_warning),
                getString(R.string.are_you_sure));
        // The answer comes back through onYes or onNo, which this activity implements.
        dialog.show(getSupportFragmentManager(), TAG);
    }

    /**
     * Offers camera, gallery or cancel; both photo choices use startActivityForResult, so the
     * result arrives in onActivityResult.
     */
    public void selectImage() {

        final CharSequence[] items = {getString(R.string.app_take_photo), getString(R.string.app_photo_library),
                getString(R.string.cancel)};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals(getString(R.string.app_take_photo))) {
                    dispatchTakePictureIntent();
                } else if (items[item].equals(getString(R.string.app_photo_library))) {
                    Intent intent = new Intent(
                            Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                    intent.setAction(Intent.ACTION_GET_CONTENT);

                    startActivityForResult(Intent.createChooser(intent,
                            getString(R.string.app_select_file)), SELECT_FILE);
                } else if (items[item].equals(getString(R.string.cancel))) {
                    dialog.dismiss();
                }
            }
        });

        // The menu opens only while at most four photos are queued, so a fifth can still be added
        // but not a sixth.
        if (imageList.size() <= 4) {
            builder.show();
        }
    }

    /**
     * position is a grid slot, so the matching file sits at position - 1; slot 0 is the
     * placeholder and has no file.
     */
    public void showOptions(final int position) {
        final CharSequence[] items = {getString(R.string.delete),
                getString(R.string.cancel)};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals(getString(R.string.delete))) {
                    bitmapList.remove(position);
                    // Example: deleting grid slot 2 removes bitmapList[2] and imageList[1], which
                    // keeps the two lists offset by one.
                    imageList.remove(position - 1);
                    adapterGridNewPictures.notifyDataSetChanged();

                } else if (items[item].equals(getString(R.string.cancel))) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, and any request code other than SELECT_FILE is handled as
        // a camera result.
        if (resultCode == RESULT_OK) {
            image_data = data;
            if (requestCode == SELECT_FILE)
                onSelectFromGalleryResult(image_data);
            else
                onCaptureImageResult(image_data);
        }
    }

    /**
     * Runs after the user confirms. It starts one upload per queued file, reading each cell at
     * grid slot i + 1. getChildAt counts visible children only, so the slot is taken less the
     * first visible position; a cell scrolled out of view gets a cell of its own from the adapter.
     */
    @Override
    public void onYes() {
        uploaded = 0;
        for (int i = 0; i < imageList.size(); i++) {
            // Example: with first visible position 2, file i = 3 sits at grid slot 4, which is
            // child index 2.
            View my_view = grid.getChildAt(i + 1 - grid.getFirstVisiblePosition());
            if (my_view == null) {
                my_view = adapterGridNewPictures.getView(i + 1, null, grid);
            }
            ProgressBar progressBar = (ProgressBar) my_view.findViewById(R.id.progressBar);
            TextView txtPercentage = (TextView) my_view.findViewById(R.id.txtPercentage);
            LinearLayout loading = (LinearLayout) my_view.findViewById(R.id.loading_template);
            loading.setVisibility(View.VISIBLE);
            uploadImageVolley(progressBar, txtPercentage, loading, imageList.get(i), i);
        }
    }

    @Override
    public void onNo() {
        //do nothing
    }


    private void onCaptureImageResult(Intent data) {
        // If the camera wrote nothing, the file may not exist and the result is dropped without a
        // message.
        if (image.exists()) {
            // Size in whole kilobytes, truncated: a 1,500,000-byte file gives 1464 and passes only
            // if the stored limit is at least 1465; with no stored limit, the default of 0 rejects
            // every file.
            long image_weight = image.length() / 1024;

            if (image_weight < sharedpreferences.getInt("messenger_max_photo_size", 0)) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Decodes at a quarter of the width and height, one sixteenth of the pixels, for
                // the thumbnail; the full file is what gets uploaded.
                options.inSampleSize = 4;
                bitmap = BitmapFactory.decodeFile(image.getAbsolutePath(), options);
                // A photo beyond the fifth is dropped silently, with no message.
                if (imageList.size() <= 4) {
                    bitmapList.add(bitmap);
                    imageList.add(image);
                    adapterGridNewPictures.notifyDataSetChanged();
                }
            } else {
                utils.showToastMessage(this, R.string.app_big_image);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void onSelectFromGalleryResult(Intent data) {

        // No single URI means several images were picked
        if (data.getData() == null) {
            ClipData clipData = data.getClipData();
            for (int i = 0; i < clipData.getItemCount(); i++) {
                ClipData.Item item = clipData.getItemAt(i);

                Uri selectedImageUri = item.getUri();
                // Chooses the path resolver by SDK level: below 11, 11 to 18, exactly 21, and the
                // API 19 helper for every other level (19, 20 and 22 upward).
                if (Build.VERSION.SDK_INT < 11)
                    filePath = RealPathUtil.getRealPathFromURI_BelowAPI11(this, selectedImageUri);

                    // SDK >= 11 && SDK < 19
                else if (Build.VERSION.SDK_INT < 19)
                    filePath = RealPathUtil.getRealPathFromURI_API11to18(this, selectedImageUri);

                else if (Build.VERSION.SDK_INT == 21) {
                    filePath = RealPathUtil.getRealPathFromURIDefault(this, selectedImageUri);
                } else {
                    filePath = RealPathUtil.getRealPathFromURI_API19(this, selectedImageUri);
                }

                // An unresolved path shows a validation toast and ends the loop.
                if (filePath != null) {
                    image = new File(filePath);
                    long image_weight = image.length() / 1024;
                    if (image_weight < sharedpreferences.getInt("messenger_max_photo_size", 0)) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inSampleSize = 4;
                        bitmap = BitmapFactory.decodeFile(image.getAbsolutePath(), options);
                        if (imageList.size() <= 4) {
                            bitmapList.add(bitmap);
                            imageList.add(image);
                            adapterGridNewPictures.notifyDataSetChanged();
                        }
                    } else {
                        utils.showToastMessage(this, R.string.app_big_image);
                        break;
                    }
                } else {
                    utils.showToastMessage(context, getString(R.string.app_image_validate));
                    break;
                }
            }
        } else {
            // A single pick goes through the same resolver, size check and five-photo cap without
            // a loop.
            Uri selectedImageUri = data.getData();
            if (Build.VERSION.SDK_INT < 11)
                filePath = RealPathUtil.getRealPathFromURI_BelowAPI11(this, selectedImageUri);

                // SDK >= 11 && SDK < 19
            else if (Build.VERSION.SDK_INT < 19)
                filePath = RealPathUtil.getRealPathFromURI_API11to18(this, selectedImageUri);

            else if (Build.VERSION.SDK_INT == 21) {
                filePath = RealPathUtil.getRealPathFromURIDefault(this, selectedImageUri);
            } else {
                filePath = RealPathUtil.getRealPathFromURI_API19(this, selectedImageUri);
            }

            if (filePath != null) {
                image = new File(filePath);
                long image_weight = image.length() / 1024;
                if (image_weight < sharedpreferences.getInt("messenger_max_photo_size", 0)) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 4;
                    bitmap = BitmapFactory.decodeFile(image.getAbsolutePath(), options);
                    if (imageList.size() <= 4) {
                        bitmapList.add(bitmap);
                        imageList.add(image);
                        adapterGridNewPictures.notifyDataSetChanged();
                    }
                } else {
                    utils.showToastMessage(this, R.string.app_big_image);
                }
            } else {
                utils.showToastMessage(context, getString(R.string.app_image_validate));
            }

        }

    }

    private void uploadImageVolley(ProgressBar progressBar, TextView txtPercentage, LinearLayout loading, File image, int position) {
        loading.setVisibility(View.VISIBLE);
        final StringBuilder urlBuilder = new StringBuilder();
        // The token goes in the query string; if no token is stored, StringBuilder appends the
        // text null.
        urlBuilder.append(getString(R.string.api_url))
                .append("profile_pictures_upload?")
                .append("client_token=")
                .append(sharedpreferences.getString("client_token", null));

        // The position travels as a string tag, the same form onSuccessResponse parses back into a
        // grid slot; this activity is passed as the SuccessServerResponse listener.
        new UploadFileToServer(urlBuilder.toString(), progressBar, txtPercentage, image, this, Integer.toString(position)).execute();
    }

    @Override
    public void onSuccessResponse(String request_tag) {

        // Grid position 0 holds the placeholder, so uploaded images start at 1; a cell out of view
        // has nothing to hide
        View cell = grid.getChildAt(Integer.parseInt(request_tag) + 1 - grid.getFirstVisiblePosition());
        if (cell != null) {
            LinearLayout loading = (LinearLayout) cell.findViewById(R.id.loading_template);
            loading.setVisibility(View.GONE);
        }

        // The activity finishes with RESULT_OK once every upload has been accepted, in any order.
        if (++uploaded == imageList.size()) {
            Intent i = getIntent();
            setResult(RESULT_OK, i);
            finish();
        }
    }
}
