/*
 * Paints a drawable over a LinearLayoutCompat's children, placed inside the view by a gravity
 * rule. The constructor reads the drawable, its gravity and a padding flag from styled attributes.
 * setForeground makes this view the drawable's callback and feeds it the view's current state.
 * Layout and size changes only raise boundsChanged, and draw recomputes the drawable's bounds on
 * the next frame before painting it over the children. The state, jump and hotspot overrides
 * forward view events to the foreground so it stays in step with the view.
 */
package android.support.design.internal;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.design.R;
import android.support.v7.widget.LinearLayoutCompat;
import android.util.AttributeSet;
import android.view.Gravity;

public class ForegroundLinearLayout extends LinearLayoutCompat {
   /**
    * Null when no foreground is set; each method that uses it checks for null first.
    */
   private Drawable foreground;
   /**
    * Scratch rectangles kept as fields so draw allocates nothing per frame: selfBounds is the area
    * the foreground may fill, overlayBounds is the placed result given to the drawable.
    */
   private final Rect selfBounds;
   private final Rect overlayBounds;
   /**
    * Defaults to FILL, which stretches the drawable over all of selfBounds.
    */
   private int foregroundGravity;
   /**
    * True makes the foreground span the whole view, padding included; false insets it by the
    * padding on each side.
    */
   protected boolean foregroundInsidePadding;
   /**
    * Set by onLayout and onSizeChanged and cleared by draw, so bounds are recomputed once after
    * each change instead of on every frame.
    */
   boolean boundsChanged;

   public ForegroundLinearLayout(final Context context) {
      this(context, null);
   }

   public ForegroundLinearLayout(final Context context, final AttributeSet attrs) {
      this(context, attrs, 0);
   }

   /**
    * The fields get their defaults before the attributes are read, so each attribute falls back to
    * them: a missing gravity keeps FILL and a missing padding flag keeps true.
    */
   public ForegroundLinearLayout(final Context context, final AttributeSet attrs, final int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      this.selfBounds = new Rect();
      this.overlayBounds = new Rect();
      this.foregroundGravity = Gravity.FILL;
      this.foregroundInsidePadding = true;
      this.boundsChanged = false;
      TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ForegroundLinearLayout, defStyleAttr, 0);
      // Stored directly rather than through setForegroundGravity, so an attribute value is kept as
      // given, without the START and TOP fill-in.
      this.foregroundGravity = array.getInt(R.styleable.ForegroundLinearLayout_android_foregroundGravity, this.foregroundGravity);
      Drawable drawable = array.getDrawable(R.styleable.ForegroundLinearLayout_android_foreground);
      if(drawable != null) {
         this.setForeground(drawable);
      }

      this.foregroundInsidePadding = array.getBoolean(R.styleable.ForegroundLinearLayout_foregroundInsidePadding, true);
      // The TypedArray goes back to the shared pool here and must not be read after this call.
      array.recycle();
   }

   @Override
   public int getForegroundGravity() {
      return this.foregroundGravity;
   }

   @Override
   public void setForegroundGravity(int gravity) {
      // An equal value returns early, so setting the current gravity costs no layout pass. For
      // example, CENTER_HORIZONTAL has no vertical bits and is stored as CENTER_HORIZONTAL | TOP,
      // while FILL sets both axes and is stored unchanged.
      if(this.foregroundGravity != gravity) {
         // Fall back to START horizontally and TOP vertically when no gravity is given for that axis
         int adjustedGravity = gravity;
         if((Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK & gravity) == 0) {
            adjustedGravity = gravity | Gravity.START;
         }

         gravity = adjustedGravity;
         if((adjustedGravity & Gravity.VERTICAL_GRAVITY_MASK) == 0) {
            gravity = adjustedGravity | Gravity.TOP;
         }

         this.foregroundGravity = gravity;
         if(this.foregroundGravity == Gravity.FILL && this.foreground != null) {
            Rect padding = new Rect();
            this.foreground.getPadding(padding);
         }

         this.requestLayout();
      }

   }

   @Override
   protected boolean verifyDrawable(Drawable who) {
      boolean result;
      // The view must accept its own foreground here, or invalidate and schedule requests coming
      // from that drawable would be ignored.
      if(super.verifyDrawable(who) || who == this.foreground) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   @Override
   @TargetApi(11)
   public void jumpDrawablesToCurrentState() {
      super.jumpDrawablesToCurrentState();
      if(this.foreground != null) {
         // Skips any state-change animation, so the foreground shows its final state at once.
         this.foreground.jumpToCurrentState();
      }

   }

   @Override
   protected void drawableStateChanged() {
      super.drawableStateChanged();
      // Only stateful drawables are updated; getDrawableState carries the view's pressed, focused
      // and similar states.
      if(this.foreground != null && this.foreground.isStateful()) {
         this.foreground.setState(this.getDrawableState());
      }

   }

   @Override
   public void setForeground(Drawable drawable) {
      // Setting the same drawable again does nothing.
      if(this.foreground != drawable) {
         if(this.foreground != null) {
            // The old drawable is detached and its scheduled callbacks dropped, so it can no
            // longer invalidate or animate this view.
            this.foreground.setCallback(null);
            this.unscheduleDrawable(this.foreground);
         }

         this.foreground = drawable;
         if(drawable != null) {
            // A layout marked will-not-draw skips draw, and the foreground would never be painted,
            // so drawing is switched on here and switched off again when the foreground is
            // cleared.
            this.setWillNotDraw(false);
            drawable.setCallback(this);
            if(drawable.isStateful()) {
               // A new stateful drawable gets the current state now, because drawableStateChanged
               // only runs on the next state change.
               drawable.setState(this.getDrawableState());
            }

            if(this.foregroundGravity == Gravity.FILL) {
               Rect padding = new Rect();
               drawable.getPadding(padding);
            }
         } else {
            this.setWillNotDraw(true);
         }

         this.requestLayout();
         this.invalidate();
      }

   }

   @Override
   public Drawable getForeground() {
      return this.foreground;
   }

   @Override
   protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
      super.onLayout(changed, left, top, right, bottom);
      // The OR keeps a pending true from onSizeChanged when this layout pass reports no change.
      this.boundsChanged |= changed;
   }

   @Override
   protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
      super.onSizeChanged(width, height, oldWidth, oldHeight);
      this.boundsChanged = true;
   }

   @Override
   public void draw(Canvas canvas) {
      // The background and children are drawn first, so the foreground covers them.
      super.draw(canvas);
      if(this.foreground != null) {
         Drawable drawable = this.foreground;
         if(this.boundsChanged) {
            // The flag is cleared before the bounds are rebuilt, and the bounds are then reused by
            // every later frame until the next layout or size change.
            this.boundsChanged = false;
            Rect selfBounds = this.selfBounds;
            Rect overlayBounds = this.overlayBounds;
            // Width and height come from the view's own edges, so selfBounds is in local
            // coordinates starting at 0,0.
            int width = this.getRight() - this.getLeft();
            int height = this.getBottom() - this.getTop();
            if(this.foregroundInsidePadding) {
               selfBounds.set(0, 0, width, height);
            } else {
               selfBounds.set(this.getPaddingLeft(), this.getPaddingTop(), width - this.getPaddingRight(), height - this.getPaddingBottom());
            }

            // Fits the drawable's intrinsic size into selfBounds. For example, a 40x40 drawable
            // with CENTER in a 200x100 view gets overlayBounds (80,30,120,70), while FILL
            // stretches it over all of selfBounds.
            Gravity.apply(this.foregroundGravity, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), selfBounds, overlayBounds);
            drawable.setBounds(overlayBounds);
         }

         drawable.draw(canvas);
      }

   }

   @Override
   @TargetApi(21)
   public void drawableHotspotChanged(float x, float y) {
      super.drawableHotspotChanged(x, y);
      if(this.foreground != null) {
         // Passes the touch point on, so hotspot-aware drawables such as ripples start their
         // feedback where the user touched.
         this.foreground.setHotspot(x, y);
      }

   }

}
