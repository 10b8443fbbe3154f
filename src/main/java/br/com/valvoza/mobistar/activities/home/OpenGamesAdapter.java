/*
 * Lists game entries as coloured cards, with a null entry in the list standing for a loading row
 * at that spot. getItemViewType maps null to type 1 and any entry to type 0, and
 * onCreateViewHolder inflates the matching layout. onBindViewHolder then either shows the spinner
 * or styles the card from the entry's played state, type and prize. Taps on the play button and
 * the timed icon go to the OnGameClickListener with the entry and the position captured at bind
 * time.
 */
package br.com.valvoza.mobistar.activities.home;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import br.com.valvoza.mobistar.R;
import br.com.valvoza.mobistar.model.GameListResponse;
import br.com.valvoza.mobistar.helpers.MobistarUtils;
import br.com.valvoza.mobistar.views.ProgressViewHolder;

import java.util.ArrayList;

public class OpenGamesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;
    private ArrayList<GameListResponse.GameEntry> games;
    OnGameClickListener listener;

    public OpenGamesAdapter(Context c, ArrayList<GameListResponse.GameEntry> models, boolean showLoadingMore, OnGameClickListener listener) {
        context = c;
        games = models;
        this.listener = listener;
    }

    /**
     * Returns the text with everything from the first occurrence of partAfter to the end scaled by
     * sizeScale. For example, text "12,50" with ',' and 0.8 starts the span at index 2 and shrinks
     * ",50" to 80%. If partAfter does not occur, indexOf gives -1 and setSpan throws.
     */
    private SpannableStringBuilder createPartialSizeText(String text, char partAfter, float sizeScale) {
        RelativeSizeSpan sizeSpan = new RelativeSizeSpan(sizeScale);
        SpannableStringBuilder sb = new SpannableStringBuilder(text);
        sb.setSpan(sizeSpan, text.indexOf(partAfter), text.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sb;
    }

    private void handleTimedClick(GameListResponse.GameEntry model, int position, View view) {
        listener.onTimedClick(model, position);
    }

    private void handleDisabledTimedClick(GameListResponse.GameEntry model, int position, View view) {
        listener.onTimedClick(model, position);
    }

    private void handlePlayClick(GameListResponse.GameEntry model, int position, View view) {
        listener.onPlayClick(model, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        GameViewHolder vh = null;
        // Loading rows are handled and returned early, before games.get(position), because their
        // entry is null.
        if (holder instanceof GameViewHolder) {
            vh = (GameViewHolder) holder;
        } else if (holder instanceof ProgressViewHolder) {
            showLoading((ProgressViewHolder) holder, position);
            return;
        }
        final GameListResponse.GameEntry model = games.get(position);
        // Card colour, timed-icon visibility and the points background are set in every branch
        // because holders are recycled across played, unplayed, timed and untimed entries.
        if (!model.isPlayed()) {
            // For unplayed entries, an initiated non-timed game is yellow, a timed game is blue
            // with a clickable timed icon, and any other game is red.
            if (model.isInitiated() && !model.getType().equalsIgnoreCase("timed")) {
                vh.card.setCardBackgroundColor(ContextCompat.getColor(context, R.color.yellow));
                vh.timedIcon.setVisibility(View.GONE);
            } else if (model.getType().equalsIgnoreCase("timed")) {
                vh.timedIcon.setVisibility(View.VISIBLE);
                vh.timedIcon.setOnClickListener((v) -> handleTimedClick(model, position, v));
                vh.card.setCardBackgroundColor(ContextCompat.getColor(context, R.color.blue_timed_game));
            } else {
                vh.timedIcon.setVisibility(View.GONE);
                vh.card.setCardBackgroundColor(ContextCompat.getColor(context, R.color.wrong_color_red));
            }
            // Clears any strike drawable that a recycled played row left on the points label.
            vh.points.setBackground(null);
        } else {
            if (model.getType().equalsIgnoreCase("timed")) {
                vh.timedIcon.setVisibility(View.VISIBLE);
                vh.timedIcon.setOnClickListener((v) -> handleDisabledTimedClick(model, position, v));
                vh.card.setCardBackgroundColor(ContextCompat.getColor(context, R.color.blue_timed_game));
            } else {
                vh.timedIcon.setVisibility(View.GONE);
            }
            // Every played entry, timed or not, ends with the disabled card colour and the strike
            // drawable behind its points.
            vh.card.setCardBackgroundColor(ContextCompat.getColor(context, R.color.disable_view));
            vh.points.setBackground(ContextCompat.getDrawable(context, R.drawable.strike));
        }
        // A timed game puts its title in the time field, and an untimed game puts its hash title
        // in the tag field. The other field is emptied so text from a recycled row does not
        // linger.
        if (model.getType().equalsIgnoreCase("timed")) {
            vh.tagTitle.setText("");
            vh.timeTitle.setText(model.getTitle());
        }
        else {
            vh.tagTitle.setText(model.getHashTitle());
            vh.timeTitle.setText("");
        }
        // change text size for points label
        if (model.isMoneyPrize()) {
            String amount = MobistarUtils.formatCurrency(model.getAmountValue());
            // Money prizes scale the part from the first comma onward. If the formatted amount has
            // no comma, the span call throws and the plain amount is shown instead.
            try {
                vh.points.setText(createPartialSizeText(amount, ',', 0.8f));
            } catch (Exception e) {
                vh.points.setText(amount);
            }
        }
        else {
            // Point prizes scale the part from the first space onward; if the formatted label were
            // "150 pts", the span would cover " pts". This branch has no fallback, so the
            // formatted label must contain a space.
            vh.points.setText(createPartialSizeText(String.format(context.getString(R.string.label_pts), model.getPoints()), ' ', 0.8f));
        }
        // handle play button click
        vh.playButton.setOnClickListener((v) -> handlePlayClick(model, position, v));
    }

    private void showLoading(ProgressViewHolder holder, int position) {
        holder.progressBar.getIndeterminateDrawable().setColorFilter(Color.WHITE,
                PorterDuff.Mode.MULTIPLY);
        holder.progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry marks the loading row as type 1 and any other entry is type 0.
        // onCreateViewHolder relies on exactly these two values.
        return  games.get(position) == null ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        if (viewType == 0){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.open_games_item, parent, false);
            vh = new GameViewHolder(view);
        }
        else{
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
            vh = new ProgressViewHolder(view);
        }
        return vh;
    }

    @Override
    public int getItemCount() {
        return games.size();
    }


    public class GameViewHolder extends RecyclerView.ViewHolder {
        TextView tagTitle, timeTitle;
        TextView playButton;
        ImageView timedIcon;
        CardView card;
        AppCompatTextView points;

        public GameViewHolder(View itemView) {
            super(itemView);
            tagTitle = itemView.findViewById(R.id.txtGameTagTitle);
            timeTitle = itemView.findViewById(R.id.txtTimeGameTitle);
            points = itemView.findViewById(R.id.txtGamePoints);
            playButton = itemView.findViewById(R.id.btnPlay);
            card = itemView.findViewById(R.id.cardView);
            timedIcon = itemView.findViewById(R.id.ivTimedGame);
            // Fonts come from the adapter's context, so the holder is an inner class tied to the
            // adapter instance.
            Typeface boldTypeface = ResourcesCompat.getFont(context, R.font.sf_pro_text_bold);
            Typeface regularTypeface = ResourcesCompat.getFont(context, R.font.sf_pro_text_regular);
            tagTitle.setTypeface(regularTypeface);
            points.setTypeface(boldTypeface);
            playButton.setTypeface(boldTypeface);
        }

    }

    public interface OnGameClickListener {
        void onPlayClick(GameListResponse.GameEntry model, int position);

        void onTimedClick(GameListResponse.GameEntry model, int position);
    }
}
