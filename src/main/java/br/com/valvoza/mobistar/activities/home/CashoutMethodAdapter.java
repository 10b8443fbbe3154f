/*
 * Shows cashout methods held as KeyValue pairs, one text row each, displaying the pair's value.
 * onCreateViewHolder inflates one row layout and sets a regular font on it. onBindViewHolder sets
 * the text and a click handler that hands the whole pair and its bind-time position to the
 * OnMethodClickListener. The caller's list is kept by reference, so changes show only after the
 * adapter is notified.
 */
package br.com.valvoza.mobistar.activities.home;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import br.com.valvoza.mobistar.R;
import br.com.valvoza.mobistar.model.KeyValue;

import androidx.core.content.res.ResourcesCompat;

import java.util.ArrayList;

public class CashoutMethodAdapter extends RecyclerView.Adapter<CashoutMethodAdapter.CashoutMethodViewHolder> {
    /**
     * Used by the inner view holder to resolve the row font.
     */
    public Context context;
    private ArrayList<KeyValue> methodItems;
    OnMethodClickListener listener;

    public CashoutMethodAdapter(Context context, ArrayList<KeyValue> cashoutMethodItems, OnMethodClickListener listener) {
        this.context = context;
        this.methodItems = cashoutMethodItems;
        this.listener = listener;
    }
    /**
     * The clicked view is not passed on; the listener gets only the pair and the position.
     */
    private void handleItemClick(KeyValue item, int position, View view) {
        this.listener.onMethodClick(item, position);
    }

    @Override
    public void onBindViewHolder(CashoutMethodViewHolder holder, int position) {
        // Only the value is displayed; the key still reaches the listener inside the pair.
        KeyValue item = methodItems.get(position);
        holder.methodName.setText(item.getValue());
        // The position captured here is the one at bind time, not the row's current adapter
        // position.
        holder.itemView.setOnClickListener((view) -> {
            handleItemClick(item, position, view);
        });
    }

    @Override
    public CashoutMethodViewHolder onCreateViewHolder (ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.cashout_method_item, parent, false);
        return new CashoutMethodViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return methodItems.size();
    }


    /**
     * Inner class that reads the adapter's context. The font is resolved once per created holder
     * and kept across rebinds.
     */
    public class CashoutMethodViewHolder extends RecyclerView.ViewHolder {
        AppCompatTextView methodName;

        public CashoutMethodViewHolder (View itemView) {
            super(itemView);
            methodName = itemView.findViewById(R.id.txtMethodName);
            Typeface textTypeface = ResourcesCompat.getFont(context, R.font.sf_pro_text_regular);
            methodName.setTypeface(textTypeface);
        }
    }


    public interface OnMethodClickListener {
        void onMethodClick(KeyValue method, int position);
    }
}
