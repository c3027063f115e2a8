/*
 * Stand-in for android.arch.lifecycle.ViewModelStoreOwner (Architecture Components viewmodel, not served here):
 * javac needs the type because the support library's FragmentActivity implements it.
 */
package android.arch.lifecycle;

public interface ViewModelStoreOwner {

    ViewModelStore getViewModelStore();
}
