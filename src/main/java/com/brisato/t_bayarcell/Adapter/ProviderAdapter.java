/*
 * Binds provider entries to rows showing a provider name and a type, both decrypted with MCrypt
 * each time a row is bound. The list is the caller's own object. A row tap passes the row's
 * current position and its still-encrypted model to the listener registered with
 * SetOnItemClickListener.
 */
package com.brisato.t_bayarcell.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brisato.t_bayarcell.Model.ProviderModel;
import com.brisato.t_bayarcell.R;
import com.brisato.t_bayarcell.Utils.MCrypt;

import java.util.ArrayList;

public class ProviderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private ArrayList<ProviderModel> modelList;
    /**
     * Must be registered before any row is tapped, since the click handler calls it directly.
     */
    private OnItemClickListener mItemClickListener;
    MCrypt mCrypt;

    public ProviderAdapter(Context mContext, ArrayList<ProviderModel> modelList) {
        this.mContext  = mContext;
        this.modelList = modelList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_provider, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A fresh MCrypt replaces the field on every bind and is used only within this call.
        mCrypt = new MCrypt();
        if (holder instanceof ViewHolder) {
            ProviderModel item = getItem(position);
            ViewHolder viewHolder = (ViewHolder) holder;

            // PROVIDER and JENIS arrive as MCrypt hex; the model keeps them that way because they
            // are sent back to the server as they are.
            try {
                // Each value is decrypted to bytes, turned into a String and trimmed of
                // surrounding whitespace.
                viewHolder.txt_provider.setText(new String(mCrypt.decrypt(item.getPROVIDER())).trim());
                viewHolder.txt_jenis.setText(new String(mCrypt.decrypt(item.getJENIS())).trim());
            } catch (Exception e) {
                // On failure the exception is only printed; a text not yet set keeps whatever the
                // recycled holder showed before.
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getItemCount() {
        return modelList.size();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, ProviderModel model);
    }

    public void SetOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView txt_provider;
        private TextView txt_jenis;

        public ViewHolder(final View itemView){
            super(itemView);
            txt_provider = (TextView) itemView.findViewById(R.id.txt_provider);
            txt_jenis = (TextView) itemView.findViewById(R.id.txt_jenis);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tapped row's position is read at click time so it indexes the current
                    // list.
                    mItemClickListener.onItemClick(itemView, getAdapterPosition(), modelList.get(getAdapterPosition()));
                }
            });
        }
    }

    private ProviderModel getItem(int position) {
        return modelList.get(position);
    }
}
