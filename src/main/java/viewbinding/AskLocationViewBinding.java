/*
 * Holds typed references to the four views of the ask_location_view layout: a Spinner, a
 * CircularProgressButton and two TextViews under a ConstraintLayout root. Only bind is offered, so
 * the views must already exist under the view passed to it. bind looks up each id in a fixed
 * order. It either builds the binding or throws an exception naming the first id it could not
 * find. The fields are final and do not change after construction.
 */
package viewbinding;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.apachat.loadingbutton.core.customViews.CircularProgressButton;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnevan.androidsdk.R;

/**
 * ViewBinding class for R.layout.ask_location_view, merged into an AskLocationView.
 */
public final class AskLocationViewBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final Spinner locationSpinner;

    @NonNull
    public final CircularProgressButton submitButton;

    @NonNull
    public final TextView subtitleText;

    @NonNull
    public final TextView nameText;

    private AskLocationViewBinding(@NonNull ConstraintLayout rootView, @NonNull Spinner locationSpinner, @NonNull CircularProgressButton submitButton, @NonNull TextView subtitleText, @NonNull TextView nameText) {
        this.rootView = rootView;
        this.locationSpinner = locationSpinner;
        this.submitButton = submitButton;
        this.subtitleText = subtitleText;
        this.nameText = nameText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Fails fast. When a lookup returns null, the labelled block is left early with id still
     * holding that lookup's id, so the exception names it. For example, a layout without
     * submit_button reports the resource name of R.id.submit_button. The final cast assumes the
     * passed view is itself a ConstraintLayout; any other root type throws ClassCastException even
     * when all four children are found.
     */
    @NonNull
    public static AskLocationViewBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.location_spinner;
            Spinner locationSpinner = ViewBindings.findChildViewById(rootView, id);
            if (locationSpinner == null) {
                break missingId;
            }
            id = R.id.submit_button;
            CircularProgressButton submitButton = ViewBindings.findChildViewById(rootView, id);
            if (submitButton == null) {
                break missingId;
            }
            id = R.id.subtitle_text;
            TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
            if (subtitleText == null) {
                break missingId;
            }
            id = R.id.name_text;
            TextView nameText = ViewBindings.findChildViewById(rootView, id);
            if (nameText == null) {
                break missingId;
            }
            return new AskLocationViewBinding((ConstraintLayout) rootView, locationSpinner, submitButton, subtitleText, nameText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
