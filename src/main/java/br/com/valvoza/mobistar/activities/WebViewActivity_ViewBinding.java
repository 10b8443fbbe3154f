package br.com.valvoza.mobistar.activities;

import android.view.View;
import android.widget.ProgressBar;

import br.com.valvoza.mobistar.R;

import butterknife.Unbinder;
import butterknife.b.c_2;

public class WebViewActivity_ViewBinding implements Unbinder {

    public WebViewActivity_ViewBinding(WebViewActivity target, View source) {
        // Looks up the progress bar by id in source and assigns it to the target's progressbar
        // field.
        target.progressbar = c_2.c(source, R.id.progressbar, "field 'progressbar'", ProgressBar.class);
    }
}
