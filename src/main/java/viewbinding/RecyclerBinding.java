/*
 * Binds the recycler layout, a single RecyclerView under a ConstraintLayout root. inflate builds
 * the hierarchy, adds it to parent when asked, and calls bind. Because bind has only one lookup,
 * it checks that result directly instead of nesting, and returns the binding only when the
 * RecyclerView is found.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnevan.androidsdk.R;

/**
 * ViewBinding class for LayoutIds.recycler.
 * This class holds references to the views defined in the layout.
 */
public final class RecyclerBinding implements ViewBinding {
    private final ConstraintLayout root;

    public final RecyclerView recyclerView;

    private RecyclerBinding(ConstraintLayout rootView, RecyclerView recyclerView) {
        this.root = rootView;
        this.recyclerView = recyclerView;
    }

    @Override
    public ConstraintLayout getRoot() {
        return root;
    }

    /**
     * A null parent is valid only with attachToParent false, since addView is called on parent
     * otherwise.
     */
    public static RecyclerBinding inflate(LayoutInflater inflater, ViewGroup parent,
                                                             boolean attachToParent) {
        View root = inflater.inflate(R.layout.recycler, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static RecyclerBinding bind(View rootView) {
        int id;
        // The view is looked up under R.id.singleRecyclerView, which differs from this binding's
        // field name.
        id = R.id.singleRecyclerView;
        RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
        // With a single lookup, the exception thrown here can only name R.id.singleRecyclerView.
        if (recyclerView == null) {
            String name = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(name));
        }
        // Reached only after the lookup succeeded; a root that is not a ConstraintLayout still
        // throws ClassCastException at this cast.
        return new RecyclerBinding((ConstraintLayout) rootView, recyclerView);
    }
}
