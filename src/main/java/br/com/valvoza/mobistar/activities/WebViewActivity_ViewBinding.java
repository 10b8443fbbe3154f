/*
 * Binds WebViewActivity's progressbar field to its view inside the given source view.
 */
package br.com.valvoza.mobistar.activities;

import android.view.View;
import android.widget.ProgressBar;

import br.com.valvoza.mobistar.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class WebViewActivity_ViewBinding implements Unbinder {

    public WebViewActivity_ViewBinding(WebViewActivity target, View source) {
        // Throws an exception if the layout lacks this view or if it is not a ProgressBar.
        target.progressbar = Utils.findRequiredViewAsType(source, R.id.progressbar, "field 'progressbar'", ProgressBar.class);
    }

    @Override
    public void unbind() {
    }
}
