// Stand-in for TextDrawable (com.amulyakhare:TextDrawable): a Drawable that draws a short text
// (the letter avatar) centred on a filled round shape of a given colour, with an optional darker
// border and bold text. Only the builder chain the app calls is offered:
// builder().beginConfig().withBorder(int)[.bold()].endConfig().round().build(String, int).
package com.amulyakhare.textdrawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public class TextDrawable extends Drawable {

    private static final int INTRINSIC_SIZE = 128;

    private final String text;
    private final int color;
    private final int borderThickness;
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private TextDrawable(Builder builder) {
        text = builder.text;
        color = builder.color;
        borderThickness = builder.borderThickness;
        fillPaint.setColor(color);
        fillPaint.setStyle(Paint.Style.FILL);
        borderPaint.setColor(darker(color));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderThickness);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(builder.bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        textPaint.setFakeBoldText(builder.bold);
    }

    public static IShapeBuilder builder() {
        return new Builder();
    }

    private static int darker(int color) {
        float factor = 0.9f;
        return Color.argb(Color.alpha(color),
                (int) (Color.red(color) * factor),
                (int) (Color.green(color) * factor),
                (int) (Color.blue(color) * factor));
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (bounds.isEmpty()) {
            return;
        }
        RectF oval = new RectF(bounds);
        float inset = borderThickness / 2f;
        oval.inset(inset, inset);
        canvas.drawOval(oval, fillPaint);
        if (borderThickness > 0) {
            canvas.drawOval(oval, borderPaint);
        }
        int size = Math.min(bounds.width(), bounds.height());
        textPaint.setTextSize(size / 2f);
        float baseline = bounds.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(text, bounds.exactCenterX(), baseline, textPaint);
    }

    // A fixed natural size, so views that copy a drawable into a bitmap of its intrinsic size
    // (such as CircleImageView) get a picture too; image views scale it to their bounds.
    @Override
    public int getIntrinsicWidth() {
        // The library's TextDrawable answers the width set on its builder here, which defaults to
        // -1. This stub always answers 128.
        return INTRINSIC_SIZE;
    }

    @Override
    public int getIntrinsicHeight() {
        return INTRINSIC_SIZE;
    }

    @Override
    public void setAlpha(int alpha) {
        fillPaint.setAlpha(alpha);
        borderPaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        fillPaint.setColorFilter(colorFilter);
        textPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public interface IConfigBuilder {
        IConfigBuilder withBorder(int thickness);

        IConfigBuilder bold();

        IShapeBuilder endConfig();
    }

    public interface IShapeBuilder {
        IConfigBuilder beginConfig();

        IBuilder round();
    }

    public interface IBuilder {
        TextDrawable build(String text, int color);
    }

    private static class Builder implements IConfigBuilder, IShapeBuilder, IBuilder {
        private String text = "";
        private int color = Color.GRAY;
        private int borderThickness;
        private boolean bold;

        @Override
        public IConfigBuilder beginConfig() {
            return this;
        }

        @Override
        public IConfigBuilder withBorder(int thickness) {
            borderThickness = thickness;
            return this;
        }

        @Override
        public IConfigBuilder bold() {
            bold = true;
            return this;
        }

        @Override
        public IShapeBuilder endConfig() {
            return this;
        }

        @Override
        public IBuilder round() {
            return this;
        }

        @Override
        public TextDrawable build(String text, int color) {
            this.text = text;
            this.color = color;
            return new TextDrawable(this);
        }
    }
}
