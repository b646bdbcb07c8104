/*
 * Binds a list of HistoryModel records to RecyclerView rows inflated from item_history_list, one
 * row per list element. onCreateViewHolder inflates a row, and its ViewHolder looks up the views
 * once. onBindViewHolder then fills those views from the element at the row's position and colours
 * the status text. Binding, getItemCount and the detail-button click handler all share one list
 * reference, so it must be swapped through updateList for the view to refresh. A caller registers
 * an OnItemClickListener with SetOnItemClickListener before any detail button is pressed, because
 * the click handler calls it directly.
 */
package com.brisato.t_bayarcell.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.brisato.t_bayarcell.Model.HistoryModel;
import com.brisato.t_bayarcell.R;
import com.brisato.t_bayarcell.Utils.MyService;

import java.util.ArrayList;

public class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private ArrayList<HistoryModel> modelList;
    private OnItemClickListener mdetailinfo;

    public HistoryAdapter(Context mContext, ArrayList<HistoryModel> modelList) {
        this.mContext  = mContext;
        this.modelList = modelList;
    }

    /**
     * Stores the given list itself rather than a copy, then calls notifyDataSetChanged, which
     * makes every visible row bind again against the new list.
     */
    public void updateList(ArrayList<HistoryModel> modelList){
        this.modelList = modelList;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_history_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {
            HistoryModel item = getItem(position);
            ViewHolder viewHolder = (ViewHolder) holder;
            viewHolder.no_urut.setText(item.getNo_urut());
            viewHolder.tanggal.setText(item.getTanggal());
            viewHolder.no_tujuan.setText(item.getNo_tujuan());
            viewHolder.status_transaksi.setText(item.getStatus_transaksi());
            viewHolder.harga.setText(MyService.KeRupiah(item.getHarga()));
            viewHolder.provider = item.getProvider();
            viewHolder.keterangan = item.getKeterangan();
            viewHolder.jenis = item.getJenis();
            viewHolder.vsn = item.getVsn();
            // matches takes a regular expression, but these patterns have no special characters,
            // so each branch is a whole-string equality test. Any other status gets no colour
            // here, so a reused row keeps the colour from its previous bind.
            if(item.getStatus_transaksi().matches("GAGAL")) {
                viewHolder.status_transaksi.setTextColor(mContext.getResources().getColor(R.color.merah));
            } else if(item.getStatus_transaksi().matches("WAIT")) {
                viewHolder.status_transaksi.setTextColor(mContext.getResources().getColor(R.color.kuning));
            } else if(item.getStatus_transaksi().matches("SUKSES")) {
                viewHolder.status_transaksi.setTextColor(mContext.getResources().getColor(R.color.hijau));
            }
        }
    }

    @Override
    public int getItemCount() {
        return modelList.size();
    }

    /**
     * Callback for the detail button, given the row view, its current adapter position and the
     * HistoryModel at that position in the current list.
     */
    public interface OnItemClickListener {
        void onDetailInfo(View itemView, int adapterPosition, HistoryModel historyModel);
    }

    public void SetOnItemClickListener(final OnItemClickListener mdetailinfo) {
        this.mdetailinfo = mdetailinfo;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView no_urut;
        private TextView tanggal;
        private TextView no_tujuan;
        private TextView status_transaksi;
        private TextView harga;
        private Button btn_infodetail;
        private Button btn_print;
        private String provider;
        private String keterangan;
        private String jenis;
        private String vsn;

        public ViewHolder(final View itemView){
            super(itemView);
            btn_infodetail = (Button) itemView.findViewById(R.id.btn_infodetail);
            no_urut = (TextView) itemView.findViewById(R.id.txt_notrx);
            tanggal = (TextView) itemView.findViewById(R.id.txt_tanggal);
            no_tujuan = (TextView) itemView.findViewById(R.id.txt_notujuan);
            status_transaksi = (TextView) itemView.findViewById(R.id.txt_statustransaksi);
            harga = (TextView) itemView.findViewById(R.id.txt_nominal);

            btn_infodetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition returns NO_POSITION while the row is not tied to a
                    // position, for example during removal; returning here keeps modelList.get
                    // from being called with -1.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    mdetailinfo.onDetailInfo(itemView, getAdapterPosition(), modelList.get(getAdapterPosition()));
                }
            });
        }
    }

    private HistoryModel getItem(int position) {
        return modelList.get(position);
    }
}
