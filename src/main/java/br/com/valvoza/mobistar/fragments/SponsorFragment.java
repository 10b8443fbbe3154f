/*
 * Shows a sponsor intro card for popupTime seconds. newInstance packs the values, onCreate reads
 * them, and bindViews shows the points card first, then after 2 s swaps to the title and logo.
 * Each onResume fills the name and points text, downloads the banner into the logo view, animates
 * the progress bar across popupTime and starts a countdown whose end calls the host's
 * SponsorPopupListener. The host must implement that listener, or attaching throws.
 */
package br.com.valvoza.mobistar.fragments;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;

import br.com.valvoza.mobistar.App;
import br.com.valvoza.mobistar.R;

import br.com.valvoza.mobistar.helpers.MobistarUtils;

import androidx.core.content.res.ResourcesCompat;

import com.androidnetworking.common.ANRequest;
import com.androidnetworking.interfaces.BitmapRequestListener;

// >>>>>Sponsor Intro Info Card
public class SponsorFragment extends TypefaceFragment {
    private SponsorPopupListener listener;
    String sponsorName;
    String pointTitle;
    String points;
    String bannerUrl;
    /**
     * Boxed, and unboxed in onResume, so onCreate must have set them from the arguments.
     */
    Boolean isPastGame;
    Boolean isMoneyPrize;
    int amount;
    /**
     * Seconds; it sets the progress-bar maximum, the animation length and the countdown length.
     */
    int popupTime;
    private ProgressBar progressBar;
    private TextView pointTitleView;
    private TextView nameView,pointsView;
    private ImageView logoView;
    AppCompatTextView titleView;
    CardView pointsCard;
    CountDownTimer timer;
    public SponsorFragment() {}

    private void bindViews( View v) {
        progressBar = v.findViewById(R.id.progress_bar);
        pointTitleView = v.findViewById( R.id.txtSponsorPointTitle);
        nameView = v.findViewById( R.id.txtSponsorName);
        pointsView = v.findViewById( R.id.txtSponsorPoint);
        logoView = v.findViewById(R.id.imgSponsor);
        titleView = v.findViewById( R.id.txtSponsorTitle);
        pointsCard = v.findViewById(R.id.cardViewNamePoint);

        // The point title and points use the font resource loaded here; the other labels use the
        // inherited boldFont.
        Typeface boldTypeface= ResourcesCompat.getFont(getActivity(), R.font.sf_pro_text_bold);
        pointTitleView.setTypeface(boldTypeface);
        TextView titleLabel = v.findViewById( R.id.txtSponsorTitle);
        titleLabel.setTypeface(boldFont);
        nameView.setTypeface(boldFont);
        pointsView.setTypeface(boldTypeface);

        titleView.setVisibility(View.GONE);
        logoView.setVisibility(View.GONE);
        nameView.setVisibility(View.GONE);
        pointsCard.setVisibility(View.VISIBLE);

        // After 2000 ms the points card and name are hidden and the title and logo are shown.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                titleView.setVisibility(View.VISIBLE);
                logoView.setVisibility(View.VISIBLE);
                nameView.setVisibility(View.GONE);
                pointsCard.setVisibility(View.GONE);
            }
        }, 2000);

    }

    /**
     * Stores each value under the key that onCreate reads back.
     */
    public static SponsorFragment newInstance(int popupTime, String sponsor_name, String sponsor_pt_str,
                                              String sponsor_pts,int sponsor_amount,boolean is_money,
                                              String sponsor_logo, String sponsor_banner,Boolean isPastGame) {
        SponsorFragment fragment = new SponsorFragment();
        Bundle args = new Bundle();
        args.putInt("extraPopupTime", popupTime);
        args.putString("Sponosor_POPUP_Name", sponsor_name);
        args.putString("Sponosor_POPUP_Points", sponsor_pts);
        args.putString("Sponosor_POPUP_Point_title", sponsor_pt_str);
        args.putString("Sponosor_POPUP_logo", sponsor_logo);
        args.putString("Sponosor_POPUP_banner", sponsor_banner);
        args.putBoolean("Sponosor_POPUP_IsPastGame", isPastGame);
        args.putInt("Sponosor_POPUP_amount",sponsor_amount);
        args.putBoolean("Sponosor_POPUP_isMoneyPrize",is_money);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Animates the bar from its current progress to popupTime × 100 over popupTime seconds,
     * slowing near the end. With popupTime 5, max and target are both 500 and the run lasts 5000
     * ms, so the bar ends full.
     */
    private void animateProgress(ProgressBar pb, int progressTime) {
        ObjectAnimator animation = ObjectAnimator.ofInt(pb, "progress", pb.getProgress(), progressTime * 100);
        animation.setDuration(popupTime*1000);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.start();
    }

    /**
     * Keeps 100 steps per second, matching animateProgress.
     */
    private void setProgressMax(ProgressBar pb, int max) {
        pb.setMax(max * 100);
    }

    /**
     * Fetches url as a bitmap with AndroidNetworking and sets it on iv when it arrives.
     * forceDownload reads only from the network, and saveInCache false skips caching. Errors are
     * only logged, and an empty url sets the placeholder drawable.
     */
    public void loadBanner( final ImageView iv, Boolean forceDownload, Boolean saveInCache, String url) {
        if( TextUtils.isEmpty(url ) == false ) {
            ANRequest.GetRequestBuilder req = com.androidnetworking.AndroidNetworking.get( url);

            //--Cache
            if( forceDownload) {
                req.getResponseOnlyFromNetwork();
            }
            //--Cache
            if( saveInCache == false ) {
                req.doNotCacheResponse();
            }

            req.build()
                    .getAsBitmap(new BitmapRequestListener() {
                        @Override
                        public void onError(com.androidnetworking.error.ANError anError) {
                            Log.d( "", anError.getErrorDetail()) ;
                        }

                        @Override
                        public void onResponse(Bitmap response) {
                            if( iv != null ) {
                                iv.setImageBitmap( response);
                            }

                        }
                    });
        }
        else {
            iv.setImageDrawable(App.getAppContext().getDrawable(R.mipmap.ic_sponosor_placeholder));
        }
    }

    @Override
    public void onAttach( Activity activity) {
        super.onAttach(activity);
        if (activity instanceof SponsorPopupListener) {
            listener = (SponsorPopupListener) activity;
        } else {
            throw new RuntimeException( activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof SponsorPopupListener) {
            listener = (SponsorPopupListener) context;
        } else {
            throw new RuntimeException( context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }


    /**
     * Missing keys give 0, false or null, as Bundle returns them.
     */
    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            popupTime = getArguments().getInt("extraPopupTime");
            sponsorName = getArguments().getString("Sponosor_POPUP_Name");
            points = getArguments().getString("Sponosor_POPUP_Points");
            pointTitle = getArguments().getString("Sponosor_POPUP_Point_title");
            getArguments().getString("Sponosor_POPUP_logo");
            bannerUrl = getArguments().getString("Sponosor_POPUP_banner");
            isPastGame = getArguments().getBoolean("Sponosor_POPUP_IsPastGame");
            amount = getArguments().getInt("Sponosor_POPUP_amount");
            isMoneyPrize = getArguments().getBoolean("Sponosor_POPUP_isMoneyPrize");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View  v = inflater.inflate( R.layout.fragment_sponser_intro, container, false);
        bindViews( v);

        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        if( timer != null ) {
            timer.cancel();
        }
    }

    /**
     * Runs on every resume, so the text, animation and countdown restart each time. The name gets
     * an "@" prefix, and an empty name or the text "null" leaves just "@".
     */
    @Override
    public void onResume() {
        super.onResume();

        String name = TextUtils.isEmpty(sponsorName ) ? "@" : "@" + sponsorName;
        if(TextUtils.isEmpty(sponsorName) || sponsorName.equalsIgnoreCase("null")) {
            nameView.setText("@");
        } else {
            nameView.setText(name);
        }

        // A money prize shows the formatted amount; otherwise points fill label_pts, with "0" for
        // empty or "null" points.
        if(isMoneyPrize == true) {
            pointsView.setText(MobistarUtils.formatCurrency(amount));
        } else {
            if(TextUtils.isEmpty(points) || points.equalsIgnoreCase("null")) {
                pointsView.setText(String.format(getString(R.string.label_pts ),"0" ));
            } else {
                pointsView.setText(String.format(getString(R.string.label_pts ),points ));
            }
        }

        pointTitleView.setText(pointTitle);

        // A past game gets the strike background over its points.
        if( isPastGame == true ) {
            Drawable strike = androidx.core.content.ContextCompat.getDrawable(getActivity(), R.drawable.strike);
            pointsView.setBackground(strike);
        }

        if(!TextUtils.isEmpty(bannerUrl ) && !bannerUrl.equalsIgnoreCase("null")) {
            loadBanner( logoView, false,true, bannerUrl);
        }

        // The maximum is set before the animation so that the target equals the full bar.
        setProgressMax(progressBar, popupTime);
        animateProgress(progressBar, popupTime);

        Activity activity = getActivity();
        if( isAdded() && activity != null)
        {
            // Runs popupTime * 1000 ms; only onFinish acts. onPause cancels it and each resume
            // starts a new one. The listener is null after onDetach, so a detached card reports
            // nothing.
            timer = new CountDownTimer(popupTime * 1000, 1) {
                @Override
                public void onTick(long millisUntilFinished) {
                    int elapsedSeconds = (int) millisUntilFinished / 1000;
                    if( isAdded()) {

                    }
                    else {

                    }
                }
                @Override
                public void onFinish() {
                    // Cleared so that a later onPause has no finished timer to cancel.
                    timer = null;
                    if( listener != null ) {
                        listener.onSponsorPopupFinished();
                    }
                }
            }.start();
        }

    }

    /**
     * Called once the card's time has run out.
     */
    public interface SponsorPopupListener {
        void onSponsorPopupFinished();
    }
}
