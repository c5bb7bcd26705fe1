package com.lanrato.riversdk.core;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

public class BitmapLoadTask extends AsyncTask<String, Void, Bitmap> {

    private final WeakReference<Activity> activityRef;
    private final WeakReference<ImageView> imageViewRef;

    private String path;

    public BitmapLoadTask(Activity activity, ImageView imageView) {
        this.imageViewRef = new WeakReference<>(imageView);
        this.activityRef = new WeakReference<>(activity);
    }

    /**
     * Finds the largest power of two for which half the raw size, divided by it, still exceeds the
     * request on both sides; it is 1 when the image already fits. Example: a 4000x3000 image with
     * a 1000x700 request has halves 2000x1500. The factor becomes 2, then 1000>1000 fails, so the
     * result is 2 and the decode is 2000x1500.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) { // Raw width and height of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Decodes in two passes. The first, with inJustDecodeBounds, only fills outWidth and outHeight
     * without allocating pixels. The second decodes at the sample size chosen against the screen
     * size.
     */
    private Bitmap decode(Activity activity, String path) { // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        DisplayMetrics metrics = new DisplayMetrics();

        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        options.inSampleSize = calculateInSampleSize(options, metrics.widthPixels, metrics.heightPixels); // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        this.path = params[0];
        Activity activity = activityRef.get();
        // The activity may be gone by now; then nothing is decoded and onPostExecute sets nothing.
        return activity == null ? null : decode(activity, path);
    }

    /**
     * The image view may already be collected, and bitmap is null when decoding failed. In either
     * case nothing is set.
     */
    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (imageViewRef != null && bitmap != null) {
            ImageView imageView = imageViewRef.get();
            if (imageView != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }
}
