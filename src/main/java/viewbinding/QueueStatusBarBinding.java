/*
 * Gives typed access to the queue_status_bar layout: two TextViews and a Button under a
 * ConstraintLayout root. No inflate is offered, so the views must already exist under the view
 * passed to bind. bind requires all three ids and throws naming the first absent one.
 */
package viewbinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnevan.androidsdk.R;

/**
 * ViewBinding class for R.layout.queue_status_bar, merged into a QueueStatusBar.
 */
public final class QueueStatusBarBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView titleView;

    @NonNull
    public final TextView subtitleView;

    @NonNull
    public final Button actionButton;

    private QueueStatusBarBinding(@NonNull ConstraintLayout rootView, @NonNull TextView titleView, @NonNull TextView subtitleView, @NonNull Button actionButton) {
        this.rootView = rootView;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
        this.actionButton = actionButton;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Looks up title_view, subtitle_view, then action_button. id is reassigned before each lookup,
     * so leaving the labelled block always reports the id that failed. A root that is not a
     * ConstraintLayout passes the lookups and then fails the cast with ClassCastException.
     */
    @NonNull
    public static QueueStatusBarBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.title_view;
            TextView titleView = ViewBindings.findChildViewById(rootView, id);
            if (titleView == null) {
                break missingId;
            }
            id = R.id.subtitle_view;
            TextView subtitleView = ViewBindings.findChildViewById(rootView, id);
            if (subtitleView == null) {
                break missingId;
            }
            id = R.id.action_button;
            Button actionButton = ViewBindings.findChildViewById(rootView, id);
            if (actionButton == null) {
                break missingId;
            }
            return new QueueStatusBarBinding((ConstraintLayout) rootView, titleView, subtitleView, actionButton);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
