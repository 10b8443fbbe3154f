/*
 * Character span whose color can be changed after it is attached; updateDrawState paints its text
 * in the last color set, which is transparent until setColor runs.
 */
package br.com.valvoza.mobistar.utils.textanimation;

import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;

public class TextColorSpan extends CharacterStyle implements UpdateAppearance {

    private int color;

    public TextColorSpan() {
        super();
    }

    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        tp.setColor(color);
    }

}
