/*
 * Shows NotificationModel items as RecyclerView rows inflated from notification_item. Each row has
 * a title, a body clipped with an end ellipsis, and a Lottie animation whose visibility follows
 * the item's read value. Binding reads the element at the row position from modelList. The delete
 * icon and the detail button report clicks through an OnItemClickListener, passing the row view,
 * the position and the model. SetOnItemClickListener has to be called before either control is
 * tapped, because the click handlers call the listener directly.
 */
package com.brisato.t_bayarcell.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.brisato.t_bayarcell.Model.NotificationModel;
import com.brisato.t_bayarcell.R;

import java.util.ArrayList;

public class NotifAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private ArrayList<NotificationModel> modelList;
    private OnItemClickListener mItemClickListener;

    public NotifAdapter(Context mContext, ArrayList<NotificationModel> modelList) {
        this.mContext  = mContext;
        this.modelList = modelList;
    }

    /**
     * Keeps the passed list itself, not a copy, and rebinds all visible rows through
     * notifyDataSetChanged.
     */
    public void updateList(ArrayList<NotificationModel> modelList){
        this.modelList = modelList;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.notification_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {
            NotificationModel item = getItem(position);
            ViewHolder viewHolder = (ViewHolder) holder;
            viewHolder.notiftitle.setText(item.getTitle());
            viewHolder.notifbody.setText(item.getBody());
            viewHolder.read = item.getRead();
            viewHolder.notif_id = item.getNotif_id();
            // The body is truncated at its end with an ellipsis rather than growing the row to fit
            // long text.
            viewHolder.notifbody.setSingleLine(); viewHolder.notifbody.setEllipsize(TextUtils.TruncateAt.END);
            viewHolder.notifbody.setMaxLines(2);
            // Only a read value of exactly "yes" hides the animation; matches is a regex match,
            // but this pattern has no special characters, so it acts as a full equality test.
            // Every other value, including an empty string, shows it.
            if(item.getRead().matches("yes")) {
                viewHolder.notifintro.setVisibility(View.GONE);
            } else {
                viewHolder.notifintro.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return modelList.size();
    }

    /**
     * onItemRead fires from the detail button and onItemDelete from the delete icon; neither
     * changes modelList, so removing or marking an item is left to the listener.
     */
    public interface OnItemClickListener {
        void onItemRead(View view, int position, NotificationModel model);
        void onItemDelete(View view, int position, NotificationModel model);
    }

    public void SetOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        private TextView notiftitle;
        private TextView notifbody;
        private ImageView img_delete;
        private LottieAnimationView notifintro;
        private Button btn_detail;
        private String read = "";
        private String notif_id = "";

        public ViewHolder(final View itemView){
            super(itemView);

            notiftitle = (TextView) itemView.findViewById(R.id.notiftitle);
            notifbody = (TextView) itemView.findViewById(R.id.notifbody);
            img_delete = (ImageView) itemView.findViewById(R.id.img_delete);
            notifintro = (LottieAnimationView) itemView.findViewById(R.id.notifintro);
            btn_detail = (Button) itemView.findViewById(R.id.btn_detail);

            img_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Skips the click when the holder has no adapter position, as during removal,
                    // so modelList.get is never called with -1.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    mItemClickListener.onItemDelete(itemView, getAdapterPosition(), modelList.get(getAdapterPosition()));
                }
            });

            btn_detail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    mItemClickListener.onItemRead(itemView, getAdapterPosition(), modelList.get(getAdapterPosition()));
                    // Hides the animation at once on this row only; the model's read value is not
                    // changed here, so a later rebind shows it again unless the listener has
                    // updated the item.
                    notifintro.setVisibility(View.GONE);
                }
            });
        }
    }

    private NotificationModel getItem(int position) {
        return modelList.get(position);
    }
}
