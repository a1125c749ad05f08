/*
 * Gives typed access to the assessment_fragment layout: three TextViews and a RecyclerView under a
 * LinearLayout root. inflate builds the view tree and hands it to bind. bind looks up every child
 * by id and throws if any is absent, so a binding that exists always holds all four views. The
 * references are final, and the class sets no text or adapter on them.
 */
package viewbinding;

import android.view.View;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnevan.androidsdk.R;

/**
 * ViewBinding class for R.layout.assessment_fragment, one page of an assessment.
 */
public final class AssessmentFragmentBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView assessmentBody;

    @NonNull
    public final TextView header;

    @NonNull
    public final TextView body;

    @NonNull
    public final RecyclerView fieldsRecyclerView;

    private AssessmentFragmentBinding(@NonNull LinearLayout rootView, @NonNull TextView assessmentBody, @NonNull TextView header, @NonNull TextView body, @NonNull RecyclerView fieldsRecyclerView) {
        this.rootView = rootView;
        this.assessmentBody = assessmentBody;
        this.header = header;
        this.body = body;
        this.fieldsRecyclerView = fieldsRecyclerView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with attachToParent false even when attaching, because LayoutInflater.inflate with
     * true returns the parent rather than the layout's own root, and bind needs that root. The
     * parent is still used to build layout params. Parent must be non-null when attachToParent is
     * true, since addView is then called on it.
     */
    @NonNull
    public static AssessmentFragmentBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.assessment_fragment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AssessmentFragmentBinding bind(@NonNull View rootView) {
        // Holds the id of the lookup in progress, so after a break the exception names the first
        // missing view in check order.
        int id;
        missingId: {
            id = R.id.assessment_body;
            TextView assessmentBody = ViewBindings.findChildViewById(rootView, id);
            if (assessmentBody == null) {
                break missingId;
            }
            id = R.id.header;
            TextView header = ViewBindings.findChildViewById(rootView, id);
            if (header == null) {
                break missingId;
            }
            id = R.id.body;
            TextView body = ViewBindings.findChildViewById(rootView, id);
            if (body == null) {
                break missingId;
            }
            id = R.id.fields_recycler_view;
            RecyclerView fieldsRecyclerView = ViewBindings.findChildViewById(rootView, id);
            if (fieldsRecyclerView == null) {
                break missingId;
            }
            return new AssessmentFragmentBinding((LinearLayout) rootView, assessmentBody, header, body, fieldsRecyclerView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
