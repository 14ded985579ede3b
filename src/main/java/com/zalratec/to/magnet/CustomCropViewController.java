/*
 * Shows an image on a scaled crop canvas and captures what the canvas shows as a new bitmap. On
 * each resume, onResume builds a new bitmap cache and starts AsyncScaling. AsyncScaling sizes the
 * frame and canvas to layout_width x layout_height, works out one scale factor to fit the screen,
 * and then either downloads image_url or shows OrignalBitmap. The static fields carry the input
 * and result past this activity instance: the done button stores the capture in CropedBitmap and
 * sets tag to "done", while both back paths set tag to "".
 */
package com.zalratec.to.magnet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.LruCache;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.zalratec.to.magnet.custom.Global;
import com.zalratec.to.magnet.custom.MyImageViewEditing;

import java.io.InputStream;
import java.net.URL;

@SuppressLint("NewApi")
public class CustomCropViewController extends Activity {

    /**
     * Memory class of the device in megabytes, read in ClearCache.
     */
    int memClass;
    /**
     * Cache limit in bytes: 1024 * 1024 * memClass / 10 with integer division, so a memClass of 64
     * gives 6710886.
     */
    int cacheSize;
    LruCache<String, Bitmap> bitmapCache;
    RelativeLayout layout_parent, layout_done, layout_loading;
    FrameLayout layout_frame;
    ImageView btn_done, btn_reset, btn_back;
    /**
     * Compared with "internet" ignoring case; any other value, including the default "", shows
     * OrignalBitmap instead of downloading.
     */
    public static String load_from = "";
    public static String image_url = "";
    /**
     * OrignalBitmap is the input image, and reset rebuilds the view from it; CropedBitmap is
     * filled only by the done button.
     */
    public static Bitmap OrignalBitmap = null, CropedBitmap = null;
    /**
     * Editing view created anew in onPreExecute and on reset, then attached to layout_done.
     */
    MyImageViewEditing img;
    Global _global;
    /**
     * Unscaled size of the crop canvas in pixels; doInBackground divides by them, so they must not
     * be zero.
     */
    public static int layout_width = 100, layout_height = 100;
    public static String tag = "";

    @Override
    protected void onResume() {
        super.onResume();

        // Replaces the cache object on every resume, so entries from an earlier run are dropped.
        ClearCache();

        // The scaling task must start after onCreate has looked up the layouts that its callbacks
        // use.
        AsyncScaling scaling = new AsyncScaling();
        scaling.activityContext = CustomCropViewController.this;
        scaling.execute("");

    }

    /*
    * create a fresh bitmap cache
    * */
    public void ClearCache() {
        try {
            // get max memory assigned per app for your device
            memClass = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();

            // use 1/10th of available memory for bitmap cache
            cacheSize = 1024 * 1024 * memClass / 10;

            // initiate cache
            bitmapCache = new LruCache<String, Bitmap>(cacheSize) {
                // Counts each entry by its byte size, so the limit counts bytes and not entries.
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    // measure image size in bytes
                    return value.getHeight() * value.getRowBytes();
                }
            };

        } catch (Exception e) {
        }
    }

    /*
   * On back key press clear tag and go back
   * */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // A repeat count of 0 means a held key only acts on its first event.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            tag = "";
            onBackPressed();
            result = true;

        } else {
            /* Go with default back behavior */
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }


/*
* Async task to download bitmap from URL*/
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {

        public DownloadImageTask(ImageView bmImage) {
            // Clears the old input before the download, so a failed download leaves OrignalBitmap
            // null, not stale.
            OrignalBitmap = null;
        }

        protected Bitmap doInBackground(String... urls) {
            Bitmap bitmap = null;

            try {
                String urldisplay = urls[0];
                InputStream in = new URL(urldisplay).openStream();
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
            } catch (Exception e) {
                // getMessage() may be null, so it is logged as text. A failed download yields a
                // null bitmap.
                Log.e("Error", "" + e.getMessage());
                e.printStackTrace();
            }
            return bitmap;
        }

        protected void onPostExecute(Bitmap result) {

            try {
                layout_loading.setVisibility(View.GONE);
                // A null result still gets set on the view; the view just shows nothing.
                OrignalBitmap = result;
                img.setImageBitmap(OrignalBitmap);
                img.setLayoutParams(new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT));

                // img comes from AsyncScaling.onPreExecute, which runs before this task starts.
                layout_done.addView(img);

            } catch (Exception e) {
            }


        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_crop_image);
        layout_parent = (RelativeLayout) findViewById(R.id.relativeLayout5);
        layout_done = (RelativeLayout) findViewById(R.id.layout_image_crop);
        layout_frame = (FrameLayout) findViewById(R.id.frame_crop_layout);
        btn_done = (ImageView) findViewById(R.id.btn_crop_done);
        layout_loading = (RelativeLayout) findViewById(R.id.layout_custom_image_loader);
        btn_reset = (ImageView) findViewById(R.id.btn_crop_reset);
        btn_back = (ImageView) findViewById(R.id.img_crop_back);

        _global = new Global();
        btn_back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                tag = "";
                onBackPressed();
            }
        });

        btn_reset.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                try {
                    // Drops the current view and any changes made in it, then adds a new view
                    // showing the untouched OrignalBitmap.
                    layout_done.removeAllViews();
                    img = new MyImageViewEditing(CustomCropViewController.this);
                    img.setImageBitmap(OrignalBitmap);
                    img.setLayoutParams(new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT));
                    layout_done.addView(img);
                } catch (Exception e) {
                }
            }
        });

        btn_done.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View arg0) {
                try {
                    tag = "done";
                    // These sizes are the canvas's own layout size; setScaleX and setScaleY on the
                    // parent frame do not change them.
                    int width = layout_done.getWidth();
                    int height = layout_done.getHeight();
                    Log.d("out_bitmap", "out_bitmap = " + width + " x " + height);
                    CropedBitmap = loadBitmapFromView(layout_done, width, height);

                    if (load_from.equalsIgnoreCase("internet")) {
                        GalleryViewController._goto = "design";
                    }

                } catch (Exception e) {
                }
                // Kept outside the try, so the screen closes even when the capture throws.
                onBackPressed();
            }
        });

    }

/*
* get UI view to bitmap
* */

    public static Bitmap loadBitmapFromView(RelativeLayout drawingCanvas, int width, int height) {
        Bitmap b = null;
        try {
            // Measures with the layout params set in onPreExecute (layout_width x layout_height)
            // in EXACTLY mode, so the view is measured at that fixed size.
            int widthSpec = View.MeasureSpec.makeMeasureSpec(drawingCanvas.getLayoutParams().width, View.MeasureSpec.EXACTLY);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(drawingCanvas.getLayoutParams().height, View.MeasureSpec.EXACTLY);
            drawingCanvas.measure(widthSpec, heightSpec);

            // RGB_565 uses 2 bytes per pixel and has no alpha. A width or height of 0 makes
            // createBitmap throw, and then null is returned.
            b = Bitmap.createBitmap(width, height, Config.RGB_565);
            Canvas c = new Canvas(b);

            // Draws the view and its children as they are now into the bitmap.
            drawingCanvas.draw(c);
            drawingCanvas.setGravity(Gravity.CENTER);

        } catch (Exception e) {
        }

        return b;
    }

    /*
   * Async task that scales the crop layout to fit the screen
   * */
    public class AsyncScaling extends AsyncTask<String, Void, String> {
        private ProgressDialog dialog;
        protected Context activityContext;
        int left_right_padding = -1700, top_bottom_padding = -1700;
        float scale_value = 1.0f;

        @Override
        protected void onPreExecute() {
            try {

                // Created on the UI thread and closed in onPostExecute.
                dialog = ProgressDialog.show(activityContext, "", getString(R.string.please_wait), true);
                dialog.setCanceledOnTouchOutside(false);

                DisplayMetrics displaymetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                // Reset from the display on every run, so the margins taken off in doInBackground
                // do not build up over resumes.
                Global.device_height = displaymetrics.heightPixels;
                Global.device_width = displaymetrics.widthPixels;

                LayoutParams lp2 = new RelativeLayout.LayoutParams(layout_width, layout_height);
                layout_frame.setLayoutParams(lp2);

                // FrameLayout params because layout_done sits inside layout_frame.
                layout_done.setLayoutParams(new FrameLayout.LayoutParams(layout_width,layout_height));
                layout_done.removeAllViews();

                // A new view each run; onPostExecute or DownloadImageTask attaches it once the
                // bitmap is ready.
                img = new MyImageViewEditing(activityContext);

            } catch (Exception e) {
            }

        }

        @Override
        protected String doInBackground(String... pathArr) {
            try {

                // The space for the fit is the full width less 40 and the height divided by 1.75.
                // For example, 1080 x 1920 gives 1040 x 1097.
                float to_remove = Global.device_height / 1.75f;
                Global.device_width = (Global.device_width - 40);
                Global.device_height = (int) to_remove;

                float scaleX = (float) Global.device_width / layout_width;
                float scaleY = (float) Global.device_height / layout_height;
                // Takes the smaller ratio so the whole canvas fits both ways. For a 500 x 400
                // canvas on that space, scaleX 2.08 and scaleY 2.7425 give 2.08.
                scale_value = (scaleX > scaleY) ? scaleY : scaleX;

                // The same value goes to both axes, so the canvas keeps its aspect ratio.
                Global.scaleX = scale_value;
                Global.scaleY = scale_value;

                Log.d("scaleX", "scaleX = " + Global.scaleX);
                Log.d("scaleY", "scaleY = " + Global.scaleY);

            } catch (Exception e) {
            }
            return "complete";
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // The dialog closes before either branch, so the download branch shows
                // layout_loading in its place.
                dialog.cancel();
                // The views are changed here on the UI thread, with the scale worked out in
                // doInBackground.
                layout_frame.setScaleX(Global.scaleX);
                layout_frame.setScaleY(Global.scaleY);

                layout_parent.setPadding(left_right_padding, top_bottom_padding, left_right_padding, top_bottom_padding);
                layout_done.setGravity(Gravity.CENTER);
                if (load_from.equalsIgnoreCase("internet")) {
                    layout_loading.setVisibility(View.VISIBLE);
                    // layout_loading stays visible until DownloadImageTask.onPostExecute hides it.
                    new DownloadImageTask((ImageView) findViewById(R.id.img_gallery_item)).execute(image_url);

                } else {
                    layout_loading.setVisibility(View.GONE);
                    // Here OrignalBitmap must already be set before this activity resumes.
                    img.setImageBitmap(OrignalBitmap);

                    img.setLayoutParams(new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT));

                    layout_done.addView(img);
                    Log.d("size", "size = " + layout_done.getWidth() + " x " + layout_done.getHeight());

                }
            } catch (Exception e) {
            }
        }
    }
}
