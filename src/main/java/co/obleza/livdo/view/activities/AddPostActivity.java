package co.obleza.livdo.view.activities;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.obleza.livdo.R;
import co.obleza.livdo.model.requests.AddPostRequest;
import co.obleza.livdo.model.responses.APIResponse;
import co.obleza.livdo.network.RetrofitRestRepository;
import co.obleza.livdo.utils.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import pub.devrel.easypermissions.EasyPermissions;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Screen for writing a new post or editing an existing one. An "id" extra of 0 means a new post;
 * any other value means the post with that id is being edited.
 */
public class AddPostActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks  {
    private static final int PICK_FROM_GALLERY = 101;
    private static final int READ_REQUEST_CODE = 300;
    EditText post_body_TV;
    TextView add_post_TV, add_image_TV;
    int id;
    String filepath, body;
    RequestBody post_body;
    ImageView post_image, cancel_image;
    Uri selectedImage;
    Bitmap selectedBitmap, bitmap;
    File file;
    MultipartBody.Part imagefile;
    LinearLayout loader;
    ProgressDialog progress;
    CompositeSubscription compositeSubscription;
    Intent activityIntent = new Intent();
    AddPostRequest addPostRequest = new AddPostRequest();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_post);

        activityIntent = getIntent();
        // A missing "id" extra falls back to 0, which selects the new-post path throughout the
        // class.
        id = activityIntent.getIntExtra("id", 0);
        body = activityIntent.getStringExtra("body");

        post_body_TV = ((EditText) findViewById(R.id.post_body));
        add_post_TV = ((TextView) findViewById(R.id.add_post));
        add_image_TV = ((TextView) findViewById(R.id.add_image_tv));
        post_image = (ImageView) findViewById(R.id.post_image);
        cancel_image = (ImageView) findViewById(R.id.cancel_image);
        progress = new ProgressDialog(this);
        progress.setTitle("Loading");
        progress.setMessage("Wait while loading...");
        progress.setCancelable(false);

        // In edit mode the existing text is prefilled and the button relabelled. Image picking is
        // still offered, but the update request below never carries an image.
        if(id != 0){
            setTitle("Edit Post");
            post_body_TV.setText(body);
            add_post_TV.setText("Update Post");
        }

        add_image_TV.setOnClickListener(view -> {
            Intent galleryIntent = new Intent();
            galleryIntent.setType("image/*");
            galleryIntent.setAction(Intent.ACTION_PICK);
            galleryIntent.putExtra("return-data", true);
            startActivityForResult(Intent.createChooser(galleryIntent, "Complete action using"), PICK_FROM_GALLERY);
        });

        add_post_TV.setOnClickListener(view -> {
            String postbody = post_body_TV.getText().toString();
            // Only an empty string is rejected here. Text made only of spaces has a non-zero
            // length and is sent.
            if(postbody.length() != 0) {
                if(id == 0){
                    // An image is attached only when a path was resolved in onActivityResult or
                    // onPermissionsGranted. The cancel button resets filepath to null, which drops
                    // the image.
                    if(filepath != null) {
                        // Uploads the JPEG held in file under the form field "file". Its name is
                        // the current millisecond count plus ".jpg", not the name of the picked
                        // image.
                        imagefile = MultipartBody.Part.createFormData("file", System.currentTimeMillis() + ".jpg", RequestBody.create(MediaType.parse("image/*"), file));
                        post_body = RequestBody.create(MediaType.parse("text/plain"), postbody);
                    }else{
                        post_body = RequestBody.create(MediaType.parse("text/plain"), postbody);
                        // These fields outlive a single click, so imagefile is cleared here.
                        // Otherwise a part built by an earlier attempt would be sent again.
                        imagefile = null;
                    }
                    // Only the create path shows the dialog. The update path runs without it.
                    progress.show();
                    addPost();
                }else{
                    // Edits are sent as an AddPostRequest object rather than as multipart form
                    // data.
                    addPostRequest.setBody(postbody);
                    updatePost();
                }
            }else
                Toast.makeText(this, "Empty post not allowed.", Toast.LENGTH_LONG).show();
        });
    }

    protected void addPost(){
        // Each call replaces the previous CompositeSubscription reference with a new one.
        compositeSubscription = new CompositeSubscription();
        // subscribeOn(io) keeps the network call off the main thread. observeOn(mainThread) lets
        // the handlers touch views and show toasts.
        compositeSubscription.add(RetrofitRestRepository.getRetrofit(Constants.token + "").addPost(Constants.token, imagefile, post_body)
                        .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                        .subscribe(this::handleAddPostResponse, this::handleErrorAddPostResponse)
        );
    }

    /**
     * The dialog is dismissed on both success and failure. On success the user is returned to
     * CommunityActivity.
     */
    protected void handleAddPostResponse(APIResponse response) {
        if(response.isSuccess()) {
            Toast.makeText(this, response.getMessage(), Toast.LENGTH_LONG).show();
            Intent intent = new Intent(this, CommunityActivity.class);
            //clear the activities above CommunityActivity
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }else
            Toast.makeText(this, response.getMessage(), Toast.LENGTH_LONG).show();

        progress.dismiss();
    }

    protected void handleErrorAddPostResponse(Throwable error) {
        progress.dismiss();
        Toast.makeText(this, Constants.app_crash_error_message, Toast.LENGTH_LONG).show();
    }

    protected void updatePost(){
        compositeSubscription = new CompositeSubscription();
        compositeSubscription.add(RetrofitRestRepository.getRetrofit(Constants.token + "").updatePost(Constants.token, id, addPostRequest)
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(this::handleUpdatePostResponse, this::handleErrorUpdatePostResponse)
        );
    }

    /**
     * A failed response shows no message here; only the error handler below toasts.
     */
    protected void handleUpdatePostResponse(APIResponse response) {
        if(response.isSuccess()) {
            Toast.makeText(this, response.getMessage(), Toast.LENGTH_LONG).show();
            startActivity(new Intent(this, CommunityActivity.class));
        }
        progress.dismiss();
    }

    /**
     * The update path never shows the dialog, so there is nothing to dismiss here.
     */
    protected void handleErrorUpdatePostResponse(Throwable error) {
        Toast.makeText(this, Constants.app_crash_error_message, Toast.LENGTH_LONG).show();
    }

    /**
     * onActivityResult is the callback function of startActivityForResult
     * This function gets invoked once action is complete in this case
     * image picking.
     *
     * @param requestCode - Unique code limited to the activity class
     * @param resultCode  - OK in case of success
     * @param data        - Contains the URI of the picked image
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick or any other request code leaves the current selection untouched.
        if (requestCode == PICK_FROM_GALLERY && resultCode == RESULT_OK) {
            selectedImage = data.getData();
            //Execute readExternal task, if permission are passed the application fetches the real path, if not well ask for permission
            if (EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                filepath = getRealPathFromURIPath(selectedImage, this);
            else
                EasyPermissions.requestPermissions(this, "Read file", READ_REQUEST_CODE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // When the permission is missing, filepath keeps its previous value (null on the first
            // pick) until onPermissionsGranted runs and writes the upload file. The file step below
            // then fails inside its own catch while the preview still loads.
            try {
                // assign bitmap to selectedBitmap
                selectedBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImage);
                // load bitmap into post image view
                post_image.setImageBitmap(selectedBitmap);
                //Images are now loaded and typecasted to bitmap format, will convert bitmaps to jpeg and write them out to the file object
                writeUploadFile();
                //On success we got a bitmap we should show the cancel button and set listener to it
                if (selectedBitmap != null) {
                    cancel_image.setVisibility(View.VISIBLE);
                    findViewById(R.id.cancel_label).setVisibility(View.VISIBLE);

                    cancel_image.setOnClickListener(view -> {
                        post_image.setImageBitmap(null);
                        cancel_image.setVisibility(View.GONE);
                        findViewById(R.id.cancel_label).setVisibility(View.GONE);
                        selectedBitmap = null;
                        filepath = null;
                    });
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes the picked image as a JPEG into a file of the app's own (its cache folder), leaving
     * the picked photo untouched; that file is what Post uploads.
     */
    private void writeUploadFile() {
        try {
            // With a null filepath this throws, and the Throwable catch below absorbs it.
            file = new File(getCacheDir(), new File(filepath).getName());
            // Decodes from the resolved path rather than reusing selectedBitmap. A second
            // content query runs for this.
            bitmap = BitmapFactory.decodeFile(getRealPathFromURIPath(selectedImage, this));
            // Quality 2 on the 0–100 JPEG scale gives a very small, heavily compressed
            // upload.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 2, new FileOutputStream(file));
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * getRealPathFromURIPath gets the full path for a file that is held on
     * internal or external storage; falls back to the URI path if the query returns no cursor,
     * no row or no path column
     *
     * @param uri      - URI of the file we need to get the real path to
     * @param activity - This should be the callee's activity
     * @return the file path
     */
    private String getRealPathFromURIPath(Uri uri, Activity activity) {
        // A null projection returns every column, including MediaStore.Images.Media.DATA.
        Cursor cursor = activity.getContentResolver().query(uri, null, null, null, null);

        // Providers that give no cursor fall back to the raw URI path, which may not be a real
        // file path.
        if (cursor == null)
            return uri.getPath();

        // A provider with no rows or no DATA column falls back to the URI path as well. The DATA
        // value itself may still be null.
        int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        if (!cursor.moveToFirst() || column == -1)
            return uri.getPath();

        return cursor.getString(column);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forwarding to EasyPermissions is what triggers onPermissionsGranted and
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * This function execute if permission for reading external storage is granted, after that the user could select
     * file for upload
     * @param requestCode
     * @param perms
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Finishes the path lookup that onActivityResult skipped. selectedImage is null if no
        // image has been picked yet.
        if (selectedImage != null) {
            filepath = getRealPathFromURIPath(selectedImage, this);
            writeUploadFile();
        }
    }

    /**
     * This function execute if permission for reading external storage is NOT granted, so we can't upload files
     * @param requestCode
     * @param perms
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // filepath stays unset, so a post made now is sent without an image.
        Log.d("asdf", "Permission has been denied");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (compositeSubscription != null)
            compositeSubscription.unsubscribe();
    }

    @Override
    public boolean onSupportNavigateUp() { onBackPressed(); return true; }
}
