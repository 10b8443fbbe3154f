/*
 * Builds the signed-in user's profile either from a saved string map or from a server JSON object,
 * and loads the avatar image into a view. The three constructors differ in where the avatar, phone
 * and email come from. The avatar loaders all end in loadAvatarWithOptions, which maps its two
 * flags onto AndroidNetworking cache settings.
 */
package br.com.valvoza.mobistar.model;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import br.com.valvoza.mobistar.App;
import br.com.valvoza.mobistar.R;
import br.com.valvoza.mobistar.helpers.MobistarUtils;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.BitmapRequestListener;

import java.util.Map;

import org.json.JSONObject;

/**
 * A signed-in user, built from saved preferences or from a JSON response. The one-argument JSON
 * constructor leaves email unset.
 */
public class UserProfile {


    public int id;
    public String token;
    public String username;
    public String avatarUrl;
    public String referralCode;
    public boolean referralApplied;
    public String phoneNumber;
    public String email;


    public UserProfile(Map<String, String> prefs){
        // The map must hold an integer string under "id"; a missing or non-numeric value throws
        // NumberFormatException and no profile is built.
        id = Integer.parseInt(prefs.get("id"));
        token = MobistarUtils.emptyToNull(prefs.get("token"));
        username = MobistarUtils.emptyToNull(prefs.get("username"));
        avatarUrl = MobistarUtils.emptyToNull(prefs.get("avatar"));
        referralCode = MobistarUtils.emptyToNull(prefs.get("referral"));
        // parseBoolean gives true only for "true" in any case, so a missing or other value reads
        // as false.
        referralApplied = Boolean.parseBoolean(MobistarUtils.emptyToNull(prefs.get("is_referral_code_applied")));
        phoneNumber = MobistarUtils.emptyToNull(prefs.get("phone_number"));
        email = MobistarUtils.emptyToNull(prefs.get("email"));
    }

    public UserProfile(JSONObject json) {
        // optInt falls back to 0 when id is missing or not a number.
        this.id = json.optInt("id", 0);
        this.token = MobistarUtils.optStringOrNull(json, "token");
        this.username = MobistarUtils.optStringOrNull(json, "username");
        // Reads avatar_url when it yields a value and otherwise falls back to the avatar key.
        this.avatarUrl = MobistarUtils.optStringOrNull(json, MobistarUtils.optStringOrNull(json, "avatar_url")== null? "avatar": "avatar_url");
        this.referralCode = MobistarUtils.optStringOrNull(json, "referral");
        this.referralApplied = json.optBoolean("is_referral_code_applied");
        this.phoneNumber = MobistarUtils.optStringOrNull(json, "phone_number");
    }

    public UserProfile(JSONObject json, String phoneNumber, String email) {
        this.id = json.optInt("id", 0);
        this.token = MobistarUtils.optStringOrNull(json, "token");
        this.username = MobistarUtils.optStringOrNull(json, "username");

        // Unlike the one-argument JSON constructor, this one reads only the avatar key, and it
        // takes phone and email from the arguments instead of the JSON.
        this.avatarUrl = MobistarUtils.optStringOrNull(json, "avatar");

        this.referralCode = MobistarUtils.optStringOrNull(json, "referral");
        this.referralApplied = json.optBoolean("is_referral_code_applied");
        this.phoneNumber = phoneNumber;

        this.email = email;
    }

    public void loadAvatar(ImageView imageView){
        loadAvatarWithOptions(imageView, false, true);
    }

    public void loadAvatarWithFlag(ImageView imageView, Boolean forceDownload){
        loadAvatarWithOptions(imageView, forceDownload, true);
    }

    /**
     * Both flags are boxed, so passing null throws when they are unboxed.
     */
    public void loadAvatarWithOptions(final ImageView imageView, Boolean forceDownload, Boolean animation){
        if(!TextUtils.isEmpty(avatarUrl)){
            ANRequest.GetRequestBuilder builder = AndroidNetworking
                    .get(avatarUrl);

            if(forceDownload){
                // Forcing a download skips any cached copy of the avatar.
                builder.getResponseOnlyFromNetwork();
            }

            if(!animation){
                // With animation off the fetched image is not stored in the cache.
                builder.doNotCacheResponse();
            }

            builder.build()
                    .getAsBitmap(new BitmapRequestListener() {
                        @Override
                        public void onError(ANError anError) {
                            // Errors are only logged, with an empty tag, and the view keeps its
                            // current image.
                            Log.d("", anError.getErrorDetail());
                        }

                        @Override
                        public void onResponse(Bitmap bitmap) {
                            if (imageView != null) {
                                imageView.setImageBitmap(bitmap);
                            }
                        }
                    });
        }else{
            // An empty URL shows the bundled default avatar immediately without a request.
            imageView.setImageDrawable(App.getAppContext().getDrawable(R.drawable.avatar));
        }
    }
}
