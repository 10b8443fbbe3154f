/*
 * Both helpers build a ChangeBounds and hand it to TransitionManager, which records the views
 * under root now and animates their moves and resizes at the next layout pass. beginTransition
 * adds an anticipate-overshoot curve that dips back and springs past the end;
 * beginDelayedTransition keeps the default curve.
 */
package br.com.valvoza.mobistar.helpers;

import android.transition.ChangeBounds;
import android.transition.TransitionManager;
import android.view.ViewGroup;
import android.view.animation.AnticipateOvershootInterpolator;

// The 300 ms bounds transitions used when question layouts change.
public class TransitionUtils {

    public static final String TAG = "TransitionUtils";

    public static void beginTransition(ViewGroup root) {
        ChangeBounds transition = new ChangeBounds();
        transition.setInterpolator(new AnticipateOvershootInterpolator());
        transition.setDuration(300);
        // Must run before the layout changes it should animate; changes made earlier are not
        // captured.
        TransitionManager.beginDelayedTransition(root, transition);
    }

    public static void beginDelayedTransition(ViewGroup root) {
        ChangeBounds transition = new ChangeBounds();
        transition.setDuration(300);
        TransitionManager.beginDelayedTransition(root, transition);
    }
}
