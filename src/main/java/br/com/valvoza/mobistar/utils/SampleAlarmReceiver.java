package br.com.valvoza.mobistar.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

/**
 * When the alarm fires, this receiver hands the broadcast Intent on to
 * {@code SampleDownloaderService}.
 */
public class SampleAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Any exception is printed and swallowed, so onReceive always returns normally.
        try {
            DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, SampleDownloaderService.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
