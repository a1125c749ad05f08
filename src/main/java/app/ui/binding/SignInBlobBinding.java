/*
 * Binds the sign-in layout, rooted in a CoordinatorLayout, to typed fields: email and password
 * inputs, the login button, the link and label texts, a debug menu button with its sheet, and a
 * chat button. Both inflate forms end in bind, which looks up twenty-two child views in
 * alphabetical ID order and throws on the first one missing. Thirteen of those views are kept as
 * fields; the headers, guidelines, powered-by view and the other texts must exist but are not
 * stored. Changing a field's type needs the matching view in the layout to have that type.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.apachat.loadingbutton.core.customViews.CircularProgressButton;
import com.welnevan.android.debug.DebugSheet;
import com.welnevan.android.main.view.PoweredByView;
import com.welnevan.mpc.android.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class SignInBlobBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final TextView appVersion;

  @NonNull
  public final FloatingActionButton debugMenuButton;

  /**
   * A custom view type; bind's assignment casts whatever has this ID, so a view of another type
   * throws ClassCastException there rather than the missing-view error.
   */
  @NonNull
  public final DebugSheet debugSheet;

  @NonNull
  public final TextView forgotPassword;

  @NonNull
  public final TextView lostInvitation;

  /**
   * Filled from sign_in_email_edit_text; it is a plain AppCompatEditText, while passwordField is a
   * material TextInputEditText.
   */
  @NonNull
  public final AppCompatEditText emailField;

  @NonNull
  public final ImageView headerLogo;

  /**
   * A ConstraintLayout nested below the coordinator root and found by lookup, unlike the
   * registration and terms bindings, whose container is the root itself.
   */
  @NonNull
  public final ConstraintLayout signInLayout;

  @NonNull
  public final CircularProgressButton loginButton;

  @NonNull
  public final TextInputEditText passwordField;

  @NonNull
  public final TextView registerText;

  @NonNull
  public final TextView tosText;

  @NonNull
  public final FloatingActionButton zendeskChatButton;

  /**
   * Arguments follow bind's lookup order, not field order, and several are renamed when stored,
   * such as signInLoginButton becoming loginButton.
   */
  private SignInBlobBinding(@NonNull CoordinatorLayout rootView, @NonNull TextView appVersion,
      @NonNull TextView asteriskText, @NonNull FloatingActionButton debugMenuButton,
      @NonNull DebugSheet debugSheet, @NonNull TextView emailHeader, @NonNull TextView forgotPassword,
      @NonNull Guideline guidelineEnd, @NonNull Guideline guidelineStart,
      @NonNull TextView lostInvitation, @NonNull TextView passwordHeader,
      @NonNull TextInputLayout passwordTextInputWrapper, @NonNull PoweredByView poweredBy,
      @NonNull AppCompatEditText appCompatEditText, @NonNull ImageView signInHeaderLogo,
      @NonNull TextView signInHeaderTitle, @NonNull ConstraintLayout signInLayout,
      @NonNull CircularProgressButton signInLoginButton,
      @NonNull TextInputEditText signInPasswordEditText, @NonNull TextView signInRegister,
      @NonNull TextView signInTos, @NonNull TextView signInWelcomeText,
      @NonNull FloatingActionButton zendeskChatButton) {
    this.rootView = rootView;
    this.appVersion = appVersion;
    this.debugMenuButton = debugMenuButton;
    this.debugSheet = debugSheet;
    this.forgotPassword = forgotPassword;
    this.lostInvitation = lostInvitation;
    this.emailField = appCompatEditText;
    this.headerLogo = signInHeaderLogo;
    this.signInLayout = signInLayout;
    this.loginButton = signInLoginButton;
    this.passwordField = signInPasswordEditText;
    this.registerText = signInRegister;
    this.tosText = signInTos;
    this.zendeskChatButton = zendeskChatButton;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SignInBlobBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with no parent and no attaching, so the returned root is detached and gets
    // no layout params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SignInBlobBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so the binding's root is this view even when parent is given;
    // parent is only used for layout params here.
    View root = inflater.inflate(R.layout.activity_signin_blob, parent, false);
    // parent must be non-null when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SignInBlobBinding bind(@NonNull View rootView) {
    // Each lookup sets id first, so a break leaves id at the view that was not found.
    int id;
    missingId: {
      id = R.id.app_version;
      TextView appVersion = ViewBindings.findChildViewById(rootView, id);
      if (appVersion == null) {
        break missingId;
      }

      id = R.id.asterisk_text;
      TextView asteriskText = ViewBindings.findChildViewById(rootView, id);
      if (asteriskText == null) {
        break missingId;
      }

      id = R.id.debug_menu_button;
      FloatingActionButton debugMenuButton = ViewBindings.findChildViewById(rootView, id);
      if (debugMenuButton == null) {
        break missingId;
      }

      id = R.id.debug_sheet;
      DebugSheet debugSheet = ViewBindings.findChildViewById(rootView, id);
      if (debugSheet == null) {
        break missingId;
      }

      id = R.id.email_header;
      TextView emailHeader = ViewBindings.findChildViewById(rootView, id);
      if (emailHeader == null) {
        break missingId;
      }

      id = R.id.forgot_password;
      TextView forgotPassword = ViewBindings.findChildViewById(rootView, id);
      if (forgotPassword == null) {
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

      id = R.id.lost_invitation;
      TextView lostInvitation = ViewBindings.findChildViewById(rootView, id);
      if (lostInvitation == null) {
        break missingId;
      }

      id = R.id.password_header;
      TextView passwordHeader = ViewBindings.findChildViewById(rootView, id);
      if (passwordHeader == null) {
        break missingId;
      }

      id = R.id.password_text_input_wrapper;
      TextInputLayout passwordTextInputWrapper = ViewBindings.findChildViewById(rootView, id);
      if (passwordTextInputWrapper == null) {
        break missingId;
      }

      id = R.id.powered_by;
      PoweredByView poweredBy = ViewBindings.findChildViewById(rootView, id);
      if (poweredBy == null) {
        break missingId;
      }

      id = R.id.sign_in_email_edit_text;
      AppCompatEditText signInEmailEditText = ViewBindings.findChildViewById(rootView, id);
      if (signInEmailEditText == null) {
        break missingId;
      }

      id = R.id.sign_in_header_logo;
      ImageView signInHeaderLogo = ViewBindings.findChildViewById(rootView, id);
      if (signInHeaderLogo == null) {
        break missingId;
      }

      id = R.id.sign_in_header_title;
      TextView signInHeaderTitle = ViewBindings.findChildViewById(rootView, id);
      if (signInHeaderTitle == null) {
        break missingId;
      }

      id = R.id.sign_in_layout;
      ConstraintLayout signInLayout = ViewBindings.findChildViewById(rootView, id);
      if (signInLayout == null) {
        break missingId;
      }

      id = R.id.sign_in_login_button;
      CircularProgressButton signInLoginButton = ViewBindings.findChildViewById(rootView, id);
      if (signInLoginButton == null) {
        break missingId;
      }

      id = R.id.sign_in_password_edit_text;
      TextInputEditText signInPasswordEditText = ViewBindings.findChildViewById(rootView, id);
      if (signInPasswordEditText == null) {
        break missingId;
      }

      id = R.id.sign_in_register;
      TextView signInRegister = ViewBindings.findChildViewById(rootView, id);
      if (signInRegister == null) {
        break missingId;
      }

      id = R.id.sign_in_tos;
      TextView signInTos = ViewBindings.findChildViewById(rootView, id);
      if (signInTos == null) {
        break missingId;
      }

      id = R.id.sign_in_welcome_text;
      TextView signInWelcomeText = ViewBindings.findChildViewById(rootView, id);
      if (signInWelcomeText == null) {
        break missingId;
      }

      id = R.id.zendesk_chat_button;
      FloatingActionButton zendeskChatButton = ViewBindings.findChildViewById(rootView, id);
      if (zendeskChatButton == null) {
        break missingId;
      }

      // The root must be a CoordinatorLayout; another type throws ClassCastException only after
      // all twenty-two lookups pass.
      return new SignInBlobBinding((CoordinatorLayout) rootView, appVersion, asteriskText,
          debugMenuButton, debugSheet, emailHeader, forgotPassword, guidelineEnd, guidelineStart,
          lostInvitation, passwordHeader, passwordTextInputWrapper, poweredBy,
          signInEmailEditText, signInHeaderLogo, signInHeaderTitle, signInLayout,
          signInLoginButton, signInPasswordEditText, signInRegister, signInTos,
          signInWelcomeText, zendeskChatButton);
    }
    // For example, if only powered_by is absent, the eleven earlier lookups pass, id is
    // R.id.powered_by at the break, and the message names that resource; views missing later in
    // the order are reported only once it is present.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
