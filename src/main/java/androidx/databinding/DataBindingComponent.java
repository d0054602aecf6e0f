package androidx.databinding;

/**
 * The component interface the runtime leaves to the app. It would hold getters for instance
 * binding adapters; the app's bindings use only static adapters, so it is empty.
 */
public interface DataBindingComponent {
}
