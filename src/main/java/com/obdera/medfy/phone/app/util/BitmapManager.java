/*
 * Decodes images from files, content URIs or existing bitmaps into sizes within a shared maximum,
 * and keeps a disk cache of bitmaps keyed by URL. The single instance holds the maximum width and
 * height, so setMaxSize affects every later caller, and 0 by 0 means full size in RGB_565. The
 * decoders read only the bounds first, derive target bounds with calculateTargetSize, decode with
 * a power-of-two sample size, then scale to the exact bounds. Cache files live in Universal Image
 * Loader's cache directory under an MD5 name of the URL.
 */
package com.obdera.medfy.phone.app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class BitmapManager {

    public static String TAG = BitmapManager.class.getSimpleName();

    private static final BitmapManager INSTANCE = new BitmapManager();

    public static synchronized BitmapManager getInstance() {
        return INSTANCE;
    }

    private int maxWidth = 100;
    private int maxHeight = 100;

    private BitmapManager() {
    }

    /**
     * Either value may be 0. With both 0 the decoders keep full size. With only one 0,
     * calculateTargetSize derives that bound from the other limit and the photo's aspect ratio.
     */
    public void setMaxSize(int width, int height) {
        this.maxWidth = width;
        this.maxHeight = height;
    }

    /**
     * 从指定的文件中读取旋转角度
     */
    public static int readExifRotation(String filename) {
        try {
            ExifInterface exif = new ExifInterface(filename);
            // We only recognize a subset of orientation tag values
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;

                default:
                    return ExifInterface.ORIENTATION_UNDEFINED;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * 获取指定文件对应的Bitmap。同时处理照片的旋转。
     */
    public Bitmap loadBitmap(String filename) throws IOException {
        Bitmap bitmap;
        FileInputStream in;
        if (maxWidth == 0 && maxHeight == 0) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            in = new FileInputStream(new File(filename));
            bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
        } else {
            int rotation = 0;
            // rotate the image for some devices.
            rotation = readExifRotation(filename);
            // get the dimensions of the bitmap
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds the first decode yields no bitmap and only fills outWidth
            // and outHeight, so the file is opened again for the real decode.
            options.inJustDecodeBounds = true;
            in = new FileInputStream(new File(filename));
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            int photoHeight;
            int photoWidth;
            // True only for 90 and 270 degrees. In that case the stored dimensions are exchanged
            // before calculateTargetSize and calculateSampleSize see them, so the bounds fit the
            // upright image. Otherwise those calls receive the stored width first and height
            // second, as in decodeUri.
            if (rotation != 0 && rotation % 180 != 0) {
                photoHeight = options.outHeight;
                photoWidth = options.outWidth;
            } else {
                photoHeight = options.outWidth;
                photoWidth = options.outHeight;
            }
            // determine how much to scale down the image
            int wBoundary = calculateTargetSize(maxWidth, maxHeight, photoHeight, photoWidth);
            int hBoundary = calculateTargetSize(maxHeight, maxWidth, photoWidth, photoHeight);
            // decode the actual bitmap
            options.inJustDecodeBounds = false;
            options.inSampleSize = calculateSampleSize(photoHeight, photoWidth, wBoundary, hBoundary);
            in = new FileInputStream(new File(filename));
            bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();

            // Pixels are never rotated here. For 90 or 270 degrees the stored bitmap is scaled to
            // hBoundary wide and wBoundary tall, the upright size turned sideways. The sampled
            // bitmap is recycled once the scaled copy exists.
            if (rotation != 0 && rotation % 180 != 0) {
                if (bitmap != null && (bitmap.getHeight() > wBoundary || bitmap.getWidth() > hBoundary)) {
                    Bitmap scaled = Bitmap.createScaledBitmap(bitmap, hBoundary, wBoundary, true);
                    bitmap.recycle();
                    bitmap = scaled;
                }
            } else {
                if (bitmap != null && (bitmap.getHeight() > hBoundary || bitmap.getWidth() > wBoundary)) {
                    Bitmap scaled = Bitmap.createScaledBitmap(bitmap, wBoundary, hBoundary, true);
                    bitmap.recycle();
                    bitmap = scaled;
                }
            }
        }
        return bitmap;
    }

    /**
     * 获取缩放后的Bitmap。不进行旋转处理。
     */
    public Bitmap scaleBitmap(Bitmap source, Context context) throws FileNotFoundException {
        Bitmap bitmap;
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (maxWidth == 0 && maxHeight == 0) {
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            bitmap = source;
        } else {
            options.inJustDecodeBounds = true;
            int photoWidth = options.outWidth;
            int photoHeight = options.outHeight;
            // determine how much to scale down the image
            int wBoundary = calculateTargetSize(maxWidth, maxHeight, photoWidth, photoHeight);
            int hBoundary = calculateTargetSize(maxHeight, maxWidth, photoHeight, photoWidth);
            options.inJustDecodeBounds = false;
            options.inSampleSize = calculateSampleSize(photoWidth, photoHeight, wBoundary, hBoundary);
            bitmap = source;
            // A scaled copy is made only when source exceeds the bounds, and then source is
            // recycled and must not be used by the caller. Otherwise, and whenever both limits are
            // 0, source itself is returned.
            if (bitmap != null && (bitmap.getWidth() > wBoundary || bitmap.getHeight() > hBoundary)) {
                bitmap = Bitmap.createScaledBitmap(bitmap, wBoundary, hBoundary, true);
                source.recycle();
            }
        }
        return bitmap;
    }

    public Bitmap decodeUri(Uri selectedImage, Context context) throws IOException {
        // Decode image size
        Bitmap bitmap;
        InputStream in;
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (maxWidth == 0 && maxHeight == 0) {
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            in = context.getContentResolver().openInputStream(selectedImage);
            bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
        } else {
            // Same two-pass scheme as loadBitmap but with no EXIF handling. The URI stream is
            // opened once for the bounds and once for the sampled decode, and each stream is
            // closed before the next one opens.
            options.inJustDecodeBounds = true;
            in = context.getContentResolver().openInputStream(selectedImage);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            int photoWidth = options.outWidth;
            int photoHeight = options.outHeight;
            // determine how much to scale down the image
            int wBoundary = calculateTargetSize(maxWidth, maxHeight, photoWidth, photoHeight);
            int hBoundary = calculateTargetSize(maxHeight, maxWidth, photoHeight, photoWidth);

            // decode the actual bitmap
            options.inJustDecodeBounds = false;
            options.inSampleSize = calculateSampleSize(photoWidth, photoHeight, wBoundary, hBoundary);
            in = context.getContentResolver().openInputStream(selectedImage);
            bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            if (bitmap != null && (bitmap.getWidth() > wBoundary || bitmap.getHeight() > hBoundary)) {
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, wBoundary, hBoundary, true);
                bitmap.recycle();
                bitmap = scaled;
            }
        }
        return bitmap;
    }

    public static int calculateSampleSize(int photoWidth, int photoHeight, int wBoundary, int hBoundary) {
        // Takes the smaller of the two shrink ratios and rounds it down to a power of two, so the
        // decoded image is roughly no smaller than the bounds and createScaledBitmap finishes the
        // job. Example: a 1000 by 800 photo with bounds 100 by 100 gives min(10, 8) = 8. Doubling
        // 1, 2, 4, 8 stops before 16, so it returns 8 and the result is 125 by 100.
        double sampleSize = Math.min((double) photoWidth / wBoundary, (double) photoHeight / hBoundary);
        float sampleScale = 1f;
        while (sampleScale * 2 <= sampleSize) {
            sampleScale *= 2;
        }
        return (int) sampleScale;
    }

    /**
     * 计算合适的缩放高度
     *
     * @param maxHeight  期望最大高度
     * @param maxWidth   期望最大宽度
     * @param photoWidth 图片原始宽度
     * @return 计算后的图片高度
     */
    public static int calculateTargetSize(int maxHeight, int maxWidth, int photoWidth, int photoHeight) {
        // Returns the first limit, cut down so the other dimension, scaled by the photo ratio,
        // stays within the second limit. Callers swap arguments to get both bounds. Example: with
        // limits 100 by 100 and a 400 by 200 photo, the width call keeps 100 because 100 × 200/400
        // = 50 fits. The height call sees ratio 400/200 = 2, finds 200 over 100 and returns 50.
        // With both limits 0 it returns the third argument, and with only the second limit 0 it
        // returns the first unchanged.
        if (maxHeight == 0 && maxWidth == 0) {
            maxHeight = photoWidth;
        } else if (maxHeight == 0) {
            maxHeight = (int) ((double) maxWidth / photoHeight * photoWidth);
        } else if (maxWidth != 0) {
            final double ratio = (double) photoHeight / photoWidth;
            if (maxHeight * ratio > (double) maxWidth) {
                maxHeight = (int) (maxWidth / ratio);
            }
        }
        return maxHeight;
    }

    /**
     * 保存图片缓存图片
     */
    public void saveBitmap(String iurl, Bitmap bitmap, Context context) {
        // Writes a JPEG at quality 100 to the URL's cache file, replacing any existing file. A
        // null bitmap writes nothing, and I/O errors are only printed.
        if (bitmap != null) {
            try {
                File bmpFile = getCacheFile(iurl, context);
                Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
                FileOutputStream out = new FileOutputStream(bmpFile);
                bitmap.compress(format, 100, out);
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 读取指定URL的缓存文件。
     */
    public Bitmap loadCachedBitmap(String url, Context context) {
        // Load cached file
        Bitmap bitmap = null;
        // Returns null when no cache file exists. The file is decoded at full size, ignoring the
        // max-size limits.
        File bmpFile = getCacheFile(url, context);
        if (bmpFile.exists()) {
            bitmap = BitmapFactory.decodeFile(bmpFile.toString());
        }
        return bitmap;
    }

    /**
     * 根据图片URL获取其在缓存文件夹中的文件
     */
    public File getCacheFile(String url, Context context) {
        // A null or empty URL maps to the name default.jpg, so all such URLs share one cache file.
        if (TextUtils.isEmpty(url)) {
            url = "default.jpg";
        }
        File bmpFile = new File(com.nostra13.universalimageloader.utils.StorageUtils.getCacheDirectory(context),
                new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator().generate(url));
        return bmpFile;
    }

    public void deleteCachedBitmap(String url, Context context) {
        if (TextUtils.isEmpty(url)) {
            url = "default.jpg";
        }
        // Builds the path the same way as getCacheFile. If one changes without the other, deletion
        // will miss files written by saveBitmap.
        File bmpFile = new File(com.nostra13.universalimageloader.utils.StorageUtils.getCacheDirectory(context),
                new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator().generate(url));
        if (bmpFile != null && bmpFile.exists()) {
            bmpFile.delete();
        }
    }
}
