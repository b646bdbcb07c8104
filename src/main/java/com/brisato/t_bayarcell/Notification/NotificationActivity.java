/*
 * Lists stored push notifications in reverse of the database result order, and lets the user open,
 * copy or delete them. showNotifications rebuilds modelList from at most 50 Notification rows and
 * reattaches the adapter and its click listener. Every delete, and every close of the read dialog,
 * calls it again so the list follows the database. markAsRead removes those rows and restarts the
 * activity so the empty state appears.
 */
package com.brisato.t_bayarcell.Notification;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;
import com.airbnb.lottie.LottieAnimationView;
import com.brisato.t_bayarcell.Adapter.NotifAdapter;
import com.brisato.t_bayarcell.Db.Notification;
import com.brisato.t_bayarcell.Model.NotificationModel;
import com.brisato.t_bayarcell.R;

import java.util.ArrayList;
import java.util.List;

public class NotificationActivity extends AppCompatActivity {

    private RecyclerView rv_notif;
    /**
     * Built once over modelList, which showNotifications clears and refills in place rather than
     * replacing.
     */
    private NotifAdapter mAdapter;
    private LottieAnimationView empty_notification;
    private ArrayList<NotificationModel> modelList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        Toolbar toolbar1 = (Toolbar) findViewById(R.id.toolbar1);
        setSupportActionBar(toolbar1);
        toolbar1.setTitle(getTitle());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);


        rv_notif = (RecyclerView) findViewById(R.id.rv_notif);
        empty_notification = (LottieAnimationView) findViewById(R.id.empty_notification);

        mAdapter = new NotifAdapter(this, modelList);
        rv_notif.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        rv_notif.setLayoutManager(linearLayoutManager);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(rv_notif.getContext(),
                linearLayoutManager.getOrientation());
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.divider_recyclerview));
        rv_notif.addItemDecoration(dividerItemDecoration);

        showNotifications();
    }

    /**
     * There is no ordering clause, so which 50 rows come back, and in what order, is left to the
     * database; markAsRead runs the same capped query.
     */
    private List<Notification> getAll() {
        return new Select()
                .from(Notification.class)
                .limit(50)
                .execute();
    }


    private void showNotifications() {
        // Cleared first because this method runs again after each delete or dialog close; without
        // it the entries would be appended a second time.
        modelList.clear();
        final List<Notification> notifications = getAll();

        // Walks backwards, so with rows A, B, C returned, the list shows C, B, A.
        for (int i = notifications.size() - 1; i >= 0; i--) {

            NotificationModel model = new NotificationModel(
                    notifications.get(i).title,
                    notifications.get(i).body,
                    notifications.get(i).read,
                    notifications.get(i).notifid
            );
            modelList.add(model);
        }
        if (!modelList.isEmpty()) {
            // setAdapter and the listener are set again on every refresh, rebinding the
            // RecyclerView to the refilled list.
            rv_notif.setAdapter(mAdapter);

            mAdapter.SetOnItemClickListener(new NotifAdapter.OnItemClickListener() {
                @Override
                public void onItemDelete(View view, int position, NotificationModel model) {
                    // Deletes by notifid, so every stored row sharing that id goes, then reloads;
                    // the position argument is not used.
                    new Delete()
                            .from(Notification.class)
                            .where("notifid = ?", model.getNotif_id())
                            .execute();

                    showNotifications();
                    Log.d("notifid ", "Delete " + model.getNotif_id());
                }

                @Override
                public void onItemRead(View view, int position, NotificationModel model) {
                    // The row is marked read before the dialog appears, so the reload after either
                    // button shows it as read.
                    new Update(Notification.class).set("read = 'yes'").where("notifid = ?", model.getNotif_id()).execute();
                    new AlertDialog.Builder(NotificationActivity.this)
                            .setTitle(model.getTitle())
                            .setMessage(model.getBody())
                            .setCancelable(false)
                            .setPositiveButton("Tutup", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    showNotifications();
                                }
                            })
                            .setNegativeButton("Salin", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                    // The clip label is the title, and the copied text is the
                                    // title, a newline, then the body.
                                    ClipData clip = ClipData.newPlainText(model.getTitle(), model.getTitle() + "\n" + model.getBody());
                                    clipboard.setPrimaryClip(clip);

                                    Toast.makeText(NotificationActivity.this, "Pesan telah disalin..", Toast.LENGTH_SHORT).show();

                                    dialog.dismiss();
                                    showNotifications();

                                }
                            })
                            .show();

                    Log.d("notifid ", "Update " + model.getNotif_id());
                }
            });

        } else {
            // Reached on first load with no rows, or after the last row is deleted; the animation
            // takes the list's place.
            rv_notif.setVisibility(View.INVISIBLE);
            empty_notification.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    // deletes the stored notifications just read (up to 50), then reopens this screen
    public void markAsRead(View view) {
        final List<Notification> notifications = new Select()
                .from(Notification.class)
                .limit(50)
                .execute();

        // Each row from that query is deleted by its id, whether or not its read field is 'yes'.
        for (int i = notifications.size() - 1; i >= 0; i--) {

            Notification.delete(Notification.class, notifications.get(i).getId());
        }

        // Starting a fresh instance and finishing this one reruns onCreate, so the list is rebuilt
        // from the emptied table.
        Intent intent = new Intent(this, NotificationActivity.class);
        startActivity(intent);
        finish();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }
}
