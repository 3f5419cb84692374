package d3;

import androidx.fragment.app.Fragment;

/**
 * A fragment whose host activity implements the listener interface T.
 */
public class ListenerFragment<T> extends Fragment {

    /**
     * @return the host activity as T, or null while the fragment is not attached
     */
    @SuppressWarnings("unchecked")
    public T getListener() {
        return (T) getActivity();
    }
}
