// Stand-in for the APK-expansion zip provider: content://<authority>/<entry> opens that entry of the main expansion file of the app's version code.
package com.android.vending.expansion.zipfile;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class APEZProvider extends ContentProvider {

    private ZipResourceFile zipFile;

    public abstract String getAuthority();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        InputStream in = null;
        try {
            if (getAuthority().equals(uri.getAuthority()) && uri.getPath() != null) {
                in = zipFile().getInputStream(uri.getPath().substring(1));
            }
            if (in == null) {
                throw new FileNotFoundException(uri.toString());
            }
            ParcelFileDescriptor[] pipe = ParcelFileDescriptor.createPipe();
            InputStream source = in;
            new Thread(() -> {
                try (InputStream i = source; OutputStream out = new ParcelFileDescriptor.AutoCloseOutputStream(pipe[1])) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = i.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                    }
                } catch (Exception ignored) {
                }
            }).start();
            return pipe[0];
        } catch (FileNotFoundException e) {
            throw e;
        } catch (Exception e) {
            throw new FileNotFoundException(e.toString());
        }
    }

    private synchronized ZipResourceFile zipFile() throws Exception {
        if (zipFile == null) {
            Context c = getContext();
            int version = c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionCode;
            // Only the main file named from the package's versionCode is opened. The library's
            // provider also reads mainVersion and patchVersion from its meta-data and serves patch
            // entries too.
            zipFile = new ZipResourceFile(new File(c.getObbDir(), "main." + version + "." + c.getPackageName() + ".obb").getPath());
        }
        return zipFile;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Gives null here, where the library's provider answers with a cursor listing the
        // expansion zip's entries.
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
