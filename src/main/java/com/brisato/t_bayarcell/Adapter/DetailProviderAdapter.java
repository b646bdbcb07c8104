/*
 * Binds a provider's product entries to rows showing a description and a rupiah price. Both values
 * are decrypted with MCrypt at bind time, while the model keeps them exactly as received. A row
 * tap passes that unchanged model to the listener registered with SetOnItemClickListener.
 */
package com.brisato.t_bayarcell.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brisato.t_bayarcell.Model.DetailProviderModel;
import com.brisato.t_bayarcell.R;
import com.brisato.t_bayarcell.Utils.MCrypt;
import com.brisato.t_bayarcell.Utils.MyService;

import java.util.ArrayList;

public class DetailProviderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private ArrayList<DetailProviderModel> modelList;
    /**
     * Must be set before any row is tapped, since the click handler calls it directly.
     */
    private OnItemClickListener mItemClickListener;
    MCrypt mCrypt;

    public DetailProviderAdapter(Context mContext, ArrayList<DetailProviderModel> modelList) {
        this.mContext  = mContext;
        this.modelList = modelList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_detail_provider, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A new MCrypt replaces the field on every bind; only this method uses it.
        mCrypt = new MCrypt();
        if (holder instanceof ViewHolder) {
            DetailProviderModel item = getItem(position);
            ViewHolder viewHolder = (ViewHolder) holder;

            // KETERANGAN (teks_kirim) and HARGAJUAL (nominal) arrive as MCrypt hex.
            try {
                // The decrypted bytes are turned into a String and trimmed of surrounding
                // whitespace before display.
                viewHolder.txt_keterangan.setText(new String(mCrypt.decrypt(item.getTeks_kirim())).trim());
                // The price is decrypted first and then formatted by KeRupiah, so KeRupiah
                // receives the plain amount.
                viewHolder.txt_harga.setText(MyService.KeRupiah(new String(mCrypt.decrypt(item.getNominal())).trim()));
            } catch (Exception e) {
                // On a decrypt failure the exception is only printed; a text not set before the
                // failure keeps whatever the recycled holder last showed.
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getItemCount() {
        return modelList.size();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, DetailProviderModel model);
    }

    public void SetOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView txt_keterangan;
        private TextView txt_harga;

        public ViewHolder(final View itemView){
            super(itemView);
            txt_keterangan = (TextView) itemView.findViewById(R.id.txt_keterangan);
            txt_harga = (TextView) itemView.findViewById(R.id.txt_harga);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the position at tap time so the model matches the current list.
                    mItemClickListener.onItemClick(itemView, getAdapterPosition(), modelList.get(getAdapterPosition()));
                }
            });
        }
    }

    private DetailProviderModel getItem(int position) {
        return modelList.get(position);
    }
}
