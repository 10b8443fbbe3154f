/*
 * Shows recent chat entries in a RecyclerView, each as an avatar and one line of text with the
 * sender's name in bold yellow at the start. addMessage appends to the full history, rebuilds the
 * visible list from its last five entries and redraws every row. getItemCount caps the display at
 * six rows, which only matters for a longer list given through the constructor. The two typefaces
 * are loaded once per adapter and shared by all rows.
 */
package br.com.valvoza.mobistar.helpers;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.valvoza.mobistar.R;
import br.com.valvoza.mobistar.spans.StyledTypefaceSpan;
import br.com.valvoza.mobistar.model.Player;

import com.vanniktech.emoji.EmojiTextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ViewHolder> {

    private ArrayList<Player> messages;
    /**
     * This starts as the same list object passed to the constructor, so addMessage also appends to
     * the caller's list.
     */
    private ArrayList<Player> allMessages;


    Typeface boldTypeface;
    Typeface mediumTypeface;

    public ChatAdapter(Context context, ArrayList<Player> messages) {
        this.messages = messages;
        this.allMessages = messages;

        boldTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/SF-Pro-Text-Bold.otf");
        mediumTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/SF-Pro-Text-Medium.otf");
    }

    public void addMessage(Player message) {
        this.allMessages.add(message);
        this.messages = new ArrayList<>();

        // keep only the last five messages on screen
        List<Player> items = this.allMessages.subList(Math.max(this.allMessages.size() - 5, 0), this.allMessages.size());
        // With 8 entries in the history, subList takes indices 3 to 7. It is copied into a new
        // list so the visible rows no longer depend on the history once later messages are added.
        this.messages = new ArrayList<>(items);

        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_chat, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        try {
            final Player message = messages.get(position);
            message.loadAvatar(holder.avatar);
            holder.messageText.setTypeface(mediumTypeface);
            SpannableString content = new SpannableString(message.getUsername()+" "+message.getId());
            // Both spans end at the username's length, so only the name is coloured and bolded.
            // The space and the id after it keep the medium face.
            content.setSpan(new ForegroundColorSpan(Color.parseColor("#F9CA24")), 0, message.getUsername().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            content.setSpan(new StyledTypefaceSpan("", boldTypeface), 0, message.getUsername().length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            holder.messageText.setText(content);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        if (messages == null || messages.size() == 0 ){
            return 0;
        }

        // Only a list handed to the constructor can reach this branch, because addMessage never
        // leaves more than five entries.
        if (messages.size() > 6)
            return 6;
        return messages.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        EmojiTextView messageText;
        CircleImageView avatar;

        public ViewHolder(View v) {
            super(v);

            messageText = v.findViewById(R.id.messageTextView);
            TextView messageUser = v.findViewById(R.id.messageUser);
            avatar = v.findViewById(R.id.avatarImageView);
        }
    }
}
