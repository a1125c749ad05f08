package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.apachat.loadingbutton.core.customViews.CircularProgressButton;
import com.welnevan.androidsdk.R;

/**
 * ViewBinding class for R.layout.account_deletion.
 * This class holds references to the views defined in the layout.
 */
public final class AccountDeletionBinding implements ViewBinding {
    private final ConstraintLayout root;

    public final TextView legalText;

    public final CircularProgressButton deleteButton;

    public final Button cancelButton;

    private AccountDeletionBinding(ConstraintLayout rootView, TextView legalText,
                                   CircularProgressButton deleteButton, Button cancelButton) {
        this.root = rootView;
        this.legalText = legalText;
        this.deleteButton = deleteButton;
        this.cancelButton = cancelButton;
    }

    @Override
    public ConstraintLayout getRoot() {
        return root;
    }

    public static AccountDeletionBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.account_deletion, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static AccountDeletionBinding bind(View rootView) {
        int id;
        id = R.id.legalText;
        TextView legalText = ViewBindings.findChildViewById(rootView, id);
        if (legalText != null) {
            id = R.id.deleteButton;
            CircularProgressButton deleteButton = ViewBindings.findChildViewById(rootView, id);
            if (deleteButton != null) {
                id = R.id.cancelButton;
                Button cancelButton = ViewBindings.findChildViewById(rootView, id);
                if (cancelButton != null) {
                    return new AccountDeletionBinding((ConstraintLayout) rootView, legalText, deleteButton, cancelButton);
                }
            }
        }
        String name = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
    }
}
