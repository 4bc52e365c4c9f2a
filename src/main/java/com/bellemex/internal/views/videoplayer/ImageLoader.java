/*
 * Fetches an image from a URL on a background thread with AsyncTask and puts the result into an
 * ImageView; any failure while opening or decoding leaves the view with a null bitmap.
 */
package com.bellemex.internal.views.videoplayer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class ImageLoader {

    public static void loadImage (ImageView imageView, String url) {
        // Passed as a String[] so doInBackground receives the array itself
        new BitmapLoadTask(imageView).execute(new String[]{url});
    }

    private static class BitmapLoadTask extends AsyncTask {
        ImageView imageView;

        public BitmapLoadTask(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return loadBitmap((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            // AsyncTask runs this on the UI thread, which is why the ImageView is touched here and
            // not in doInBackground.
            showBitmap((Bitmap) result);
        }

        protected Bitmap loadBitmap(String... url) {
            Bitmap bitmap = null;
            // Only the first URL is read; a malformed URL or a network error lands in the catch
            // below.
            try (InputStream stream = new URL(url[0]).openStream()) {
                // decodeStream returns null, without throwing, when the bytes are not a decodable
                // image. The stream is closed either way.
                bitmap = BitmapFactory.decodeStream(stream);
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();

            }
            return bitmap;
        }

        protected void showBitmap(Bitmap bitmap) {
            imageView.setImageBitmap(bitmap);
        }


    }
}
