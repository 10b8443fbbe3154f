/*
 * Drives the splash screen's expansion-file flow after its storage-permission result. A missing
 * file leads to SampleDownloaderService, a file of the expected size is verified on an AsyncTask
 * before MainActivity opens, and a corrupted entry keeps the app on the splash. Further tests
 * cover a permission result with no grants and a splash destroyed while verification waits. setUp
 * gives the app an OBB directory and runs AsyncTask work inline; tearDown deletes the file a test
 * may have written.
 */
package br.com.valvoza.mobistar.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import br.com.valvoza.mobistar.Host;
import br.com.valvoza.mobistar.utils.SampleDownloaderService;

@RunWith(RobolectricTestRunner.class)
public class SplashExpansionTest {

    /**
     * Total length the expansion file must have; writeExpansionFile pads its single entry to reach
     * exactly this.
     */
    private static final long SIZE = 67019248L;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Host.server();
        // Gives Robolectric's environment external storage so getObbDir has a place to create.
        ShadowEnvironment.addExternalDir("sdcard");
        app.getObbDir().mkdirs();
        // verification runs at once, so its result is seen before the splash's 2-second timer
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        expansionFile().delete();
    }

    private File expansionFile() {
        // Named main.<version>.<package>.obb in the app's OBB directory.
        return new File(app.getObbDir(), "main.22." + app.getPackageName() + ".obb");
    }

    /** Opens the splash as the launcher does and answers its storage-permission request (code 1) with a grant. */
    private SplashActivity openAndGrant() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        // Granting through the shadow as well means later permission checks by the app also pass.
        shadowOf(app).grantPermissions(request.requestedPermissions);
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // Runs the work the result posted to the main looper, including a verification that
        // completes inline.
        shadowOf(Looper.getMainLooper()).idle();
        return splash;
    }

    /** The main expansion file of version 22, of the expected size, one stored entry. */
    private File writeExpansionFile() throws IOException {
        File file = expansionFile();
        writeZip(file, 0);
        // First pass measures the zip's fixed overhead with an empty entry; the second sizes the
        // entry as SIZE minus that overhead, so the file is exactly SIZE bytes, since the header
        // lengths do not change with the entry's size here.
        writeZip(file, SIZE - file.length());
        return file;
    }

    private static void writeZip(File file, long size) throws IOException {
        // One MiB of byte 7, reused for every chunk; the CRC is taken over the same bytes first
        // because a STORED entry needs its size and CRC set before putNextEntry.
        byte[] chunk = new byte[1 << 20];
        java.util.Arrays.fill(chunk, (byte) 7);
        CRC32 crc = new CRC32();
        for (long left = size; left > 0; left -= chunk.length) {
            // The last chunk may be partial, so only min(left, chunk length) bytes are counted;
            // the write loop below uses the same bounds.
            crc.update(chunk, 0, (int) Math.min(left, chunk.length));
        }
        ZipEntry entry = new ZipEntry("intro.mp4");
        entry.setMethod(ZipEntry.STORED);
        entry.setSize(size);
        entry.setCompressedSize(size);
        entry.setCrc(crc.getValue());
        try (ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(file)))) {
            out.putNextEntry(entry);
            for (long left = size; left > 0; left -= chunk.length) {
                out.write(chunk, 0, (int) Math.min(left, chunk.length));
            }
            out.closeEntry();
        }
    }

    @Test
    public void missingFileGoesToLicenceCheckThatRefuses() {
        SampleDownloaderService downloader = Robolectric.buildService(SampleDownloaderService.class).create().get();
        // The splash's bindService then connects to this real service's binder instead of failing
        // to resolve it.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SampleDownloaderService.class), downloader.onBind(null));

        SplashActivity splash = openAndGrant();

        assertEquals(SampleDownloaderService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The splash's private state field, read by reflection, must be 15 after the refused
        // licence check.
        assertEquals(15, (int) ReflectionHelpers.getField(splash, "state"));
    }

    @Test
    public void validFileIsVerifiedAndOpensMain() throws Exception {
        writeExpansionFile();

        openAndGrant();

        assertEquals(MainActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
        // A valid file must not start the downloader.
        assertNull(shadowOf(app).getNextStartedService());
        try (InputStream entry = app.getContentResolver().openInputStream(Uri.parse("content://br.com.valvoza.mobistar/intro.mp4"))) {
            // Reading the entry through the app's content URI returns the fill byte 7 as its first
            // byte.
            assertEquals(7, entry.read());
        }
    }

    @Test
    public void entryWithWrongCrcStaysOnSplash() throws Exception {
        try (RandomAccessFile file = new RandomAccessFile(writeExpansionFile(), "rw")) {
            // Offset 1000 lies well past the entry's local header, inside its data, and 8 differs
            // from the fill byte, so the entry's CRC no longer matches.
            file.seek(1000);
            file.write(8);
        }

        openAndGrant();

        assertNull(Host.nextStarted());
    }

    @Test
    public void interruptedPermissionRequestStillOpensMain() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Empty arrays are what an interrupted request delivers; the two seconds let the splash's
        // timer fire.
        splash.onRequestPermissionsResult(1, new String[0], new int[0]);
        Host.idle(Duration.ofSeconds(2));
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(MainActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
    }

    @Test
    public void verificationCancelledByDestroyOpensNothing() throws Exception {
        writeExpansionFile();
        List<Runnable> background = new ArrayList<>();
        // Background work is held in a list instead of running, so the splash can be destroyed
        // before verification starts.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        shadowOf(app).grantPermissions(storage);
        splash.get().onRequestPermissionsResult(1, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        splash.pause().stop().destroy();
        // Verification runs only after the destroy; the posted results must then start nothing.
        background.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(Host.nextStarted());
    }
}
