package com.cyrito.dexter.cyrito.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.cyrito.dexter.cyrito.R;
import com.squareup.picasso.Picasso;

/**
 * Full-screen image of a public note: the image URL comes in the notes_image extra and the note's
 * title in notes_title.
 */
public class ImageViewActivity extends AppCompatActivity {

    private ImageView mNotesImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view);

        // PrivateImageViewActivity runs this same code. Both screens therefore read the same two
        // extras, notes_title and notes_image.
        setTitle(getIntent().getStringExtra("notes_title"));

        mNotesImage = findViewById(R.id.notes_full_image);
        Picasso.with(this).load(getIntent().getStringExtra("notes_image")).into(mNotesImage);
    }
}
