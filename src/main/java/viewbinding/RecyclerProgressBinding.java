/*
 * Binds the progress_recycler layout, a RecyclerView and a ProgressBar under a ConstraintLayout
 * root. inflate creates the hierarchy, optionally attaches it to parent, and calls bind. bind
 * finds the recycler first and the progress bar second, and throws NullPointerException naming the
 * first one that is missing. Both references and the root are final fields set by the private
 * constructor.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnevan.androidsdk.R;

/**
 * ViewBinding class for LayoutIds.progressRecycler.
 * This class holds references to the views defined in the layout.
 */
public final class RecyclerProgressBinding implements ViewBinding {
    private final ConstraintLayout root;

    public final ProgressBar progressBar;

    public final RecyclerView recyclerView;

    private RecyclerProgressBinding(ConstraintLayout rootView, RecyclerView recyclerView,
                                    ProgressBar progressBar) {
        this.root = rootView;
        this.recyclerView = recyclerView;
        this.progressBar = progressBar;
    }

    @Override
    public ConstraintLayout getRoot() {
        return root;
    }

    /**
     * parent is used by addView when attachToParent is true, so it must not be null in that case.
     */
    public static RecyclerProgressBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.progress_recycler, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static RecyclerProgressBinding bind(View rootView) {
        int id;
        // The recycler is checked before the progress bar; if both are missing, the error names
        // only R.id.progressRecyclerView.
        id = R.id.progressRecyclerView;
        RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
        if (recyclerView != null) {
            id = R.id.progressBar;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar != null) {
                // The constructor takes the recycler before the progress bar, the same order as
                // the lookups.
                return new RecyclerProgressBinding((ConstraintLayout) rootView, recyclerView, progressBar);
            }
        }
        // Example: if the recycler is found but R.id.progressBar is not, id holds R.id.progressBar
        // here and the message reports it.
        String name = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
    }
}
