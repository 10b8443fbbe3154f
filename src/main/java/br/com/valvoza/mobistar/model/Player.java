/*
 * Holds another player's id, username and avatar URL read from a JSON object, and can load that
 * avatar into an ImageView. The image is fetched asynchronously through AndroidNetworking, so
 * loadAvatar returns before the bitmap arrives.
 */
package br.com.valvoza.mobistar.model;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import br.com.valvoza.mobistar.App;
import br.com.valvoza.mobistar.R;
import br.com.valvoza.mobistar.helpers.MobistarUtils;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.BitmapRequestListener;

import org.json.JSONObject;

public class Player {

    private String avatarUrl;
    private String username;
    private String id;

    /**
     * The id is passed in separately and is not read from the JSON.
     */
    public Player(String id, JSONObject json){
        this.username = MobistarUtils.optStringOrNull(json, "username");
        this.avatarUrl = MobistarUtils.optStringOrNull(json, "avatar");
        this.id = id;
    }

    public String getId(){
        return id;
    }

    public String getUsername() {
        return this.username;
    }

    public void loadAvatar(ImageView imageView){
        if(!TextUtils.isEmpty(avatarUrl)){
            // The listener captures the view and sets the bitmap later on success; on error the
            // view keeps whatever it showed before.
            AndroidNetworking
                    .get(avatarUrl)
                    .build()
                    .getAsBitmap(new BitmapRequestListener() {
                        @Override
                        public void onError(ANError anError) {
                        }

                        @Override
                        public void onResponse(Bitmap bitmap) {
                            if (imageView != null) {
                                imageView.setImageBitmap(bitmap);
                            }
                        }
                    });
        }else{
            // With no avatar URL the bundled default avatar is shown at once, with no request.
            imageView.setImageDrawable(App.getAppContext().getDrawable(R.drawable.avatar));
        }
    }
}
