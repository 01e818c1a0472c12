/*
 * A crop view with two rectangles in view coordinates. imageRect is where the bitmap is drawn,
 * scaled to fit and centred. cropRect is the selection, and it always stays inside imageRect.
 * resetCropRect rebuilds both whenever the bitmap, the view size or the aspect settings change,
 * which throws away any user edits. onTouchEvent moves or resizes cropRect. getCroppedImage maps
 * cropRect back to bitmap pixels with the same scale used for drawing.
 */
package com.obdera.medfy.phone.personal.widget.imagecropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 图片裁剪控件：图片居中显示，拖动裁剪框移动，拖动右下角缩放
 */
public class CropImageView extends View {

	/** 参考线：0-不显示 1-拖动时显示 2-一直显示 */
	private int guidelines = 1;
	/**
	 * Applied only when the box is reset or resized; moving the box keeps its size either way.
	 */
	private boolean fixedAspectRatio;
	private int aspectRatioX = 1;
	private int aspectRatioY = 1;
	private Bitmap bitmap;
	/** 图片在控件中的显示区域和裁剪框，控件坐标 */
	private final RectF imageRect = new RectF();
	private final RectF cropRect = new RectF();
	private final Paint borderPaint = new Paint();
	private final Paint dimPaint = new Paint();
	/**
	 * Position of the previous touch event, used to turn each move into a delta.
	 */
	private float lastX, lastY;
	/**
	 * Decided once at ACTION_DOWN and kept for the whole gesture.
	 */
	private boolean resizing;
	/**
	 * True from down until up or cancel; guideline mode 1 draws the thirds only while it is true.
	 */
	private boolean touching;

	public CropImageView(Context context) {
		this(context, null);
	}

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setColor(0xFFFFFFFF);
		borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
		dimPaint.setColor(0xAA000000);
	}

	public void setFixedAspectRatio(boolean fixed) {
		fixedAspectRatio = fixed;
		resetCropRect();
	}

	public void setAspectRatio(int x, int y) {
		// Non-positive values are ignored, which keeps the ratio division in resetCropRect and
		// onTouchEvent away from zero.
		if (x > 0 && y > 0) {
			aspectRatioX = x;
			aspectRatioY = y;
			resetCropRect();
		}
	}

	public void setGuidelines(int guidelines) {
		this.guidelines = guidelines;
		invalidate();
	}

	public void setImageBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		resetCropRect();
	}

	/** 顺时针旋转图片 */
	public void rotateImage(int degrees) {
		if (bitmap == null) {
			return;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		// The filtered rotation can swap width and height, for example at 90 degrees;
		// resetCropRect then lays out a fresh centred box.
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		resetCropRect();
	}

	/** 裁剪框内的图片 */
	public Bitmap getCroppedImage() {
		// imageRect stays empty until the first reset with a laid-out view and a bitmap, so this
		// returns null before then.
		if (bitmap == null || imageRect.width() <= 0) {
			return null;
		}
		// Bitmap pixels per view pixel. For a 2000 px wide bitmap drawn 500 px wide, scale is 4,
		// and a crop edge 50 px right of the image's left edge maps to x = 200.
		float scale = bitmap.getWidth() / imageRect.width();
		int x = Math.max(0, Math.round((cropRect.left - imageRect.left) * scale));
		int y = Math.max(0, Math.round((cropRect.top - imageRect.top) * scale));
		// Width is capped at the pixels left after x, so createBitmap never reads past the edge,
		// and it is floored at 1 because createBitmap rejects a zero size.
		int w = Math.max(1, Math.min(bitmap.getWidth() - x, Math.round(cropRect.width() * scale)));
		int h = Math.max(1, Math.min(bitmap.getHeight() - y, Math.round(cropRect.height() * scale)));
		return Bitmap.createBitmap(bitmap, x, y, w, h);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		resetCropRect();
	}

	/** 图片按比例居中，裁剪框取图片内最大的、符合比例的居中区域的80% */
	private void resetCropRect() {
		int w = getWidth(), h = getHeight();
		// Before layout, w and h are 0. Only a redraw happens here, and onSizeChanged calls this
		// method again once the size is known.
		if (bitmap == null || w == 0 || h == 0) {
			invalidate();
			return;
		}
		// Fit-centre scaling. A 1000x800 view and a 2000x1000 bitmap give min(0.5, 0.8) = 0.5, so
		// the image is drawn 1000x500 from y = 150 to y = 650.
		float scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
		float iw = bitmap.getWidth() * scale, ih = bitmap.getHeight() * scale;
		imageRect.set((w - iw) / 2, (h - ih) / 2, (w + iw) / 2, (h + ih) / 2);
		float cw = iw * 0.8f, ch = ih * 0.8f;
		if (fixedAspectRatio) {
			float ratio = (float) aspectRatioX / aspectRatioY;
			// Continuing that example with a 1:1 ratio: the 800x400 box is wider than 1 (800/400 =
			// 2), so the width shrinks to 400, giving a 400x400 box centred at (500, 400).
			if (cw / ch > ratio) {
				cw = ch * ratio;
			} else {
				ch = cw / ratio;
			}
		}
		cropRect.set(imageRect.centerX() - cw / 2, imageRect.centerY() - ch / 2,
				imageRect.centerX() + cw / 2, imageRect.centerY() + ch / 2);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (bitmap == null) {
			return;
		}
		canvas.drawBitmap(bitmap, null, imageRect, null);
		// Four dim bands around the crop box: full-width bands above and below it, then left and
		// right bands only between its top and bottom, so no area is darkened twice.
		canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, cropRect.top, dimPaint);
		canvas.drawRect(imageRect.left, cropRect.bottom, imageRect.right, imageRect.bottom, dimPaint);
		canvas.drawRect(imageRect.left, cropRect.top, cropRect.left, cropRect.bottom, dimPaint);
		canvas.drawRect(cropRect.right, cropRect.top, imageRect.right, cropRect.bottom, dimPaint);
		canvas.drawRect(cropRect, borderPaint);
		if (guidelines == 2 || (guidelines == 1 && touching)) {
			// i = 1 and 2 place two vertical and two horizontal lines at the thirds of the crop
			// box.
			for (int i = 1; i < 3; i++) {
				float x = cropRect.left + cropRect.width() * i / 3;
				float y = cropRect.top + cropRect.height() * i / 3;
				canvas.drawLine(x, cropRect.top, x, cropRect.bottom, borderPaint);
				canvas.drawLine(cropRect.left, y, cropRect.right, y, borderPaint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (bitmap == null) {
			// Without a bitmap the touch is not consumed, so it can reach other views.
			return false;
		}
		float x = event.getX(), y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			float corner = 30 * getResources().getDisplayMetrics().density;
			// A resize starts only when the finger lands within 30dp of the bottom-right corner on
			// both axes; otherwise the gesture moves the box.
			resizing = Math.abs(x - cropRect.right) < corner && Math.abs(y - cropRect.bottom) < corner;
			touching = true;
			break;
		case MotionEvent.ACTION_MOVE:
			// lastX and lastY are also stored on ACTION_DOWN, so the first move is measured from
			// the down point.
			float dx = x - lastX, dy = y - lastY;
			if (resizing) {
				float minSize = 40 * getResources().getDisplayMetrics().density;
				// The left and top edges stay fixed while resizing. Each size is clamped between
				// 40dp and the distance to the image's right or bottom edge.
				float nw = Math.max(minSize, Math.min(imageRect.right - cropRect.left, cropRect.width() + dx));
				float nh = Math.max(minSize, Math.min(imageRect.bottom - cropRect.top, cropRect.height() + dy));
				if (fixedAspectRatio) {
					float ratio = (float) aspectRatioX / aspectRatioY;
					// Width is the smaller of itself and height times the ratio, and height is
					// then derived from it. With ratio 1, a 300x200 request becomes 200x200.
					nw = Math.min(nw, nh * ratio);
					nh = nw / ratio;
				}
				cropRect.right = cropRect.left + nw;
				cropRect.bottom = cropRect.top + nh;
			} else {
				// Each delta is clamped so the box cannot leave imageRect: with the left edge 10
				// px inside the image, a dx of -25 becomes -10.
				dx = Math.max(imageRect.left - cropRect.left, Math.min(imageRect.right - cropRect.right, dx));
				dy = Math.max(imageRect.top - cropRect.top, Math.min(imageRect.bottom - cropRect.bottom, dy));
				cropRect.offset(dx, dy);
			}
			break;
		default:
			// Up, cancel and every other action end the gesture, which hides mode-1 guidelines on
			// the next draw.
			touching = false;
			break;
		}
		lastX = x;
		lastY = y;
		invalidate();
		return true;
	}
}
