/*
 * Shows prediction-game results in a vertical RecyclerView. onCreate sets the layout, makes the
 * back button perform normal back navigation, and attaches a PredictionQuestionAdapter that starts
 * with an empty list. Nothing in this class adds rows to it.
 */
package br.com.valvoza.mobistar.activities.home;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.valvoza.mobistar.R;
import br.com.valvoza.mobistar.activities.base.ErrorDialogActivity;

import java.util.ArrayList;

public class PredictionGameResult extends ErrorDialogActivity {

    RecyclerView resultsList;
    PredictionQuestionAdapter resultsAdapter;


    /**
     * Sends the header back button through onBackPressed, so it behaves the same as the system
     * back key.
     */
    private void onBackClick(View view) {
        onBackPressed();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prediction_game_result);
        findViewById(R.id.leadboard_bt_back).setOnClickListener(this::onBackClick);

        ((TextView) findViewById(R.id.leadboard_nav_header)).setTypeface(boldFont);


        resultsList = findViewById(R.id.rcPredictionGameResult);
        LinearLayoutManager manager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        resultsList.setLayoutManager(manager);
        // Fixed size lets RecyclerView skip a full relayout when adapter items change.
        resultsList.setHasFixedSize(true);
        resultsAdapter = new PredictionQuestionAdapter(PredictionGameResult.this, new ArrayList<>());
        resultsList.setAdapter(resultsAdapter);
    }

}
