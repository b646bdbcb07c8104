/*
 * Fetches the logged-in member's upline list from the server and lets the user pick one entry.
 * onCreate binds the views and the adapter, sets the toolbar, then calls loadUpline with the
 * static member id from ListUserLoginModel. The response refills modelList, which the adapter
 * shares, and the adapter is attached to the RecyclerView only after a successful load. A row tap
 * decrypts the chosen entry and returns it. A toolbar back tap finishes without calling setResult,
 * which leaves the caller with RESULT_CANCELED.
 */
package com.brisato.t_bayarcell.ActivityDialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.brisato.t_bayarcell.Adapter.UplineAdapter;
import com.brisato.t_bayarcell.Model.ListUserLoginModel;
import com.brisato.t_bayarcell.Model.UplineModel;
import com.brisato.t_bayarcell.R;
import com.brisato.t_bayarcell.Utils.MCrypt;
import com.brisato.t_bayarcell.Utils.MyService;

import es.dmoral.toasty.Toasty;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import spencerstudios.com.bungeelib.Bungee;

/**
 * The member list a transfer picks its target from. Returns RESULT_OK with the chosen member's
 * plain "keyName", "keyIdmember" and "keynotlp" (see TransferActivity.onActivityResult).
 */
public class UplineActivity extends AppCompatActivity {

    Context context;
    private Toolbar toolbar;
    private String TAG = UplineActivity.class.getSimpleName();
    private RecyclerView recyclerView;
    /**
     * The same list object is handed to mAdapter, so clearing and refilling it in onResponse is
     * what the rows show.
     */
    private ArrayList<UplineModel> modelList = new ArrayList<>();
    private UplineAdapter mAdapter;
    /**
     * Decrypts the name, member id and phone of the tapped entry before they are returned.
     */
    MCrypt mCrypt;

    /**
     * Holds the success flag of the last response; only the value 1 is treated as a successful
     * load.
     */
    int success;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upline);
        // findViews runs first because initToolbar needs toolbar for setSupportActionBar, and
        // loadUpline needs context for the loading dialog.
        findViews();
        initToolbar("Pilih Member");
        // The id comes from the static aid_member field and is sent as the id_member query
        // parameter.
        loadUpline(ListUserLoginModel.aid_member);
    }

    public void initToolbar(String judul){
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(judul);
    }

    private void findViews(){
        context = this;
        mCrypt = new MCrypt();

        toolbar = (Toolbar)findViewById(R.id.toolbar);
        recyclerView = (RecyclerView)findViewById(R.id.recycler_view);

        // The adapter is built over the still-empty list here but attached to recyclerView only
        // after a response with success 1.
        mAdapter = new UplineAdapter(this, modelList);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(recyclerView.getContext(), mLayoutManager.getOrientation());
        itemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.divider_recyclerview));
        recyclerView.addItemDecoration(itemDecoration);

        // The adapter calls the listener on every row tap, so it is set before any row exists.
        mAdapter.SetOnItemClickListener(new UplineAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, UplineModel model) {
                try {
                    Intent data = new Intent();
                    // The model keeps the server values unchanged; each is decrypted here,
                    // converted to a String and trimmed of surrounding whitespace. If any decrypt
                    // throws, no result is set and the screen stays open with the error toast.
                    data.putExtra("keyName", new String(mCrypt.decrypt(model.getNama())).trim());
                    data.putExtra("keyIdmember", new String(mCrypt.decrypt(model.getId_member())).trim());
                    data.putExtra("keynotlp", new String(mCrypt.decrypt(model.getNo_tlp())).trim());
                    setResult(RESULT_OK, data);
                    finish();
                    // Bungee.zoom sets the transition used as this screen closes.
                    Bungee.zoom(context);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toasty.error(context, "Data member tidak dapat dibaca", Toast.LENGTH_SHORT, true).show();
                }
            }
        });
    }

    private void loadUpline(String id_member){
        // Formats the device date as eight digits, year then month then day, and sends it as a
        // query parameter with each request.
        @SuppressLint("SimpleDateFormat") SimpleDateFormat timesdf = new SimpleDateFormat("yyyyMMdd");
        final String waktu = timesdf.format(Calendar.getInstance().getTime());

        // Shows the loading dialog held in MyService.hud; both onResponse and onError dismiss it.
        MyService.loadingService(context, "Load Member", "Mohon tunggu");

        // GET request carrying aksi=upline, the date stamp and the member id; the body is
        // delivered as a raw string to the listener below.
        AndroidNetworking.get("https://api.example:9999/apipulsa/tcel.php?tcel=YOUR_API_KEY")
                .addQueryParameter("aksi", "upline")
                .addQueryParameter("bmliaXJ1c2lzdGVt", waktu)
                .addQueryParameter("id_member", id_member)
                .setPriority(Priority.HIGH)
                .build()
                .getAsString(new StringRequestListener(){
                    @Override
                    public void onResponse(String response) {

                        Log.d(TAG, "onResponse: "+ response );

                        try {
                            // The list is cleared before parsing so a repeated load does not
                            // duplicate rows; if parsing then fails, the list stays empty.
                            modelList.clear();
                            JSONObject responseObject = new JSONObject(response);
                            success = responseObject.getInt("success");
                            String pesan = responseObject.getString("pesan");
                            // "result" is read before success is checked, so a response without
                            // that array goes to the JSONException branch even when success is not
                            // 1.
                            JSONArray jsonArray = responseObject.getJSONArray("result");

                            if (success == 1){
                                for (int i = 0; i < jsonArray.length(); i++){
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    // Entries keep the three values exactly as the server sent
                                    // them; decryption happens only when a row is tapped.
                                    UplineModel model = new UplineModel(jsonObject.getString("id_member"),
                                            jsonObject.getString("nama"),
                                            jsonObject.getString("no_tlp"));
                                    modelList.add(model);
                                }
                                Log.d(TAG, pesan);
                                // Setting the adapter makes the RecyclerView read the refilled
                                // list from the start, which stands in for a notify call here.
                                recyclerView.setAdapter(mAdapter);
                            }else {
                                // Any success value other than 1 shows the server's own message
                                // and leaves the list empty.
                                Toasty.error(context, pesan, Toast.LENGTH_SHORT, true).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toasty.error(context, e.getMessage(), Toast.LENGTH_SHORT, true).show();
                        }
                        // Placed after the try/catch so the dialog is dismissed after success, a
                        // server-reported failure and a parse error alike.
                        MyService.hud.dismiss();
                    }
                    @Override
                    public void onError(ANError error) {
                        Log.d(TAG, "onError: "+error);
                        MyService.hud.dismiss();
                        Toasty.error(context, "Tidak dapat terhubung ke server", Toast.LENGTH_SHORT, true).show();
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar home item is handled here; every other item goes to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                Bungee.zoom(context);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
