package com.cyrito.dexter.cyrito.activity;

/**
 * Full-screen image of a private note: the image URL comes in the notes_image extra and the note's
 * title in notes_title.
 */
public class PrivateImageViewActivity extends ImageViewActivity {
}
