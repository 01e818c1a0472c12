/*
 * An ImageView that draws its bitmap at its natural size from the top-left corner when the bitmap
 * is at least as wide as the activity's display. A narrower bitmap is scaled up by one factor on
 * both axes, so its width matches the display width and its aspect ratio is kept. The source
 * bitmap and the scaled copy are kept in fields so that onDestroy can recycle both. The host has
 * to call onDestroy itself. The context must be an Activity, because onDraw reads the display
 * through its window manager.
 */
package com.obdera.medfy.phone.faq.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 图片显示并自动调整大小View
 */
@SuppressLint("NewApi")
public class AnswerImageView extends ImageView{

	Bitmap bitmap ;
	Bitmap resizeBmp;
	private Context mContext;
	public AnswerImageView( Context context) {
		this(context,null);
	
	}

	public AnswerImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext=context;
		setScaleType(ScaleType.CENTER_CROP);
	    setAdjustViewBounds(true);
	}
	
	
	@SuppressLint({ "NewApi", "DrawAllocation" })
	@Override
	protected void onDraw(Canvas canvas) {// 重写onDraw 按照原图片的比例显示方法
		Drawable drawable = getDrawable();
		if (null != drawable) {
			// The cast to Activity throws ClassCastException if the view was created with any
			// other kind of context.
			float screenWidth=((Activity)mContext).getWindowManager().getDefaultDisplay().getWidth();
			
			Matrix matrix = new Matrix();              
			// The drawable must be a BitmapDrawable; any other drawable type makes this cast
			// throw.
			bitmap = ((BitmapDrawable) drawable).getBitmap();
			if(bitmap!=null){
				int bmWidth = bitmap.getWidth();
				int bmHeight = bitmap. getHeight();
				if(bmWidth>=screenWidth){
					canvas.drawBitmap(bitmap, 0, 0, null);
				}else{
					// Example: a display 1080 wide and a bitmap of 540x300 give scale 2.0 and a
					// drawn copy of 1080x600.
					float scale=screenWidth/bmWidth;
					int resizeHeight = (int) (bmHeight * scale);
					
					matrix.postScale(scale, scale);
					try{
						// A new scaled bitmap is built on every draw and replaces the previous one
						// in resizeBmp. An exception thrown here is only logged, and nothing is
						// drawn for that frame.
						resizeBmp =  Bitmap.createBitmap(bitmap, 0,  0, bitmap. getWidth(),  bitmap.getHeight(), matrix,  true );
						canvas.drawBitmap(resizeBmp, 0, 0, null);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
			
		} else {
			// Only reached without a drawable. When a drawable is set, super.onDraw is never
			// called, so the CENTER_CROP scale type from the constructor plays no part in drawing.
			super.onDraw(canvas);
		}
	}
	/**
	 * Recycles the drawable's own bitmap as well as the scaled copy, so the view must not be drawn
	 * again with its current drawable after this call.
	 */
	public void onDestroy(){
		if(bitmap!=null && !bitmap.isRecycled()){
			bitmap.recycle();
			bitmap=null;
		}
		if(resizeBmp!=null && !resizeBmp.isRecycled()){
			resizeBmp.recycle();
			resizeBmp=null;
		}
	}
}
