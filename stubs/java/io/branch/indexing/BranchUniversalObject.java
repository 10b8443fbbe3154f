// Stand-in for Branch's universal object: builds the short link https://link.example/<id>?<control parameters>&~feature=<feature> without a service.
package io.branch.indexing;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import io.branch.referral.Branch;
import io.branch.referral.util.LinkProperties;

import java.util.Map;

public class BranchUniversalObject {

    private String canonicalIdentifier = "";

    public BranchUniversalObject setCanonicalIdentifier(String canonicalIdentifier) {
        this.canonicalIdentifier = canonicalIdentifier;
        return this;
    }

    public void generateShortUrl(Context context, LinkProperties linkProperties, Branch.BranchLinkCreateListener callback) {
        Uri.Builder link = Uri.parse("https://link.example/").buildUpon().appendPath(canonicalIdentifier);
        for (Map.Entry<String, String> param : linkProperties.getControlParams().entrySet()) {
            link.appendQueryParameter(param.getKey(), param.getValue());
        }
        if (linkProperties.getFeature() != null) {
            link.appendQueryParameter("~feature", linkProperties.getFeature());
        }
        String url = link.build().toString();
        new Handler(Looper.getMainLooper()).post(() -> callback.onLinkCreate(url, null));
    }
}
