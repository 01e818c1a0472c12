/*
 * Lets the user crop a photo to a square and returns it to the caller. onCreate binds the views
 * and loads the source image from a camera file path or a gallery result intent, as the "type"
 * extra says; it then wires the crop button. Cropping scales the result through the shared
 * BitmapManager, saves it under the current uid, and returns the bitmap in the "extra-data" extra
 * with RESULT_OK. An exception while cropping returns RESULT_CANCELED. This activity recycles
 * sourceBitmap in onDestroy.
 */
package com.obdera.medfy.phone.personal.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obdera.frame.log.Logger2;
import com.obdera.frame.utils.ViewUtils;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.entity.PageExtra;
import com.obdera.medfy.phone.app.util.BitmapManager;
import com.obdera.medfy.phone.app.util.DrawableStates;
import com.obdera.medfy.phone.personal.widget.imagecropper.CropImageView;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 裁剪图片
 */
public class CropImageActivity extends Activity {

	private CropImageView cropView;
	private ImageView cropButton;
	private ImageView cancelButton;
	// 记录图片的横向以及纵向数据
	private int aspectRatioX = 10;
	private int aspectRatioY = 10;
	// 要剪切的图片的bitmap
	private Bitmap sourceBitmap;

	/**
	 * Only the ratio fields are saved; onCreate reloads the image from the intent when the
	 * activity is recreated.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("ASPECT_RATIO_X", aspectRatioX);
		outState.putInt("ASPECT_RATIO_Y", aspectRatioY);
	}

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        aspectRatioX = savedInstanceState.getInt("ASPECT_RATIO_X");
        aspectRatioY = savedInstanceState.getInt("ASPECT_RATIO_Y");
    }

    private void initViews() {
        cropView = (CropImageView) findViewById(R.id.CropImageView);
        // The later setAspectRatio(10, 10) is the call that takes effect, so the crop frame is
        // square whatever the fields hold.
        cropView.setFixedAspectRatio(true);
        cropView.setAspectRatio(aspectRatioX, aspectRatioY);
        cropView.setGuidelines(0);
        cropView.setAspectRatio(10, 10);
        cropButton = (ImageView) findViewById(R.id.btn_crop);
        cancelButton = (ImageView) findViewById(R.id.btn_cancel);
        cropButton.setImageDrawable(DrawableStates.createPressedDrawable(
                getResources().getDrawable(R.drawable.photo_btn_ok_normal),
                getResources().getDrawable(R.drawable.photo_btn_ok_pressed)));
        cancelButton
                .setImageDrawable(DrawableStates.createPressedDrawable(
                        getResources().getDrawable(
                                R.drawable.photo_btn_cancel_normal),
                        getResources().getDrawable(
                                R.drawable.photo_btn_cancel_pressed)));
        // Measured widths are known only after layout, so the margins are set in a one-shot
        // listener that removes itself after the first pass.
        cropButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                RelativeLayout.LayoutParams cropParams = (RelativeLayout.LayoutParams) cropButton.getLayoutParams();
                RelativeLayout.LayoutParams cancelParams = (RelativeLayout.LayoutParams) cancelButton.getLayoutParams();
                // Gives the two buttons matching gaps. With a 1080 px screen and 200 px buttons,
                // (1080 - 600) / 4 = 120 px becomes both the cancel button's left margin and the
                // crop button's right margin.
                cancelParams.leftMargin = cropParams.rightMargin = (ViewUtils.screenWidth - cropButton.getMeasuredWidth() * 3) / 4;
                cropButton.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CropImageActivity.this.finish();
            }
        });

    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // 无标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.crop_layout);

        // initViews must run first, because loadImage writes into cropView and setupCropButton
        // uses cropButton.
        initViews();


        loadImage();
        setupCropButton();

    }

    /**
     * 给剪切按钮添加事件
     */
    private void setupCropButton() {
        cropButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // 得到被剪切后的Bitmap
                    Bitmap bitmap = cropView.getCroppedImage();

                    // 缩放 将原先的bitmap缩放到比较小的图
                    BitmapManager.getInstance().setMaxSize(160, 160);
                    // BitmapManager is a shared singleton; the 160 x 160 limit set just above
                    // replaces the screen-size limit that loadImage set.
                    try {
                        bitmap = BitmapManager.getInstance().scaleBitmap(bitmap, CropImageActivity.this);
                        // If scaling returns null, saving is skipped and null still goes into the
                        // result extra. A FileNotFoundException from scaling or saving is only
                        // printed, and the result is still returned.
                        if (bitmap != null) {
                            BitmapManager.getInstance().saveBitmap(PageExtra.getUid(), bitmap, CropImageActivity.this);
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    // 将裁剪后的图片数据返回
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("extra-data", bitmap);
                    intent.putExtras(bundle);
                    CropImageActivity.this.setResult(RESULT_OK, intent);
                    CropImageActivity.this.finish();
                } catch (Exception e) {
                    Logger2.warn("CropImageActivity", e.toString());
                    CropImageActivity.this.setResult(RESULT_CANCELED);
                    CropImageActivity.this.finish();
                }
            }
        });
    }

    /**
     * 读取需要加工的图片，并且放到画板上
     */
    private void loadImage() {
        // degrees stays 0 unless an orientation is read, so a bitmap taken from the gallery
        // intent's "data" extra is never rotated.
        int degrees = 0;
        Intent intent = getIntent();
        // The "type" extra is required, because a missing one makes type.equals throw. Values
        // other than "camera" and "gallery" load nothing.
        String type = intent.getStringExtra("type");

        BitmapManager bitmapManager = BitmapManager.getInstance();
        bitmapManager.setMaxSize(ViewUtils.screenWidth, ViewUtils.screenHeight);
        if (type.equals("camera")) {
            String path = intent.getStringExtra("path");
            try {
                degrees = BitmapManager.readExifRotation(path);
                sourceBitmap = bitmapManager.loadBitmap(path);
            } catch (IOException e) {
                e.printStackTrace();
                setResult(RESULT_CANCELED);
                finish();
            }

        } else if (type.equals("gallery")) {
            try {
                Intent data = intent.getParcelableExtra("intent");
                Uri uri = data.getData();
                Bundle extras = data.getExtras();
                if (extras != null) {
                    // A bitmap in the "data" extra is used as it is; the uri is decoded only when
                    // that extra is absent.
                    sourceBitmap = (Bitmap) extras.get("data");
                    if (sourceBitmap == null && uri != null) {
                        degrees = readOrientation(uri);
                        sourceBitmap = bitmapManager.decodeUri(uri, this);
                    }
                } else if (uri != null) {
                    degrees = readOrientation(uri);
                    sourceBitmap = bitmapManager.decodeUri(uri, this);
                }
            } catch (Exception ex) {
                // Gallery failures are only printed, which leaves sourceBitmap null and the crop
                // view empty.
                ex.printStackTrace();
            }
        }
        if (sourceBitmap != null) {
            cropView.setImageBitmap(sourceBitmap);
        }
        if (degrees != 0) {
            cropView.rotateImage(degrees);
        }
    }

    /**
     * Reads the orientation column of the uri's first row; for example, "90" gives 90. A null
     * cursor, an empty or non-numeric value, or any query error gives 0, and the cursor is closed
     * in finally on every path.
     */
    private int readOrientation(Uri uri) {
        int degrees = 0;
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        try {
            if (cursor != null) {
                cursor.moveToFirst();
                String orientation = cursor.getString(cursor.getColumnIndex("orientation"));
                if (orientation != null && !"".equals(orientation)) {
                    try {
                        degrees = Integer.parseInt(orientation);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            Logger2.warn("CropImage", "get orientation error");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return degrees;

    }

    /**
     * Activity 消失的时候 就将它所绘制的bitmap销毁
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Skips a bitmap that is already recycled; the System.gc call after it is only a request
        // to the VM.
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            sourceBitmap.recycle();
        }
        System.gc();
    }
}
