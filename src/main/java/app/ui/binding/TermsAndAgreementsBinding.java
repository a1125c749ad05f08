/*
 * Binds the terms screen: six TermsCheckBoxView boxes and a register button under a
 * ConstraintLayout root. inflate inflates the layout and forwards to bind, which runs eleven
 * lookups and casts the root. The asterisk, consent and title texts and the checkboxes
 * LinearLayout must exist too, though only the button and boxes are stored. The number of boxes is
 * fixed: a seventh needs its own field, constructor parameter and lookup.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.apachat.loadingbutton.core.customViews.CircularProgressButton;
import com.welnevan.android.registration.view.TermsCheckBoxView;
import com.welnevan.mpc.android.R;

public final class TermsAndAgreementsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Filled from reg_pass_button, so the field name and layout ID differ.
   */
  @NonNull
  public final CircularProgressButton registerButton;

  /**
   * Boxes 1 to 6 match terms_check_box_1 to terms_check_box_6; each is found anywhere below the
   * root, not only inside the checkboxes layout.
   */
  @NonNull
  public final TermsCheckBoxView termsCheckBox1;

  @NonNull
  public final TermsCheckBoxView termsCheckBox2;

  @NonNull
  public final TermsCheckBoxView termsCheckBox3;

  @NonNull
  public final TermsCheckBoxView termsCheckBox4;

  @NonNull
  public final TermsCheckBoxView termsCheckBox5;

  @NonNull
  public final TermsCheckBoxView termsCheckBox6;

  /**
   * Arguments follow bind's order; regTermsLayout is the root again, and only the button and the
   * six boxes are stored besides rootView.
   */
  private TermsAndAgreementsBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView asteriskText, @NonNull LinearLayout checkboxes, @NonNull TextView consent,
      @NonNull ConstraintLayout regTermsLayout, @NonNull CircularProgressButton regPassButton,
      @NonNull TextView termsAndAgreements, @NonNull TermsCheckBoxView termsCheckBox1,
      @NonNull TermsCheckBoxView termsCheckBox2, @NonNull TermsCheckBoxView termsCheckBox3,
      @NonNull TermsCheckBoxView termsCheckBox4, @NonNull TermsCheckBoxView termsCheckBox5,
      @NonNull TermsCheckBoxView termsCheckBox6) {
    this.rootView = rootView;
    this.registerButton = regPassButton;
    this.termsCheckBox1 = termsCheckBox1;
    this.termsCheckBox2 = termsCheckBox2;
    this.termsCheckBox3 = termsCheckBox3;
    this.termsCheckBox4 = termsCheckBox4;
    this.termsCheckBox5 = termsCheckBox5;
    this.termsCheckBox6 = termsCheckBox6;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TermsAndAgreementsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params, so the returned root is the inflated view whether or not
    // it is attached below.
    View root = inflater.inflate(R.layout.fragment_terms_and_agreements, parent, false);
    // parent must be non-null when attachToParent is true, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TermsAndAgreementsBinding bind(@NonNull View rootView) {
    // id is set before each lookup so that a break leaves it at the ID that failed.
    int id;
    missingId: {
      id = R.id.asterisk_text;
      TextView asteriskText = ViewBindings.findChildViewById(rootView, id);
      if (asteriskText == null) {
        break missingId;
      }

      id = R.id.checkboxes;
      LinearLayout checkboxes = ViewBindings.findChildViewById(rootView, id);
      if (checkboxes == null) {
        break missingId;
      }

      id = R.id.consent;
      TextView consent = ViewBindings.findChildViewById(rootView, id);
      if (consent == null) {
        break missingId;
      }

      // The root itself is the terms container; a root that is not a ConstraintLayout throws
      // ClassCastException here, before the button and boxes are checked.
      ConstraintLayout regTermsLayout = (ConstraintLayout) rootView;

      id = R.id.reg_pass_button;
      CircularProgressButton regPassButton = ViewBindings.findChildViewById(rootView, id);
      if (regPassButton == null) {
        break missingId;
      }

      id = R.id.terms_and_agreements;
      TextView termsAndAgreements = ViewBindings.findChildViewById(rootView, id);
      if (termsAndAgreements == null) {
        break missingId;
      }

      id = R.id.terms_check_box_1;
      TermsCheckBoxView termsCheckBox1 = ViewBindings.findChildViewById(rootView, id);
      if (termsCheckBox1 == null) {
        break missingId;
      }

      id = R.id.terms_check_box_2;
      TermsCheckBoxView termsCheckBox2 = ViewBindings.findChildViewById(rootView, id);
      if (termsCheckBox2 == null) {
        break missingId;
      }

      id = R.id.terms_check_box_3;
      TermsCheckBoxView termsCheckBox3 = ViewBindings.findChildViewById(rootView, id);
      if (termsCheckBox3 == null) {
        break missingId;
      }

      id = R.id.terms_check_box_4;
      TermsCheckBoxView termsCheckBox4 = ViewBindings.findChildViewById(rootView, id);
      if (termsCheckBox4 == null) {
        break missingId;
      }

      id = R.id.terms_check_box_5;
      TermsCheckBoxView termsCheckBox5 = ViewBindings.findChildViewById(rootView, id);
      if (termsCheckBox5 == null) {
        break missingId;
      }

      id = R.id.terms_check_box_6;
      TermsCheckBoxView termsCheckBox6 = ViewBindings.findChildViewById(rootView, id);
      if (termsCheckBox6 == null) {
        break missingId;
      }

      // The same root was already cast above, so this cast cannot fail once that one has passed.
      return new TermsAndAgreementsBinding((ConstraintLayout) rootView, asteriskText, checkboxes,
          consent, regTermsLayout, regPassButton, termsAndAgreements, termsCheckBox1, termsCheckBox2,
          termsCheckBox3, termsCheckBox4, termsCheckBox5, termsCheckBox6);
    }
    // For example, if only terms_check_box_4 is missing, the eight earlier lookups pass, id is
    // R.id.terms_check_box_4 at the break, and the exception names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
