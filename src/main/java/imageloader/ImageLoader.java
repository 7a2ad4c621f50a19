/*
 * Fluent helper that records a resource id and sets it on an ImageView; load must run before into,
 * or unboxing the null id throws.
 */
package imageloader;

import android.content.Context;
import android.widget.ImageView;

/**
 * Puts an image resource into a view: ImageLoader.with(context).load(resId).into(view).
 */
public class ImageLoader {
    private Integer resId;

    public static ImageLoader with(Context context) {
        return new ImageLoader();
    }

    public ImageLoader load(Integer resId) {
        this.resId = resId;
        return this;
    }

    public void into(ImageView view) {
        view.setImageResource(resId);
    }
}
