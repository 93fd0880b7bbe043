// Stands in for the support library's dynamic animation (com.android.support:support-dynamic-animation,
// not served by any registry reached here): android.support.animation.SpringForce, a damped spring
// that pulls towards its final position.
package android.support.animation;

public final class SpringForce {
    final float finalPosition;
    float stiffness = 1500f;
    float dampingRatio = 0.5f;

    public SpringForce(float finalPosition) {
        this.finalPosition = finalPosition;
    }

    /**
     * Unlike the library, no IllegalArgumentException guards stiffness at or below zero, or a
     * negative damping ratio.
     */
    public SpringForce setStiffness(float stiffness) {
        this.stiffness = stiffness;
        return this;
    }

    public SpringForce setDampingRatio(float dampingRatio) {
        this.dampingRatio = dampingRatio;
        return this;
    }

    /**
     * The spring's acceleration at value, moving at velocity.
     */
    float acceleration(float value, float velocity) {
        return -stiffness * (value - finalPosition) - 2 * dampingRatio * (float) Math.sqrt(stiffness) * velocity;
    }
}
