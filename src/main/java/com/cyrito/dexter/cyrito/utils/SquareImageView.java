/*
 * An ImageView whose height follows its width, because onMeasure hands the width spec to the
 * parent measurement for both dimensions, so images in a grid or row come out square.
 */
package com.cyrito.dexter.cyrito.utils;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class SquareImageView extends AppCompatImageView{
    public SquareImageView(Context context){
        super(context);
    }
    public SquareImageView(Context context, AttributeSet attr){
        super(context,attr);
    }
    public SquareImageView(Context context, AttributeSet attr, int defStyle){
        super(context,attr, defStyle);
    }

    // use the width for both dimensions to keep the view square
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        super.onMeasure(widthMeasureSpec,widthMeasureSpec);
    }
}
