// Stand-in for the Sneaker library's Sneaker (com.irozon.sneaker, not served): a banner with a
// title and a message laid over the top of the activity's window (its decor view), coloured by
// kind (success green, warning amber, error red) and taken away again after 3 seconds, as the
// library does. A newer banner replaces the one showing; the banner view is tagged BANNER_TAG.
package com.irozon.sneaker;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Sneaker {
    public static final String BANNER_TAG = "com.irozon.sneaker.banner";
    private static final long DURATION_MS = 3000;

    private final Activity activity;
    private String title = "";
    private String message = "";
    private int height = ViewGroup.LayoutParams.WRAP_CONTENT;

    private Sneaker(Activity activity) {
        this.activity = activity;
    }

    public static Sneaker with(Activity activity) {
        return new Sneaker(activity);
    }

    public Sneaker setTitle(String title) {
        this.title = title;
        return this;
    }

    public Sneaker setMessage(String message) {
        this.message = message;
        return this;
    }

    public Sneaker setHeight(int height) {
        this.height = height;
        return this;
    }

    public void sneakSuccess() {
        sneak(Color.parseColor("#4CAF50"));
    }

    public void sneakWarning() {
        sneak(Color.parseColor("#FFA000"));
    }

    public void sneakError() {
        sneak(Color.parseColor("#F44336"));
    }

    private void sneak(int color) {
        final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View showing = decor.findViewWithTag(BANNER_TAG);
        if (showing != null) decor.removeView(showing);

        final LinearLayout banner = new LinearLayout(activity);
        banner.setTag(BANNER_TAG);
        banner.setOrientation(LinearLayout.VERTICAL);
        banner.setBackgroundColor(color);
        banner.setElevation(dp(8));
        int padding = dp(16);
        banner.setPadding(padding, dp(24) + padding, padding, padding);
        banner.addView(text(title, 16, Typeface.BOLD));
        banner.addView(text(message, 14, Typeface.NORMAL));
        decor.addView(banner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, Gravity.TOP));

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                decor.removeView(banner);
            }
        }, DURATION_MS);
    }

    private TextView text(String text, int sizeSp, int style) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setTextSize(sizeSp);
        view.setTypeface(null, style);
        return view;
    }

    private int dp(int value) {
        return Math.round(value * activity.getResources().getDisplayMetrics().density);
    }
}
