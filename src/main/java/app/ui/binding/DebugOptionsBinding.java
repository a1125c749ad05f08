/*
 * Gives typed access to the controls of a debug options panel rooted in a ScrollView: a button,
 * two switches, a close button and a spinner. Only bind creates instances: it looks up each child
 * by ID in the order below and, if all five are found, hands them to the private constructor.
 * There is no inflate method, so the caller inflates the layout and passes its root.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnevan.mpc.android.R;

public final class DebugOptionsBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button addEphemeralButton;

  /**
   * Filled from the auto_recovery ID; the field name does not match the ID.
   */
  @NonNull
  public final SwitchCompat autoRecoverySwitch;

  @NonNull
  public final ImageButton closeButton;

  @NonNull
  public final Spinner environmentSpinner;

  /**
   * Filled from the invalidate_baked_in_certs ID, so search by that ID when changing the layout.
   */
  @NonNull
  public final SwitchCompat invalidateCertsSwitch;

  private DebugOptionsBinding(@NonNull ScrollView rootView, @NonNull Button addEphemeralButton,
      @NonNull SwitchCompat autoRecoverySwitch, @NonNull ImageButton closeButton,
      @NonNull Spinner environmentSpinner, @NonNull SwitchCompat invalidateCertsSwitch) {
    this.rootView = rootView;
    this.addEphemeralButton = addEphemeralButton;
    this.autoRecoverySwitch = autoRecoverySwitch;
    this.closeButton = closeButton;
    this.environmentSpinner = environmentSpinner;
    this.invalidateCertsSwitch = invalidateCertsSwitch;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Fails fast: the first child missing in the order below is the one named, even when later ones
   * are missing too. ViewBindings.findChildViewById searches only below the root, and returns null
   * for a root that is not a ViewGroup, so in that case the first ID is reported.
   */
  @NonNull
  public static DebugOptionsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.add_ephemeral_button;
      Button addEphemeralButton = ViewBindings.findChildViewById(rootView, id);
      if (addEphemeralButton == null) {
        break missingId;
      }

      id = R.id.auto_recovery;
      SwitchCompat autoRecoverySwitch = ViewBindings.findChildViewById(rootView, id);
      if (autoRecoverySwitch == null) {
        break missingId;
      }

      id = R.id.close_btn;
      ImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.environment_spinner;
      Spinner environmentSpinner = ViewBindings.findChildViewById(rootView, id);
      if (environmentSpinner == null) {
        break missingId;
      }

      id = R.id.invalidate_baked_in_certs;
      SwitchCompat invalidateCertsSwitch = ViewBindings.findChildViewById(rootView, id);
      if (invalidateCertsSwitch == null) {
        break missingId;
      }

      // The cast requires a ScrollView root; any other type throws ClassCastException after all
      // lookups have passed.
      return new DebugOptionsBinding((ScrollView) rootView, addEphemeralButton, autoRecoverySwitch,
          closeButton, environmentSpinner, invalidateCertsSwitch);
    }
    // getResourceName turns the numeric ID left in id into its package:type/name form for the
    // message, and throws Resources.NotFoundException if no resource has that ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
