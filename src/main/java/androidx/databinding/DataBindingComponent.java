package androidx.databinding;

/**
 * The app's binding component: the data-binding compiler generates this interface with one getter
 * for each class holding instance binding adapters. The app's adapters (utils/BindingAdapters) are
 * static and called directly by the Impls, so it declares nothing.
 */
public interface DataBindingComponent {
}
