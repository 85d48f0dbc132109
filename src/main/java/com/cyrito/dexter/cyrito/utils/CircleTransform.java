package com.cyrito.dexter.cyrito.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * this class is used to transform a square
 * picture into a circular picture
 */

public class CircleTransform implements Transformation {  

/**
 * takes a picture and draws it as a circle
 * with a white border, recycling the source
 */
  @Override
  public Bitmap transform(Bitmap source) {  
  // check to make sure picture is not null and not recycled

  if(source != null && !source.isRecycled()) {

    // variable to contain rounded picture
    Bitmap output = null;
    
    // width and height for output bitmap, with room for the border
    int width = source.getWidth() + 2;
    // Two extra pixels on each axis leave room for the one-pixel border, e.g. a 100x100 source
    // gives a 102x102 output.
    int height = source.getHeight() + 2;

    // create rounded bitmap
    output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    // create rounded shader
    BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP,
            Shader.TileMode.CLAMP);

    Paint paint = new Paint();
    paint.setShader(shader);
    paint.setAntiAlias(true);

    // Canvas is used for drawing bitmaps
    Canvas canvas = new Canvas(output);
    // The shorter side sets the radius, so a non-square source is cropped to a circle; a 102x62
    // output gives radius 31.
    float radius = ((width > height) ? height : width) / 2f;
    // Integer division rounds the centre down, e.g. an odd width of 101 puts the centre at 50.
    canvas.drawCircle(width/2,height/2, radius, paint);
    // border with shader null
    paint.setShader(null);
    // The same paint is reused for the border, so its shader has to be cleared and its style
    // switched before the second draw.
    paint.setStyle(Paint.Style.STROKE);
    // border color white
    paint.setColor(Color.WHITE);

    // The border radius is one pixel smaller so the stroke stays inside the output bitmap.
    canvas.drawCircle(width/2,height/2, radius - 1, paint);
    // Picasso requires the source to be recycled when a new bitmap is returned; output is always a
    // new bitmap here.
    if(output != source){
      source.recycle();
    }

    return output;
  }
    // A null or recycled source gives null.
    return null;
  }

  // key used to determine future transformations
  @Override
  public String key() {
    // Picasso uses this key to cache the transformed bitmap, so changing how transform draws needs
    // a new key.
    return "circle";
  }

}
