/*
 * Gives typed access to the navigation_header layout's six child views under a ConstraintLayout
 * root; among them are a nested ConstraintLayout, a plain View and a ProfileImageView. There is no
 * inflate, so the caller supplies a root that already contains these children. bind finds all six
 * in field order. It either returns a binding with every reference set or throws naming the first
 * missing id.
 */
package viewbinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.welnevan.androidsdk.widgets.ProfileImageView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnevan.androidsdk.R;

/**
 * ViewBinding class for R.layout.navigation_header, merged into a NavigationHeader.
 */
public final class NavigationHeaderBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final View redDotView;

    @NonNull
    public final ImageView settingsIcon;

    /**
     * A nested ConstraintLayout found by id; it is separate from the root layout held in rootView.
     */
    @NonNull
    public final ConstraintLayout patientSelectorLayout;

    @NonNull
    public final ImageView patientSelectorArrow;

    @NonNull
    public final ProfileImageView profileImage;

    @NonNull
    public final TextView nameText;

    private NavigationHeaderBinding(@NonNull ConstraintLayout rootView, @NonNull View redDotView, @NonNull ImageView settingsIcon, @NonNull ConstraintLayout patientSelectorLayout, @NonNull ImageView patientSelectorArrow, @NonNull ProfileImageView profileImage, @NonNull TextView nameText) {
        this.rootView = rootView;
        this.redDotView = redDotView;
        this.settingsIcon = settingsIcon;
        this.patientSelectorLayout = patientSelectorLayout;
        this.patientSelectorArrow = patientSelectorArrow;
        this.profileImage = profileImage;
        this.nameText = nameText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Lookups search the whole subtree under rootView, not only direct children, so nesting a view
     * inside patient_selector_layout does not change whether it is found. With six checks, a
     * broken layout reports only the earliest missing id; once that is fixed, the next run reports
     * the following one.
     */
    @NonNull
    public static NavigationHeaderBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.red_dot_view;
            View redDotView = ViewBindings.findChildViewById(rootView, id);
            if (redDotView == null) {
                break missingId;
            }
            id = R.id.settings_icon;
            ImageView settingsIcon = ViewBindings.findChildViewById(rootView, id);
            if (settingsIcon == null) {
                break missingId;
            }
            id = R.id.patient_selector_layout;
            ConstraintLayout patientSelectorLayout = ViewBindings.findChildViewById(rootView, id);
            if (patientSelectorLayout == null) {
                break missingId;
            }
            id = R.id.patient_selector_arrow;
            ImageView patientSelectorArrow = ViewBindings.findChildViewById(rootView, id);
            if (patientSelectorArrow == null) {
                break missingId;
            }
            id = R.id.profile_image;
            ProfileImageView profileImage = ViewBindings.findChildViewById(rootView, id);
            if (profileImage == null) {
                break missingId;
            }
            id = R.id.name_text;
            TextView nameText = ViewBindings.findChildViewById(rootView, id);
            if (nameText == null) {
                break missingId;
            }
            // The cast requires the passed view to be a ConstraintLayout. The nested
            // patientSelectorLayout is found among the children and so is never the root.
            return new NavigationHeaderBinding((ConstraintLayout) rootView, redDotView, settingsIcon, patientSelectorLayout, patientSelectorArrow, profileImage, nameText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
