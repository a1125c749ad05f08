/*
 * Binds the toggle_buttons layout: a label, two ToggleButtons and a LinearLayout under a
 * ConstraintLayout root. inflate creates the hierarchy, attaches it to parent when asked, and
 * passes the root to bind. bind requires all four children, looked up as label, first toggle,
 * second toggle and then R.id.toggleGroup. It throws naming the first one missing. The binding
 * exposes the label and both toggles as fields.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnevan.androidsdk.R;

/**
 * ViewBinding class for LayoutIds.toggleButtons.
 * This class holds references to the views defined in the layout.
 */
public final class ToggleButtonsBinding implements ViewBinding {
    /**
     * Filled from R.id.labelText, the label id shared with other layouts bound here.
     */
    public final TextView label;

    private final ConstraintLayout root;

    public final ToggleButton firstToggle;

    public final ToggleButton secondToggle;

    /**
     * The parameters come in the order bind looks the views up, with the toggle group last.
     */
    private ToggleButtonsBinding(ConstraintLayout rootView, TextView label,
                                 ToggleButton firstToggle, ToggleButton secondToggle,
                                 LinearLayout toggleLayout) {
        this.root = rootView;
        this.label = label;
        this.firstToggle = firstToggle;
        this.secondToggle = secondToggle;
    }

    @Override
    public ConstraintLayout getRoot() {
        return root;
    }

    /**
     * With attachToParent true, parent must be non-null because addView is called on it.
     */
    public static ToggleButtonsBinding inflate(LayoutInflater inflater, ViewGroup parent,
                                                   boolean attachToParent) {
        View root = inflater.inflate(R.layout.toggle_buttons, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ToggleButtonsBinding bind(View rootView) {
        int id;
        id = R.id.labelText;
        TextView label = ViewBindings.findChildViewById(rootView, id);
        if (label != null)
        {
            id = R.id.firstToggle;
            ToggleButton firstToggle = ViewBindings.findChildViewById(rootView, id);
            if (firstToggle != null)
            {
                id = R.id.secondToggle;
                ToggleButton secondToggle = ViewBindings.findChildViewById(rootView, id);
                if (secondToggle != null)
                {
                    // The toggle group is checked after both toggles, so a layout that has the
                    // toggles but no R.id.toggleGroup fails here.
                    id = R.id.toggleGroup;
                    LinearLayout toggleLayout = ViewBindings.findChildViewById(rootView, id);
                    if (toggleLayout != null)
                    {
                     // The root must be a ConstraintLayout; another type throws ClassCastException
                     // at this cast.
                     return new ToggleButtonsBinding((ConstraintLayout) rootView, label, firstToggle,
                                                        secondToggle, toggleLayout);
                    }
                }
            }
        }
        // Example: if the label is present but R.id.firstToggle is not, id is R.id.firstToggle
        // here, and neither the second toggle nor the group is looked up.
        String name = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
    }
}
