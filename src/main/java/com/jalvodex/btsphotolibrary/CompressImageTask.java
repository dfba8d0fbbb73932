package com.jalvodex.btsphotolibrary;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.util.Log;

import com.jalvodex.btsphotolibrary.utils.CompressionType;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Decodes the image at path with downsampling, optionally stamps text on it and writes it as WEBP
 * to outputPath. The listener gets that path, or null if the image could not be decoded or
 * written.
 */
public class CompressImageTask extends AsyncTask<Void, Void, String> {
    private final static String TAG = "CompressImageTask";
    private final String path;
    private final OnBitmapCompressedListener onCompressListener;
    private final CompressionType compressionType;
    private final String text;
    private final String outputPath;

    public CompressImageTask(String path, OnBitmapCompressedListener onCompressListener, CompressionType compressionType, String text, String outputPath) {
        this.path = path;
        this.onCompressListener = onCompressListener;
        this.compressionType = compressionType;
        this.text = text;
        this.outputPath = outputPath;
    }

    @Override
    protected String doInBackground(Void... params) {
        Log.i(TAG, "compression start");
        // These defaults equal the NORMAL settings and also apply when compressionType is null.
        int qualityImage = 40;
        int maxWidth = 1000;// U can replace your own width here
        int maxHeight = 1000;// U can replace your own height here
        // scaleText multiplies the text offset and size in drawTextToBitmap; for example, 2 gives
        // 50px text drawn at (40, 80).
        int scaleText = 1;
        if (compressionType == CompressionType.HIGH) {
            scaleText = 1;
            qualityImage = 20;
            maxWidth = 500; // U can replace your own width here
            maxHeight = 500;// U can replace your own height here
        } else if (compressionType == CompressionType.NORMAL) {
            scaleText = 2;
            maxWidth = 1000;// U can replace your own width here
            maxHeight = 1000;// U can replace your own height here
        } else if (compressionType == CompressionType.LOW) {
            scaleText = 3;
            qualityImage = 60;
            maxWidth = 2000;// U can replace your own width here
            maxHeight = 2000;// U can replace your own height here
        } else if (compressionType == CompressionType.NONE) {
            scaleText = 4;
            qualityImage = 90;
            // Bounds this large mean the image is in practice never downsampled.
            maxWidth = 500000; // U can replace your own width here
            maxHeight = 500000;// U can replace your own height here
        }


        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        options.inSampleSize = calculateInSampleSize(options, maxWidth, maxHeight);
        // The second decode must return pixels, so bounds-only mode is switched off again.
        options.inJustDecodeBounds = false;

        Bitmap scaledBitmap = null;
        String resultPath = null;

        try {
            scaledBitmap = BitmapFactory.decodeFile(path, options);
            // the caption is drawn only when there is some visible text
            if (text != null && text.trim().length() > 0) {
                Bitmap textBitmap = drawTextToBitmap(scaledBitmap, text, scaleText);
                scaledBitmap.recycle();
                scaledBitmap = textBitmap;
            }

            File outputFile = new File(outputPath);
            outputFile.getParentFile().mkdirs();
            outputFile.createNewFile();
            FileOutputStream fos = new FileOutputStream(outputFile);
            if (scaledBitmap != null) {
                scaledBitmap.compress(Bitmap.CompressFormat.WEBP, qualityImage, fos);
                fos.flush();
                resultPath = outputFile.getAbsolutePath();
            }
            fos.close();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        } finally {
            if (scaledBitmap != null) {
                scaledBitmap.recycle();
            }

        }
        Log.i(TAG, "compression stop");
        return resultPath;
    }

    public Bitmap drawTextToBitmap(Bitmap bitmap, String gText, int scale) {
        float x = scale * 20;
        float y = scale * 40;
        float size = scale * 25;
        Bitmap.Config bitmapConfig = bitmap.getConfig();
        // set default bitmap config if none
        if (bitmapConfig == null) {
            bitmapConfig = Bitmap.Config.ARGB_8888;
        }
        // resource bitmaps are imutable,
        // so we need to convert it to mutable one
        Bitmap mutableBitmap = bitmap.copy(bitmapConfig, true);

        Canvas canvas = new Canvas(mutableBitmap);
        // new antialised Paint
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(61, 251, 61));
        // text size in pixels
        paint.setTextSize(size);

        Rect bounds = new Rect();
        paint.getTextBounds(gText, 0, gText.length(), bounds);

        bitmap.recycle();

        // draw text near the top-left corner of the canvas
        canvas.drawText(gText, x, y, paint);
        return mutableBitmap;
    }

    /**
     * Returns the largest power of two that still leaves both dimensions at least the requested
     * size. For example, 4000x3000 with 1000x1000 bounds: halves are 2000 and 1500, the loop stops
     * at 2, and the decode comes out at 2000x1500.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Images already within bounds keep a sample size of 1.
        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Both halves must exceed the bound, so the smaller side limits the reduction.
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    @Override
    protected void onPostExecute(String imagePath) {
        super.onPostExecute(imagePath);
        System.gc();
        if (onCompressListener != null) {
            onCompressListener.onBitmapCompress(imagePath);
        }
    }

    public interface OnBitmapCompressedListener {
        void onBitmapCompress(String imagePath);
    }


}
