// Stand-in for Google Sign-In: the account comes from the result extras the host returns (idToken, email, displayName, photoUrl, id); none gives ApiException 12501.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashSet;

public class GoogleSignIn {

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    /**
     * Builds the account from plain string extras, where the library reads the result Google Play
     * services put in the intent. The options passed to getClient are likewise ignored here.
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra("email");
        if (TextUtils.isEmpty(email)) {
            return Tasks.forException(new ApiException(new Status(12501)));
        }
        String photo = data.getStringExtra("photoUrl");
        String id = data.getStringExtra("id");
        return Tasks.forResult(GoogleSignInAccount.zaa(id, data.getStringExtra("idToken"), email,
                data.getStringExtra("displayName"), null, null, photo == null ? null : Uri.parse(photo),
                Long.MAX_VALUE / 1000, id == null ? email : id, new HashSet<>()));
    }
}
