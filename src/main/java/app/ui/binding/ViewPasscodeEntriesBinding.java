/*
 * Holds typed references to the title, caption, keyboard card and four PIN entry views found under
 * one root view. bind is the only way to get an instance: it looks the children up once and passes
 * them to the private constructor, so every field is set and non-null for the object's life.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnevan.mpc.android.R;

/**
 * Binds view_passcode_entries, merged into a PasscodeEntryView.
 */
public final class ViewPasscodeEntriesBinding implements ViewBinding {
  /**
   * The view passed to bind, returned by getRoot.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView caption;

  @NonNull
  public final CardView keyboardCard;

  @NonNull
  public final View pinEntry1;

  @NonNull
  public final View pinEntry2;

  @NonNull
  public final View pinEntry3;

  @NonNull
  public final View pinEntry4;

  @NonNull
  public final TextView title;

  private ViewPasscodeEntriesBinding(@NonNull View rootView, @NonNull TextView caption,
      @NonNull CardView keyboardCard, @NonNull View pinEntry1, @NonNull View pinEntry2,
      @NonNull View pinEntry3, @NonNull View pinEntry4, @NonNull TextView title) {
    this.rootView = rootView;
    this.caption = caption;
    this.keyboardCard = keyboardCard;
    this.pinEntry1 = pinEntry1;
    this.pinEntry2 = pinEntry2;
    this.pinEntry3 = pinEntry3;
    this.pinEntry4 = pinEntry4;
    this.title = title;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * Looks the children up in a fixed order and stops at the first one missing: id still holds that
   * child's id, and the break skips to the error below. For example, if caption is found but
   * keyboard_card is absent, the message ends with the resource name of keyboard_card, such as
   * package:id/keyboard_card.
   */
  @NonNull
  public static ViewPasscodeEntriesBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.caption;
      TextView caption = ViewBindings.findChildViewById(rootView, id);
      if (caption == null) {
        break missingId;
      }

      id = R.id.keyboard_card;
      CardView keyboardCard = ViewBindings.findChildViewById(rootView, id);
      if (keyboardCard == null) {
        break missingId;
      }

      id = R.id.pin_entry_1;
      View pinEntry1 = ViewBindings.findChildViewById(rootView, id);
      if (pinEntry1 == null) {
        break missingId;
      }

      id = R.id.pin_entry_2;
      View pinEntry2 = ViewBindings.findChildViewById(rootView, id);
      if (pinEntry2 == null) {
        break missingId;
      }

      id = R.id.pin_entry_3;
      View pinEntry3 = ViewBindings.findChildViewById(rootView, id);
      if (pinEntry3 == null) {
        break missingId;
      }

      id = R.id.pin_entry_4;
      View pinEntry4 = ViewBindings.findChildViewById(rootView, id);
      if (pinEntry4 == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new ViewPasscodeEntriesBinding(rootView, caption, keyboardCard, pinEntry1, pinEntry2,
          pinEntry3, pinEntry4, title);
    }
    // getResourceName turns the numeric id into a readable "package:type/name" form for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
