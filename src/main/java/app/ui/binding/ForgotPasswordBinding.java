/*
 * Turns the inflated forgot-password layout into an object with typed references to its views.
 * Either inflate overload builds the view tree and passes its root to bind. Bind requires thirteen
 * children, found by id in a fixed order, and the private constructor keeps five of them plus the
 * root. An instance never changes after it is built, and getRoot returns the layout's top
 * CoordinatorLayout.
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

import com.apachat.loadingbutton.core.customViews.CircularProgressButton;
import com.welnevan.android.main.view.PoweredByView;
import com.welnevan.mpc.android.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ForgotPasswordBinding implements ViewBinding {
  /**
   * The view passed to bind after its cast to CoordinatorLayout; it is private and read only
   * through getRoot.
   */
  @NonNull
  private final CoordinatorLayout coordinatorRoot;

  @NonNull
  public final TextView alreadyHaveAccount;

  @NonNull
  public final CircularProgressButton forgotButton;

  @NonNull
  public final AppCompatEditText forgotEmail;

  /**
   * The child with id root_view. It is a different object from the CoordinatorLayout that getRoot
   * returns.
   */
  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final FloatingActionButton zendeskChatButton;

  /**
   * Receives every view that bind found but stores only five of them and the root; the other eight
   * arguments are checked by bind and then dropped.
   */
  private ForgotPasswordBinding(@NonNull CoordinatorLayout rootView,
      @NonNull TextView alreadyHaveAccount, @NonNull TextView asteriskText,
      @NonNull TextView emailHeader, @NonNull CircularProgressButton forgotButton,
      @NonNull AppCompatEditText forgotEmail, @NonNull TextView forgotPasswordHeaderTitle,
      @NonNull TextView forgotSubtitle, @NonNull Guideline guidelineEnd,
      @NonNull Guideline guidelineStart, @NonNull PoweredByView poweredBy,
      @NonNull ConstraintLayout rootLayout, @NonNull ImageView signInHeaderLogo,
      @NonNull FloatingActionButton zendeskChatButton) {
    this.coordinatorRoot = rootView;
    this.alreadyHaveAccount = alreadyHaveAccount;
    this.forgotButton = forgotButton;
    this.forgotEmail = forgotEmail;
    this.rootLayout = rootLayout;
    this.zendeskChatButton = zendeskChatButton;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return coordinatorRoot;
  }

  /**
   * With no parent, nothing is attached and no layout params can be generated from a container for
   * the root.
   */
  @NonNull
  public static ForgotPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ForgotPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument stays false so the inflater returns the inflated root rather than parent.
    // Parent is still passed so the root gets layout params that suit it, and attaching is done
    // below.
    View root = inflater.inflate(R.layout.activity_forgot_password, parent, false);
    // When attachToParent is true, parent must be non-null or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws ClassCastException if rootView is not a CoordinatorLayout.
   */
  @NonNull
  public static ForgotPasswordBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    // Each step sets id before its lookup, so a break out of this block leaves id naming the
    // absent view. For example, if forgot_email is missing, id holds R.id.forgot_email and the
    // eight lookups after it never run.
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

      id = R.id.email_header;
      TextView emailHeader = ViewBindings.findChildViewById(rootView, id);
      if (emailHeader == null) {
        break missingId;
      }

      id = R.id.forgot_button;
      CircularProgressButton forgotButton = ViewBindings.findChildViewById(rootView, id);
      if (forgotButton == null) {
        break missingId;
      }

      id = R.id.forgot_email;
      AppCompatEditText forgotEmail = ViewBindings.findChildViewById(rootView, id);
      if (forgotEmail == null) {
        break missingId;
      }

      id = R.id.forgot_password_header_title;
      TextView forgotPasswordHeaderTitle = ViewBindings.findChildViewById(rootView, id);
      if (forgotPasswordHeaderTitle == null) {
        break missingId;
      }

      id = R.id.forgot_subtitle;
      TextView forgotSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (forgotSubtitle == null) {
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

      return new ForgotPasswordBinding((CoordinatorLayout) rootView, alreadyHaveAccount,
          asteriskText, emailHeader, forgotButton, forgotEmail, forgotPasswordHeaderTitle,
          forgotSubtitle, guidelineEnd, guidelineStart, poweredBy, rootLayout, signInHeaderLogo,
          zendeskChatButton);
    }
    // Resolves the failing id to its package:type/entry resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
