/*
 * Wraps the main layout so callers get the lock-screen view and the root ConstraintLayout
 * directly. Inflation feeds bind, which requires the container and lockScreenView children and
 * throws on the first one it can't find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.welnevan.android.auth.view.LockScreenView;
import com.welnevan.mpc.android.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class MainBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootLayout;

  @NonNull
  public final LockScreenView lockScreenView;

  @NonNull
  public final ConstraintLayout rootView;

  /**
   * The root comes in twice, as the getRoot value and as the public rootView field, so both refer
   * to the same object. Container is checked by bind but not stored.
   */
  private MainBinding(@NonNull ConstraintLayout rootView, @NonNull FrameLayout container,
      @NonNull LockScreenView lockScreenView, @NonNull ConstraintLayout rootView2) {
    this.rootLayout = rootView;
    this.lockScreenView = lockScreenView;
    this.rootView = rootView2;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static MainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Attaching is done by hand so bind always receives the inflated root, never the parent.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    // id is updated before each lookup, so after a break it names the view that was not found.
    missingId: {
      id = R.id.container;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.lockScreenView;
      LockScreenView lockScreenView = ViewBindings.findChildViewById(rootView, id);
      if (lockScreenView == null) {
        break missingId;
      }

      // The root itself is not looked up; the layout root serves as rootView, and this cast throws
      // if the root is not a ConstraintLayout.
      ConstraintLayout rootView2 = (ConstraintLayout) rootView;

      return new MainBinding(rootView2, container, lockScreenView, rootView2);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
