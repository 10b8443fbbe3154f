/*
 * Shows one upcoming game on a dialog-style screen. The price and schedule arrive as intent
 * extras, and the close button finishes the activity. onCreate inflates the layout, then initViews
 * binds the views and sets fonts, and only then does fillGameInfo write the text.
 */
package br.com.valvoza.mobistar.activities.home;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import br.com.valvoza.mobistar.R;
import br.com.valvoza.mobistar.activities.base.ErrorDialogActivity;
import br.com.valvoza.mobistar.views.GradientTextView;

public class NextGameActivity extends ErrorDialogActivity {
    GradientTextView priceView;
    TextView dateView;

    private void initViews() {
        priceView= findViewById(R.id.next_game_price);
        dateView = findViewById(R.id.next_game_date);
        priceView.setTypeface(boldFont);
        dateView.setTypeface(boldFont);
        ((TextView)findViewById(R.id.next_game_title)).setTypeface(boldFont);
        setupCloseButton();
    }

    /**
     * Both extras are read fresh from the launching intent on every call.
     */
    private void fillGameInfo() {
        String price = getIntent().getStringExtra("price");
        String date = getIntent().getStringExtra("schedule");

        priceView.setText(price);
        // The date line is the translated prefix, a space, then the schedule. A missing schedule
        // extra shows as the word null, because Java string concatenation turns a null reference
        // into that text.
        dateView.setText(getResources().getString(R.string.tr_next_game)+" "+date);

    }

    private void setupCloseButton() {
        findViewById(R.id.next_game_bt_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alert_next_game);

        // initViews must run first, because fillGameInfo writes into the fields that initViews
        // assigns.
        initViews();
        fillGameInfo();
    }
}
