// The app's expansion-file download service; the licence check goes to the licence-server stand-in, which refuses it.
package br.com.valvoza.mobistar.utils;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class SampleDownloaderService extends DownloaderService {
}
