/*
 * Lists what a button must do to turn into a progress spinner and back: take away and restore its
 * icon and text, run and stop the progress animation, draw the progress and done states onto a
 * Canvas, and take a bitmap scaled by width.
 */
package app.button;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * A button that morphs into a progress spinner and back, as ProgressButtonController drives it.
 * View's own isClickable/setClickable and setCompoundDrawables serve for a View that implements it.
 */
public interface MorphButton {
  boolean isClickable();

  void setClickable(boolean clickable);

  void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom);

  void removeIcon();

  void restoreIcon();

  void startProgress();

  void stopProgress();

  void prepareText();

  void restoreText();

  void drawProgress(Canvas canvas);

  void drawDone(Canvas canvas);

  void cancelAnimation();

  void stopMorphing();

  void setImage(int width, Bitmap bitmap);
}
