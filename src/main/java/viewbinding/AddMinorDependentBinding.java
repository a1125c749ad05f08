package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.apachat.loadingbutton.core.customViews.CircularProgressButton;
import com.welnevan.androidsdk.R;

/**
 * ViewBinding class for R.layout.add_minor_dependent.
 * This class holds references to the views defined in the layout.
 */
public final class AddMinorDependentBinding implements ViewBinding {
    private final NestedScrollView root;

    public final TextView subtitleText;

    public final EditText firstNameInput;

    public final EditText lastNameInput;

    public final TextView dobInput;

    public final EditText emailInput;

    public final CheckBox consentCheckBox;

    public final TextView termsText;

    public final CircularProgressButton submitButton;

    private AddMinorDependentBinding(NestedScrollView rootView, TextView subtitleText,
                                     EditText firstNameInput, EditText lastNameInput,
                                     TextView dobInput, EditText emailInput,
                                     CheckBox consentCheckBox, TextView termsText,
                                     CircularProgressButton submitButton) {
        this.root = rootView;
        this.subtitleText = subtitleText;
        this.firstNameInput = firstNameInput;
        this.lastNameInput = lastNameInput;
        this.dobInput = dobInput;
        this.emailInput = emailInput;
        this.consentCheckBox = consentCheckBox;
        this.termsText = termsText;
        this.submitButton = submitButton;
    }

    @Override
    public NestedScrollView getRoot() {
        return root;
    }

    public static AddMinorDependentBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.add_minor_dependent, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static AddMinorDependentBinding bind(View rootView) {
        int[] ids = {R.id.subtitleText, R.id.firstNameInput, R.id.lastNameInput, R.id.dobInput,
                R.id.emailInput, R.id.consentCheckBox, R.id.termsText, R.id.submitButton};
        View[] views = new View[ids.length];
        for (int i = 0; i < ids.length; i++) {
            views[i] = ViewBindings.findChildViewById(rootView, ids[i]);
            if (views[i] == null) {
                String name = rootView.getResources().getResourceName(ids[i]);
                throw new NullPointerException("Missing required view with ID: ".concat(name));
            }
        }
        return new AddMinorDependentBinding((NestedScrollView) rootView, (TextView) views[0],
                (EditText) views[1], (EditText) views[2], (TextView) views[3], (EditText) views[4],
                (CheckBox) views[5], (TextView) views[6], (CircularProgressButton) views[7]);
    }
}
