/*
 * Binds transfer history entries to rows showing date, amount, description and resulting balance.
 * The amount and the balance go through KeRupiah, while the date and description are shown as
 * stored. The list is the caller's own object, and a row tap goes to the registered listener with
 * the row's current position and model.
 */
package com.brisato.t_bayarcell.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brisato.t_bayarcell.Model.HistoriTransferModel;
import com.brisato.t_bayarcell.R;
import com.brisato.t_bayarcell.Utils.MyService;

import java.util.ArrayList;

public class HistoriTransferAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private ArrayList<HistoriTransferModel> modelList;
    /**
     * Must be registered before any row is tapped, since onClick uses it without a null check.
     */
    private OnItemClickListener mItemClickListener;

    public HistoriTransferAdapter(Context mContext, ArrayList<HistoriTransferModel> modelList) {
        this.mContext  = mContext;
        this.modelList = modelList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_histori_transfer, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Always true here, since onCreateViewHolder creates only this ViewHolder type.
        if (holder instanceof ViewHolder) {
            HistoriTransferModel item = getItem(position);
            ViewHolder viewHolder = (ViewHolder) holder;
            viewHolder.txt_tanggal.setText(item.getTanggal());
            // The amount and, two lines below, the balance after the transfer both stay raw in the
            // model and are formatted only for display.
            viewHolder.txt_nominal.setText(MyService.KeRupiah(item.getNominal()));
            viewHolder.txt_keterangan.setText(item.getKeterangan());
            viewHolder.txt_saldoakhir.setText(MyService.KeRupiah(item.getSaldo_akhir()));
        }
    }

    @Override
    public int getItemCount() {
        return modelList.size();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, HistoriTransferModel obj);
    }

    public void SetOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView txt_tanggal;
        private TextView txt_nominal;
        private TextView txt_keterangan;
        private TextView txt_saldoakhir;

        public ViewHolder(final View itemView){
            super(itemView);
            txt_tanggal = (TextView) itemView.findViewById(R.id.txt_tanggal);
            txt_nominal = (TextView) itemView.findViewById(R.id.txt_nominal);
            txt_keterangan = (TextView) itemView.findViewById(R.id.txt_keterangan);
            txt_saldoakhir = (TextView) itemView.findViewById(R.id.txt_saldoakhir);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time, so the model handed over matches the list
                    // even after rows shift.
                    mItemClickListener.onItemClick(itemView, getAdapterPosition(), modelList.get(getAdapterPosition()));
                }
            });
        }
    }

    /**
     * Index lookup into the shared list; the position must lie within its size.
     */
    private HistoriTransferModel getItem(int position) {
        return modelList.get(position);
    }
}
