/*
 * Gives typed access to the details_text_view layout: two ImageViews and two TextViews under a
 * ConstraintLayout root. There is no inflate, so the views must already be in place under the view
 * handed to bind. bind checks the four ids in field order. It either returns a binding holding all
 * of them or throws naming the first one absent.
 */
package viewbinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnevan.androidsdk.R;

/**
 * ViewBinding class for R.layout.details_text_view, merged into a DetailsTextView.
 */
public final class DetailsTextViewBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView detailsIcon;

    @NonNull
    public final TextView detailsHeader;

    @NonNull
    public final TextView detailsBody;

    @NonNull
    public final ImageView detailsEditIcon;

    private DetailsTextViewBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView detailsIcon,
                                   @NonNull TextView detailsHeader, @NonNull TextView detailsBody,
                                   @NonNull ImageView detailsEditIcon) {
        this.rootView = rootView;
        this.detailsIcon = detailsIcon;
        this.detailsHeader = detailsHeader;
        this.detailsBody = detailsBody;
        this.detailsEditIcon = detailsEditIcon;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * rootView must be the layout's ConstraintLayout root itself, since it is cast after the
     * lookups. Any other root type throws ClassCastException even when all four children are
     * found. A missing details_body, for example, leaves id at R.id.details_body, and
     * getResourceName turns that into the package:id/details_body form used in the message.
     */
    @NonNull
    public static DetailsTextViewBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.details_icon;
            ImageView detailsIcon = ViewBindings.findChildViewById(rootView, id);
            if (detailsIcon == null) {
                break missingId;
            }
            id = R.id.details_header;
            TextView detailsHeader = ViewBindings.findChildViewById(rootView, id);
            if (detailsHeader == null) {
                break missingId;
            }
            id = R.id.details_body;
            TextView detailsBody = ViewBindings.findChildViewById(rootView, id);
            if (detailsBody == null) {
                break missingId;
            }
            id = R.id.details_edit_icon;
            ImageView detailsEditIcon = ViewBindings.findChildViewById(rootView, id);
            if (detailsEditIcon == null) {
                break missingId;
            }
            return new DetailsTextViewBinding((ConstraintLayout) rootView, detailsIcon, detailsHeader,
                    detailsBody, detailsEditIcon);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
