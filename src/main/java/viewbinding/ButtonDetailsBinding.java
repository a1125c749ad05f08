/*
 * Binds the button_details layout to typed view references. inflate builds the layout, adds it to
 * a parent only when asked, and hands the new root to bind. bind looks up the loading button and
 * then the three text views, stopping at the first one it cannot find and throwing with that
 * view's resource name. When all four are found, the private constructor stores them together with
 * the root cast to ConstraintLayout. Every field is final, so a binding never changes after bind
 * returns it.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.apachat.loadingbutton.core.customViews.CircularProgressButton;

import com.welnevan.androidsdk.R;

/**
 * ViewBinding class for LayoutIds.buttonDetails.
 * This class holds references to the views defined in the layout.
 */
public final class ButtonDetailsBinding implements ViewBinding {
    public final TextView firstText;

    /**
     * Filled from the view under R.id.detailsLoadingButton, whose name differs from this field's
     * name.
     */
    public final CircularProgressButton loadingButton;

    private final ConstraintLayout root;

    public final TextView secondText;

    public final TextView thirdText;

    private ButtonDetailsBinding(ConstraintLayout rootView,
                                 CircularProgressButton loadingButton, TextView firstText,
                                 TextView secondText, TextView thirdText) {
        this.root = rootView;
        this.loadingButton = loadingButton;
        this.firstText = firstText;
        this.secondText = secondText;
        this.thirdText = thirdText;
    }

    @Override
    public ConstraintLayout getRoot() {
        return root;
    }

    /**
     * parent may be null only when attachToParent is false, because addView is called on it
     * otherwise.
     */
    public static ButtonDetailsBinding inflate(LayoutInflater inflater, ViewGroup parent,
                                                     boolean attachToParent) {
        // With attach set to false, inflate returns the layout's own root rather than parent,
        // which is the view bind needs; a non-null parent still supplies layout params for that
        // root.
        View root = inflater.inflate(R.layout.button_details, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ButtonDetailsBinding bind(View rootView) {
        // id is reassigned before each lookup, so when one fails it still holds the id of the view
        // that was missing.
        int id;
        id = R.id.detailsLoadingButton;
        CircularProgressButton loadingButton = ViewBindings.findChildViewById(rootView, id);
        if (loadingButton != null)
        {
            id = R.id.firstText;
            TextView firstText = ViewBindings.findChildViewById(rootView, id);
            if (firstText != null)
            {
                id = R.id.secondText;
                TextView secondText = ViewBindings.findChildViewById(rootView, id);
                if (secondText != null)
                {
                    id = R.id.thirdText;
                    TextView thirdText = ViewBindings.findChildViewById(rootView, id);
                    if (thirdText != null)
                    {
                        // A root that is not a ConstraintLayout fails at this cast with
                        // ClassCastException, not with the missing-view exception.
                        return new ButtonDetailsBinding((ConstraintLayout) rootView, loadingButton,
                                                          firstText, secondText,
                                                          thirdText);
                    }
                }
            }
        }
        // Example: if loadingButton and firstText are found but secondText is not, id is
        // R.id.secondText here, and the message ends with that id's full resource name.
        String name = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
    }
}
