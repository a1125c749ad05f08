/*
 * Binds the registration layout, which includes a ViewPager2 and a NestedScrollView, into typed
 * fields. Inflate creates the view tree and hands it to bind. Bind checks ten required children in
 * alphabetical id order and throws on the first one that is absent. The constructor then keeps six
 * of them along with the CoordinatorLayout root.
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
import androidx.core.widget.NestedScrollView;
import androidx.viewpager2.widget.ViewPager2;

import com.welnevan.android.main.view.PoweredByView;
import com.welnevan.mpc.android.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class RegistrationBinding implements ViewBinding {
  /**
   * Top of the inflated tree, cast from bind's argument; this is the value getRoot returns.
   */
  @NonNull
  private final CoordinatorLayout coordinatorRoot;

  @NonNull
  public final TextView alreadyHaveAccount;

  @NonNull
  public final ViewPager2 regPager;

  /**
   * Found by R.id.root_view among the root's descendants, so it is not the object getRoot returns.
   */
  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final NestedScrollView scrollContainer;

  @NonNull
  public final TextView termsOfService;

  @NonNull
  public final FloatingActionButton zendeskChatButton;

  /**
   * Takes all ten looked-up views plus the root but keeps only six. The guidelines, poweredBy and
   * signInHeaderLogo are confirmed present by bind and then discarded.
   */
  private RegistrationBinding(@NonNull CoordinatorLayout rootView,
      @NonNull TextView alreadyHaveAccount, @NonNull Guideline guidelineEnd,
      @NonNull Guideline guidelineStart, @NonNull PoweredByView poweredBy,
      @NonNull ViewPager2 regPager, @NonNull ConstraintLayout rootLayout,
      @NonNull NestedScrollView scrollContainer, @NonNull ImageView signInHeaderLogo,
      @NonNull TextView termsOfService, @NonNull FloatingActionButton zendeskChatButton) {
    this.coordinatorRoot = rootView;
    this.alreadyHaveAccount = alreadyHaveAccount;
    this.regPager = regPager;
    this.rootLayout = rootLayout;
    this.scrollContainer = scrollContainer;
    this.termsOfService = termsOfService;
    this.zendeskChatButton = zendeskChatButton;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return coordinatorRoot;
  }

  /**
   * With no parent, nothing is attached and the root's XML layout params are not generated from a
   * container.
   */
  @NonNull
  public static RegistrationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RegistrationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument stays false even when attaching, so inflate returns the new root rather
    // than parent. Passing parent still lets LayoutInflater build matching layout params.
    View root = inflater.inflate(R.layout.activity_registration, parent, false);
    // Attaching needs a non-null parent; a null parent with true throws at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RegistrationBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    // Each lookup first stores its id, so a break leaves id pointing at the absent view. For
    // example, a missing reg_pager leaves id as R.id.reg_pager and skips the five lookups after
    // it.
    missingId: {
      id = R.id.already_have_account;
      TextView alreadyHaveAccount = ViewBindings.findChildViewById(rootView, id);
      if (alreadyHaveAccount == null) {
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

      id = R.id.reg_pager;
      ViewPager2 regPager = ViewBindings.findChildViewById(rootView, id);
      if (regPager == null) {
        break missingId;
      }

      id = R.id.root_view;
      ConstraintLayout rootLayout = ViewBindings.findChildViewById(rootView, id);
      if (rootLayout == null) {
        break missingId;
      }

      id = R.id.scroll_container;
      NestedScrollView scrollContainer = ViewBindings.findChildViewById(rootView, id);
      if (scrollContainer == null) {
        break missingId;
      }

      id = R.id.sign_in_header_logo;
      ImageView signInHeaderLogo = ViewBindings.findChildViewById(rootView, id);
      if (signInHeaderLogo == null) {
        break missingId;
      }

      id = R.id.terms_of_service;
      TextView termsOfService = ViewBindings.findChildViewById(rootView, id);
      if (termsOfService == null) {
        break missingId;
      }

      id = R.id.zendesk_chat_button;
      FloatingActionButton zendeskChatButton = ViewBindings.findChildViewById(rootView, id);
      if (zendeskChatButton == null) {
        break missingId;
      }

      // This cast throws ClassCastException if the layout's root element is not a
      // CoordinatorLayout.
      return new RegistrationBinding((CoordinatorLayout) rootView, alreadyHaveAccount, guidelineEnd,
          guidelineStart, poweredBy, regPager, rootLayout, scrollContainer, signInHeaderLogo,
          termsOfService, zendeskChatButton);
    }
    // getResourceName yields a package:type/entry string, which goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
