/*
 * Text view whose glyphs are painted with a vertical gradient, from a faint pink at the top (alpha
 * 50 of 255) to opaque #F73A6C at the bottom.
 */
package br.com.valvoza.mobistar.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class GradientTextView extends AppCompatTextView {


    public GradientTextView(Context context, AttributeSet attrs) {
        super(context, attrs, -1);
    }

    @Override
    protected void onLayout (boolean changed, int left,
                             int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // The gradient spans getHeight(), so it is rebuilt whenever layout changes the bounds; the
        // shader then overrides the text color.
        if (changed) {
            Shader textShader = new LinearGradient(0, 0, 0, getHeight(),
                    Color.argb(50, Color.red(0xF73A6C), Color.green(0xF73A6C), Color.blue(0xF73A6C)),
                    Color.parseColor("#F73A6C"),
                    Shader.TileMode.CLAMP);

            getPaint().setShader(textShader);
        }

    }

}
