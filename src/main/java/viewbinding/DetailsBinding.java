/*
 * Binds the details layout, which holds a progress bar and four DetailsTextView children under a
 * ConstraintLayout root. inflate creates the hierarchy, attaches it to parent only when
 * attachToParent is true, and passes the root to bind. bind fetches the progress bar first and
 * then detailsOne through detailsFour in that order. It throws NullPointerException naming the
 * first of these that it cannot find. Fields are set once by the private constructor, so callers
 * can only obtain a binding through bind or inflate.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnevan.androidsdk.widgets.DetailsTextView;

import com.welnevan.androidsdk.R;

/**
 * ViewBinding class for LayoutIds.details.
 * This class holds references to the views defined in the layout.
 */
public final class DetailsBinding implements ViewBinding {
    /**
     * The field order here differs from the constructor's parameter order; the constructor assigns
     * each field by name, so the order has no effect.
     */
    public final DetailsTextView detailsOne;

    public final DetailsTextView detailsThree;

    public final DetailsTextView detailsTwo;

    public final DetailsTextView detailsFour;

    public final ProgressBar progressBar;

    private final ConstraintLayout root;

    private DetailsBinding(ConstraintLayout rootView, ProgressBar progressBar,
                           DetailsTextView detailsOne, DetailsTextView detailsTwo,
                           DetailsTextView detailsThree, DetailsTextView detailsFour) {
        this.root = rootView;
        this.progressBar = progressBar;
        this.detailsOne = detailsOne;
        this.detailsTwo = detailsTwo;
        this.detailsThree = detailsThree;
        this.detailsFour = detailsFour;
    }

    @Override
    public ConstraintLayout getRoot() {
        return root;
    }

    /**
     * A null parent is allowed only when attachToParent is false, since parent.addView would
     * otherwise be called on it.
     */
    public static DetailsBinding inflate(LayoutInflater inflater, ViewGroup parent,
                                             boolean attachToParent) {
        // Passing false keeps inflate from attaching the view itself, so the returned View is the
        // layout root and addView below adds it once at most.
        View root = inflater.inflate(R.layout.details, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static DetailsBinding bind(View rootView) {
        // Holds the id of the most recent lookup, so the error message after the chain names the
        // view that failed.
        int id;
        id = R.id.progressBar;
        ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
        if (progressBar != null)
        {
            id = R.id.detailsOne;
            DetailsTextView detailsOne = ViewBindings.findChildViewById(rootView, id);
            if (detailsOne != null)
            {
                id = R.id.detailsTwo;
                DetailsTextView detailsTwo = ViewBindings.findChildViewById(rootView, id);
                if (detailsTwo != null)
                {
                    id = R.id.detailsThree;
                    DetailsTextView detailsThree = ViewBindings.findChildViewById(rootView, id);
                    if (detailsThree != null)
                    {
                        id = R.id.detailsFour;
                        DetailsTextView detailsFour = ViewBindings.findChildViewById(rootView, id);
                        if (detailsFour != null)
                        {
                            // The cast requires the inflated or supplied root to be a
                            // ConstraintLayout; another root type throws ClassCastException here.
                            return new DetailsBinding((ConstraintLayout) rootView, progressBar, detailsOne,
                                                         detailsTwo, detailsThree, detailsFour);
                        }
                    }
                }
            }
        }
        // Example: with the progress bar and detailsOne to detailsThree present but detailsFour
        // absent, id is R.id.detailsFour at this point, and getResourceName turns it into the full
        // resource name used in the message.
        String name = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
    }
}
