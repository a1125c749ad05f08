/*
 * Binds the edit_text layout, which holds a label and an EditText under a ConstraintLayout root.
 * inflate builds the hierarchy and passes its root to bind. bind looks up the label first and the
 * edit field second, and throws on the first one that is missing.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnevan.androidsdk.R;

/**
 * ViewBinding class for LayoutIds.editText.
 * This class holds references to the views defined in the layout.
 */
public final class EditTextBinding implements ViewBinding {
    public final EditText editText;

    /**
     * Taken from R.id.labelText, an id that other bindings here also use; each lookup searches
     * only under the root it was given.
     */
    public final TextView label;

    private final ConstraintLayout root;

    private EditTextBinding(ConstraintLayout rootView, TextView label, EditText editText) {
        this.root = rootView;
        this.label = label;
        this.editText = editText;
    }

    @Override
    public ConstraintLayout getRoot() {
        return root;
    }

    /**
     * parent must be non-null when attachToParent is true, because addView is then called on it.
     */
    public static EditTextBinding inflate(LayoutInflater inflater, ViewGroup parent,
                                              boolean attachToParent) {
        View root = inflater.inflate(R.layout.edit_text, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static EditTextBinding bind(View rootView) {
        int id;
        // The lookup order, label before edit field, decides which id the error names if both are
        // missing: it names R.id.labelText.
        id = R.id.labelText;
        TextView textView = ViewBindings.findChildViewById(rootView, id);
        if (textView != null)
        {
            id = R.id.editText;
            EditText editText = ViewBindings.findChildViewById(rootView, id);
            if (editText != null)
            {
                return new EditTextBinding((ConstraintLayout) rootView, textView, editText);
            }
        }
        // Example: if the label exists but R.id.editText does not, id still equals R.id.editText
        // here, so the message names the edit field.
        String name = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
    }
}
