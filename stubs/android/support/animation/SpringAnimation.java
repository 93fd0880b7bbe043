// Stands in for the support library's dynamic animation (com.android.support:support-dynamic-animation,
// not served by any registry reached here): android.support.animation.SpringAnimation, which moves
// a property to its spring's final position, stepping the spring on every frame of the main
// looper's Choreographer until it comes to rest there.
package android.support.animation;

import android.view.Choreographer;

public final class SpringAnimation {
    // Each frame is stepped in pieces of at most 4 ms, which keeps a stiff spring stable.
    private static final float MAX_STEP_SECONDS = 0.004f;
    // Closer than this, and slower than this per second, the spring is at rest.
    private static final float REST_THRESHOLD = 0.1f;

    private final Object target;
    private final FloatPropertyCompat<Object> property;
    private SpringForce spring;
    private float velocity;
    private long lastFrameNanos;
    private boolean running;

    private final Choreographer.FrameCallback frameCallback = new Choreographer.FrameCallback() {
        @Override
        public void doFrame(long frameTimeNanos) {
            if (!running) {
                return;
            }
            // The first frame only marks the start.
            float elapsed = lastFrameNanos == 0 ? 0 : (frameTimeNanos - lastFrameNanos) / 1e9f;
            lastFrameNanos = frameTimeNanos;
            float value = property.getValue(target);
            while (elapsed > 0) {
                float step = Math.min(elapsed, MAX_STEP_SECONDS);
                velocity += spring.acceleration(value, velocity) * step;
                value += velocity * step;
                elapsed -= step;
            }
            if (Math.abs(value - spring.finalPosition) < REST_THRESHOLD && Math.abs(velocity) < REST_THRESHOLD) {
                property.setValue(target, spring.finalPosition);
                running = false;
            } else {
                property.setValue(target, value);
                Choreographer.getInstance().postFrameCallback(this);
            }
        }
    };

    @SuppressWarnings("unchecked")
    public <K> SpringAnimation(K object, FloatPropertyCompat<K> property) {
        this.target = object;
        this.property = (FloatPropertyCompat<Object>) property;
    }

    public SpringAnimation setSpring(SpringForce force) {
        spring = force;
        return this;
    }

    /**
     * Starts from the property's current value at rest. Does nothing while already running.
     */
    public void start() {
        // Unlike the library, start neither requires the main thread nor checks that a spring is
        // set (a missing one fails on the first frame), and it always starts from zero velocity.
        if (running) {
            return;
        }
        running = true;
        velocity = 0;
        lastFrameNanos = 0;
        Choreographer.getInstance().postFrameCallback(frameCallback);
    }
}
