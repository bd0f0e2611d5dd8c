/* Stand-in for android.arch.lifecycle:viewmodel's ViewModelStoreOwner (not served). */
package android.arch.lifecycle;

public interface ViewModelStoreOwner {
    ViewModelStore getViewModelStore();
}
