/*
 * Fetches, in the background, a bitmap from the URL held in an ImageView's tag and sets it on that
 * view on the main thread. A failed or undecodable download leaves the view as it was.
 */
package com.sydatia.soccerstats.veja.app.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Downloads the image whose URL is the view's tag and shows it in that view. When the download
 * fails the view keeps what it had.
 */
public class DownloadImagesTask extends AsyncTask<ImageView, Void, Bitmap> {

    ImageView imageView = null;

    @Override
    protected Bitmap doInBackground(ImageView... imageViews) {
        // Only the first view passed to execute is used, and its tag must be the URL as a String.
        this.imageView = imageViews[0];
        return downloadImage((String) imageView.getTag());
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        if (result != null) {
            imageView.setImageBitmap(result);
        }
    }

    private Bitmap downloadImage(String url) {
        try {
            InputStream in = new URL(url).openStream();
            try {
                // decodeStream returns null for data that is not an image, and onPostExecute
                // ignores a null result.
                return BitmapFactory.decodeStream(in);
            } finally {
                // Closed in finally so the stream is released even when decoding throws.
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
