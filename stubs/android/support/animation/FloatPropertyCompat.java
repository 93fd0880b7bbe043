// Stands in for the support library's dynamic animation (com.android.support:support-dynamic-animation,
// not served by any registry reached here): android.support.animation.FloatPropertyCompat, a named
// float property of an object that an animation drives.
package android.support.animation;

public abstract class FloatPropertyCompat<T> {
    final String propertyName;

    public FloatPropertyCompat(String name) {
        propertyName = name;
    }

    public abstract float getValue(T object);

    public abstract void setValue(T object, float value);
}
