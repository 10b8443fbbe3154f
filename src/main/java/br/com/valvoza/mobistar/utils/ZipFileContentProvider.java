package br.com.valvoza.mobistar.utils;

import e.b.b.a.a.a;

public class ZipFileContentProvider extends a {

    /**
     * Returns the same name as this app's R package.
     */
    @Override
    public String a() {
        return "br.com.valvoza.mobistar";
    }


}
