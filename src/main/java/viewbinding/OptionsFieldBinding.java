/*
 * Gives typed access to the options_field layout: a label TextView and a RecyclerView under a
 * LinearLayout root. inflate creates the tree and bind looks up both children, so a binding never
 * exists with either reference missing. The class sets no adapter on the list; it only holds the
 * views.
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
 * ViewBinding class for R.layout.options_field, a radio or multiselect assessment field.
 */
public final class OptionsFieldBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView label;

    @NonNull
    public final RecyclerView optionsList;

    private OptionsFieldBinding(@NonNull LinearLayout rootView, @NonNull TextView label, @NonNull RecyclerView optionsList) {
        this.rootView = rootView;
        this.label = label;
        this.optionsList = optionsList;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static OptionsFieldBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The layout is inflated unattached so that this call returns its own root rather than
        // parent. Attaching it afterwards with addView needs a non-null parent.
        View root = inflater.inflate(R.layout.options_field, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static OptionsFieldBinding bind(@NonNull View rootView) {
        // If label is absent, the block breaks before options_list is tried, and id still names
        // R.id.label in the message.
        int id;
        missingId: {
            id = R.id.label;
            TextView label = ViewBindings.findChildViewById(rootView, id);
            if (label == null) {
                break missingId;
            }
            id = R.id.options_list;
            RecyclerView optionsList = ViewBindings.findChildViewById(rootView, id);
            if (optionsList == null) {
                break missingId;
            }
            return new OptionsFieldBinding((LinearLayout) rootView, label, optionsList);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
