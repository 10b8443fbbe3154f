// The app's expansion-file download service; it carries no licence key, so the licence check refuses.
package br.com.valvoza.mobistar.utils;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class SampleDownloaderService extends DownloaderService {

    @Override
    public String getPublicKey() {
        return null;
    }

    @Override
    public byte[] getSALT() {
        return new byte[20];
    }

    @Override
    public String getAlarmReceiverClassName() {
        return SampleAlarmReceiver.class.getName();
    }
}
