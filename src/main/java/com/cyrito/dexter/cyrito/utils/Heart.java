package com.cyrito.dexter.cyrito.utils;

import android.view.View;
import android.widget.ImageView;

/**
 * The like heart: two image views in one place, of which one shows at a time. "yes" (liked)
 * shows the second view, "no" shows the first.
 */
public class Heart {

    private final ImageView heartWhite, heartPurple;

    public Heart(ImageView heartWhite, ImageView heartPurple) {
        this.heartWhite = heartWhite;
        this.heartPurple = heartPurple;
    }

    /**
     * Any string other than "yes" or "no" leaves both views as they are; a null argument throws
     * NullPointerException.
     */
    public void toggleLike(String yesOrNo) {
        if (yesOrNo.equals("yes")) {
            heartWhite.setVisibility(View.GONE);
            heartPurple.setVisibility(View.VISIBLE);
        } else if (yesOrNo.equals("no")) {
            heartPurple.setVisibility(View.GONE);
            heartWhite.setVisibility(View.VISIBLE);
        }
    }
}
