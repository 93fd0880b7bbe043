/*
 * Redeclares Picasso's Callback methods, so an implementation can be handed straight to
 * RequestCreator.into.
 */
package app.image;

import com.squareup.picasso.Callback;

/**
 * Told once an image load into a view ends: onSuccess when the image is shown, onError when it
 * could not be loaded.
 */
public interface ImageCallback extends Callback {
    void onSuccess();

    void onError();
}
