/*
 * RecyclerView holder that finds a ParallaxImageView by the id a subclass supplies and registers
 * itself as that image's listener, so the image can pull position values from the holder.
 * getImageResId runs inside the constructor, before subclass fields are initialised, so it must
 * return an id that does not depend on them.
 */
package com.peltevio.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class ParallaxViewHolder extends RecyclerView.ViewHolder implements ParallaxImageView.ParallaxListener {

    private ParallaxImageView parallaxImage;

    public ParallaxViewHolder(View itemView) {
        super(itemView);
        parallaxImage = (ParallaxImageView) itemView.findViewById(getImageResId());
        parallaxImage.setListener(this);
    }

    public abstract int getImageResId();

    /**
     * Returns the item height, item top on screen, parent height and parent top on screen,
     * or null while the item is detached.
     */
    @Override
    public int[] getPositionValues() {
        // The cast assumes the parent is a RecyclerView. Both tops are y values from
        // getLocationOnScreen, so item and list share one screen coordinate frame.
        return itemView.getParent() == null ? null : new int[]{
                itemView.getMeasuredHeight(), getItemRectTop(itemView),
                ((RecyclerView) itemView.getParent()).getMeasuredHeight(), getItemRecyclerViewRectTop((RecyclerView) itemView.getParent())
        };
    }

    private int getItemRectTop(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location[1];
    }

    private int getItemRecyclerViewRectTop(RecyclerView view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location[1] ;
    }

    public void refreshParallax() {
        getParallaxImage().refreshParallax();
    }

    public ParallaxImageView getParallaxImage() {
        return parallaxImage;
    }
}
