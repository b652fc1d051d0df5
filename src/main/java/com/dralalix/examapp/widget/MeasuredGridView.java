/*
 * A GridView that, while hasScrollBar is true, measures with an AT_MOST height of
 * Integer.MAX_VALUE >> 2, so it sizes to all its rows inside a scrolling parent; false uses the
 * height spec it is given.
 */
package com.dralalix.examapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class MeasuredGridView extends GridView{
	
	public MeasuredGridView(Context context){
		this(context , null) ;
	}
	
	public MeasuredGridView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MeasuredGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public boolean hasScrollBar = true ;
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if(hasScrollBar){
	        // Shifting by 2 keeps the size inside the bits MeasureSpec leaves for size, since its
	        // top two bits hold the mode.
	        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,MeasureSpec.AT_MOST);
	        super.onMeasure(widthMeasureSpec, expandSpec);
		}else{
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
