/*
 * Binds the lock screen layout's views to fields. bind looks up each required child by id. When
 * all four are found, it wraps them together with the root cast to NestedScrollView. A missing
 * view ends in a NullPointerException that names its resource.
 */
package databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnevan.android.auth.view.widgets.PasscodeViewPager;
import com.welnevan.mpc.android.R;

/**
 * Binds widget_lock_screen, inflated into the lock screen view (a NestedScrollView) itself.
 */
public final class LockScreenBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final ConstraintLayout focusLayout;

  @NonNull
  public final Button logoutButton;

  @NonNull
  public final PasscodeViewPager pager;

  @NonNull
  public final EditText pinField;

  private LockScreenBinding(@NonNull NestedScrollView rootView,
      @NonNull ConstraintLayout focusLayout, @NonNull Button logoutButton,
      @NonNull PasscodeViewPager pager, @NonNull EditText pinField) {
    this.rootView = rootView;
    this.focusLayout = focusLayout;
    this.logoutButton = logoutButton;
    this.pager = pager;
    this.pinField = pinField;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static LockScreenBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets every failed lookup jump to one error path, with id still holding the
    // id that was not found.
    missingId: {
      id = R.id.focus_layout;
      ConstraintLayout focusLayout = ViewBindings.findChildViewById(rootView, id);
      if (focusLayout == null) {
        break missingId;
      }

      id = R.id.logout_button;
      Button logoutButton = ViewBindings.findChildViewById(rootView, id);
      if (logoutButton == null) {
        break missingId;
      }

      id = R.id.pager;
      PasscodeViewPager pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      id = R.id.pin_field;
      EditText pinField = ViewBindings.findChildViewById(rootView, id);
      if (pinField == null) {
        break missingId;
      }

      // The cast requires the root passed in to be the NestedScrollView itself, since the layout
      // is inflated into it; any other root throws ClassCastException.
      return new LockScreenBinding((NestedScrollView) rootView, focusLayout, logoutButton, pager,
          pinField);
    }
    // For example, a layout without pin_field gives a message ending in that view's full resource
    // name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
