/*
 * Lists the purchasable nominals for the provider picked earlier, lets the user confirm one, and
 * submits the purchase to a remote API. onCreate builds the toolbar title from ProviderActivity's
 * provider name and type run through MCrypt.decrypt, then detailProvider fetches rows into
 * modelList, the same list the adapter reads. Tapping a row checks the member deposit, fills the
 * instance fields formatsms, no_inputan, konten and judulpesan according to
 * ProviderActivity.status, and opens a confirmation dialog. Its second button calls
 * sendInsertSmsApk, whose reply shows a success dialog, opens DialogActivity, or goes to
 * KirimUlang, which resends from the same stored fields.
 */
package com.brisato.t_bayarcell.Activity;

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

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.StringRequestListener;
import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;
import com.brisato.t_bayarcell.ActivityDialog.DialogActivity;
import com.brisato.t_bayarcell.Adapter.DetailProviderAdapter;
import com.brisato.t_bayarcell.Model.DetailProviderModel;
import com.brisato.t_bayarcell.Model.ListUserLoginModel;
import com.brisato.t_bayarcell.R;
import com.brisato.t_bayarcell.Utils.MCrypt;
import com.brisato.t_bayarcell.Utils.MyService;
import com.pixplicity.easyprefs.library.Prefs;

import es.dmoral.toasty.Toasty;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import spencerstudios.com.bungeelib.Bungee;

/**
 * Screen for one provider's nominals. Everything it needs from earlier screens comes from static
 * fields on ProviderActivity, ListUserLoginModel and the input activities, not from the launching
 * Intent.
 */
public class DetailProviderActivity extends AppCompatActivity {
    private Toolbar toolbar;
    /**
     * Created in findViews. It must exist before onCreate calls decrypt on it.
     */
    MCrypt mCrypt;
    Context context;
    private String TAG = DetailProviderActivity.class.getSimpleName();
    private DetailProviderAdapter mAdapter;
    /**
     * Written by both network callbacks, the list load and the purchase submit. It only holds the
     * most recent reply's code.
     */
    int success;
    /**
     * Kept as a field so the success dialog in sendInsertSmsApk can dismiss the confirmation
     * dialog that is still open beneath it.
     */
    NiftyDialogBuilder dialogBuilder;
    int req_code = 7701;
    /**
     * Set when a row is tapped and read later by the confirm button and by KirimUlang. A resend
     * therefore reuses the values from the last tapped row.
     */
    private String formatsms,no_inputan,konten,judulpesan;
    /**
     * The adapter gets this exact list instance. detailProvider clears and refills it in place
     * rather than replacing it, so the adapter sees the new rows.
     */
    private ArrayList<DetailProviderModel> modelList = new ArrayList<>();
    private RecyclerView recyclerView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView has to run before findViews, because findViews looks up the toolbar and
        // RecyclerView in that layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_provider);
        // Runs before the try block because it creates mCrypt, which the title decryption depends
        // on.
        findViews();
        try {
            // The title is the decrypted provider name and type joined by a space, each trimmed.
            // If either decrypt throws, initToolbar is skipped and the toolbar is never set as the
            // action bar.
            initToolbar(new String(mCrypt.decrypt(ProviderActivity.namaprovider)).trim()+" "+new String(mCrypt.decrypt(ProviderActivity.jenisprovider)).trim());
        }catch (Exception e){
            e.printStackTrace();
        }
        // Passes the raw ProviderActivity values, not the decrypted title strings, to the request.
        detailProvider(ListUserLoginModel.aid_member,ProviderActivity.namaprovider,ProviderActivity.jenisprovider);
    }

    /**
     * Besides finding views, this creates mCrypt and the adapter, and sets up a vertical list with
     * a custom divider drawable.
     */
    private void findViews(){
        mCrypt = new MCrypt();
        context = this;
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mAdapter = new DetailProviderAdapter(DetailProviderActivity.this, modelList);
        // Row size changes do not resize the RecyclerView itself, so layout passes stay cheaper.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // The divider takes its orientation from the layout manager, which is vertical by default,
        // so the lines fall between rows.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(),
        layoutManager.getOrientation());
        dividerItemDecoration.setDrawable(
        ContextCompat.getDrawable(DetailProviderActivity.this, R.drawable.divider_recyclerview));
        recyclerView.addItemDecoration(dividerItemDecoration);
    }

    /**
     * getSupportActionBar is only non-null after setSupportActionBar. The three calls that follow
     * depend on that order.
     */
    public void initToolbar(String title) {
        setSupportActionBar(this.toolbar);
        // Shows the up arrow. Its tap arrives in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(title);
    }

    /**
     * Loads the nominal list for one member, provider and type. Rows are added only when the reply
     * has success equal to 1. On any other code the server's pesan is shown as an error toast.
     */
    private void detailProvider(String id_member,String namaprov,String jenis){
        SimpleDateFormat mdformat = new SimpleDateFormat("yyyyMMdd");
        // An eight-digit year-month-day string of the device's current date, sent as a query
        // parameter with every request.
        String tgl = mdformat.format(Calendar.getInstance().getTime());
        // Shows the loading dialog. Both callbacks dismiss MyService.hud when they finish.
        MyService.loadingService(context,"Load Data","Mohon tunggu");
        AndroidNetworking.get("https://api.example:9999/apipulsa/tcel.php?tcel=YOUR_API_KEY")
                .addQueryParameter("aksi","detailprovider")
                .addQueryParameter("bmliaXJ1c2lzdGVt",tgl)
                .addQueryParameter("id_member",id_member)
                .addQueryParameter("namaprovider",namaprov)
                .addQueryParameter("jenis",jenis)
                .setPriority(Priority.HIGH)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        // The full raw reply goes to logcat.
                        Log.d(TAG, "onResponse: "+response);
                        try {
                            // Clearing before parsing stops a repeated load from appending
                            // duplicates. If parsing then fails, the list stays empty.
                            modelList.clear();
                            JSONObject jsonObject = new JSONObject(response);
                            success = jsonObject.getInt("success");
                            String pesan = jsonObject.getString("pesan");
                            // "result" is read before success is checked. A reply without that
                            // array throws even when success is not 1, so the exception message is
                            // toasted instead of pesan.
                            JSONArray jsonArray = jsonObject.getJSONArray("result");
                            // Every element of result must carry all five keys. A single missing
                            // key throws JSONException, which abandons the rows that follow.
                            if (success == 1) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject obj = jsonArray.getJSONObject(i);
                                    DetailProviderModel model = new DetailProviderModel(
                                            obj.getString("ID_NOMINAL"),
                                            obj.getString("HARGAJUAL"),
                                            obj.getString("KETERANGAN"),
                                            obj.getString("PROVIDER"),
                                            obj.getString("JENIS"));
                                    modelList.add(model);
                                }
                                Log.d(TAG,pesan);
                                // The adapter is attached only after the list is filled. When
                                // success is not 1 the RecyclerView gets no adapter.
                                recyclerView.setAdapter(mAdapter);
                                // The listener is installed again on each successful load. The new
                                // one replaces the earlier one on the same adapter.
                                mAdapter.SetOnItemClickListener(new DetailProviderAdapter.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(View view, int position, DetailProviderModel model) {
                                        // Checks ListUserLoginModel.adeposit, parsed as a double.
                                        // A balance of zero or below is refused before any row
                                        // field is decrypted.
                                        if(Double.parseDouble(ListUserLoginModel.adeposit) <= 0){
                                            new SweetAlertDialog(DetailProviderActivity.this, SweetAlertDialog.WARNING_TYPE)
                                                    .setTitleText("Oops...")
                                                    .setContentText("Saldo tidak cukup !!")
                                                    .show();
                                        }else{
                                            // If any decrypt, the rupiah formatting or the text
                                            // lookup throws, the catch below only prints the stack
                                            // trace and no dialog appears.
                                            try {
                                                // The model fields are decrypted only at click time.
                                                // The adapter receives them exactly as they came
                                                // from the server.
                                                String id_nominal = new String(mCrypt.decrypt(model.getId_Nominal())).trim();
                                                String nominal = new String(mCrypt.decrypt(model.getNominal())).trim();
                                                String jenis =  new String(mCrypt.decrypt(model.getJenis())).trim();
                                                String provider =  new String(mCrypt.decrypt(model.getProvider())).trim();
                                                Log.d("Cek Saldo : ",ListUserLoginModel.adeposit+" - "+nominal);
                                                // Example: deposit "50000" and nominal "52000" give
                                                // 50000 < 52000, so the warning toast shows and
                                                // nothing is sent. With a nominal of "50000" the
                                                // check passes, because equal amounts are allowed.
                                                if(Double.parseDouble(ListUserLoginModel.adeposit) < Double.parseDouble(nominal)){
                                                    Toasty.warning(context, "Saldo tidak cukup !!", Toast.LENGTH_SHORT, true).show();
                                                }else{
                                                    // The purchase type comes from
                                                    // ProviderActivity.status. Data and credit read the
                                                    // number from InputTlpActivity.txt_tlp, PLN token
                                                    // and every top-up from TokenActivity.txt_notoken,
                                                    // and voucher from VoucherActivity.txt_novoucher. If
                                                    // no status matches, the four fields keep whatever
                                                    // the last matching tap set, or null before any tap.
                                                    if(ProviderActivity.status.equals("BELI DATA")){
                                                        no_inputan = InputTlpActivity.txt_tlp.getText().toString();
                                                        // The transaction string is the decrypted nominal
                                                        // id, a dot, then the typed number. For example, id
                                                        // "A10" and number "0812" give "A10.0812".
                                                        formatsms = id_nominal+"."+no_inputan;
                                                        // KeRupiah formats the decrypted nominal as the
                                                        // amount shown in the confirmation message.
                                                        konten = "Pembelian pulsa ke no "+no_inputan+" sebesar "+ MyService.KeRupiah(nominal);
                                                        Log.d("Format SMS : ",formatsms);
                                                        judulpesan = "Konfirmasi";
                                                    }else if(ProviderActivity.status.equals("BELI PULSA")){
                                                        no_inputan = InputTlpActivity.txt_tlp.getText().toString();
                                                        formatsms = id_nominal+"."+no_inputan;
                                                        konten = "Pembelian pulsa ke no "+no_inputan+" sebesar "+ MyService.KeRupiah(nominal);
                                                        Log.d("Format SMS : ",formatsms);
                                                        judulpesan = "Konfirmasi";
                                                    }else if(ProviderActivity.status.equals("BELI TOKEN PLN")){
                                                        no_inputan = TokenActivity.txt_notoken.getText().toString();
                                                        formatsms = id_nominal+"."+no_inputan;
                                                        konten = "Pembelian pulsa ke no "+no_inputan+" sebesar "+ MyService.KeRupiah(nominal);
                                                        Log.d("Format SMS : ",formatsms);
                                                        judulpesan = "Konfirmasi";
                                                    }else if(ProviderActivity.status.equals("BELI VOUCHER")){
                                                        no_inputan = VoucherActivity.txt_novoucher.getText().toString();
                                                        formatsms = id_nominal+"."+no_inputan;
                                                        // Voucher text names the provider and type instead
                                                        // of the target number. The number still goes into
                                                        // formatsms.
                                                        konten = "Pembelian Voucher "+provider+" "+jenis+" sebesar "+ MyService.KeRupiah(nominal);
                                                        Log.d("Format SMS : ",formatsms);
                                                        judulpesan = "Konfirmasi";
                                                    }else if(ProviderActivity.status.matches("TOPUP OVO")){
                                                            no_inputan = TokenActivity.txt_notoken.getText().toString();
                                                            formatsms = id_nominal+"."+no_inputan;
                                                            konten = "Topup "+provider+" "+jenis+" sebesar "+ MyService.KeRupiah(nominal);
                                                            Log.d("Format SMS : ",formatsms);
                                                            judulpesan = "Konfirmasi";
                                                    }else if(ProviderActivity.status.matches("TOPUP GRAB")){
                                                            no_inputan = TokenActivity.txt_notoken.getText().toString();
                                                            formatsms = id_nominal+"."+no_inputan;
                                                            konten = "Topup "+provider+" "+jenis+" sebesar "+ MyService.KeRupiah(nominal);
                                                            Log.d("Format SMS : ",formatsms);
                                                            judulpesan = "Konfirmasi";
                                                    }else if(ProviderActivity.status.matches("TOPUP GOJEK")){
                                                            no_inputan = TokenActivity.txt_notoken.getText().toString();
                                                            formatsms = id_nominal+"."+no_inputan;
                                                            konten = "Topup "+provider+" "+jenis+" sebesar "+ MyService.KeRupiah(nominal);
                                                            Log.d("Format SMS : ",formatsms);
                                                            judulpesan = "Konfirmasi";
                                                    }else if(ProviderActivity.status.matches("TOPUP TCASH")){
                                                            no_inputan = TokenActivity.txt_notoken.getText().toString();
                                                            formatsms = id_nominal+"."+no_inputan;
                                                            konten = "Topup "+provider+" "+jenis+" sebesar "+ MyService.KeRupiah(nominal);
                                                            Log.d("Format SMS : ",formatsms);
                                                            judulpesan = "Konfirmasi";
                                                    }else if(ProviderActivity.status.matches("TOPUP E-MONEY")){
                                                            no_inputan = TokenActivity.txt_notoken.getText().toString();
                                                            formatsms = id_nominal+"."+no_inputan;
                                                            konten = "Topup "+provider+" "+jenis+" sebesar "+ MyService.KeRupiah(nominal);
                                                            Log.d("Format SMS : ",formatsms);
                                                            judulpesan = "Konfirmasi";
                                                    }
                                                    // Kept in dialogBuilder so the button listeners and
                                                    // the success dialog can dismiss it.
                                                    dialogBuilder = NiftyDialogBuilder.getInstance(context);
                                                    dialogBuilder
                                                            .withTitle(judulpesan)
                                                            .withTitleColor("#FFFFFF")
                                                            .withDividerColor("#11000000")
                                                            .withMessage(konten)
                                                            .withMessageColor("#FFFFFF")
                                                            .withDialogColor(getResources().getColor(R.color.colorPrimary))
                                                            .withIcon(getResources().getDrawable(R.drawable.logo))
                                                            .withDuration(700)
                                                            .withEffect(Effectstype.RotateBottom)
                                                            .withButton1Text("Batal")
                                                            .withButton2Text("Topup")
                                                            .isCancelableOnTouchOutside(false)
                                                            .setButton1Click(new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View v) {
                                                                    // "Batal" only closes the dialog. No request is
                                                                    // sent.
                                                                    dialogBuilder.dismiss();
                                                                }
                                                            })
                                                            .setButton2Click(new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View v) {
                                                                    try {
                                                                        // formatsms, no_inputan and the OneSignal id are
                                                                        // encrypted and hex-encoded before sending. The
                                                                        // member phone and PIN go as stored. The IMEI is
                                                                        // read from Prefs under the key held in
                                                                        // ListUserLoginModel.imei_number, with "" as the
                                                                        // default.
                                                                        sendInsertSmsApk(
                                                                                ListUserLoginModel.anomor_hp,
                                                                                MCrypt.bytesToHex(mCrypt.encrypt(formatsms)),
                                                                                ListUserLoginModel.apin,
                                                                                MCrypt.bytesToHex(mCrypt.encrypt(no_inputan)),
                                                                                Prefs.getString(ListUserLoginModel.imei_number, ""),
                                                                                MCrypt.bytesToHex(mCrypt.encrypt(ListUserLoginModel.onesignal_id))
                                                                                );
                                                                        // Encrypts the same values a second time for logging
                                                                        // only. The request above has already been issued.
                                                                        Log.d("Send Insert",
                                                                                ListUserLoginModel.anomor_hp+" FORMAT : "+
                                                                                        MCrypt.bytesToHex(mCrypt.encrypt(formatsms))+" "+
                                                                                        MCrypt.bytesToHex(mCrypt.encrypt(no_inputan))+" "+
                                                                                        Prefs.getString(ListUserLoginModel.imei_number, "")+" "+
                                                                                        MCrypt.bytesToHex(mCrypt.encrypt(ListUserLoginModel.onesignal_id)));
                                                                    }catch (Exception e){
                                                                        e.printStackTrace();
                                                                    }
                                                                }
                                                            })
                                                            .show();
                                                }
                                            }catch (Exception e){
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                });
                                Log.d(TAG, pesan);
                            } else {
                                // Dismisses early so the error toast is not hidden behind the
                                // loading dialog. The call at 264 runs again after this path.
                                MyService.hud.dismiss();
                                Toasty.error(context,pesan,Toast.LENGTH_SHORT,true).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Shows the parser's message, for example a missing "result" or
                            // "success" key.
                            Toasty.error(context,e.getMessage(),Toast.LENGTH_SHORT,true).show();
                        }
                        // Reached after success, after a non-1 code and after a JSON failure, so
                        // the loading dialog never stays up after a reply.
                        MyService.hud.dismiss();
                    }

                    @Override
                    public void onError(ANError anError) {
                        Log.d(TAG, "onError: "+anError);
                        MyService.hud.dismiss();
                        // Network and HTTP failures reach here, and the toast shows the library's
                        // error detail.
                        Toasty.error(context,anError.getErrorDetail(),Toast.LENGTH_SHORT,true).show();
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the loading dialog is showing
        if(!MyService.hud.isShowing()){
            // super runs first, then the zoom transition is applied to this exit.
            super.onBackPressed();
            Bungee.zoom(context);
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // onBackPressed already finishes when the loading dialog is hidden. The extra finish
            // here closes the screen even while the dialog is showing, which the back key alone
            // would not do.
            onBackPressed();
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts one purchase. format, notujuan and onesignalid must already be encrypted and
     * hex-encoded by the caller, as both call sites do. The reply is read as a JSON object.
     */
    public void sendInsertSmsApk(String nohpmember,String format,String pin_member,String notujuan,String imei_hp,
                          String onesignalid){
        SimpleDateFormat mdformat = new SimpleDateFormat("yyyyMMdd");
        String tgl = mdformat.format(Calendar.getInstance().getTime());
        Log.d("Format sms pulsa",
                nohpmember+" "+format+" "+
                        notujuan);
        // A loading dialog the user cannot cancel, held until one of the callbacks below dismisses
        // it.
        MyService.loadingnotcancel(DetailProviderActivity.this, "Proses Transaksi", "Mohon tunggu");
        // The action and date go in the query string, and the member and transaction fields go in
        // the form body.
        AndroidNetworking.post("https://api.example:9999/apipulsa/tcel.php?tcel=YOUR_API_KEY")
                .addQueryParameter("aksi","inputpulsa")
                .addQueryParameter("bmliaXJ1c2lzdGVt",tgl)
                .addBodyParameter("no_tlpmember",nohpmember)
                .addBodyParameter("no_tlptarget",notujuan)
                .addBodyParameter("formatsms",format)
                .addBodyParameter("pin",pin_member)
                .addBodyParameter("imei",imei_hp)
                .addBodyParameter("oneid",onesignalid)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Dismissed before branching, so any dialog or activity that follows is
                        // not covered by the loading dialog.
                        MyService.hud.dismiss();
                        try {
                            // Parsing json object response
                            // response will be a json object
                            success = response.getInt("success");
                            Log.d(TAG, "onSuccess: Success"+response.toString());
                            // 0 offers a resend, 1 shows a completion dialog, and 2 opens
                            // DialogActivity with the transaction details. Any other code shows
                            // nothing more.
                            switch (success){
                                case 0 :
                                    KirimUlang("Oops..",
                                            "Kami mengalami masalah , silahkan kirim ulang Transaksi ?");
                                    break;
                                case 1 :
                                    // For code 1, pesan is shown as it arrives, with no
                                    // decryption, unlike case 2.
                                    new SweetAlertDialog(DetailProviderActivity.this, SweetAlertDialog.SUCCESS_TYPE)
                                            .setTitleText("Transaksi selesai")
                                            .setContentText(response.getString("pesan"))
                                            .setConfirmButton("Selesai", new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                    sweetAlertDialog.dismiss();
                                                    // Also closes the confirmation dialog, which has
                                                    // stayed open under the success dialog until now.
                                                    dialogBuilder.dismiss();
                                                    Intent i = new Intent(getApplicationContext(),
                                                            BerandaActivity.class);
                                                    // With FLAG_ACTIVITY_CLEAR_TOP, an existing
                                                    // BerandaActivity in the task is brought forward and
                                                    // the activities above it, this one included, are
                                                    // finished.
                                                    i.addFlags(
                                                            Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    startActivity(i);
                                                    Bungee.zoom(DetailProviderActivity.this);
                                                }
                                            })
                                            .show();
                                    break;
                                case 2 :
                                    try {
                                        // DialogActivity reads its details from static fields, so
                                        // all five must be set before startActivity. If any
                                        // decrypt throws, the activity is not started and the user
                                        // sees nothing further.
                                        DialogActivity.notrx = new String(mCrypt.decrypt(response.getString("No_Urut"))).trim();
                                        // Only the nominal goes through KeRupiah. The other fields
                                        // are shown as decrypted text.
                                        DialogActivity.nominal = MyService.KeRupiah(new String(mCrypt.decrypt(response.getString("Nominal"))).trim());
                                        DialogActivity.notujuan = new String(mCrypt.decrypt(response.getString("No_Yang_Diisi"))).trim();
                                        DialogActivity.tanggal = new String(mCrypt.decrypt(response.getString("Tanggal"))).trim();
                                        DialogActivity.statustransaksi = new String(mCrypt.decrypt(response.getString("pesan"))).trim();
                                        DialogActivity.status_dialog = "Transaksi";
                                        startActivity(new Intent(DetailProviderActivity.this,
                                                         DialogActivity.class));
                                        Bungee.slideUp(DetailProviderActivity.this);
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                    break;
                            }
                        } catch (JSONException e) {
                            // Reached when "success" is missing or, in case 1, "pesan" is. Either
                            // way the user gets the resend prompt.
                            Log.d(TAG, "onError: Failed"+response.toString());
                            e.printStackTrace();
                            KirimUlang("Oops..",
                                "Kami mengalami masalah , silahkan kirim ulang Transaksi ?");
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        MyService.hud.dismiss();
                        // Network and server errors get the same resend prompt as code 0. No error
                        // detail is shown.
                        KirimUlang("Oops..",
                                "Kami mengalami masalah , silahkan kirim ulang Transaksi ?");
                    }
                });
    }

    /**
     * Warning dialog offering to repeat the last purchase. "Kirim Ulang" calls sendInsertSmsApk
     * again with the stored formatsms and no_inputan, re-encrypted. Each further failure opens
     * this dialog again, so the user can retry any number of times.
     */
    private void KirimUlang(String title,String pesan) {
        new SweetAlertDialog(DetailProviderActivity.this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(title)
                .setContentText(pesan)
                .setConfirmButton("Kirim Ulang", new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        // Dismissed before resending so the new request's loading dialog is not
                        // stacked under this one.
                        sDialog.dismiss();
                        try {
                            sendInsertSmsApk( ListUserLoginModel.anomor_hp,
                                    MCrypt.bytesToHex(mCrypt.encrypt(formatsms)),
                                    ListUserLoginModel.apin,
                                    MCrypt.bytesToHex(mCrypt.encrypt(no_inputan)),
                                    Prefs.getString(ListUserLoginModel.imei_number, ""),
                                    MCrypt.bytesToHex(mCrypt.encrypt(ListUserLoginModel.onesignal_id))
                                    );
                            // Logging only. Everything in it is recomputed from the same fields
                            // used in the request above.
                            Log.d("Send Insert",
                                    ListUserLoginModel.anomor_hp+" FORMAT : "+
                                            MCrypt.bytesToHex(mCrypt.encrypt(formatsms))+" "+
                                            MCrypt.bytesToHex(mCrypt.encrypt(no_inputan))+" "+
                                            Prefs.getString(ListUserLoginModel.imei_number, "")+" "+
                                            MCrypt.bytesToHex(mCrypt.encrypt(ListUserLoginModel.onesignal_id)));
                        }catch (Exception e){
                            // An encryption failure means no request is sent and the user gets no
                            // message.
                            e.printStackTrace();
                        }
                    }
                })
                .setCancelButton("Batal", new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        // Cancelling only closes this dialog. The purchase is not sent again.
                        sDialog.dismiss();
                    }
                })
                .show();
    }
}
