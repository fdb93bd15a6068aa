package co.obleza.livdo.view.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.ImageView;

import co.obleza.livdo.R;

import com.squareup.picasso.Picasso;

/**
 * Shows a header image for a room and opens the booking screen from the reserve button, with the
 * extras that this screen was given.
 */
public class MeetingRoomDetailsActivity extends AppCompatActivity {
    Button book;
    /**
     * A fixed path for space 1, whereas MainActivity builds the path from the first configured
     * space id.
     */
    String src= "https://cdn.example/mobile-app/header_first/1/1.jpg";
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_room_details);
        ImageView image = (ImageView)findViewById(R.id.roomimage);
        Picasso.with(getApplicationContext())
                .load(src)
                .fit()
                .centerCrop()
                .into(image);
        book =(Button)findViewById(R.id.reservBtn);
        book.setOnClickListener(view -> {
            startActivity(new Intent(MeetingRoomDetailsActivity.this,MeetingRoomBookActivity.class).putExtras(getIntent()));
        });
    }
}
