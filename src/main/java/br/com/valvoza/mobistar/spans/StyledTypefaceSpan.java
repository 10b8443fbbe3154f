/*
 * A text span that draws and measures its text with a given Typeface object, instead of a font
 * family looked up by name. updateDrawState and updateMeasureState both call applyTypeface, so
 * measured widths match the drawn text.
 */
package br.com.valvoza.mobistar.spans;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

public class StyledTypefaceSpan extends TypefaceSpan {

    private final Typeface typeface;

    public StyledTypefaceSpan(String family, Typeface typeface) {
        // The family string only goes to the parent class; the typeface field is what sets the
        // font on the paint.
        super(family);
        this.typeface = typeface;
    }

    // Fakes bold/italic when the paint's current style asks for it but the new typeface lacks it.
    private static void applyTypeface(Paint paint, Typeface typeface) {
        Typeface oldTypeface = paint.getTypeface();
        int oldStyle = oldTypeface == null ? 0 : oldTypeface.getStyle();
        // Example: the paint is bold italic (3) and the new face is bold (1), so 3 & ~1 = 2 and
        // only italic needs to be faked.
        int fakeStyle = oldStyle & ~typeface.getStyle();
        if ((fakeStyle & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }

        if ((fakeStyle & Typeface.ITALIC) != 0) {
            // A negative skew slants the glyphs to the right, the way italic text leans.
            paint.setTextSkewX(-0.25f);
        }

        paint.setTypeface(typeface);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        applyTypeface(ds, typeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        applyTypeface(paint, typeface);
    }
}
