/*
 * Shows the logged-in member's transaction history for one day, fetched from a remote PHP
 * endpoint, in a list that can be filtered by search. onCreateView binds the views, and
 * onViewCreated then loads today's history through loadHistory. The date button reloads the list
 * for a picked day. loadHistory refills the shared modelList from the JSON reply, and the search
 * box filters that same list by transaction number. Tapping a row copies its fields into static
 * fields of DialogActivity before starting it, so those assignments must come before
 * startActivity.
 */
package com.brisato.t_bayarcell.Fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.brisato.t_bayarcell.ActivityDialog.DialogActivity;
import com.brisato.t_bayarcell.Adapter.HistoryAdapter;
import com.brisato.t_bayarcell.Model.HistoryModel;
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

import spencerstudios.com.bungeelib.Bungee;

public class HistoryFragment extends Fragment {

    private static final String STATE_TEXTVIEW = "STATE_TEXTVIEW";

    /**
     * Log tag, followed by the JSON keys read from the history response.
     */
    private static final String TAG = "Constraints";
    private static final String TAG_SUCCESS = "success";
    private static final String TAG_MESSAGE = "pesan";
    private static final String TAG_ARRAY = "result";

    /**
     * Base endpoint; loadHistory appends its query parameters to it.
     */
    private static final String url = "https://pulsa-api.example:9999/apipulsa/tcel.php?tcel=YOUR_TCEL_KEY";

    private String tglnya;

    /**
     * Shared list: loadHistory fills it, the search listener reads it to filter, and the adapter
     * is constructed with it.
     */
    private ArrayList<HistoryModel> modelList = new ArrayList<>();

    private RecyclerView recyclerView;

    private FloatingActionButton fab_tanggal;
    private DatePickerDialog datePickerDialog;

    private TextView txt_header;

    /**
     * Success code of the most recent response; only the branch with value 1 builds rows.
     */
    int success;

    private AlertDialog.Builder builder;

    private HistoryAdapter mAdapter;

    private ShimmerFrameLayout shimmer;

    /**
     * Replaced on each load; the previous instance is removed before the new one is added.
     */
    private HistoryScrollListener scrollListener;

    public HistoryFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.frag_actvity_history, container, false);
        // Without this the fragment's onCreateOptionsMenu would not be called, so no search box
        // would appear.
        setHasOptionsMenu(true);

        // Must run here, because onViewCreated uses txt_header and shimmer straight away.
        findViews(view);

        return view;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Date c = Calendar.getInstance().getTime();

        // Month is not zero-padded but the day is, so month 3 and day 5 give "-3-05"; the picker
        // uses the same pattern, so both paths send the same format.
        @SuppressLint("SimpleDateFormat") final SimpleDateFormat df = new SimpleDateFormat("yyyy-M-dd");
        final String formattedDate = df.format(c);
        Log.d("Format Date", formattedDate);

        initheader(formattedDate);
        // Member id comes from the static field filled at login.
        loadHistory(ListUserLoginModel.aid_member,formattedDate);

    }

    @SuppressLint("SetTextI18n")
    private void initheader(String TanggalNya) {
        txt_header.setText("Tgl : "+TanggalNya);
    }

    private void findViews(View view) {
        shimmer = view.findViewById(R.id.shimmer);
        builder = new AlertDialog.Builder(getActivity());
        fab_tanggal = view.findViewById(R.id.fab_tanggal);
        recyclerView = view.findViewById(R.id.recycler_view);
        txt_header = view.findViewById(R.id.txt_header);
        mAdapter = new HistoryAdapter(getActivity(), modelList);

        recyclerView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(llm);
        // Reverse layout puts the first adapter item at the bottom, so the last row in the list
        // shows at the top.
        llm.setReverseLayout(true);

        fab_tanggal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateDialog();
            }
        });


    }

    /**
     * Picker opens on today's date; picking a day reloads that day's history.
     */
    private void showDateDialog() {
        Calendar newCalendar = Calendar.getInstance();

        datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                SimpleDateFormat df = new SimpleDateFormat("yyyy-M-dd");
                Calendar newDate = Calendar.getInstance();
                // DatePicker months are zero-based like Calendar's, so monthOfYear can be passed
                // to set unchanged.
                newDate.set(year, monthOfYear, dayOfMonth);
                String tanggalnya = df.format(newDate.getTime());

                // The header updates at once, without waiting for the request to finish.
                loadHistory(ListUserLoginModel.aid_member,tanggalnya);
                initheader(tanggalnya);
            }

        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }


    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_search, menu);
        final MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);


        // Links the SearchView to this activity's searchable configuration, which is used when a
        // query is submitted.
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        // Inner text field of the SearchView, restyled to show white text on a clear background.
        EditText theTextArea = (EditText) searchView.findViewById(R.id.search_src_text);
        theTextArea.setTextColor(Color.WHITE);
        theTextArea.setHintTextColor(Color.WHITE);
        theTextArea.setBackgroundColor(Color.TRANSPARENT);
        theTextArea.setHint("Search");
        // Max 40 characters, letters and digits only
        theTextArea.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(40),
                new InputFilter() {
                    // If any inserted character is not a letter or digit, returning "" drops the
                    // whole insertion; pasting "ab-1" inserts nothing, while "ab1" is accepted
                    // because null keeps the input as typed.
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        for (int i = start; i < end; i++) {
                            if (!Character.isLetterOrDigit(source.charAt(i))) {
                                return "";
                            }
                        }
                        return null;
                    }
                }
        });

        View searchplate = searchView.findViewById(R.id.search_plate);
        searchplate.setBackgroundColor(Color.TRANSPARENT);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                // Returning false leaves submission to SearchView's default handling; filtering
                // happens only on text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                final ArrayList<HistoryModel> model = new ArrayList<>();

                // Case-insensitive substring match on no_urut, so "a12" matches "XA120"; modelList
                // itself is never changed here, so clearing the box restores every row.
                if (newText.length() > 0) {

                    for (int i =0 ; i<modelList.size();i++) {
                        if (modelList.get(i).getNo_urut().toLowerCase().contains(newText.toLowerCase())) {
                            model.add(modelList.get(i));
                        }
                    }
                    mAdapter.updateList(model);

                } else {

                    mAdapter.updateList(modelList);
                }


                return false;
            }
        });

    }


    @Override
    public void onStop() {
        super.onStop();
        // Stops the loading animation when the fragment leaves the screen.
        shimmer.stopShimmer();
    }

    /**
     * Requests the history of member idmember for day tanggal (format yyyy-M-dd) and rebuilds the
     * list, the scroll listener and the row click handler from the reply.
     */
    private void loadHistory(String idmember, String tanggal) {

        // Today's date, zero-padded, independent of tanggal: month 3 day 5 gives "...0305". It is
        // sent under the parameter name as written.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
        String formattedDate = df.format(Calendar.getInstance().getTime());

        Log.d(TAG, "format: "+idmember+" "+tanggal+" "+formattedDate);

        // Shown until onResponse or onError stops it.
        shimmer.startShimmer();
        shimmer.setVisibility(View.VISIBLE);

        AndroidNetworking.get(url)
                .addQueryParameter("aksi", "historiuser")
                .addQueryParameter("bmliaXJ1c2lzdGVt", formattedDate)
                .addQueryParameter("id_member", idmember)
                .addQueryParameter("tanggal", tanggal)
                .setPriority(Priority.HIGH)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {

                        Log.d(TAG, "onResponse: " + response);

                        shimmer.stopShimmer();
                        shimmer.setVisibility(View.GONE);

                        try {

                            // Rows from the previously loaded day are cleared before parsing, so a
                            // parse failure does not leave them visible.
                            modelList.clear();
                            mAdapter.updateList(modelList);
                            JSONObject jsonObject = new JSONObject(response);
                            // A missing success, pesan or result key throws JSONException, which
                            // skips everything below to the catch, including re-setting the
                            // adapter.
                            success = jsonObject.getInt(TAG_SUCCESS);
                            String message = jsonObject.getString(TAG_MESSAGE);
                            JSONArray jsonArray = jsonObject.getJSONArray(TAG_ARRAY);

                            if (success == 1) {

                                // A row lacking any of the nine keys throws, which ends the loop;
                                // rows added before it stay in modelList.
                                for (int i = 0; i < jsonArray.length(); i++) {

                                    JSONObject object = jsonArray.getJSONObject(i);

                                    HistoryModel mModel = new HistoryModel(
                                            object.getString("no_urut"),
                                            object.getString("tanggal"),
                                            object.getString("no_tujuan"),
                                            object.getString("status_transaksi"),
                                            object.getString("harga"),
                                            object.getString("provider"),
                                            object.getString("keterangan"),
                                            object.getString("jenis"),
                                            object.getString("vsn")
                                    );
                                    modelList.add(mModel);

                                }

                             }else {
                                // Non-success reply: the list stays empty.
                                modelList.clear();
                                shimmer.stopShimmer();
                                shimmer.setVisibility(View.GONE);
                            }



                            Log.d(TAG, message);

                            // Setting the adapter again makes the RecyclerView rebuild its rows
                            // from the adapter after the list was refilled.
                            recyclerView.setAdapter(mAdapter);

                            // Removing the old listener first keeps listeners from stacking up
                            // across reloads.
                            recyclerView.removeOnScrollListener(scrollListener);
                            scrollListener = new HistoryScrollListener() {
                                @Override
                                public void onEndOfScrollReached(RecyclerView view) {
                                    // The listener disables itself once the end of the list is
                                    // reached.
                                    scrollListener.disableScrollListener();
                                }
                            };

                            recyclerView.addOnScrollListener(scrollListener);

                            mAdapter.SetOnItemClickListener(new HistoryAdapter.OnItemClickListener() {
                                @Override
                                public void onDetailInfo(View view, int position, HistoryModel mHistory) {

                                    // DialogActivity reads these static fields, so all of them
                                    // must be set before startActivity below.
                                    DialogActivity.his_trx = mHistory.getNo_urut();
                                    DialogActivity.his_nominal = mHistory.getHarga();
                                    DialogActivity.his_notujuan = mHistory. getNo_tujuan();
                                    DialogActivity.his_tanggaltrx = mHistory.getTanggal();
                                    DialogActivity.his_statustransaksi = mHistory.getStatus_transaksi();
                                    DialogActivity.his_jenis = mHistory.getJenis();
                                    DialogActivity.his_provider = mHistory.getProvider();
                                    DialogActivity.his_keterangan = mHistory.getKeterangan();
                                    DialogActivity.status_dialog = "Histori";
                                    DialogActivity.his_vsn = mHistory.getVsn();

                                    startActivity(new Intent(getActivity(), DialogActivity.class));
                                    // Applies the slide-up transition to the activity just
                                    // started.
                                    Bungee.slideUp(getActivity());

                                }
                            });

                        } catch (JSONException e) {
                            // Parse errors are only logged; the shimmer was already stopped at the
                            // top of onResponse.
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(ANError anError) {
                        // On a network failure the list is left as it was, and only the loading
                        // animation is hidden.
                        Log.d(TAG, "onError: " + anError);

                        shimmer.stopShimmer();
                        shimmer.setVisibility(View.GONE);

                    }
                });

    }



}
