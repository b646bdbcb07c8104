/*
 * Lists UplineModel entries in RecyclerView rows from item_upline_list, showing member id, name
 * and phone number after decrypting each stored value with MCrypt. Binding looks up the element at
 * the row position. Tapping a whole row passes the row view, its adapter position and that element
 * to an OnItemClickListener registered through SetOnItemClickListener. Binding, counting and the
 * click handler share one list reference, which is swapped with updateList.
 */
package com.brisato.t_bayarcell.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brisato.t_bayarcell.Model.UplineModel;
import com.brisato.t_bayarcell.R;
import com.brisato.t_bayarcell.Utils.MCrypt;

import java.util.ArrayList;

public class UplineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private ArrayList<UplineModel> modelList;
    private OnItemClickListener mItemClickListener;
    MCrypt mCrypt;

    public UplineAdapter(Context mContext, ArrayList<UplineModel> modelList) {
        this.mContext  = mContext;
        this.modelList = modelList;
    }

    /**
     * Replaces the list reference with the one given and redraws every row.
     */
    public void updateList(ArrayList<UplineModel> modelList){
        this.modelList = modelList;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_upline_list, parent, false);
        return new ViewHolder(view);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A new MCrypt is created on every bind and stored in the field, so the field holds the
        // instance from the latest bind.
        mCrypt = new MCrypt();
        if (holder instanceof ViewHolder) {
            UplineModel item = getItem(position);
            ViewHolder viewHolder = (ViewHolder) holder;

            // Each value is decrypted, turned into a String with the platform default charset and
            // trimmed of surrounding whitespace. The three calls share one try block, so if one
            // decryption throws, that field and the ones after it keep the text from the row's
            // previous bind, and the error is only printed.
            try {
                viewHolder.txt_idmember.setText(new String(mCrypt.decrypt(item.getId_member())).trim());
                viewHolder.txt_nama.setText(new String(mCrypt.decrypt(item.getNama())).trim());
                viewHolder.txt_notelepon.setText(new String(mCrypt.decrypt(item.getNo_tlp())).trim());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getItemCount() {
        return modelList.size();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, UplineModel model);
    }

    public void SetOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        private TextView txt_idmember;
        private TextView txt_nama;
        private TextView txt_notelepon;

        public ViewHolder(final View itemView){
            super(itemView);
            txt_idmember = (TextView) itemView.findViewById(R.id.txt_idmember);
            txt_nama = (TextView) itemView.findViewById(R.id.txt_nama);
            txt_notelepon = (TextView) itemView.findViewById(R.id.txt_notelepon);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mItemClickListener.onItemClick(itemView, getAdapterPosition(), modelList.get(getAdapterPosition()));
                }
            });
        }
    }

    private UplineModel getItem(int position) {
        return modelList.get(position);
    }
}
