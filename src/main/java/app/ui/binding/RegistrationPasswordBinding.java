/*
 * Wraps the password-creation layout: it finds the password and confirmation inputs, the input
 * layouts around them and a save button, and exposes them as typed fields. Callers either use
 * inflate, which forwards to bind, or call bind on a view inflated from the same layout. bind also
 * requires several text views and two guidelines that are not stored in fields, so removing any of
 * them from the layout makes binding throw. The ConstraintLayout root is handed out both by
 * getRoot and as containerLayout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.apachat.loadingbutton.core.customViews.CircularProgressButton;
import com.welnevan.mpc.android.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class RegistrationPasswordBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextInputEditText confirmPasswordInput;

  @NonNull
  public final TextInputLayout confirmPasswordLayout;

  @NonNull
  public final TextInputEditText passwordInput;

  @NonNull
  public final TextInputLayout passwordLayout;

  /**
   * This is the same object as rootView, because bind passes the cast root for both arguments.
   */
  @NonNull
  public final ConstraintLayout containerLayout;

  @NonNull
  public final CircularProgressButton savePasswordButton;

  private RegistrationPasswordBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView asteriskText, @NonNull TextView confirmPasswordHeader,
      @NonNull TextView createPasswordHeader, @NonNull TextView createPasswordHeaderTitle,
      @NonNull TextView createPasswordRequirements,
      @NonNull TextView createPasswordRequirementsHeader, @NonNull Guideline guidelineEnd,
      @NonNull Guideline guidelineStart, @NonNull TextInputEditText regConfirm,
      @NonNull TextInputLayout regConfirmLayout, @NonNull TextInputEditText regPasswordInput,
      @NonNull TextInputLayout regPasswordLayoutInner,
      @NonNull ConstraintLayout regPasswordLayout,
      @NonNull CircularProgressButton regPasswordButton) {
    this.rootView = rootView;
    // The names change here: reg_confirm becomes confirmPasswordInput and reg_password_layout
    // becomes passwordLayout, so field names do not match the layout IDs.
    this.confirmPasswordInput = regConfirm;
    this.confirmPasswordLayout = regConfirmLayout;
    this.passwordInput = regPasswordInput;
    this.passwordLayout = regPasswordLayoutInner;
    this.containerLayout = regPasswordLayout;
    this.savePasswordButton = regPasswordButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RegistrationPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent but false lets the inflater build layout params for parent's type without
    // attaching; attaching happens below if asked, so the binding's root is the inflated view, not
    // parent.
    View root = inflater.inflate(R.layout.fragment_registration_password, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RegistrationPasswordBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.asterisk_text;
      TextView asteriskText = ViewBindings.findChildViewById(rootView, id);
      if (asteriskText == null) {
        break missingId;
      }

      id = R.id.confirm_password_header;
      TextView confirmPasswordHeader = ViewBindings.findChildViewById(rootView, id);
      if (confirmPasswordHeader == null) {
        break missingId;
      }

      id = R.id.create_password_header;
      TextView createPasswordHeader = ViewBindings.findChildViewById(rootView, id);
      if (createPasswordHeader == null) {
        break missingId;
      }

      id = R.id.create_password_header_title;
      TextView createPasswordHeaderTitle = ViewBindings.findChildViewById(rootView, id);
      if (createPasswordHeaderTitle == null) {
        break missingId;
      }

      id = R.id.create_password_requirements;
      TextView createPasswordRequirements = ViewBindings.findChildViewById(rootView, id);
      if (createPasswordRequirements == null) {
        break missingId;
      }

      id = R.id.create_password_requirements_header;
      TextView createPasswordRequirementsHeader = ViewBindings.findChildViewById(rootView, id);
      if (createPasswordRequirementsHeader == null) {
        break missingId;
      }

      id = R.id.guideline_end;
      Guideline guidelineEnd = ViewBindings.findChildViewById(rootView, id);
      if (guidelineEnd == null) {
        break missingId;
      }

      id = R.id.guideline_start;
      Guideline guidelineStart = ViewBindings.findChildViewById(rootView, id);
      if (guidelineStart == null) {
        break missingId;
      }

      id = R.id.reg_confirm;
      TextInputEditText regConfirm = ViewBindings.findChildViewById(rootView, id);
      if (regConfirm == null) {
        break missingId;
      }

      id = R.id.reg_confirm_layout;
      TextInputLayout regConfirmLayout = ViewBindings.findChildViewById(rootView, id);
      if (regConfirmLayout == null) {
        break missingId;
      }

      id = R.id.reg_password_input;
      TextInputEditText regPasswordInput = ViewBindings.findChildViewById(rootView, id);
      if (regPasswordInput == null) {
        break missingId;
      }

      id = R.id.reg_password_layout;
      // Named Inner because regPasswordLayout stands for the root container; this one is the
      // TextInputLayout found under reg_password_layout.
      TextInputLayout regPasswordLayoutInner = ViewBindings.findChildViewById(rootView, id);
      if (regPasswordLayoutInner == null) {
        break missingId;
      }

      // The container is the root itself, not a lookup; a root that is not a ConstraintLayout
      // throws ClassCastException here, before the save button is checked.
      ConstraintLayout regPasswordLayout = (ConstraintLayout) rootView;

      id = R.id.save_password_button;
      CircularProgressButton regPasswordButton = ViewBindings.findChildViewById(rootView, id);
      if (regPasswordButton == null) {
        break missingId;
      }

      return new RegistrationPasswordBinding((ConstraintLayout) rootView, asteriskText,
          confirmPasswordHeader, createPasswordHeader, createPasswordHeaderTitle,
          createPasswordRequirements, createPasswordRequirementsHeader, guidelineEnd,
          guidelineStart, regConfirm, regConfirmLayout, regPasswordInput, regPasswordLayoutInner,
          regPasswordLayout, regPasswordButton);
    }
    // Reached only by a break, so id holds the ID that failed. For example, if reg_confirm_layout
    // is absent, the nine earlier lookups succeed, id is R.id.reg_confirm_layout at the break, and
    // the message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
