// Stand-in for the APK-expansion download service: its licence check goes to a licence-server stand-in that refuses every request, so it reports STATE_FAILED_UNLICENSED and downloads nothing.
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

public abstract class DownloaderService extends Service {

    private int state;
    private Messenger client;
    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper(), msg -> {
        if (msg.what == DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE) {
            client = msg.replyTo;
            report();
        }
        return true;
    }));

    @Override
    public void onCreate() {
        super.onCreate();
        if (!licenceServerAllows(getPackageName())) {
            state = IDownloaderClient.STATE_FAILED_UNLICENSED;
        }
        report();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    private static boolean licenceServerAllows(String packageName) {
        return false;
    }

    private void report() {
        if (client != null && state != 0) {
            try {
                client.send(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, state, 0));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
