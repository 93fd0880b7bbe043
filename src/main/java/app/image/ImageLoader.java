/*
 * Wraps Picasso: each Request holds one RequestCreator, every setter changes it in place and
 * returns the same Request for chaining, and no image is fetched until into is called. Tags tie
 * requests to a screen, so pause and resume can halt and restart them together. circleCrop adds
 * one shared transformation that turns the loaded bitmap into a circle.
 */
package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

/**
 * Loads images into views through Picasso. with(context) starts; load or placeholder gives a
 * Request, which is set up and then started by into.
 */
public class ImageLoader {

    private Context context;

    private ImageLoader(Context context) {
        this.context = context;
    }

    /**
     * Each call gives a new wrapper, but Picasso.with hands every one the same shared Picasso
     * instance.
     */
    public static ImageLoader with(Context context) {
        return new ImageLoader(context);
    }

    public Request load(String url) {
        return new Request(Picasso.with(context).load(url));
    }

    public Request load(int resourceId) {
        return new Request(Picasso.with(context).load(resourceId));
    }

    public Request loadResource(int resourceId) {
        return load(resourceId);
    }

    /**
     * A request with no image: into shows only the placeholder.
     */
    public Request placeholder(int resourceId) {
        // The cast selects the String overload of load, so a null address goes to Picasso.
        return load((String) null).placeholder(resourceId);
    }

    /**
     * Affects every request carrying this tag, whether set through tag or lifecycle; resume
     * restarts them.
     */
    public void pause(Object tag) {
        Picasso.with(context).pauseTag(tag);
    }

    public void resume(Object tag) {
        Picasso.with(context).resumeTag(tag);
    }

    public static class Request {

        /**
         * Shared by all the setters, so their calls accumulate on a single request.
         */
        private RequestCreator creator;

        private Request(RequestCreator creator) {
            this.creator = creator;
        }

        public Request placeholder(int resourceId) {
            creator.placeholder(resourceId);
            return this;
        }

        public Request error(int resourceId) {
            creator.error(resourceId);
            return this;
        }

        public Request tag(Object tag) {
            creator.tag(tag);
            return this;
        }

        public Request fit() {
            creator.fit();
            return this;
        }

        /**
         * Fills the view, cropping the overflow. Picasso crops only to a known size, so the view's
         * size is used.
         */
        public Request centerCrop() {
            // fit delays the load until the view has been laid out and has a size.
            creator.fit().centerCrop();
            return this;
        }

        public Request circleCrop() {
            // Using the one CIRCLE instance keeps the same key on every request, so circled
            // results share cache entries.
            creator.transform(CIRCLE);
            return this;
        }

        /**
         * Ties the request to the given screen: it is tagged with it, so pause and resume with that
         * context reach it.
         */
        public Request lifecycle(Context context) {
            creator.tag(context);
            return this;
        }

        public Request with(Context context) {
            return lifecycle(context);
        }

        public void into(ImageView view) {
            creator.into(view);
        }

        public void into(ImageView view, ImageCallback callback) {
            // The callback is told once Picasso finishes, whether the load succeeded or failed.
            creator.into(view, callback);
        }
    }

    /**
     * Crops the centre square of the image to a circle; the corners are left transparent.
     */
    private static final Transformation CIRCLE = new Transformation() {
        @Override
        public Bitmap transform(Bitmap source) {
            // Example: a 300 by 200 source gives size 200 and a crop starting at x 50, y 0.
            int size = Math.min(source.getWidth(), source.getHeight());
            Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - size) / 2,
                    (source.getHeight() - size) / 2, size, size);
            Bitmap circle = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setShader(new BitmapShader(square, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            float radius = size / 2f;
            // Drawing a circle with the clamped bitmap shader paints the square's pixels only
            // inside the circle.
            new Canvas(circle).drawCircle(radius, radius, radius, paint);
            // Picasso requires the input to be recycled when a new bitmap is returned.
            if (square != source) square.recycle();
            source.recycle();
            return circle;
        }

        @Override
        public String key() {
            // Part of Picasso's cache key, so it has to stay constant for this output and differ
            // from other transformations.
            return "circle";
        }
    };
}
