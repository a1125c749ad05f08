// Stand-in for the loading button com.apachat.loadingbutton.core.customViews.CircularProgressButton
// (not served from Maven): a Button that is disabled while its work runs.
package com.apachat.loadingbutton.core.customViews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * Only disables; the library's button also morphs into a progress spinner.
 */
public class CircularProgressButton extends AppCompatButton {
  public CircularProgressButton(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /** Shows the button as busy: it takes no clicks until revertAnimation. */
  public void startAnimation() {
    setEnabled(false);
  }

  /** Back to the normal, clickable button. */
  public void revertAnimation() {
    setEnabled(true);
  }
}
