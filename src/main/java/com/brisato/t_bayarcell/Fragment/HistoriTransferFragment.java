/*
 * Shows one member's transfer history for a single day, with a description and closing balance on
 * each record. On view creation it puts today's date in the header and loads that day. The date
 * button lets the user pick another day and loads it the same way. findViews must run in
 * onCreateView so the views and adapter exist before onViewCreated starts the first load. Each
 * reply refills the shared modelList in place and attaches the adapter again; the shimmer
 * placeholder covers the list while a request is pending.
 */
package com.brisato.t_bayarcell.Fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.brisato.t_bayarcell.Adapter.HistoriTransferAdapter;
import com.brisato.t_bayarcell.Model.HistoriTransferModel;
import com.brisato.t_bayarcell.Model.ListUserLoginModel;
import com.brisato.t_bayarcell.R;
import com.brisato.t_bayarcell.Scroller.HistoryScrollListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoriTransferFragment extends Fragment {
    private static final String STATE_TEXTVIEW = "STATE_TEXTVIEW";
    private RecyclerView recyclerView;
    private HistoriTransferAdapter mAdapter;
    private ShimmerFrameLayout shimmer;
    private HistoryScrollListener scrollListener;
    /**
     * This one list object backs the adapter for the fragment's whole life; loads clear and append
     * to it and never replace it, so the adapter stays in step.
     */
    private ArrayList<HistoriTransferModel> modelList = new ArrayList<>();
    private AlertDialog.Builder builder;
    /**
     * Code from the "success" key of the last reply that parsed, overwritten each time a reply is
     * read.
     */
    int success;
    private FloatingActionButton fab_tanggal;
    private DatePickerDialog datePickerDialog;
    private String tglnya;
    private TextView txt_header;


    public HistoriTransferFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_histori_transfer, container, false);
        findViews(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Date c = Calendar.getInstance().getTime();
        // "MM" and "dd" both pad to two digits, giving the same ten-character form as the date
        // picker path below, and this is what goes into the header and the "tanggal" parameter.
        SimpleDateFormat dff = new SimpleDateFormat("yyyy-MM-dd");
        String Tanggal = dff.format(c);
        Log.d("Format Date",Tanggal);
        initheader(Tanggal);
        // The member id is taken from the static field on ListUserLoginModel at this moment, so it
        // has to be set before this view is created.
        loadHistoryTransfer(ListUserLoginModel.aid_member,Tanggal);
    }

    @SuppressLint("SetTextI18n")
    private void initheader(String tanggal) {
        txt_header.setText("Tgl : "+tanggal);

    }

    private void findViews(View view) {
        shimmer = view.findViewById(R.id.shimmer);
        builder = new AlertDialog.Builder(getActivity());
        fab_tanggal = view.findViewById(R.id.fab_tanggal);
        recyclerView = view.findViewById(R.id.recycler_view);
        txt_header = view.findViewById(R.id.txt_header);
        // The adapter is built over modelList right away but only attached to the RecyclerView
        // once a reply has been handled in loadHistoryTransfer.
        mAdapter = new HistoriTransferAdapter(getActivity(), modelList);
        //size fix karna ukuran tetap (width & height) agar performa lebih baik
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        // Reverse layout puts position 0 at the bottom, so the first record in the reply appears
        // lowest and the last one appears at the top.
        linearLayoutManager.setReverseLayout(true);
        fab_tanggal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDateDialog();
            }
        });
    }

    private void showDateDialog() {
        /**
         * Calendar untuk mendapatkan tanggal sekarang
         */
        Calendar newCalendar = Calendar.getInstance();

        /**
         * Initiate DatePicker dialog
         */
        datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            // The month from the picker is zero-based like Calendar's own, so newDate.set takes it
            // as given and the formatter then prints it one-based.
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {

                /**
                 * Kode berikut adalah mengambil tanggal yang dipilih

                 */

                SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");

                Calendar newDate = Calendar.getInstance();
                newDate.set(year, month, day);
                String Tanggal = dateFormatter.format(newDate.getTime());
                // The new day is loaded first and the header updated after; both read the same
                // Tanggal, so the header always matches the day that was requested.
                loadHistoryTransfer(ListUserLoginModel.aid_member,Tanggal);
                Log.d("Format Date",Tanggal);
                initheader(Tanggal);
            }

        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

        /**
         * Kode berikut adalah menampilkan date picker dialog
         */
        datePickerDialog.show();
        //*Akhir dari kode Show DatePicker Dialog
    }
    @Override
    public void onStop() {
        super.onStop();
        // Stops the animation while the fragment is off screen; a reply or error that arrives
        // later still sets the placeholder to GONE itself.
        shimmer.stopShimmer();
    }

    private void loadHistoryTransfer(String id_member,String Tanggal) {
        // TanggalSekarang is today's date in eight-digit yyyyMMdd form, sent under the odd-named
        // parameter whatever day is picked.
        SimpleDateFormat dff = new SimpleDateFormat("yyyyMMdd");
        Date date = Calendar.getInstance().getTime();
        String TanggalSekarang = dff.format(date);
        // The placeholder starts before the call and is stopped in both callbacks, so one reply or
        // failure is enough to hide it.
        shimmer.startShimmer();
        shimmer.setVisibility(View.VISIBLE);
        AndroidNetworking.get("https://pulsa-api.example:9999/apipulsa/tcel.php?tcel=API_KEY_PLACEHOLDER")
                .addQueryParameter("aksi","historitransfer")
                .addQueryParameter("bmliaXJ1c2lzdGVt",TanggalSekarang)
                .addQueryParameter("id_member", id_member)
                .addQueryParameter("tanggal", Tanggal)
                .setPriority(Priority.HIGH)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("Constraints", "onResponse: " + response);
                        shimmer.stopShimmer();
                        shimmer.setVisibility(View.GONE);
                        try {
                            // The old rows are dropped before parsing, so a bad reply or a non-1
                            // code ends with an empty list instead of the day shown before.
                            modelList.clear();
                            JSONObject jsonObject = new JSONObject(response);
                            // Any missing key, including "result", throws JSONException here and
                            // skips straight to the catch block, whatever the success code.
                            success = jsonObject.getInt("success");
                            String Message = jsonObject.getString("pesan");
                            JSONArray jsonArray = jsonObject.getJSONArray("result");
                            // Only a success code of 1 adds rows; each element needs Tanggal,
                            // Nominal, Keterangan and Saldo_akhir, and getString turns numeric
                            // values into text.
                            if (success == 1){
                                for (int i = 0;i < jsonArray.length();i++)
                                {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    HistoriTransferModel model = new HistoriTransferModel(
                                            object.getString("Tanggal"),
                                            object.getString("Nominal"),
                                            object.getString("Keterangan"),
                                            object.getString("Saldo_akhir")
                                    );
                                    modelList.add(model);
                                }
                            }else {
                                modelList.clear();
                                shimmer.stopShimmer();
                                shimmer.setVisibility(View.GONE);
                            }
                            Log.d("Constraints",Message);
                            // Attaching the adapter again on every reply forces the RecyclerView
                            // to bind again from modelList, which is how new rows become visible
                            // on this path.
                            recyclerView.setAdapter(mAdapter);
                            // The listener from the last load is removed before a fresh one is
                            // made, keeping at most one attached; on the first load the field is
                            // null.
                            recyclerView.removeOnScrollListener(scrollListener);
                            scrollListener = new HistoryScrollListener() {
                                @Override
                                public void onEndOfScrollReached(RecyclerView recyclerView) {
                                    // When the end of the list is reached the listener turns
                                    // itself off through the field, which points at this same
                                    // instance.
                                    scrollListener.disableScrollListener();
                                }
                            };
                            recyclerView.addOnScrollListener(scrollListener);

                            // The row click handler is set again on every reply and its body is
                            // empty, so tapping a row has no effect.
                            mAdapter.SetOnItemClickListener(new HistoriTransferAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(View view, int position, HistoriTransferModel obj) {
                                }
                            });

                        }catch (JSONException e) {
                            // Reached on malformed JSON after the list was cleared; the notify
                            // redraws the list as empty, but only if an earlier reply already
                            // attached the adapter.
                            e.printStackTrace();
                            mAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // A network or HTTP failure leaves modelList untouched, so whatever day
                        // was shown before stays visible while the placeholder is hidden.
                        Log.d("Constraints", "onError: " + anError);
                        shimmer.stopShimmer();
                        shimmer.setVisibility(View.GONE);
                    }
                });
    }
}
