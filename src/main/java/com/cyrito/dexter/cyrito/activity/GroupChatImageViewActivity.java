/*
 * Loads the URL passed in the selectedImage extra into a single ImageView with Picasso, showing
 * the progress_animation drawable until the download completes; this screen does nothing else.
 */
package com.cyrito.dexter.cyrito.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.cyrito.dexter.cyrito.R;
import com.squareup.picasso.Picasso;

/**
 * One group chat image, full size: extra selectedImage (GroupCommentsAdapter, ImagesListAdapter).
 */
public class GroupChatImageViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_chat_image_view);
        Picasso.with(this).load(getIntent().getStringExtra("selectedImage"))
                .placeholder(R.drawable.progress_animation)
                .into((ImageView) findViewById(R.id.group_chat_image));
    }
}
