/*
 * Supplies images for Html.fromHtml in a TextView by returning an empty placeholder at once and
 * downloading each src on an AsyncTask. When a download finishes, the picture goes into the
 * placeholder, the placeholder takes its size, and the TextView's text is set again so the layout
 * makes room. A failed download leaves the placeholder empty with empty bounds.
 */
package com.example.ysu.nyhome;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;

/**
 * Html.fromHtml 的图片获取器：每个 <img src> 先返回空白占位图，后台下载完成后填入图片并刷新 TextView。
 */
public class URLImageGetter implements Html.ImageGetter {

    Context context;
    TextView textView;

    URLImageGetter(Context context, TextView textView){
        this.context = context;
        this.textView = textView;
    }

    @Override
    public Drawable getDrawable(String source){
        URLDrawable urlDrawable = new URLDrawable();
        // Each call starts its own download, so the same URL appearing twice is fetched twice.
        new ImageTask(urlDrawable).execute(source);
        return urlDrawable;
    }

    //占位图，下载完成前什么也不画
    class URLDrawable extends BitmapDrawable {
        /**
         * Null until onPostExecute sets it on the main thread.
         */
        Drawable drawable;

        @Override
        public void draw(Canvas canvas){
            // Drawing is delegated to the downloaded picture; the inherited bitmap is never used.
            if (drawable != null)
                drawable.draw(canvas);
        }
    }

    class ImageTask extends AsyncTask<String,Integer,Drawable> {

        private URLDrawable urlDrawable;

        ImageTask(URLDrawable urlDrawable){
            this.urlDrawable = urlDrawable;
        }

        @Override
        protected Drawable doInBackground(String... params){
            try {
                InputStream in = new URL(params[0]).openStream();
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                in.close();
                // decodeStream gives null for data that is not an image, and onPostExecute then
                // leaves the placeholder blank.
                if (bitmap == null) return null;
                Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
                // Bounds use the bitmap's pixel size, so a 200x100 image takes 200 by 100 px with
                // no scaling.
                drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                return drawable;
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Drawable drawable){
            if (drawable == null) return;
            // Bounds have to be copied before the re-layout below, since the TextView sizes the
            // image span from the placeholder's bounds.
            urlDrawable.setBounds(drawable.getBounds());
            urlDrawable.drawable = drawable;
            //重新设置文字，让 TextView 按图片大小重新排版
            textView.setText(textView.getText());
        }
    }
}
