/*
 * Catches the Back key before the input method gets it, clears this field's focus and consumes the
 * key. Every other key returns false, so it passes on to the normal handling.
 */
package br.com.valvoza.mobistar.helpers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class LoseFocusEditText extends EditText {
    private String TAG = getClass().getName();
    public LoseFocusEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            LoseFocusEditText.this.clearFocus();
            return true;
        }
        return false;
    }
}
