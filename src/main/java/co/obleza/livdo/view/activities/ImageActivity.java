/*
 * Shows one remote image full screen with pinch-to-zoom. onCreate strips the title, the status bar
 * and the action bar, then reads the "image_url" extra. It builds the address from a fixed storage
 * base, the post bucket path in MainActivity.appConfigs and that extra, and has Picasso load it
 * into the image view. PhotoViewAttacher is then attached for zoom and pan.
 */
package co.obleza.livdo.view.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import co.obleza.livdo.R;

import com.github.chrisbanes.photoview.PhotoViewAttacher;
import com.squareup.picasso.Picasso;

public class ImageActivity extends AppCompatActivity {

    Intent intent;
    String image_url;
    ImageView feed_image;
    LinearLayout loader;
    PhotoViewAttacher photoViewAttacher;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features have to be requested before setContentView, so this call must stay ahead
        // of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                , WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_image);

        loader = findViewById(R.id.loader);
        loader.setVisibility(View.VISIBLE);

        feed_image = findViewById(R.id.feed_image);

        intent = getIntent();

        image_url = intent.getStringExtra("image_url");

        // MainActivity.appConfigs is static state read here, so this line throws if it is null
        // when the activity opens.
        Picasso.with(this).load("https://storage.example/mobile-app/" + MainActivity.appConfigs.getPost_bucket_path()
                + image_url).into(feed_image);

        photoViewAttacher = new PhotoViewAttacher(feed_image);

        loader.setVisibility(View.GONE);
    }
}
