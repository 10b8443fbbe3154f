// Stand-in for the APK-expansion zip reader: entries (name, CRC, sizes) and entry streams of one zip, handed on to java.util.zip.
package com.android.vending.expansion.zipfile;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipResourceFile {

    private final ZipFile zipFile;
    private final ZipEntryRO[] entries;

    public ZipResourceFile(String zipFileName) throws IOException {
        zipFile = new ZipFile(zipFileName);
        List<ZipEntryRO> list = new ArrayList<>();
        for (Enumeration<? extends ZipEntry> e = zipFile.entries(); e.hasMoreElements(); ) {
            ZipEntry entry = e.nextElement();
            if (!entry.isDirectory()) {
                list.add(new ZipEntryRO(zipFileName, entry));
            }
        }
        entries = list.toArray(new ZipEntryRO[0]);
    }

    /**
     * Returns the same array on every call, so changes a caller makes to it show up in later
     * calls. The library instead builds a fresh array from its entry map each time.
     */
    public ZipEntryRO[] getAllEntries() {
        return entries;
    }

    public InputStream getInputStream(String assetPath) throws IOException {
        ZipEntry entry = zipFile.getEntry(assetPath);
        return entry == null ? null : zipFile.getInputStream(entry);
    }

    public static final class ZipEntryRO {

        private final String zipFileName;
        public final String mFileName;
        public final long mCRC32;
        public final long mCompressedLength;
        public final long mUncompressedLength;

        ZipEntryRO(String zipFileName, ZipEntry entry) {
            this.zipFileName = zipFileName;
            mFileName = entry.getName();
            mCRC32 = entry.getCrc();
            mCompressedLength = entry.getCompressedSize();
            mUncompressedLength = entry.getSize();
        }

        public String getZipFileName() {
            return zipFileName;
        }
    }
}
