/*
 * Asks the user to confirm a cashout, shows the amount and the destination address in bold inside
 * the message, and calls the listener only on the yes button. The constructor only stores the
 * values. onCreate inflates dialog_cashout, loads three typefaces from assets and looks up the
 * views, then setupViews styles them, builds the message and wires both buttons. setupViews
 * depends on every field that onCreate sets.
 */
package br.com.valvoza.mobistar.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import br.com.valvoza.mobistar.R;
import br.com.valvoza.mobistar.spans.StyledTypefaceSpan;

public class CashoutConfirmDialog extends AlertDialog{
    /**
     * The context is kept for loading font assets in onCreate; amount and address are inserted
     * into the message exactly as given.
     */
    public CashoutConfirmDialog(Context context, String amount, String address, CashoutListener listener){
        super(context);
        this.context = context;
        this.amount = amount;
        this.address = address;
        this.listener = listener;
    }

    Context context;

    TextView cancelButton;
    TextView yesButton;
    AppCompatTextView titleView;
    AppCompatTextView messageView;

    String amount;
    String address;

    CashoutListener listener;

    /**
     * The caller implements this to carry out the cashout; it runs only after the yes button has
     * dismissed the dialog.
     */
    public interface CashoutListener {
        public void onConfirm();
    }

    Typeface regularTypeface;
    Typeface boldTypeface;
    Typeface mediumTypeface;

    private void setupViews() {
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(true);
        // The back button closes the dialog, but a tap outside it does not.
        setCanceledOnTouchOutside(false);
        titleView.setTypeface(boldTypeface);
        messageView.setTypeface(regularTypeface);
        cancelButton.setTypeface(mediumTypeface);
        yesButton.setTypeface(mediumTypeface);

        try {
            String msg = "Do you confirm the "+amount + " cashout to " + address + "?";
            // Show the amount and the address in bold
            Spannable styledMessage = new SpannableString(msg);
            // indexOf takes the first match. For amount "10.00" and address "abc" the message is
            // "Do you confirm the 10.00 cashout to abc?", so the amount spans 19 to 24 and the
            // address spans 36 to 39.
            int amountStart = msg.indexOf(amount);
            int amountEnd = amountStart + amount.length();
            int addressStart = msg.indexOf(address);
            int addressEnd = addressStart + address.length();
            styledMessage.setSpan(new StyledTypefaceSpan("", boldTypeface), amountStart, amountEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            styledMessage.setSpan(new StyledTypefaceSpan("", boldTypeface), addressStart, addressEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            messageView.setText(styledMessage);

        } catch (Exception e){
            // A null amount or address makes indexOf throw; the error is logged, and the message
            // view never receives this text.
            Log.e("===== Exception ","========== Exception : "+e.getMessage());
        }

        cancelButton.setOnClickListener(this::onCancelClicked);
        yesButton.setOnClickListener(this::onConfirmClicked);
    }

    private void onCancelClicked(View view) {
        dismiss();
    }

    /**
     * The dialog is dismissed before the listener runs, so the listener must be non-null.
     */
    private void onConfirmClicked(View view){
        dismiss();
        listener.onConfirm();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views can only be found after setContentView, and setupViews comes last because it
        // uses the typefaces and views set here.
        setContentView(R.layout.dialog_cashout);

        regularTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/SF-Pro-Text-Regular.otf");
        boldTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/SF-Pro-Text-Bold.otf");
        mediumTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/graphik_medium.ttf");

        cancelButton = findViewById(R.id.btnCancel);
        yesButton = findViewById(R.id.btnYes);
        titleView = findViewById(R.id.txtTitle);
        messageView = findViewById(R.id.txtMsg);

        setupViews();
    }
}
