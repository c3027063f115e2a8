/*
 * Stand-in for android.arch.lifecycle.LifecycleOwner (Architecture Components lifecycle, not served here):
 * javac needs the type because the support library's activities implement it.
 */
package android.arch.lifecycle;

public interface LifecycleOwner {

    Lifecycle getLifecycle();
}
