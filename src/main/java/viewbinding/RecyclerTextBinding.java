/*
 * Binds the recycler_text layout under a ConstraintLayout root. inflate builds the hierarchy, adds
 * it to parent only when asked, and passes the root to bind. bind requires three children, found
 * in the order R.id.textRecyclerView, R.id.spacerView and R.id.labelText, and throws naming the
 * first one it cannot find. On success the binding exposes the recycler and the label as fields.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnevan.androidsdk.R;

/**
 * ViewBinding class for LayoutIds.recyclerText.
 * This class holds references to the views defined in the layout.
 */
public final class RecyclerTextBinding implements ViewBinding {
    private final ConstraintLayout root;

    /**
     * Filled from R.id.labelText, the same id the label uses in other layouts bound here.
     */
    public final TextView label;

    public final RecyclerView recyclerView;

    private RecyclerTextBinding(ConstraintLayout rootView, RecyclerView recyclerView,
                                View spacer, TextView label) {
        this.root = rootView;
        this.recyclerView = recyclerView;
        this.label = label;
    }

    @Override
    public ConstraintLayout getRoot() {
        return root;
    }

    /**
     * attachToParent true requires a non-null parent, because addView is then called on it.
     */
    public static RecyclerTextBinding inflate(LayoutInflater inflater, ViewGroup parent,
                                                      boolean attachToParent) {
        View root = inflater.inflate(R.layout.recycler_text, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static RecyclerTextBinding bind(View rootView) {
        int id;
        id = R.id.textRecyclerView;
        RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
        if (recyclerView != null) {
            // The spacer view must be present for binding to succeed, so a layout that has the
            // recycler and the label but no R.id.spacerView fails at this point.
            id = R.id.spacerView;
            View spacerView = ViewBindings.findChildViewById(rootView, id);
            if (spacerView != null) {
                id = R.id.labelText;
                TextView label = ViewBindings.findChildViewById(rootView, id);
                if (label != null) {
                    // Arguments follow lookup order; the root must be a ConstraintLayout for the
                    // cast to succeed.
                    return new RecyclerTextBinding((ConstraintLayout) rootView, recyclerView, spacerView, label);
                }
            }
        }
        // Example: with the recycler present and the spacer absent, id is R.id.spacerView here,
        // and the label is never looked up.
        String name = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
    }
}
