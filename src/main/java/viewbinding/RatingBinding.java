/*
 * Binds the rating layout: two text views and a RatingBar under a ConstraintLayout root. inflate
 * creates the hierarchy, adds it to parent only on request, and delegates to bind. bind looks up
 * the first text, the second text and the rating bar in that order, and throws on the first one
 * missing. When all three are found, the private constructor stores them with the root.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnevan.androidsdk.R;

/**
 * ViewBinding class for LayoutIds.rating.
 * This class holds references to the views defined in the layout.
 */
public final class RatingBinding implements ViewBinding {
    /**
     * Filled from R.id.labelText, and secondText from R.id.ratingSecondText; the field names do
     * not follow the ids.
     */
    public final TextView firstText;

    public final RatingBar ratingBar;

    private final ConstraintLayout root;

    public final TextView secondText;

    private RatingBinding(ConstraintLayout rootView, TextView firstText, TextView secondText,
                          RatingBar ratingBar) {
        this.root = rootView;
        this.firstText = firstText;
        this.secondText = secondText;
        this.ratingBar = ratingBar;
    }

    @Override
    public ConstraintLayout getRoot() {
        return root;
    }

    /**
     * When attachToParent is true, parent is dereferenced, so it must be non-null in that case.
     */
    public static RatingBinding inflate(LayoutInflater inflater, ViewGroup parent,
                                            boolean attachToParent) {
        View root = inflater.inflate(R.layout.rating, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static RatingBinding bind(View rootView) {
        int id;
        // Lookups run labelText, ratingSecondText, ratingBar, matching the order of the
        // constructor's parameters.
        id = R.id.labelText;
        TextView firstText = ViewBindings.findChildViewById(rootView, id);
        if (firstText != null)
        {
            id = R.id.ratingSecondText;
            TextView secondText = ViewBindings.findChildViewById(rootView, id);
            if (secondText != null)
            {
                id = R.id.ratingBar;
                RatingBar ratingBar = ViewBindings.findChildViewById(rootView, id);
                if (ratingBar != null)
                {
                    // The root must be a ConstraintLayout for this cast to succeed.
                    return new RatingBinding((ConstraintLayout) rootView, firstText, secondText, ratingBar);
                }
            }
        }
        // Example: if both texts exist but R.id.ratingBar does not, id is R.id.ratingBar here and
        // the message names it.
        String name = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
    }
}
