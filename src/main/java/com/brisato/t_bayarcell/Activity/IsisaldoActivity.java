/*
 * Lets a logged-in user request a balance top-up by bank transfer. On creation it fetches the bank
 * account list from the remote API and decrypts each entry into three parallel lists that feed the
 * bank spinner and the account labels. The amount field shows the buy button only at 10000 or
 * more; pressing it builds a "db.<amount>.<bank>" order string, asks for confirmation, then posts
 * it encrypted along with the user's phone, IMEI and push id. A success reply shows the decrypted
 * server message and returns to BerandaActivity, while a failure offers a resend that rebuilds the
 * order from the stored amount and the current spinner text.
 */
package com.brisato.t_bayarcell.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.StringRequestListener;
import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;
import com.brisato.t_bayarcell.Model.BankModel;
import com.brisato.t_bayarcell.Model.ListUserLoginModel;
import com.brisato.t_bayarcell.R;
import com.brisato.t_bayarcell.Utils.MCrypt;
import com.brisato.t_bayarcell.Utils.MyService;

import es.dmoral.toasty.Toasty;

import io.github.hidroh.numericedittext.NumericEditText;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.angmarch.views.NiceSpinner;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import spencerstudios.com.bungeelib.Bungee;

public class IsisaldoActivity extends AppCompatActivity {

    /**
     * fixnumber is the amount text with commas removed and fixnumber2 is that text with dots also
     * removed; fixnumber2 is set on each button press and later read by konfirmasitopupsaldo and
     * KirimUlang.
     */
    String fixnumber,fixnumber2 = "0";
    Context context;
    Button btn_beli;
    MCrypt mCrypt;
    NumericEditText edt_nominalsaldo;
    TextView txt_anbank,txt_rekbank;
    /**
     * namabank, anrek and norek are parallel: one index names the same bank account in all three,
     * and spinner positions index straight into them.
     */
    List<String> namabank = new ArrayList<>();
    List<String> anrek = new ArrayList<>();
    List<String> norek = new ArrayList<>();
    int req_code = 7707;
    private String formatsms, konten;
    private String TAG = IsisaldoActivity.class.getSimpleName();
    /**
     * Receives every parsed entry, including those whose decryption failed, so its size can exceed
     * that of the three display lists.
     */
    private ArrayList<BankModel> modelList= new ArrayList<>();
    private Toolbar toolbar;
    private NiceSpinner spin_bank;
    /**
     * Shared by both network callbacks and overwritten by whichever reply arrives last.
     */
    int success;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_isisaldo);
        Loadawal();
    }

    /**
     * Views are bound before loadbank is called because its response callback writes to the
     * spinner and the two text views.
     */
    private void Loadawal(){
        mCrypt = new MCrypt();
        context = this;
        btn_beli = (Button)findViewById(R.id.btn_beli);
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        spin_bank = (NiceSpinner)findViewById(R.id.spin_bank);
        edt_nominalsaldo = (NumericEditText)findViewById(R.id.edt_nominalsaldo);
        txt_anbank = (TextView)findViewById(R.id.txt_anbank);
        txt_rekbank = (TextView)findViewById(R.id.txt_rekbank);
        loadbank();
        initToolbar("Topup Saldo");
        // Hidden until the amount watcher sees a value of at least 10000.
        btn_beli.setVisibility(View.GONE);
        edt_nominalsaldo.addNumericValueChangedListener(new NumericEditText.NumericValueWatcher() {
            @Override
            public void onChanged(double value) {
                // Same threshold as the click check: 9999 hides the button, 10000 shows it.
                if (value >= 10000) {
                    btn_beli.setVisibility(View.VISIBLE);
                } else {
                    btn_beli.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCleared() {
                btn_beli.setVisibility(View.GONE);
            }
        });
        btn_beli.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both separator styles are stripped, so "25,000" and "25.000" each end up as
                // "25000" and parse to 25000.
                fixnumber = edt_nominalsaldo.getText().toString().replace(",","");
                fixnumber2 = fixnumber.replace(".","");
                // A cleared field leaves an empty string, which parseDouble would reject, so it
                // gets the same minimum-amount error.
                if (!fixnumber2.matches("")) {
                    double nominal = Double.parseDouble(fixnumber2);
                    if (nominal >= 10000) {
                        konfirmasitopupsaldo();
                    } else {
                        Toasty.error(context,"Minimum saldo adalah 10.000",Toast.LENGTH_SHORT,true).show();
                    }

                }else {
                    Toasty.error(context,"Minimum saldo adalah 10.000",Toast.LENGTH_SHORT,true).show();
                }

                Log.d(TAG,"Saldo : "+ fixnumber2);


            }
        });
    }

    public void initToolbar(String title){
        // setSupportActionBar must come before the getSupportActionBar calls, which otherwise have
        // no action bar to configure.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(title);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles the toolbar's up arrow enabled in initToolbar.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
    private void loadbank(){
        // query parameter carrying today's date (yyyyMMdd)
        String keys =  "bmliaXJ1c2lzdGVt";
        // The date comes from the device clock and is recomputed on every request, so the value
        // sent changes at local midnight.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        Calendar cal = Calendar.getInstance();
        String date = dateFormat.format(cal.getTime());
        // The progress indicator shown here is closed through MyService.hud in both the response
        // and the error callback.
        MyService.loadingService(context,"Load Bank","Mohon tunggu");
        AndroidNetworking.get("https://pulsa-api.example:9999/apipulsa/tcel.php?tcel=YOUR_API_KEY")
                .addQueryParameter("aksi","bank")
                .addQueryParameter(keys,date)
                .setPriority(Priority.HIGH)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG,"onResponse: "+response);
                        try {
                            JSONObject jObj = new JSONObject(response);
                            success = jObj.getInt("success");
                            String pesan = jObj.getString("pesan");
                            // The result array is read before success is checked, so a reply
                            // lacking "result" falls to the JSONException branch even when success
                            // is 0.
                            JSONArray jsonArray = jObj.getJSONArray("result");
                            // Only success equal to 1 fills the lists; any other value shows the
                            // server's pesan as an error toast.
                            if (success == 1){
                                for (int i=0;i<jsonArray.length();i++){
                                    JSONObject obj = jsonArray.getJSONObject(i);
                                    BankModel model = new BankModel(obj.getString("Bank"),obj.getString("NoRek"),obj.getString("an"));
                                    modelList.add(model);
                                    // All three fields are decrypted before anything is added, so
                                    // an exception on any one of them skips that entry in all
                                    // three lists and keeps their indices aligned.
                                    try {
                                        String namabank_string = new String(mCrypt.decrypt(model.getBank()));
                                        String namabank_data = namabank_string.trim();
                                        String anrek_string = new String(mCrypt.decrypt(model.getAn()));
                                        String anrek_data = anrek_string.trim();
                                        String norek_string = new String(mCrypt.decrypt(model.getNoRek()));
                                        String norek_data = norek_string.trim();
                                        namabank.add(namabank_data);
                                        anrek.add(anrek_data);
                                        norek.add(norek_data);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                final ArrayAdapter dataAdapter = new ArrayAdapter(IsisaldoActivity.this,android.R.layout.simple_spinner_item,namabank);
                                spin_bank.setAdapter(dataAdapter);

                                // Guards against an empty result, or every entry failing to
                                // decrypt, by leaving the labels untouched instead of indexing an
                                // empty list.
                                if (!norek.isEmpty()) {
                                    String norek_click = norek.get(spin_bank.getSelectedIndex());
                                    String anrek_click = anrek.get(spin_bank.getSelectedIndex());
                                    txt_rekbank.setText(norek_click);
                                    txt_anbank.setText(anrek_click);
                                }

                                // The selected position indexes the parallel lists, so choosing
                                // the second bank shows norek.get(1) and anrek.get(1).
                                spin_bank.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> adapterView, View view, int iPos, long id) {
                                        String norek_click = norek.get(iPos);
                                        String anrek_click = anrek.get(iPos);
                                        txt_rekbank.setText(norek_click);
                                        txt_anbank.setText(anrek_click);
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> adapterView) {

                                    }
                                });

                                Log.d(TAG,pesan);

                            }else {
                                Toasty.error(context,pesan,Toast.LENGTH_SHORT,true).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toasty.error(context,e.getMessage(),Toast.LENGTH_SHORT,true).show();
                        }
                        // Runs after both the success and the JSON error path, so the loading
                        // indicator closes either way.
                        MyService.hud.dismiss();
                    }

                    @Override
                    public void onError(ANError anError) {
                        Log.d(TAG,"onError: "+anError);
                        MyService.hud.dismiss();
                        // Only the numeric error code from the network library is shown to the
                        // user.
                        Toast.makeText(context,String.valueOf(anError.getErrorCode()),Toast.LENGTH_SHORT).show();
                    }
                });
    }
    private void konfirmasitopupsaldo(){
        // For an amount of 25000 this gives "db.25000.<spinner text>", where the spinner text is
        // the decrypted bank name currently displayed; konten shows the amount formatted by
        // MyService.KeRupiah.
        formatsms = "db."+fixnumber2+"."+spin_bank.getText().toString();
        konten = "Proses Topup saldo sebesar "+ MyService.KeRupiah(fixnumber2);
        Log.d("Format sms topup",formatsms);
        // The first button only closes the dialog; the second encrypts and submits the order.
        final NiftyDialogBuilder dialogBuilder=NiftyDialogBuilder.getInstance(this);
        dialogBuilder
                .withTitle("Topup Saldo")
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
                        dialogBuilder.dismiss();
                    }
                })
                .setButton2Click(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The order string and push id are encrypted and hex-encoded, while
                            // phone and IMEI are taken as they are from the static
                            // ListUserLoginModel fields; if encryption throws, an error toast
                            // appears and nothing is sent.
                            sendInsertSmsApk(MCrypt.bytesToHex(mCrypt.encrypt(formatsms)), ListUserLoginModel.anomor_hp,ListUserLoginModel.aimei,MCrypt.bytesToHex(mCrypt.encrypt(ListUserLoginModel.onesignal_id)));
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toasty.error(context,"Terjadi kesalahan !!",Toast.LENGTH_SHORT,true).show();
                        }
                    }
                })
                .show();
    }
    /**
     * The formatsms parameter shadows the field and here already holds the hex ciphertext, not the
     * plain order string.
     */
    private void sendInsertSmsApk(final String formatsms, final String phone, final String imei, final String oneid){
        String keys =  "bmliaXJ1c2lzdGVt";
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        Calendar cal = Calendar.getInstance();
        String date = dateFormat.format(cal.getTime());
        Log.d("Format sms topup",phone+" "+formatsms);
        // Closed through MyService.hud at the start of each callback.
        MyService.loadingnotcancel(this,"Proses Topup Saldo","Mohon tunggu");
        AndroidNetworking.post("https://pulsa-api.example:9999/apipulsa/tcel.php?tcel=YOUR_API_KEY")
                .addQueryParameter("aksi","inputsaldo")
                .addQueryParameter(keys,date)
                .addBodyParameter("formatsms",formatsms)
                .addBodyParameter("no_tlpmember",phone)
                .addBodyParameter("imei",imei)
                .addBodyParameter("oneid",oneid)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Dismissed before parsing so that every outcome below starts with the
                        // indicator closed.
                        MyService.hud.dismiss();
                        try {
                            success = response.getInt("success");
                            Log.d(TAG,"onSuccess: Success" + response.toString());
                            // Only 1 and 0 are handled; any other success value leaves the screen
                            // as it is with no dialog.
                            switch (success){
                                case 1 : {
                                    try {
                                        SweetAlertDialog pDialog= new SweetAlertDialog(IsisaldoActivity.this, SweetAlertDialog.SUCCESS_TYPE);
                                        // On success the server's pesan arrives encrypted; if
                                        // decryption throws, the exception is only logged and no
                                        // dialog appears.
                                        String pesan = new String(mCrypt.decrypt(response.getString("pesan"))).trim();
                                        pDialog.setTitleText("Transaksi selesai")
                                                .setContentText(pesan)
                                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                    @Override
                                                    public void onClick(SweetAlertDialog sDialog) {
                                                        sDialog.dismiss();
                                                        // Going to BerandaActivity and finishing this
                                                        // activity keeps the back button from returning to
                                                        // the completed top-up form.
                                                        Intent cek = new Intent(getApplicationContext(),BerandaActivity.class);
                                                        startActivity(cek);
                                                        Bungee.zoom(IsisaldoActivity.this);
                                                        IsisaldoActivity.this.finish();
                                                    }
                                                })
                                                .show();
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }break;
                                case 0: {
                                    KirimUlang("Oops..","Kami mengalami masalah , silahkan kirim ulang Transaksi ?");
                                }break;
                            }
                        }catch (JSONException e){
                            // A reply without an integer success field is treated like a failed
                            // transaction and leads to the resend prompt.
                            Log.d(TAG,"onError: Failed" + response.toString());
                            e.printStackTrace();
                            MyService.hud.dismiss();
                            KirimUlang("Oops..","Kami mengalami masalah , silahkan kirim ulang Transaksi ?");
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        MyService.hud.dismiss();
                        // Network failures lead to the same resend prompt as a success value of 0.
                        KirimUlang("Oops..","Kami mengalami masalah , silahkan kirim ulang Transaksi ?");
                    }
                });
    }
    /**
     * Offers to resend the same top-up; the resend can fail and call KirimUlang again, so the user
     * can retry as often as needed, while "Batal" only closes the dialog.
     */
    private void KirimUlang(String title,String pesan){
        SweetAlertDialog pDialog= new SweetAlertDialog(IsisaldoActivity.this, SweetAlertDialog.WARNING_TYPE);
        pDialog.setTitleText(title)
                .setContentText(pesan)
                .setConfirmButton("Kirim Ulang", new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismiss();
                        // Rebuilt from fixnumber2, which changes only on a buy button press, and
                        // from the spinner's current text, so a bank picked after the failure goes
                        // into the resend.
                        formatsms = "db."+fixnumber2+"."+spin_bank.getText().toString();
                        Log.d("Format sms topup",formatsms);
                        try {
                            // Same encryption and submission as the confirmation dialog, so a
                            // resend is handled by the same response logic in sendInsertSmsApk.
                            sendInsertSmsApk(MCrypt.bytesToHex(mCrypt.encrypt(formatsms)), ListUserLoginModel.anomor_hp,ListUserLoginModel.aimei,MCrypt.bytesToHex(mCrypt.encrypt(ListUserLoginModel.onesignal_id)));
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toasty.error(context,"Terjadi kesalahan !!",Toast.LENGTH_SHORT,true).show();
                        }
                    }
                })
                .setCancelButton("Batal", new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismiss();
                    }
                })
                .show();
    }
}
