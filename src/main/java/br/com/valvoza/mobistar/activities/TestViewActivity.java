/*
 * Shows the test layout on a screen that gets its error-dialog behaviour from ErrorDialogActivity.
 */
package br.com.valvoza.mobistar.activities;

import android.os.Bundle;

import br.com.valvoza.mobistar.R;
import br.com.valvoza.mobistar.activities.base.ErrorDialogActivity;

public class TestViewActivity extends ErrorDialogActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_test);
    }
}
