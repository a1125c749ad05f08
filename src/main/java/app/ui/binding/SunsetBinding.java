/*
 * Binds a layout rooted in a CoordinatorLayout and exposes only a card and an explanation text.
 * Both inflate forms forward to bind, which still requires nine child views: the card, a brand
 * text and icon, the explanation, another text, an image, a nested sign_in_layout, a header image
 * and a title. It throws naming the first one missing. Only the root, card and explanation are
 * stored.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnevan.mpc.android.R;

public final class SunsetBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final TextView explanation;

  /**
   * Takes every view bind verified, in bind's order; the body stores only rootView, cardView and
   * explanation.
   */
  private SunsetBinding(@NonNull CoordinatorLayout rootView, @NonNull CardView cardView,
      @NonNull TextView brandText, @NonNull ImageView brandIcon, @NonNull TextView explanation,
      @NonNull TextView getIt, @NonNull ImageView getItOnGooglePlay,
      @NonNull ConstraintLayout signInLayout, @NonNull ImageView sunsetHeader,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.explanation = explanation;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SunsetBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching, so the binding's root is detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SunsetBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // parent, if given, only supplies layout params; attaching is done separately below.
    View root = inflater.inflate(R.layout.activity_sunset, parent, false);
    // parent must be non-null when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SunsetBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The order here is not alphabetical: cardView comes first and the two brand views precede
      // explanation, so with several views missing the earliest in this sequence is the one
      // reported.
      id = R.id.cardView;
      CardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.welnevan;
      TextView brandText = ViewBindings.findChildViewById(rootView, id);
      if (brandText == null) {
        break missingId;
      }

      id = R.id.welnevan_icon;
      ImageView brandIcon = ViewBindings.findChildViewById(rootView, id);
      if (brandIcon == null) {
        break missingId;
      }

      id = R.id.explanation;
      TextView explanation = ViewBindings.findChildViewById(rootView, id);
      if (explanation == null) {
        break missingId;
      }

      id = R.id.get_it;
      TextView getIt = ViewBindings.findChildViewById(rootView, id);
      if (getIt == null) {
        break missingId;
      }

      id = R.id.get_it_on_google_play;
      ImageView getItOnGooglePlay = ViewBindings.findChildViewById(rootView, id);
      if (getItOnGooglePlay == null) {
        break missingId;
      }

      // Required even though it is not stored; lookups search only below rootView, so this ID
      // resolves within this layout's own tree.
      id = R.id.sign_in_layout;
      ConstraintLayout signInLayout = ViewBindings.findChildViewById(rootView, id);
      if (signInLayout == null) {
        break missingId;
      }

      id = R.id.sunset_header;
      ImageView sunsetHeader = ViewBindings.findChildViewById(rootView, id);
      if (sunsetHeader == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The root must be a CoordinatorLayout, or this cast throws ClassCastException after all
      // nine lookups pass.
      return new SunsetBinding((CoordinatorLayout) rootView, cardView, brandText, brandIcon,
          explanation, getIt, getItOnGooglePlay, signInLayout, sunsetHeader, title);
    }
    // For example, if only get_it is absent, the four lookups from cardView to explanation pass,
    // id is R.id.get_it at the break, and the exception names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
