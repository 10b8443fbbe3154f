// Stand-in for Tovuti's monitor types: the connectivity listener.
package com.androidstudy.networkmanager;

public interface Monitor {

    interface ConnectivityListener {
        void onConnectivityChanged(int connectionType, boolean isConnected, boolean isFast);
    }
}
