/*
 * Gives the reset-password screen typed access to its two password inputs, their TextInputLayouts,
 * the reset button and a few other views. The inflate overloads build the view tree and pass it to
 * bind. Bind checks eighteen required children in a fixed order and throws on the first one
 * missing. The constructor then stores eight of them with the CoordinatorLayout root.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.apachat.loadingbutton.core.customViews.CircularProgressButton;
import com.welnevan.android.main.view.PoweredByView;
import com.welnevan.mpc.android.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ResetPasswordBinding implements ViewBinding {
  /**
   * Root of the inflated layout after the cast in bind; getRoot returns it.
   */
  @NonNull
  private final CoordinatorLayout coordinatorRoot;

  @NonNull
  public final TextView alreadyHaveAccount;

  @NonNull
  public final CircularProgressButton resetButton;

  /**
   * Each input and its TextInputLayout are separate lookups, so both ids must exist in the XML for
   * bind to succeed.
   */
  @NonNull
  public final TextInputEditText resetConfirm;

  @NonNull
  public final TextInputLayout resetConfirmLayout;

  @NonNull
  public final TextInputEditText resetPasswordInput;

  @NonNull
  public final TextInputLayout resetPasswordLayout;

  /**
   * The child with id root_view. It is a ConstraintLayout, so it is a different object from the
   * CoordinatorLayout that getRoot returns.
   */
  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final FloatingActionButton zendeskChatButton;

  /**
   * Takes the root and all eighteen looked-up views in bind's order but stores only eight. The
   * four headers, the guidelines, the requirements text, poweredBy, the logo and the asterisk text
   * are dropped once bind confirms they exist.
   */
  private ResetPasswordBinding(@NonNull CoordinatorLayout rootView,
      @NonNull TextView alreadyHaveAccount, @NonNull TextView asteriskText,
      @NonNull TextView confirmPasswordHeader, @NonNull TextView createPasswordHeader,
      @NonNull Guideline guidelineEnd, @NonNull Guideline guidelineStart,
      @NonNull PoweredByView poweredBy, @NonNull CircularProgressButton resetButton,
      @NonNull TextInputEditText resetConfirm, @NonNull TextInputLayout resetConfirmLayout,
      @NonNull TextView resetPasswordHeader, @NonNull TextView resetPasswordHeaderTitle,
      @NonNull TextInputEditText resetPasswordInput, @NonNull TextInputLayout resetPasswordLayout,
      @NonNull TextView resetPasswordRequirements, @NonNull ConstraintLayout rootLayout,
      @NonNull ImageView signInHeaderLogo, @NonNull FloatingActionButton zendeskChatButton) {
    this.coordinatorRoot = rootView;
    this.alreadyHaveAccount = alreadyHaveAccount;
    this.resetButton = resetButton;
    this.resetConfirm = resetConfirm;
    this.resetConfirmLayout = resetConfirmLayout;
    this.resetPasswordInput = resetPasswordInput;
    this.resetPasswordLayout = resetPasswordLayout;
    this.rootLayout = rootLayout;
    this.zendeskChatButton = zendeskChatButton;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return coordinatorRoot;
  }

  /**
   * Inflates detached with no parent, so the root gets no layout params generated from a parent.
   */
  @NonNull
  public static ResetPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ResetPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here so the result is the inflated root. The parent, when given, still
    // supplies layout params, and attaching follows below.
    View root = inflater.inflate(R.layout.activity_reset_password, parent, false);
    // A true flag with a null parent throws at addView, so callers who ask to attach must supply a
    // parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The order of lookups matters for error reporting, because the exception names only the first
   * missing id in this sequence.
   */
  @NonNull
  public static ResetPasswordBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    // The labeled block lets any failed lookup jump straight to the error path. Because id is
    // assigned just before each lookup, it still holds the failed id. For example, a missing
    // reset_confirm_layout leaves id as R.id.reset_confirm_layout, and the eight lookups after it
    // are skipped.
    missingId: {
      id = R.id.already_have_account;
      TextView alreadyHaveAccount = ViewBindings.findChildViewById(rootView, id);
      if (alreadyHaveAccount == null) {
        break missingId;
      }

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

      id = R.id.powered_by;
      PoweredByView poweredBy = ViewBindings.findChildViewById(rootView, id);
      if (poweredBy == null) {
        break missingId;
      }

      id = R.id.reset_button;
      CircularProgressButton resetButton = ViewBindings.findChildViewById(rootView, id);
      if (resetButton == null) {
        break missingId;
      }

      // Each input is looked up before its layout, so a screen missing both reports the input's
      // id.
      id = R.id.reset_confirm;
      TextInputEditText resetConfirm = ViewBindings.findChildViewById(rootView, id);
      if (resetConfirm == null) {
        break missingId;
      }

      id = R.id.reset_confirm_layout;
      TextInputLayout resetConfirmLayout = ViewBindings.findChildViewById(rootView, id);
      if (resetConfirmLayout == null) {
        break missingId;
      }

      id = R.id.reset_password_header;
      TextView resetPasswordHeader = ViewBindings.findChildViewById(rootView, id);
      if (resetPasswordHeader == null) {
        break missingId;
      }

      id = R.id.reset_password_header_title;
      TextView resetPasswordHeaderTitle = ViewBindings.findChildViewById(rootView, id);
      if (resetPasswordHeaderTitle == null) {
        break missingId;
      }

      id = R.id.reset_password_input;
      TextInputEditText resetPasswordInput = ViewBindings.findChildViewById(rootView, id);
      if (resetPasswordInput == null) {
        break missingId;
      }

      id = R.id.reset_password_layout;
      TextInputLayout resetPasswordLayout = ViewBindings.findChildViewById(rootView, id);
      if (resetPasswordLayout == null) {
        break missingId;
      }

      id = R.id.reset_password_requirements;
      TextView resetPasswordRequirements = ViewBindings.findChildViewById(rootView, id);
      if (resetPasswordRequirements == null) {
        break missingId;
      }

      id = R.id.root_view;
      ConstraintLayout rootLayout = ViewBindings.findChildViewById(rootView, id);
      if (rootLayout == null) {
        break missingId;
      }

      id = R.id.sign_in_header_logo;
      ImageView signInHeaderLogo = ViewBindings.findChildViewById(rootView, id);
      if (signInHeaderLogo == null) {
        break missingId;
      }

      id = R.id.zendesk_chat_button;
      FloatingActionButton zendeskChatButton = ViewBindings.findChildViewById(rootView, id);
      if (zendeskChatButton == null) {
        break missingId;
      }

      // Reached only when all eighteen lookups succeed. The cast expects the layout root to be a
      // CoordinatorLayout and throws ClassCastException otherwise.
      return new ResetPasswordBinding((CoordinatorLayout) rootView, alreadyHaveAccount, asteriskText,
          confirmPasswordHeader, createPasswordHeader, guidelineEnd, guidelineStart, poweredBy,
          resetButton, resetConfirm, resetConfirmLayout, resetPasswordHeader,
          resetPasswordHeaderTitle, resetPasswordInput, resetPasswordLayout,
          resetPasswordRequirements, rootLayout, signInHeaderLogo, zendeskChatButton);
    }
    // Resolves the failing id to a package:type/entry name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
