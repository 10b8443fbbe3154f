/*
 * Inflates the video layout and keeps its host as a VideoListener. The interface declares no
 * methods, so attaching only checks that the host implements it. onDestroy calls releaseResources
 * before teardown.
 */
package br.com.valvoza.mobistar.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.valvoza.mobistar.R;

public class VideoFragment extends Fragment
{

    public VideoFragment() {
        new Handler();
    }

    public void releaseResources() {
    }

    /**
     * Uses the same "streaming_data" key as GameQuestionFragment.
     */
    public static VideoFragment newInstance( String streamingData) {
        VideoFragment fragment = new VideoFragment();
        Bundle args = new Bundle();
        args.putString("streaming_data", streamingData);
        fragment.setArguments(args);
        return fragment;
    }

    private VideoListener listener;

    /**
     * Both onAttach overloads throw when the host does not implement VideoListener.
     */
    @Override
    public void onAttach( Activity activity) {
        super.onAttach(activity);
        if (activity instanceof VideoListener) {
            listener = (VideoListener) activity;
        } else {
            throw new RuntimeException( activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof VideoListener) {
            listener = (VideoListener) context;
        } else {
            throw new RuntimeException( context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String streamingData = getArguments().getString("streaming_data");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        // Returns the inflated layout without binding any views.
        return inflater.inflate( R.layout.fragment_video, container, false);
    }

    @Override
    public void onDestroy() {
        releaseResources();
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public interface VideoListener {
    }
}
