/*
 * Base fragment that loads the app's text fonts from the assets folder in onCreate and keeps them
 * in public fields for subclasses. Subclasses must call super.onCreate before they use the fonts,
 * and an activity must be attached because the assets are read through getActivity().
 */
package br.com.valvoza.mobistar.fragments;

import android.app.Fragment;
import android.graphics.Typeface;
import android.os.Bundle;

public class TypefaceFragment extends Fragment {

    public Typeface mediumFont;

    public Typeface semiboldFont;

    public Typeface boldFont;

    public Typeface heavyFont;

    public Typeface regularFont;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each instance loads its own Typeface objects; createFromAsset throws if a font file is
        // not found under assets/fonts.
        mediumFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/SF-Pro-Text-Medium.otf");
        semiboldFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/SF-Pro-Text-Semibold.otf");
        boldFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/SF-Pro-Text-Bold.otf");
        heavyFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/SF-Pro-Text-Heavy.otf");
        heavyFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/SF-Pro-Text-Heavy.otf");
        regularFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/SF-Pro-Text-Regular.otf");
    }

}
