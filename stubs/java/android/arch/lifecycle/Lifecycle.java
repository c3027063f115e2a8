/*
 * Stand-in for android.arch.lifecycle.Lifecycle (Architecture Components lifecycle, not served here):
 * the type that LifecycleOwner returns; javac needs it for the support library's activities.
 */
package android.arch.lifecycle;

public abstract class Lifecycle {
}
