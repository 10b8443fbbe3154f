/*
 * Serves files from APK expansion zip files through APEZProvider, under this app's authority
 * string.
 */
package br.com.valvoza.mobistar.utils;

import com.android.vending.expansion.zipfile.APEZProvider;

public class ZipFileContentProvider extends APEZProvider {

    @Override
    public String getAuthority() {
        return "br.com.valvoza.mobistar";
    }


}
