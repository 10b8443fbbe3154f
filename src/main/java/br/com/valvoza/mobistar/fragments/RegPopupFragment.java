/*
 * Shows a popup asking the player to register to keep playing, with a close icon and a register
 * button, and passes the choice to the host activity. onCreateView inflates the layout, and
 * setupViews applies fonts and wires the two clicks. Close calls OnRegListener.onRegPopupResult
 * with false and register calls it with true. The listener comes from onAttach, which throws if
 * the host does not implement it, and onDetach clears it.
 */
package br.com.valvoza.mobistar.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;

import br.com.valvoza.mobistar.R;

public class RegPopupFragment extends TypefaceFragment {

    public OnRegListener listener;

    private void setupViews(View root) {
        // A short toast appears each time the view is created.
        Toast.makeText(getActivity(), "open popup screen", Toast.LENGTH_SHORT).show();

        TextView titleLabel = root.findViewById(R.id.txtTitle);
        titleLabel.setTypeface(boldFont);
        AppCompatButton registerButton = root.findViewById(R.id.btnLoginRegi);
        registerButton.setTypeface(boldFont);
        TextView descriptionLabel = root.findViewById(R.id.txtDescription);
        descriptionLabel.setTypeface(mediumFont);

        root.findViewById(R.id.imgClose).setOnClickListener(v -> onCloseClicked(v));
        // The same button as registerButton; it reports true to the listener.
        root.findViewById(R.id.btnLoginRegi).setOnClickListener(v -> onRegisterClicked(v));
    }
    private void onCloseClicked(View v) {
        // Relies on onAttach having set listener; clicks only arrive while the view exists.
        listener.onRegPopupResult(false);
    }

    private void onRegisterClicked(View v) {
        listener.onRegPopupResult(true);
    }
    public RegPopupFragment() {

    }

    /**
     * There are no arguments, so every instance starts the same.
     */
    public static RegPopupFragment newInstance() {
        RegPopupFragment fragment = new RegPopupFragment();
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnRegListener) {
            listener = (OnRegListener) activity;
        } else {
            throw new RuntimeException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * The framework's onAttach(Context) calls onAttach(Activity) through super, so both overrides
     * run; either one throws for a host that does not implement OnRegListener.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnRegListener) {
            listener = (OnRegListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fonts used in setupViews are loaded by this super call.
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reg_to_keep_playing_popup, container, false);
        setupViews(view);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }


    public interface OnRegListener {
        void onRegPopupResult(boolean continued);
    }
}
