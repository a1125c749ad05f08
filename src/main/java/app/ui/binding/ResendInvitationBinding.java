/*
 * Exposes the resend-invitation screen's email field, resend button and a few other views as typed
 * fields. Inflation hands the root to bind, which looks up thirteen children and throws, with the
 * resource name, on the first one that is absent. Only five children and the root are kept in the
 * built object.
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

public final class ResendInvitationBinding implements ViewBinding {
  /**
   * Holds bind's argument after the CoordinatorLayout cast; only getRoot reads it.
   */
  @NonNull
  private final CoordinatorLayout coordinatorRoot;

  @NonNull
  public final TextView alreadyHaveAccount;

  @NonNull
  public final CircularProgressButton resendButton;

  @NonNull
  public final AppCompatEditText resendEmail;

  /**
   * The child with id root_view, not the object that getRoot returns.
   */
  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final FloatingActionButton zendeskChatButton;

  /**
   * Receives the root and all thirteen views that bind found, in bind's lookup order. Eight of
   * them, such as the headers and guidelines, are not stored.
   */
  private ResendInvitationBinding(@NonNull CoordinatorLayout rootView,
      @NonNull TextView alreadyHaveAccount, @NonNull TextView asteriskText,
      @NonNull TextView emailHeader, @NonNull Guideline guidelineEnd,
      @NonNull Guideline guidelineStart, @NonNull PoweredByView poweredBy,
      @NonNull CircularProgressButton resendButton, @NonNull AppCompatEditText resendEmail,
      @NonNull TextView resendInviteHeaderTitle, @NonNull TextView resendSubtitle,
      @NonNull ConstraintLayout rootLayout, @NonNull ImageView signInHeaderLogo,
      @NonNull FloatingActionButton zendeskChatButton) {
    this.coordinatorRoot = rootView;
    this.alreadyHaveAccount = alreadyHaveAccount;
    this.resendButton = resendButton;
    this.resendEmail = resendEmail;
    this.rootLayout = rootLayout;
    this.zendeskChatButton = zendeskChatButton;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return coordinatorRoot;
  }

  /**
   * No parent means nothing is attached and the root gets no layout params derived from a parent.
   */
  @NonNull
  public static ResendInvitationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ResendInvitationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false here so the inflater returns the inflated root, not parent. Parent is
    // still passed so the layout params match it.
    View root = inflater.inflate(R.layout.activity_resend_invitation, parent, false);
    // Precondition: parent is non-null whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws ClassCastException if rootView is not a CoordinatorLayout, and NullPointerException
   * naming the first missing child.
   */
  @NonNull
  public static ResendInvitationBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    // id is set before every lookup, so a break leaves it naming the missing view. For instance,
    // if resendEmail is absent the message names resendEmail, and the five later lookups never
    // run.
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

      // This lookup and the next use camelCase ids, unlike the rest of this layout, so a rename in
      // the XML must be matched here.
      id = R.id.resendButton;
      CircularProgressButton resendButton = ViewBindings.findChildViewById(rootView, id);
      if (resendButton == null) {
        break missingId;
      }

      id = R.id.resendEmail;
      AppCompatEditText resendEmail = ViewBindings.findChildViewById(rootView, id);
      if (resendEmail == null) {
        break missingId;
      }

      id = R.id.resend_invite_header_title;
      TextView resendInviteHeaderTitle = ViewBindings.findChildViewById(rootView, id);
      if (resendInviteHeaderTitle == null) {
        break missingId;
      }

      id = R.id.resend_subtitle;
      TextView resendSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (resendSubtitle == null) {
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

      // Reached only after all thirteen lookups have returned views.
      return new ResendInvitationBinding((CoordinatorLayout) rootView, alreadyHaveAccount,
          asteriskText, emailHeader, guidelineEnd, guidelineStart, poweredBy, resendButton,
          resendEmail, resendInviteHeaderTitle, resendSubtitle, rootLayout, signInHeaderLogo,
          zendeskChatButton);
    }
    // Turns the numeric id into its full package:type/entry resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
