/*
 * Stand-in for android.arch.lifecycle.ViewModelStore (Architecture Components viewmodel, not served here):
 * the type that ViewModelStoreOwner returns; javac needs it for the support library's FragmentActivity.
 */
package android.arch.lifecycle;

public class ViewModelStore {
}
