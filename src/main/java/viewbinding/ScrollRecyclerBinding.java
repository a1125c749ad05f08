/*
 * Binds the scroll_recycler layout, whose root is a NestedScrollView rather than a
 * ConstraintLayout. inflate creates the hierarchy, attaches it to parent on request, and calls
 * bind. bind requires five children in order: the button, two text views, the RecyclerView and a
 * ConstraintLayout content view. It throws on the first one missing. The resulting binding exposes
 * the button and the RecyclerView as fields.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnevan.androidsdk.R;

/**
 * ViewBinding class for LayoutIds.scrollRecycler.
 * This class holds references to the views defined in the layout.
 */
public final class ScrollRecyclerBinding implements ViewBinding {
    /**
     * Filled from R.id.scrollButton.
     */
    public final Button button;

    /**
     * The root is typed as NestedScrollView, so getRoot returns that type and callers need no
     * cast.
     */
    private final NestedScrollView root;

    public final RecyclerView recyclerView;

    /**
     * The parameters arrive in the same order as the lookups in bind.
     */
    private ScrollRecyclerBinding(NestedScrollView rootView, Button recyclerButton,
                                  TextView headerText, TextView footerText,
                                  RecyclerView recyclerView, ConstraintLayout contentLayout) {
        this.root = rootView;
        this.button = recyclerButton;
        this.recyclerView = recyclerView;
    }

    @Override
    public NestedScrollView getRoot() {
        return root;
    }

    /**
     * A null parent is allowed only when attachToParent is false.
     */
    public static ScrollRecyclerBinding inflate(LayoutInflater inflater, ViewGroup parent,
                                                      boolean attachToParent) {
        View root = inflater.inflate(R.layout.scroll_recycler, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ScrollRecyclerBinding bind(View rootView) {
        int id;
        // The lookup order fixes which id is reported when several views are missing; the button
        // is checked first.
        id = R.id.scrollButton;
        Button recyclerButton = ViewBindings.findChildViewById(rootView, id);
        if (recyclerButton != null)
        {
            id = R.id.scrollFirstText;
            TextView headerText = ViewBindings.findChildViewById(rootView, id);
            if (headerText != null)
            {
                id = R.id.scrollSecondText;
                TextView footerText = ViewBindings.findChildViewById(rootView, id);
                if (footerText != null)
                {
                    id = R.id.scrollRecyclerView;
                    RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
                    if (recyclerView != null)
                    {
                        // The content ConstraintLayout is found as a child of the root, whereas
                        // the root itself must be a NestedScrollView for the cast below to
                        // succeed.
                        id = R.id.scrollContent;
                        ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
                        if (contentLayout != null)
                        {
                            return new ScrollRecyclerBinding((NestedScrollView) rootView, recyclerButton, headerText,
                                                               footerText, recyclerView, contentLayout);
                        }
                    }
                }
            }
        }
        // Example: if the button and both texts exist but R.id.scrollRecyclerView does not, id
        // holds that recycler id here, and R.id.scrollContent is never checked.
        String name = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
    }
}
