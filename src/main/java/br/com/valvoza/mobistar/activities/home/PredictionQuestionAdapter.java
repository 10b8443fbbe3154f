/*
 * Shows ten question rows, each with the same question text and a nested RecyclerView of answers.
 * Every bind builds a new PredictionAnswerAdapter on the adapter's context and sets it on the
 * nested list. As a result, each question displays that adapter's four styled answer rows.
 */
package br.com.valvoza.mobistar.activities.home;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import br.com.valvoza.mobistar.R;

import java.util.ArrayList;

public class PredictionQuestionAdapter extends RecyclerView.Adapter<PredictionQuestionAdapter.QuestionViewHolder> {

    public Context context;

    public PredictionQuestionAdapter(Context c, ArrayList<String> models) {
        context = c;
    }

    @Override
    public void onBindViewHolder(QuestionViewHolder holder, int position) {
        holder.questionText.setText("Q1. Qual destes renomados jogadores será o MVP da NBA no ano de 2022?");
        // setHasFixedSize tells the nested list that its size does not depend on adapter content
        // changes. The call is repeated on every bind, including for reused holders.
        holder.answersList.setHasFixedSize(true);
        PredictionAnswerAdapter answersAdapter = new PredictionAnswerAdapter(context, new ArrayList<>());
        holder.answersList.setAdapter(answersAdapter);
    }

    @Override
    public QuestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_prediction_game_result_list, parent, false);
        return new QuestionViewHolder(view);

    }

    @Override
    public int getItemCount() {
        return 10;
    }


    public class QuestionViewHolder extends RecyclerView.ViewHolder {
        TextView questionText;
        RecyclerView answersList;

        public QuestionViewHolder(View itemView) {
            super(itemView);
            questionText = itemView.findViewById(R.id.txtQues);
            answersList = itemView.findViewById(R.id.rcPredictionAns);
            // The question text uses the bold font, loaded through the adapter's context, which is
            // why the holder is an inner class.
            Typeface textTypeface = ResourcesCompat.getFont(context, R.font.sf_pro_text_bold);
            questionText.setTypeface(textTypeface);
        }
    }
}
