// Stand-in for Branch's integration validator: there is no Branch service to validate against, so it only logs.
package io.branch.referral.validators;

import android.content.Context;
import android.util.Log;

public class IntegrationValidator {

    public static void validate(Context context) {
        Log.d("BranchSDK", "integration validation skipped: Branch stand-in");
    }
}
