/*
 * Binds complaint messages to RecyclerView rows, each showing the text and date and, for answered
 * items, the reply. The adapter keeps the caller's list by reference, so the list the caller
 * changes is the one it reads. A row tap goes to the listener registered with
 * SetOnItemClickListener, together with the row's current position and model.
 */
package com.brisato.t_bayarcell.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brisato.t_bayarcell.Model.ChatModel;
import com.brisato.t_bayarcell.R;

import java.util.ArrayList;

public class ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private ArrayList<ChatModel> modelList;
    /**
     * Must be set before the first row tap, since onClick calls it without a null check.
     */
    private OnItemClickListener mItemClickListener;

    public ChatAdapter(Context mContext, ArrayList<ChatModel> modelList) {
        this.mContext  = mContext;
        this.modelList = modelList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_chat, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder only creates this ViewHolder type, so the check passes and the cast
        // below holds.
        if (holder instanceof ViewHolder) {
            ChatModel item = getItem(position);
            ViewHolder viewHolder = (ViewHolder) holder;
            viewHolder.txt_pesan.setText(item.getPesan());
            viewHolder.txt_tanggal.setText(item.getTanggal());
            // Only an answered complaint (status "yes") shows the seller's reply.
            if (item.getStatus().matches("yes")) {
                // matches is a whole-string regular-expression test, so only exactly "yes" reaches
                // here; "Yes" or "yes " take the else branch.
                viewHolder.txt_balasan.setText(item.getBalasan());
                viewHolder.txt_balasan.setVisibility(View.VISIBLE);
            } else {
                // Holders are recycled, so the reply must be hidden explicitly or a previous row's
                // visible reply would carry over.
                viewHolder.txt_balasan.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return modelList.size();
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int position, ChatModel model);
    }

    public void SetOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView txt_pesan;
        private TextView txt_tanggal;
        private TextView txt_balasan;

        public ViewHolder(final View itemView){
            super(itemView);
            txt_pesan = (TextView) itemView.findViewById(R.id.txt_pesan);
            txt_tanggal = (TextView) itemView.findViewById(R.id.txt_tanggal);
            txt_balasan = (TextView) itemView.findViewById(R.id.txt_balasan);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition gives the row's position at tap time rather than at bind
                    // time, so the model matches the list after items move.
                    mItemClickListener.onItemClick(itemView, getAdapterPosition(), modelList.get(getAdapterPosition()));
                }
            });
        }
    }

    /**
     * Plain index lookup into the shared list; the position must be within its current size.
     */
    private ChatModel getItem(int position) {
        return modelList.get(position);
    }
}
