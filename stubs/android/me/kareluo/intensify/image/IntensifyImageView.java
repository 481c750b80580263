/*
 * Stand-in for the IntensifyImage zoomable image view (not served by any registry), with only
 * the members the app calls: shows a bitmap decoded from a file path or from a stream. The
 * stream may be read on any thread; the bitmap is shown on the view's UI thread.
 */
package me.kareluo.intensify.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;

public class IntensifyImageView extends ImageView {

    public IntensifyImageView(Context context) {
        super(context);
    }

    public IntensifyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImage(String path) {
        setImageBitmap(BitmapFactory.decodeFile(path));
    }

    public void setImage(InputStream stream) {
        final Bitmap bitmap = BitmapFactory.decodeStream(stream);
        post(new Runnable() {
            @Override
            public void run() {
                setImageBitmap(bitmap);
            }
        });
    }
}
