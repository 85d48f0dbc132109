/*
 * Slides a row's view vertically into its resting place over one second, starting 200 pixels below
 * when goesDown is true and otherwise 20 pixels above.
 */
package com.cyrito.dexter.cyrito.animation;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.support.v7.widget.RecyclerView;

public class AnimationUtil {
    public static void animate(RecyclerView.ViewHolder viewHolder, final boolean goesDown) {
    AnimatorSet animatorSet = new AnimatorSet();
    ObjectAnimator animatorTranslateY = ObjectAnimator.ofFloat
            (viewHolder.itemView, "translationY", goesDown ==
                    true ? 200 : -20, 0);
    animatorTranslateY.setDuration(1000);
    animatorSet.playTogether(animatorTranslateY);
    animatorSet.start();
}
}
