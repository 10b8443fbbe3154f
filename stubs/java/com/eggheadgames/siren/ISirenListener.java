// Stand-in for Siren's listener: what the update check reports.
package com.eggheadgames.siren;

public interface ISirenListener {

    void onShowUpdateDialog();

    void onLaunchGooglePlay();

    void onSkipVersion();

    void onCancel();

    void onDetectNewVersionWithoutAlert(String message);

    void onError(Exception e);
}
