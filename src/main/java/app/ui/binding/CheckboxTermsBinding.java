/*
 * Holds typed references to a checkbox and a text view inside a ConstraintLayout row, built only
 * through bind on a view the caller has already inflated. bind finds both children by ID and
 * passes them to the private constructor, so an instance exists only when both views were found.
 */
package app.ui.binding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnevan.mpc.android.R;

/**
 * Binds a checkbox row.
 */
public final class CheckboxTermsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CheckBox checkbox;

  @NonNull
  public final TextView termsLink;

  private CheckboxTermsBinding(@NonNull ConstraintLayout rootView, @NonNull CheckBox checkbox,
      @NonNull TextView termsLink) {
    this.rootView = rootView;
    this.checkbox = checkbox;
    this.termsLink = termsLink;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CheckboxTermsBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets any failed lookup skip the return; id is assigned before each lookup,
    // so at the throw it still names the view that was missing.
    missingId: {
      id = R.id.checkbox;
      CheckBox checkbox = ViewBindings.findChildViewById(rootView, id);
      if (checkbox == null) {
        break missingId;
      }

      id = com.welnevan.mpc.android.R.id.termsLink;
      TextView termsLink = ViewBindings.findChildViewById(rootView, id);
      if (termsLink == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout; any other root type fails here with
      // ClassCastException, not the missing-view error.
      return new CheckboxTermsBinding((ConstraintLayout) rootView, checkbox, termsLink);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
