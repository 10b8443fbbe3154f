/*
 * Keeps the splash screen up while it makes sure the app's expansion file exists and is intact,
 * then opens MainActivity. onCreate asks for storage write permission. A grant leads to
 * startDownload, which either hands the download to SampleDownloaderService and binds to it
 * through a client stub, or goes straight to verifyExpansionFiles when the file is already there.
 * The service calls back through the IDownloaderClient methods, which drive the progress bar and
 * trigger verification. Verification checks the zip entries' CRCs on a background task. onCreate
 * also opens MainActivity after two seconds on its own, and onStart and onNewIntent run Branch
 * sessions that store referral values.
 */
package br.com.valvoza.mobistar.activities;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Messenger;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import br.com.valvoza.mobistar.R;
import br.com.valvoza.mobistar.utils.SampleDownloaderService;

import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import java.io.DataInputStream;
import java.io.IOException;

import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity implements IDownloaderClient {
    /**
     * Lists the expected expansion files, each with a main-file flag, a version code and an exact
     * byte size. checkExpansionFiles and verifyExpansionFiles both walk this list and treat a size
     * mismatch as a missing file.
     */
    private static final ExpansionFile[] expansionFiles = {
            new ExpansionFile(true, 22, 67019248L)
    };

    private int state;
    /**
     * Created in showProgressView and null until then, which is why onStart and onStop test it
     * before connecting or disconnecting.
     */
    private IStub downloaderClient;
    /**
     * Proxy to the download service, set once the stub's connection reports back in
     * onServiceConnected.
     */
    private IDownloaderService downloaderService;
    /**
     * Assigned only in showProgressView; both the download callbacks and the verification progress
     * write to it.
     */
    private ProgressBar progressBar;

    /** True if validation should be cancelled */
    private boolean cancelValidation;

    /**
     * Read by the state-19 branch of onDownloadStateChanged, which schedules a retry only while
     * this is false; onRequestPermissionsResult sets it to true when the permission is refused.
     */
    private boolean storagePermissionGranted = false;

    // Utility class to specify expansion files.
    private static class ExpansionFile {
        /**
         * Passed to Helpers.getExpansionAPKFileName to choose between the main and the patch file
         * name.
         */
        public final boolean isMain;
        public final int fileVersion;
        /**
         * Exact expected length in bytes; a file on storage of any other size counts as absent.
         */
        public final long fileSize;

        ExpansionFile(boolean isMain, int fileVersion, long fileSize) {
            this.isMain = isMain;
            this.fileVersion = fileVersion;
            this.fileSize = fileSize;
        }
    }


    /**
     * Creates the client stub for SampleDownloaderService, reloads the layout and looks up the
     * progress bar. startDownload and the permission callback run this before they connect the
     * stub, because connecting a null stub would throw.
     */
    private void showProgressView() {
        downloaderClient = DownloaderClientMarshaller.CreateStub(this, SampleDownloaderService.class);
        setContentView(R.layout.activity_main);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
    }

    private void setErrorState(boolean b) {
    }

    /**
     * Records a new state only when it differs from the stored one.
     */
    private void setState(int state) {
        if (this.state != state) {
            this.state = state;
        }
    }

    @Override
    public void onServiceConnected(Messenger m) {
        // Wraps the service's messenger in a proxy, then hands the service this activity's own
        // messenger, so later progress and state callbacks are routed back here.
        downloaderService = DownloaderServiceMarshaller.CreateProxy(m);
        downloaderService.onClientUpdated(downloaderClient.getMessenger());
    }

    @Override
    public void onDownloadProgress(DownloadProgressInfo downloadProgress) {
        String ss = getString(R.string.kilobytes_per_second,
                Helpers.getSpeedString(downloadProgress.mCurrentSpeed));
        String ssd = getString(R.string.time_remaining,
                Helpers.getTimeRemaining(downloadProgress.mTimeRemaining));

        // Byte counts are longs but ProgressBar takes ints, so both values are shifted right by 8
        // (divided by 256) to stay in range. For example, a total of 67019248 bytes becomes a
        // maximum of 261793, and max and progress keep the same ratio.
        progressBar.setMax((int) (downloadProgress.mOverallTotal >> 8));
        progressBar.setProgress((int) (downloadProgress.mOverallProgress >> 8));

        // Integer percentage computed with long division, so mOverallTotal must be nonzero. For
        // example, 33509624 of 67019248 gives 3350962400 / 67019248 = 50.
        String s = Long.toString(downloadProgress.mOverallProgress * 100 / downloadProgress.mOverallTotal);
        s += "%";
    }

    @Override
    public void onDownloadStateChanged(int i) {
        Log.d("LVLDownloader", "onDownloadStateChanged: " + i);
        setState(i);
        boolean paused;
        boolean indeterminate;
        // Maps each state code to two flags: whether the bar spins indeterminately, and whether
        // the download counts as paused. The paused flag is passed to setErrorState after the
        // switch.
        switch (i) {
            case 1:
            case 2:
            case 3:
                paused = false;
                indeterminate = true;
                break;

            case 4:
                paused = false;
                indeterminate = false;
                break;

            case 5:
                // This state starts verification instead of updating the bar, and it returns early
                // so the flags after the switch are not applied.
                verifyExpansionFiles();

                return;

            case 7:
            case 12:
            case 14:
                paused = true;
                indeterminate = false;
                break;

            case 8:
            case 9:
                paused = true;
                indeterminate = false;
                break;

            // This retries the download 2000 ms later, without blocking the calling (main) thread.
            // Afterwards it falls through, so the bar is still set to paused and not indeterminate.
            case 19:
                if (!storagePermissionGranted) {
                    // wait 2 seconds and request the download again
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isDestroyed()) {
                                startDownload();
                            }
                        }
                    }, 2000);
                }
                // falls through
            case 15:
            case 16:
            case 18:
                paused = true;
                indeterminate = false;
                break;

            // Any code not listed leaves the bar spinning and marks the download as paused.
            default:
                paused = true;
                indeterminate = true;
                break;
        }

        progressBar.setIndeterminate(indeterminate);
        setErrorState(paused);
    }

    /**
     * Checks if all expansion files of the App exist in the SDCard.
     */
    boolean checkExpansionFiles() {
        // Stops at the first file that is missing or has the wrong size, so one bad entry is
        // enough to return false.
        for (ExpansionFile xf : expansionFiles) {
            String fileName = Helpers.getExpansionAPKFileName(this, xf.isMain, xf.fileVersion);
            if (!Helpers.doesFileExist(this, fileName, xf.fileSize, false)) {
                Log.d("LVLDownloader", "APK file does not exist in SDCard");
                return false;
            }
        }
        Log.d("LVLDownloader", "APK file exists in SDCard");

        return true;
    }

    /**
     * Requests to start the downloading of the files by the DownloaderService.
     */
    void startDownload() {
        Log.d("LVLDownloader", "initiateDownload");

        // The service is asked to download only when the file is missing or has the wrong size;
        // otherwise the file goes straight to verification.
        if (!checkExpansionFiles()) {
            try {
                // Build an Intent to start this activity
                Intent notifierIntent = getIntent();
                // Rebuilds an intent to this activity with the original action and categories, so
                // the downloader's notification can bring the user back here. NEW_TASK with
                // CLEAR_TOP reuses an existing instance instead of stacking another.
                Intent launchIntent = new Intent(this, getClass());
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                launchIntent.setAction(notifierIntent.getAction());
                // getCategories returns null rather than an empty set when no categories were
                // added, hence the check.
                if (notifierIntent.getCategories() != null) {
                    for (String category : notifierIntent.getCategories()) {
                        launchIntent.addCategory(category);
                    }
                }

                // Build PendingIntent used to open this activity
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                // Request to start the download
                Log.d("LVLDownloader", "initiateDownload Request to start the download");
                // A nonzero result means the service has work to do, so the progress view and stub
                // are set up and connected. Zero means no download is needed, and the method ends
                // without starting verification.
                int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(this,
                        pendingIntent, SampleDownloaderService.class);

                if (startResult != 0) {
                    Log.d("LVLDownloader", "initiateDownload The DownloaderService has started downloading the files, " +
                            "show progress");
                    showProgressView();
                    downloaderClient.connect(this);
                    return;
                } else
                    Log.d("LVLDownloader", "initiateDownload Download not needed");
            } catch (PackageManager.NameNotFoundException e) {
                // A failed package lookup is only logged, and the splash screen stays as it is.
                Log.e("LVLDownloader", "initiateDownload Cannot find own package! MAYDAY!");
                e.printStackTrace();
            }
        } else
            verifyExpansionFiles();
    }

    /**
     * Reads every entry of each expansion zip on an AsyncTask background thread, compares each
     * entry's CRC32 with the value stored in the zip, and reports progress through
     * onDownloadProgress. The result is true only if every file exists at the right size and every
     * checked entry matches.
     */
    void verifyExpansionFiles() {
        new AsyncTask<Object, DownloadProgressInfo, Boolean>() {
            @Override
            protected Boolean doInBackground(Object... objects) {
                for (ExpansionFile xf : expansionFiles) {
                    String fileName = Helpers.getExpansionAPKFileName(SplashActivity.this, xf.isMain, xf.fileVersion);
                    // Check the size of the zip with the size set here.
                    if (!Helpers.doesFileExist(SplashActivity.this, fileName, xf.fileSize, false)) {
                        return false; // Don't have file in proper size on sdcard.
                    }

                    // Turns the file name into its full path on storage, which ZipResourceFile
                    // needs to open the archive.
                    String fileForNewFile = Helpers.generateSaveFileName(SplashActivity.this, fileName);

                    // One 256 KiB buffer is reused for every chunk of every entry in this file.
                    byte[] buf = new byte[1024 * 256];
                    try {
                        ZipResourceFile zrf = new ZipResourceFile(fileForNewFile);

                        ZipResourceFile.ZipEntryRO[] entries = zrf.getAllEntries();

                        // The sum of the compressed entry sizes is used as the total in the
                        // progress reports.
                        long totalCompressedLength = 0;
                        for (ZipResourceFile.ZipEntryRO entry : entries) {
                            totalCompressedLength += entry.mCompressedLength;
                        }

                        float averageVerifySpeed = 0;
                        long totalBytesRemaining = totalCompressedLength;
                        long timeRemaining;

                        for (ZipResourceFile.ZipEntryRO entry : entries) {
                            // Entries whose stored CRC is -1 are skipped, so they pass without
                            // being read.
                            if (-1 != entry.mCRC32) {
                                // do the file checks
                                long fileLength = entry.mUncompressedLength;
                                java.util.zip.CRC32 crc = new java.util.zip.CRC32();
                                DataInputStream dis = null;
                                try {
                                    dis = new DataInputStream(
                                            zrf.getInputStream(entry.mFileName));

                                    long startTime = SystemClock.uptimeMillis();
                                    while (fileLength > 0) {
                                        // Reads at most one buffer per pass; a 600 KiB entry, for
                                        // example, is read as 256, 256 and 88 KiB. If the entry
                                        // ends early, readFully throws, and the check ends in the
                                        // IOException branch.
                                        long bufferSize = Math.min(fileLength, buf.length);
                                        dis.readFully(buf, 0, (int) bufferSize);

                                        crc.update(buf, 0, (int) bufferSize);
                                        long currentSize = bufferSize;
                                        long currentTime = SystemClock.uptimeMillis();

                                        fileLength -= bufferSize;
                                        long timePassed = currentTime - startTime;

                                        // Stats are updated only after at least one millisecond
                                        // has passed, which also keeps the speed division from
                                        // dividing by zero.
                                        if (timePassed > 0) {
                                            // update stats
                                            float currentSpeedSample = (float) currentSize / (float) timePassed;
                                            if (0 != averageVerifySpeed) {
                                                averageVerifySpeed =
                                                        0.005f * currentSpeedSample + 0.995f * averageVerifySpeed;
                                            } else {
                                                averageVerifySpeed = currentSpeedSample;
                                            }
                                            totalBytesRemaining -= currentSize;
                                            // Remaining bytes divided by bytes per millisecond
                                            // gives milliseconds; for example, 1000000 bytes at
                                            // 100.5 gives about 9950.
                                            timeRemaining = (long) (totalBytesRemaining / averageVerifySpeed);
                                            publishProgress(new DownloadProgressInfo(totalCompressedLength, totalCompressedLength - totalBytesRemaining, timeRemaining, averageVerifySpeed));
                                            // Resetting the start time makes the next sample cover
                                            // only the time since this update.
                                            startTime = currentTime;
                                        }
                                        // This is checked after every chunk so that onDestroy can
                                        // stop the loop promptly. A cancelled check is not a pass.
                                        if (cancelValidation)
                                            return false;
                                    }
                                    // One mismatching entry fails the whole check, after its entry
                                    // name and zip name are logged.
                                    if (crc.getValue() != entry.mCRC32) {
                                        Log.e("LVLDL",
                                                "CRC does not match for entry: "
                                                        + entry.mFileName);
                                        Log.e("LVLDL",
                                                "In file: " + entry.getZipFileName());
                                        return false;
                                    }
                                    // After each entry passes, progress is reported as complete
                                    // with zero time left.
                                    publishProgress(new DownloadProgressInfo(totalCompressedLength,
                                            totalCompressedLength, 0, averageVerifySpeed));
                                } finally {
                                    // The stream is closed even when the loop returns early on
                                    // cancellation or on a CRC mismatch.
                                    if (dis != null) {
                                        dis.close();
                                    }
                                }
                            }
                        }
                    } catch (IOException e) {
                        // Any error while opening or reading counts as a failed check.
                        e.printStackTrace();
                        return false;
                    }
                }

                return true;
            }


            @Override
            protected void onPostExecute(Boolean aBoolean) {
                // On failure nothing happens here, so the splash screen stays up. On success
                // MainActivity starts, and finishAffinity closes this activity along with any
                // below it in the task that share its affinity.
                if (aBoolean) {
                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);

                    startActivity(intent);
                    finishAffinity();
                }
                super.onPostExecute(aBoolean);
            }

            @Override
            protected void onProgressUpdate(DownloadProgressInfo... values) {
                // Runs on the main thread and passes the first reported value to
                // onDownloadProgress, the same path the service's own reports take.
                onDownloadProgress(values[0]);
                super.onProgressUpdate(values);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
        }.execute(new Object());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 matches the request made in onCreate.
        if (requestCode == 1) {
            // An interrupted request answers with empty arrays, which counts as not granted.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.d("LVLDownloader", "WRITE_EXTERNAL_STORAGE permission granted");
                // The stub must exist before startDownload can connect it.
                showProgressView();
                startDownload();
            } else {
                Log.e("LVLDownloader", "WRITE_EXTERNAL_STORAGE permission not granted");
                storagePermissionGranted = true;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Tells a running verification to stop after its current chunk; the task then returns
        // false and opens nothing.
        cancelValidation = true;

        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        // Request code 1 ties the answer to onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);

        // Opens MainActivity two seconds after creation, whatever the permission answer and
        // whether or not a download or verification is still running.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                startActivity(intent);
                finishAffinity();
            }
        }, 2000);
    }

    /**
     * Back presses are ignored, so the back key cannot leave the splash screen.
     */
    @Override
    public void onBackPressed() {}


    /**
     * Receives Branch session results and copies referral_code, clan_id and Source into the
     * mobiStar preferences when each is present and non-empty. Any error, including null params,
     * is printed, and nothing is stored because commit comes last.
     */
    private Branch.BranchReferralInitListener referralListener = new Branch.BranchReferralInitListener() {
        @Override
        public void onInitFinished(JSONObject referringParams, BranchError error) {
            try {
                JSONObject object = new JSONObject(referringParams.toString());

                SharedPreferences.Editor editor = getSharedPreferences("mobiStar", Context.MODE_PRIVATE).edit();

                if (object.has("referral_code") && !TextUtils.isEmpty(object.getString("referral_code")))
                    editor.putString("referral_code", object.getString("referral_code"));
                if (object.has("clan_id") && !TextUtils.isEmpty(object.getString("clan_id")))
                    editor.putString("clan_id", object.getString("clan_id"));
                if (object.has("Source") && !TextUtils.isEmpty(object.getString("Source")))
                    editor.putString("Source", object.getString("Source"));
                // commit writes synchronously before it returns.
                editor.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onStop() {
        // The stub exists only after showProgressView, hence the null check; onStart connects it
        // again.
        if (null != downloaderClient) {
            downloaderClient.disconnect(this);
        }
        super.onStop();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls, such as the one in onStart, see this newer
        // intent; reInit then restarts the Branch session with the same listener.
        this.setIntent(intent);
        Branch.InitSessionBuilder builder = Branch.sessionBuilder(this);
        builder.withCallback(referralListener);
        builder.reInit();
    }

    @Override
    protected void onStart() {
        if (null != downloaderClient) {
            downloaderClient.connect(this);
        }
        super.onStart();
        Branch.InitSessionBuilder builder;
        builder = Branch.sessionBuilder(this);
        builder.withCallback(referralListener);
        // Passes the intent's data URI to Branch, or null when there is no intent.
        builder.withData(this.getIntent() != null ? this.getIntent().getData() : null);
        builder.init();
    }
}
