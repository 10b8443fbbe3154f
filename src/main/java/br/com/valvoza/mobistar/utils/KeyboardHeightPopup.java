/*
 * Measures the soft keyboard height with an invisible popup of zero width and full height that
 * resizes along with the input method. Every layout pass of the popup's content view calls
 * onGlobalLayout. That method compares the bottom of the visible frame with the largest bottom
 * seen so far and reports the gap as the keyboard height. Measuring starts only after showPopup,
 * and the listener is skipped while the activity is finishing.
 */
package br.com.valvoza.mobistar.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class KeyboardHeightPopup extends PopupWindow implements ViewTreeObserver.OnGlobalLayoutListener {
  private Activity activity;
  private View rootView;
  private KeyboardHeightListener listener;
  /**
   * Starts at 0 and only grows, so the first reading becomes the baseline that later readings are
   * measured against.
   */
  private int maxVisibleBottom;

  public interface KeyboardHeightListener {
    void onHeightChanged(int height);
  }

  public KeyboardHeightPopup(Activity activity) {
    super(activity);
    try {
      this.activity = activity;
      rootView = new View(activity);
      setContentView(rootView);
      rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
      setBackgroundDrawable(new ColorDrawable(0));
      // Zero width hides the popup. Its full height and ADJUST_RESIZE let the keyboard shrink its
      // visible frame.
      setWidth(0);
      setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
      setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
      setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public KeyboardHeightPopup showPopup() {
    try {
      if (!this.isShowing() && !this.activity.isFinishing()) {
        View decorView = this.activity.getWindow().getDecorView();
        // Posting to the decor view delays the show until the activity's window is attached, which
        // showAtLocation needs.
        decorView.post(new Runnable() {
          @Override
          public void run() {
            KeyboardHeightPopup.this.showAtLocation(decorView, Gravity.NO_GRAVITY, 0, 0);
          }
        });
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return this;
  }

  public KeyboardHeightPopup setListener(KeyboardHeightListener listener) {
    this.listener = listener;
    return this;
  }

  @Override
  public void onGlobalLayout() {
    try {
      Rect rect = new Rect();
      rootView.getWindowVisibleDisplayFrame(rect);

      int currentVisibleBottom = rect.bottom;

      // Remember the largest visible bottom seen so far
      if (currentVisibleBottom > maxVisibleBottom) {
        maxVisibleBottom = currentVisibleBottom;
      }
      // Example: a baseline bottom of 2000 with a keyboard-open bottom of 1200 reports 800; when
      // the keyboard closes it reports 0.
      int heightDiff = maxVisibleBottom - currentVisibleBottom;
      if (listener != null && !this.activity.isFinishing()) {
        listener.onHeightChanged(heightDiff);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
