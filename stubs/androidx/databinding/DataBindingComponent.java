// Stand-in for the interface the data-binding compiler generates for each app (it is in no
// library): the app has no binding adapters of its own, so it declares nothing.
package androidx.databinding;

public interface DataBindingComponent {
}
