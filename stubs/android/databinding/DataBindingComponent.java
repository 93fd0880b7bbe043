// Stand-in for the data binding runtime (com.android.databinding:library): the interface the
// data binding compiler generates per app. No binding here uses binding adapters, so it is empty.
package android.databinding;

public interface DataBindingComponent {
}
