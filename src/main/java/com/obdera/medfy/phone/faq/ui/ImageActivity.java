/*
 * Full-screen, title-less viewer that loads one image from a URL and closes on a touch on the
 * image or its background. The URL comes from the "path" extra or, when an "imgUrl" parcel is
 * present, from that entry, preferring its original-size address. The image is loaded
 * asynchronously through the Universal Image Loader with a placeholder drawable and a
 * FadeInImageListener.
 */
package com.obdera.medfy.phone.faq.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.utils.StringUtils;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.faq.entity.ImgUrl;
import com.obdera.medfy.phone.utils.ViewHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 图片浏览页面
 */
public class ImageActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
    ImgUrl imgUrl;
    Bitmap bitmap;
    private int imgWidth, imgHeight;
    ImageView imgdialog_img;
    private DisplayImageOptions options;
    private ViewHelper.FadeInImageListener listener;
    private LinearLayout imgLayout;

    /**
     * requestWindowFeature must come before setContentView, as it does here. The intent must carry
     * extras, since getExtras() is dereferenced directly.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.nvren_imagedialog);
        imgLayout = (LinearLayout) findViewById(R.id.img_layout);
        imgLayout.setOnClickListener(this);
        imgLayout.setOnTouchListener(this);
        imgdialog_img = (ImageView) findViewById(R.id.imgDialog_img);
        imgdialog_img.setOnClickListener(this);
        imgdialog_img.setOnTouchListener(this);
        imgdialog_img.setBackgroundColor(android.graphics.Color.WHITE);

        //配置加载图片
        options = ViewHelper.createDisplayOptions(R.drawable.nvren_bufferpicture_big);
        listener = new ViewHelper.FadeInImageListener();
        String url = getIntent().getExtras().getString("path");
        imgUrl = getIntent().getExtras().getParcelable("imgUrl");
        // Width and height prefer the original size; if either original dimension is 0, both fall
        // back to the displayed image's, and both are then converted from dp to px.
        if (imgUrl != null) {
            String origUrl = imgUrl.getOrig_url();
            imgWidth = imgUrl.getOrig_w();
            imgHeight = imgUrl.getOrig_h();
            if (imgWidth == 0 || imgHeight == 0) {
                imgWidth = imgUrl.getImage_width();
                imgHeight = imgUrl.getImage_height();
            }
            imgWidth = ImageActivity.dipToPx(this, imgWidth);
            imgHeight = ImageActivity.dipToPx(this, imgHeight);
            // An empty original URL selects the display-size image URL instead.
            if (StringUtils.isEmpty(origUrl)) {
                url = imgUrl.getImage_url().toString();
            } else {
                url = imgUrl.getOrig_url().toString();
            }
        }
        // Three outcomes: no URL shows a toast and leaves the view blank, the fixed no_image
        // address shows a local drawable without a download, and anything else is loaded.
        if (url == null || url.equals("")) {
            Toast.makeText(ImageActivity.this, "对不起，图片不存在", Toast.LENGTH_LONG).show();
        } else if (url.equals("http://bbs.forum.example/images/no_image.gif")) {
            imgdialog_img.setImageResource(R.drawable.delete);
        } else {
            //加载显示图片
            ImageLoader.getInstance().displayImage(url, imgdialog_img, options, listener);
        }
    }

    /**
     * 根据手机分辨率从dp转成px
     */
    public static int dipToPx(Context context, float dpValue) {
        // Multiplies by display density and adds 0.5 before truncating, which rounds to nearest
        // for positive values: 33 dp at density 1.5 gives 49.5 + 0.5 = 50 px.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    Matrix savedMatrix = new Matrix();
    Matrix matrix = new Matrix();

    int mode = 0;

    PointF start = new PointF();
    PointF mid = new PointF();
    float oldDist = 1f;

    /**
     * Any touch event on the image or the background finishes the activity; returning true
     * consumes every event passed to it.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // 触摸图片或背景时关闭页面
        if (v.getId() == R.id.imgDialog_img || v.getId() == R.id.img_layout) {

            this.finish();
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        // 点击事件处理
        if (v.getId() == R.id.imgDialog_img || v.getId() == R.id.img_layout) {

            ImageActivity.this.finish();
        }
    }

    /**
     * Recycles the bitmap only if one is held and not already recycled, then drops the reference
     * so it cannot be recycled twice.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 删除位图缓存
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
    }


    @Override
    protected void initContentView() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initEvents() {

    }

    @Override
    protected void releaseResources() {
    }
}
