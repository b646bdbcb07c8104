/*
 * Shows a list of providers fetched from the server, using the static `status`, `cariprovider` and
 * `jenis`, which are set before the screen starts. `onCreate` calls `cariProvider`. When the
 * reply's `success` is 1 it fills `modelList` and attaches `mAdapter`; otherwise it falls back to
 * `cekharga`, which queries by `jenis` alone. Both requests share `modelList`, `mAdapter` and
 * `success`. Tapping a row writes the choice into the static `namaprovider` and `jenisprovider`
 * and then opens `DetailProviderActivity`.
 */
package com.brisato.t_bayarcell.Activity;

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
import com.brisato.t_bayarcell.Adapter.ProviderAdapter;
import com.brisato.t_bayarcell.Model.ProviderModel;
import com.brisato.t_bayarcell.R;
import com.brisato.t_bayarcell.Utils.MyService;

import es.dmoral.toasty.Toasty;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import spencerstudios.com.bungeelib.Bungee;

public class ProviderActivity extends AppCompatActivity {

    Context context;
    private Toolbar toolbar;
    private String TAG = ProviderActivity.class.getSimpleName();
    /**
     * Inputs read once in `onCreate`: `status` becomes the toolbar title, and `cariprovider` and
     * `jenis` become query parameters.
     */
    public static String status, cariprovider, jenis;
    private RecyclerView recyclerView;
    /**
     * One list instance shared with `mAdapter`; each successful reply clears it and refills it in
     * place.
     */
    private ArrayList<ProviderModel> modelList = new ArrayList<>();
    private ProviderAdapter mAdapter;
    /**
     * Set on a row tap just before `DetailProviderActivity` starts, since the intent carries no
     * extras.
     */
    public static String namaprovider;
    public static String jenisprovider;

    int success;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_provider);
        // Must run before `initToolbar`, which uses the `toolbar` field assigned here.
        findViews();
        initToolbar(status);
        cariProvider(cariprovider, jenis);
    }

    //------------------------------action bar-----------------------------------
    public void initToolbar(String judul){
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(judul);
    }
    //------------------------------action bar-----------------------------------

    @SuppressLint("WrongViewCast")
    private void findViews(){
        context = this;

        toolbar = (Toolbar)findViewById(R.id.toolbar);
        recyclerView = (RecyclerView)findViewById(R.id.recycler_view);

        // The adapter is built on the still-empty list and is attached to the recycler only after
        // a successful reply, so nothing is listed on failure.
        mAdapter = new ProviderAdapter(this, modelList);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(recyclerView.getContext(), mLayoutManager.getOrientation());
        itemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.divider_recyclerview));
        recyclerView.addItemDecoration(itemDecoration);
    }

    private void cariProvider(String cariprovider, String jenis){
        // The day is formatted as eight digits (year, month, day) and sent as the date query
        // parameter.
        @SuppressLint("SimpleDateFormat") SimpleDateFormat timesdf = new SimpleDateFormat("yyyyMMdd");
        final String waktu = timesdf.format(Calendar.getInstance().getTime());

        // Shows the progress dialog in `MyService.hud`; each path below dismisses it.
        MyService.loadingService(context, "Load Provider", "Mohon tunggu");

        // `aksi` "cariprovider" asks for providers matching the search term within the type.
        AndroidNetworking.get("https://pay-api.example:9999/apipulsa/tcel.php?tcel=YOUR_API_TOKEN")
                .addQueryParameter("aksi", "cariprovider")
                .addQueryParameter("bmliaXJ1c2lzdGVt", waktu)
                .addQueryParameter("cariprovider", cariprovider)
                .addQueryParameter("jenis", jenis)
                .setPriority(Priority.HIGH)
                .build()
                .getAsString(new StringRequestListener(){
                    @Override
                    public void onResponse(String response) {

                        Log.d(TAG, "onResponse: "+ response );

                        try {
                            // Cleared before parsing, so a reply that fails to parse leaves the
                            // list empty.
                            modelList.clear();
                            JSONObject responseObject = new JSONObject(response);
                            success = responseObject.getInt("success");
                            String pesan = responseObject.getString("pesan");
                            // `result` and `pesan` are read before `success` is checked. If either
                            // is missing, the catch shows a toast and the `cekharga` fallback does
                            // not run.
                            JSONArray jsonArray = responseObject.getJSONArray("result");

                            if (success == 1){
                                for (int i = 0; i < jsonArray.length(); i++){

                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    // Each array item must have `PROVIDER` and `JENIS` strings;
                                    // one missing key aborts the loop through the catch.
                                    ProviderModel model = new ProviderModel(jsonObject.getString("PROVIDER"),
                                            jsonObject.getString("JENIS"));

                                    modelList.add(model);

                                }
                                Log.d(TAG, pesan);
                                // Attached after the loop so the recycler sees the filled list.
                                recyclerView.setAdapter(mAdapter);
                                mAdapter.SetOnItemClickListener(new ProviderAdapter.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(View view, int position, ProviderModel model) {
                                        namaprovider = model.getPROVIDER();
                                        jenisprovider = model.getJENIS();
                                        Log.d(TAG, "onClick: "+model.getJENIS());
                                        startActivity(new Intent(ProviderActivity.this, DetailProviderActivity.class));
                                        Bungee.zoom(ProviderActivity.this);
                                    }
                                });

                                Log.d(TAG, pesan);

                            }else {

                                // Dismissed here, and the `return` skips the dismiss at the end,
                                // because `cekharga` opens its own loading dialog.
                                MyService.hud.dismiss();
                                // Falls back to listing by type alone, using the static `jenis`.
                                cekharga(ProviderActivity.jenis);
                                return;
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toasty.error(context, e.getMessage(), Toast.LENGTH_SHORT, true).show();
                        }
                        // Runs after a success or a parse error; the fallback branch has already
                        // returned.
                        MyService.hud.dismiss();
                    }
                    @Override
                    public void onError(ANError error) {
                        Log.d(TAG, "onError: "+error);
                        MyService.hud.dismiss();
                        // Shows only the numeric error code from the networking library.
                        Toast.makeText(context, String.valueOf(error.getErrorCode()), Toast.LENGTH_SHORT).show();
                    }
                });

    }

    /**
     * Uses the same parsing and click handling as `cariProvider`, but with `aksi` "provider" and
     * only `jenis`. A non-1 `success` shows the server's `pesan` instead of falling back again.
     */
    private void cekharga(String jenis){

        @SuppressLint("SimpleDateFormat") SimpleDateFormat timesdf = new SimpleDateFormat("yyyyMMdd");
        final String waktu = timesdf.format(Calendar.getInstance().getTime());

        MyService.loadingService(context, "Load Harga", "Mohon tunggu");

        AndroidNetworking.get("https://pay-api.example:9999/apipulsa/tcel.php?tcel=YOUR_API_TOKEN")
                .addQueryParameter("aksi", "provider")
                .addQueryParameter("bmliaXJ1c2lzdGVt", waktu)
                .addQueryParameter("jenis", jenis)
                .setPriority(Priority.HIGH)
                .build()
                .getAsString(new StringRequestListener(){
                    @Override
                    public void onResponse(String response) {

                        Log.d(TAG, "onResponse: "+ response );

                        try {
                            modelList.clear();
                            JSONObject responseObject = new JSONObject(response);
                            success = responseObject.getInt("success");
                            String pesan = responseObject.getString("pesan");
                            JSONArray jsonArray = responseObject.getJSONArray("result");

                            if (success == 1){
                                for (int i = 0; i < jsonArray.length(); i++){

                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    ProviderModel model = new ProviderModel(jsonObject.getString("PROVIDER"),
                                            jsonObject.getString("JENIS"));

                                    modelList.add(model);

                                }
                                Log.d(TAG, pesan);
                                recyclerView.setAdapter(mAdapter);
                                mAdapter.SetOnItemClickListener(new ProviderAdapter.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(View view, int position, ProviderModel model) {
                                        namaprovider = model.getPROVIDER();
                                        jenisprovider = model.getJENIS();
                                        Log.d(TAG, "onClick: "+model.getJENIS());
                                        startActivity(new Intent(ProviderActivity.this, DetailProviderActivity.class));
                                        Bungee.zoom(ProviderActivity.this);
                                    }
                                });

                                Log.d(TAG, pesan);

                            }else {
                                // The server's own message is shown when no list is returned.
                                Toasty.error(context, pesan, Toast.LENGTH_SHORT, true).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toasty.error(context, e.getMessage(), Toast.LENGTH_SHORT, true).show();
                        }
                        // Reached after success or a parse error, so the loading dialog closes on
                        // both.
                        MyService.hud.dismiss();
                    }
                    @Override
                    public void onError(ANError error) {
                        Log.d(TAG, "onError: "+error);
                        MyService.hud.dismiss();
                        Toast.makeText(context, String.valueOf(error.getErrorCode()), Toast.LENGTH_SHORT).show();
                    }
                });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applies the zoom transition while leaving this screen.
        Bungee.zoom(context);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's up arrow goes through `onBackPressed`, so it gets the same
                // transition.
                onBackPressed();
                finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
