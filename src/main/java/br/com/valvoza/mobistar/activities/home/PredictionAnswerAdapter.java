/*
 * Fills a fixed list of four answer rows, each showing the same answer text, and styles them by
 * position. The first three rows get red, green and blue rounded backgrounds with white text, and
 * the fourth gets no background and the primary text colour. PredictionQuestionAdapter creates one
 * of these adapters for every question row it binds.
 */
package br.com.valvoza.mobistar.activities.home;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import br.com.valvoza.mobistar.R;

import java.util.ArrayList;

public class PredictionAnswerAdapter extends RecyclerView.Adapter<PredictionAnswerAdapter.AnswerViewHolder> {

    public Context context;

    public PredictionAnswerAdapter(Context c, ArrayList<String> models) {
        context = c;
    }

    @Override
    public void onBindViewHolder(AnswerViewHolder holder, int position) {
        holder.answerText.setText("LeBron James");
        // Each case sets both the background and the text colour, so a recycled row never keeps
        // the styling of the position it was last bound to.
        switch (position) {
            case 0:
                holder.answerText.setBackground(ContextCompat.getDrawable(context, R.drawable.round_corner50_red));
                holder.answerText.setTextColor(ContextCompat.getColor(context, R.color.white));
                break;
            case 1:
                holder.answerText.setBackground(ContextCompat.getDrawable(context, R.drawable.round_corner50_green));
                holder.answerText.setTextColor(ContextCompat.getColor(context, R.color.white));
                break;
            case 2:
                holder.answerText.setBackground(ContextCompat.getDrawable(context, R.drawable.round_corner50_blue));
                holder.answerText.setTextColor(ContextCompat.getColor(context, R.color.white));
                break;
            default:
                holder.answerText.setBackground(null);
                holder.answerText.setTextColor(ContextCompat.getColor(context, R.color.primary_text_color));
                break;
        }

    }

    @Override
    public AnswerViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_prediction_game_answer, parent, false);
        return new AnswerViewHolder(view);

    }

    @Override
    public int getItemCount() {
        // Four rows are always shown, so positions 0 to 3 each reach exactly one case of the
        // switch.
        return 4;
    }


    public class AnswerViewHolder extends RecyclerView.ViewHolder {
        TextView answerText;

        public AnswerViewHolder(View itemView) {
            super(itemView);
            answerText = itemView.findViewById(R.id.txtAns);
            // This is an inner class so that it can load the font through the adapter's context.
            Typeface textTypeface = ResourcesCompat.getFont(context, R.font.sf_pro_text_regular);
            answerText.setTypeface(textTypeface);
        }
    }
}
