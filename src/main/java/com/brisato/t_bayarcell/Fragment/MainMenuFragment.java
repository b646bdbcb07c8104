/*
 * Home screen of the app: it shows the member's balance, name and unread-notification count, and
 * turns taps on service tiles into launches of purchase, top-up, bill-payment, balance and
 * transfer screens. Views are bound and listeners attached in findViews during onCreateView, which
 * then asks the server for the login status of the IMEI stored in Prefs and may start a one-time
 * guided tour. onViewCreated fills the banner slider, and onResume recounts unread notifications
 * each time the screen returns. Most tiles pass their choice to the next screen through static
 * fields on the target activity, so those fields are written before startActivity. A failed status
 * check clears all Prefs and sends the user to Login.
 */
package com.brisato.t_bayarcell.Fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.activeandroid.query.Select;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.balysv.materialripple.MaterialRippleLayout;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;
import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;
import com.brisato.t_bayarcell.Activity.InputTlpActivity;
import com.brisato.t_bayarcell.Activity.IsisaldoActivity;
import com.brisato.t_bayarcell.Activity.Login;
import com.brisato.t_bayarcell.Activity.PembayaranActivity;
import com.brisato.t_bayarcell.Activity.ProviderActivity;
import com.brisato.t_bayarcell.Activity.TokenActivity;
import com.brisato.t_bayarcell.Activity.TransferActivity;
import com.brisato.t_bayarcell.Activity.VoucherActivity;
import com.brisato.t_bayarcell.BannerSlider.BannerSlider;
import com.brisato.t_bayarcell.Db.Notification;
import com.brisato.t_bayarcell.Model.ListUserLoginModel;
import com.brisato.t_bayarcell.MyApplication;
import com.brisato.t_bayarcell.Notification.NotificationActivity;
import com.brisato.t_bayarcell.R;
import com.brisato.t_bayarcell.Utils.MCrypt;
import com.pixplicity.easyprefs.library.Prefs;
import com.smarteist.autoimageslider.SliderLayout;

import es.dmoral.toasty.Toasty;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import net.cpacm.moneyview.MoneyTextView;

import org.json.JSONException;
import org.json.JSONObject;

import spencerstudios.com.bungeelib.Bungee;

/**
 * Fragment holding the home menu; it keeps no saved state, so every view recreation repeats the
 * server check in findViews.
 */
public class MainMenuFragment extends Fragment {

    /**
     * Decrypts the deposit, IMEI, name and phone number returned by the status check; created in
     * findViews before that check is started.
     */
    MCrypt mcrypt;
    /**
     * Last "success" flag read from the status response; 1 means the member record was returned.
     */
    int success;
    private String TAG = "T-BAYAR";

    /**
     * Bell icon that opens NotificationActivity and is the first target of the guided tour.
     */
    private ImageView notifintro;

    private TextView txt_nama_member;
    /**
     * Shows the deposit after the status check passes the IMEI comparison; left as laid out
     * otherwise.
     */
    MoneyTextView txt_saldo;
    private MaterialRippleLayout riple_pulsa, riple_data, riple_voucherfisik, riple_tsel;
    private MaterialRippleLayout riple_token, riple_pln, riple_bpjs, riple_pdam, riple_telkom,riple_multifinance;
    private SliderLayout sliderLayout;

    private MaterialRippleLayout riple_saldo;
    private TextView txtcount;

    private MaterialRippleLayout riple_ovo,riple_grab,riple_gojek,riple_emoney,riple_tcash;

    private MaterialRippleLayout riple_transfer;
    /**
     * Kept as a field so the dialog's button handlers can dismiss the same instance that was
     * shown.
     */
    NiftyDialogBuilder dialogBuilder;

    /**
     * Tour flag read from Prefs under the key tapview; "0" means the tour has not been finished
     * yet.
     */
    String state_sessionawal;

    BannerSlider slider;
    /**
     * Prefs key, not a value, for the tour flag; the flag defaults to "0" and becomes "1" when the
     * tour finishes.
     */
    public static final String tapview = "0";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.frag_activity_menuawal, container, false);

        findViews(view);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the view exists so sliderLayout, bound in findViews, is non-null when the
        // banners are loaded into it.
        BannerSlider.BannerSlider(getActivity(),sliderLayout);
    }

    /**
     * Binds every view, wires all tile listeners, then starts the login-status request and, on
     * first use, the tour; those last two calls come at the end because both need the views bound
     * above.
     */
    private void findViews(View view) {

        sliderLayout = (SliderLayout) view.findViewById(R.id.imageSlider);

        // Must exist before cekstatusloginuser runs at the end of this method, since its response
        // handler decrypts with it.
        mcrypt = new MCrypt();

        notifintro = (ImageView) view.findViewById(R.id.notifintro);

        riple_transfer = (MaterialRippleLayout) view.findViewById(R.id.riple_transfer);

        riple_saldo = (MaterialRippleLayout) view.findViewById(R.id.riple_saldo);
        txtcount = (TextView) view.findViewById(R.id.txtcount);

        riple_data = (MaterialRippleLayout) view.findViewById(R.id.riple_data);
        riple_pulsa = (MaterialRippleLayout) view.findViewById(R.id.riple_pulsa);
        riple_voucherfisik = (MaterialRippleLayout) view.findViewById(R.id.riple_voucherfisik);
        riple_tsel = (MaterialRippleLayout) view.findViewById(R.id.riple_tsel);

        riple_token = (MaterialRippleLayout) view.findViewById(R.id.riple_token);
        riple_pln = (MaterialRippleLayout) view.findViewById(R.id.riple_pln);
        riple_bpjs = (MaterialRippleLayout) view.findViewById(R.id.riple_bpjs);
        riple_pdam = (MaterialRippleLayout) view.findViewById(R.id.riple_pdam);
        riple_telkom = (MaterialRippleLayout) view.findViewById(R.id.riple_telkom);
        riple_multifinance = (MaterialRippleLayout) view.findViewById(R.id.riple_multifinance);

        riple_ovo = (MaterialRippleLayout) view.findViewById(R.id.riple_ovo);
        riple_grab = (MaterialRippleLayout) view.findViewById(R.id.riple_grab);
        riple_gojek = (MaterialRippleLayout) view.findViewById(R.id.riple_gojek);
        riple_emoney = (MaterialRippleLayout) view.findViewById(R.id.riple_emoney);
        riple_tcash = (MaterialRippleLayout) view.findViewById(R.id.riple_tcash);

        // Opens the notification list; returning from it triggers onResume, which recounts the
        // badge.
        notifintro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), NotificationActivity.class));
                Bungee.zoom(getActivity());
            }
        });

        txt_saldo = (MoneyTextView) view.findViewById(R.id.txt_saldo);
        txt_nama_member = (TextView) view.findViewById(R.id.nama_member);

        riple_pulsa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // InputTlpActivity and ProviderActivity read these static fields, so they must be
                // set before startActivity; "REGULER" marks plain airtime here, while the data
                // tile below uses "INTERNET".
                InputTlpActivity.info_beli = "Beli Pulsa";
                ProviderActivity.jenis = "REGULER";

                startActivity(new Intent(getActivity(), InputTlpActivity.class));
                Bungee.zoom(getActivity());
            }
        });

        riple_data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                InputTlpActivity.info_beli = "Beli Data";
                ProviderActivity.jenis = "INTERNET";

                startActivity(new Intent(getActivity(), InputTlpActivity.class));
                Bungee.zoom(getActivity());
            }
        });

        riple_voucherfisik.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Clears jenis so a value left by an earlier airtime or data tap does not carry
                // into the voucher flow.
                ProviderActivity.jenis = "";
                startActivity(new Intent(getActivity(), VoucherActivity.class));
                Bungee.zoom(getActivity());
            }
        });


        riple_token.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // TokenActivity is shared by the PLN token and every e-wallet top-up; inittoolbar
                // sets its title and pembelian selects the product code, e.g. "PLNTOKEN" here or
                // "OVO" below.
                ProviderActivity.jenis = "";

                TokenActivity.inittoolbar = "BELI TOKEN PLN";
                TokenActivity.pembelian = "PLNTOKEN";

                startActivity(new Intent(getActivity(), TokenActivity.class));
                Bungee.zoom(getActivity());

            }
        });


        riple_ovo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Wallet top-ups reuse TokenActivity with jenis forced to "REGULER"; only the
                // title and product code differ among the OVO, GRAB, GOJEK, TCASH and EMONEY
                // tiles.
                ProviderActivity.jenis = "REGULER";

                TokenActivity.inittoolbar = "TOPUP OVO";
                TokenActivity.pembelian = "OVO";

                startActivity(new Intent(getActivity(), TokenActivity.class));
                Bungee.zoom(getActivity());

            }
        });

        riple_grab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ProviderActivity.jenis = "REGULER";

                TokenActivity.inittoolbar = "TOPUP GRAB";
                TokenActivity.pembelian = "GRAB";

                startActivity(new Intent(getActivity(), TokenActivity.class));
                Bungee.zoom(getActivity());

            }
        });

        riple_gojek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ProviderActivity.jenis = "REGULER";

                TokenActivity.inittoolbar = "TOPUP GOJEK";
                TokenActivity.pembelian = "GOJEK";

                startActivity(new Intent(getActivity(), TokenActivity.class));
                Bungee.zoom(getActivity());

            }
        });

        riple_tcash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ProviderActivity.jenis = "REGULER";

                TokenActivity.inittoolbar = "TOPUP TCASH";
                TokenActivity.pembelian = "TCASH";

                startActivity(new Intent(getActivity(), TokenActivity.class));
                Bungee.zoom(getActivity());

            }
        });

        riple_emoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ProviderActivity.jenis = "REGULER";

                TokenActivity.inittoolbar = "TOPUP E-MONEY";
                TokenActivity.pembelian = "EMONEY";

                startActivity(new Intent(getActivity(), TokenActivity.class));
                Bungee.zoom(getActivity());

            }
        });


        riple_pln.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // PembayaranActivity serves all bill types; this static field chooses which bill
                // it checks, and the PLN, BPJS, PDAM and TELKOM tiles differ only in this value.
                PembayaranActivity.status_yang_dicek = "PLN";

                startActivity(new Intent(getActivity(), PembayaranActivity.class));
                Bungee.zoom(getActivity());

            }
        });

        riple_bpjs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                PembayaranActivity.status_yang_dicek = "BPJS";

                startActivity(new Intent(getActivity(), PembayaranActivity.class));
                Bungee.zoom(getActivity());

            }
        });

        riple_pdam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                PembayaranActivity.status_yang_dicek = "PDAM";

                startActivity(new Intent(getActivity(), PembayaranActivity.class));
                Bungee.zoom(getActivity());
            }
        });

        riple_telkom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                PembayaranActivity.status_yang_dicek = "TELKOM";

                startActivity(new Intent(getActivity(), PembayaranActivity.class));
                Bungee.zoom(getActivity());
            }
        });

        // This tile has no screen yet and only shows the coming-soon alert, though the tour still
        // points at it as the purchase section.
        riple_tsel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InfoComingSoon();
            }
        });

        riple_multifinance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InfoComingSoon();
            }
        });

        // Opens the balance top-up screen; no static fields are set first, unlike the purchase
        // tiles.
        riple_saldo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), IsisaldoActivity.class));
                Bungee.zoom(getActivity());
            }
        });

        riple_transfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivity(new Intent(getActivity(), TransferActivity.class));
                Bungee.zoom(getActivity());
            }
        });


        // Sends the IMEI stored at login; if none is stored the empty default is sent and the
        // server decides the outcome.
        cekstatusloginuser(Prefs.getString(ListUserLoginModel.imei_number, ""));

        // Only an exact "0" starts the tour; once onSequenceFinish stores "1" it is skipped, until
        // Prefs.clear resets the flag back to its default.
        state_sessionawal = Prefs.getString(tapview, "0");
        if (state_sessionawal.matches("0")) tapview(view);
    }

    /**
     * Refreshes the badge from the local ActiveAndroid table; public, so other code can call it,
     * and also called from onResume.
     */
    public void TotalNotif(){
        // Counts Notification rows whose read column holds "no" and turns the number into text,
        // e.g. 3 unread rows gives "3".
        String jumlahunread = String.valueOf(new Select().from(Notification.class).where("read = ?","no").count());

        // matches("0") is a whole-string regex, so this is true for any count except zero; for "3"
        // the badge shows 3, for "0" it is removed from the layout with GONE.
        if(!jumlahunread.matches("0")){
            txtcount.setText(jumlahunread);
            txtcount.setVisibility(View.VISIBLE);
        }
        else  {
            txtcount.setVisibility(View.GONE);
        }
    }

    /**
     * Blocking error dialog shown when the status check fails or its response cannot be parsed;
     * touches outside are ignored, so the user must close the screen or retry.
     */
    private void ReloadInfoUser(String judul, String isi) {
        // getInstance is used rather than a new builder, and the result is stored in dialogBuilder
        // so the click handlers below act on it.
        dialogBuilder = NiftyDialogBuilder.getInstance(getActivity());
        dialogBuilder
                .withTitle(judul)
                .withTitleColor("#FFFFFF")
                .withDividerColor("#11000000")
                .withMessage(isi)
                .withMessageColor("#FFFFFF")
                .withDialogColor(getResources().getColor(R.color.colorPrimary))
                .withIcon(getResources().getDrawable(R.drawable.logo))
                .withDuration(700)
                .withEffect(Effectstype.RotateBottom)
                .withButton1Text("Tutup")
                .withButton2Text("Reload")
                .isCancelableOnTouchOutside(false)
                .setButton1Click(new View.OnClickListener() {
                    // "Tutup" ends the hosting activity instead of leaving a home screen that has
                    // no verified member data.
                    public void onClick(View v) {
                        dialogBuilder.dismiss();
                        getActivity().finish();
                    }
                })
                .setButton2Click(new View.OnClickListener() {
                    // "Reload" repeats the check with the IMEI read again from Prefs, which opens
                    // a new progress dialog.
                    public void onClick(View v) {
                        dialogBuilder.dismiss();
                        cekstatusloginuser(Prefs.getString(ListUserLoginModel.imei_number, ""));
                    }
                })
                .show();
    }

    /**
     * Asks the server for the member record tied to this IMEI, fills the static fields of
     * ListUserLoginModel, and either updates the header, sends the user to Login, or shows the
     * retry dialog.
     */
    private void cekstatusloginuser(final String imei) {

        // Non-cancelable spinner that blocks the screen until one of the callbacks dismisses it.
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage("Please Wait...");
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.show();

        Log.d(TAG, "cek imei :" + Prefs.getString(ListUserLoginModel.imei_number, ""));
        // Current date as eight digits, year then month then day, sent with the request below.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");

        String waktu = simpleDateFormat.format(Calendar.getInstance().getTime());

        // Asynchronous GET through the app's shared OkHttp client; the callbacks run later,
        // possibly after the fragment has been detached.
        AndroidNetworking.get("https://api.example:9999/apipulsa/tcel.php?tcel=YOUR_API_KEY")
                .addQueryParameter("aksi", "cekstatusloginuser")
                .addQueryParameter("bmliaXJ1c2lzdGVt", waktu)
                .addQueryParameter("imei", imei)
                .setPriority(Priority.HIGH)
                .setOkHttpClient(MyApplication.okHttpClient)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Stops here if the fragment is no longer attached, since getActivity()
                        // would be null and the view updates below would fail; the spinner is left
                        // to the destroyed screen.
                        if (!isAdded()) return;
                        dialog.dismiss();
                        try {
                            // getInt and getString throw JSONException on a missing key, which
                            // jumps to the retry dialog; static fields already assigned before the
                            // missing key keep their new values.
                            success = response.getInt("success");

                            if (success == 1) {
                                Log.d(TAG, "cek user success");

                                // The values are kept in static fields of ListUserLoginModel for
                                // use by other screens, still in the form the server sent.
                                ListUserLoginModel.astatus_login = response.getString("status_login");
                                ListUserLoginModel.anomor_hp = response.getString("nomor_hp");
                                ListUserLoginModel.aid_member = response.getString("id_member");
                                ListUserLoginModel.anama = response.getString("nama");
                                ListUserLoginModel.aalamat = response.getString("alamat");
                                ListUserLoginModel.apin = response.getString("pin");
                                ListUserLoginModel.aid_upline = response.getString("id_upline");
                                // Decryption failure of the deposit is caught here alone, so
                                // adeposit keeps its previous value and the remaining fields are
                                // still read.
                                try {
                                    ListUserLoginModel.adeposit = new String(mcrypt.decrypt(response.getString("deposit"))).trim();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                ListUserLoginModel.aotp = response.getString("otp");
                                ListUserLoginModel.aimei = response.getString("imei");
                                ListUserLoginModel.apesan = response.getString("pesan");

                                Log.d(TAG, "Check User : Status Login:" + ListUserLoginModel.astatus_login +
                                        " No HP:" + ListUserLoginModel.anomor_hp + " ID Member:" +
                                        ListUserLoginModel.aid_member + " nama:" + ListUserLoginModel.anama + " alamat:" +
                                        ListUserLoginModel.aalamat + " Deposit:" +
                                        ListUserLoginModel.adeposit + " Imei:" +
                                        ListUserLoginModel.aimei + " Pesan:" + ListUserLoginModel.apesan + " id upline:" + ListUserLoginModel.aid_upline);

                                // Only this exact status value leads to the header update; any
                                // other value with success 1 leaves the balance and name as laid
                                // out, without redirecting.
                                if (ListUserLoginModel.astatus_login.equals("66eb1b3faf830b0485ca50dd2258b99f")) {
                                    try {

                                        // Only show balance and name when the server's IMEI matches this device
                                        String Imeiku = new String(mcrypt.decrypt(ListUserLoginModel.aimei)).trim();
                                        // Both IMEIs are decrypted before comparing, so the stored
                                        // Prefs value must be in the same encrypted form the
                                        // server returns.
                                        String ImeiUserDevice = new String(mcrypt.decrypt(Prefs.getString(ListUserLoginModel.imei_number, ""))).trim();
                                        Log.d(TAG, "cek user : "+Imeiku+" "+ImeiUserDevice);
                                        // On a mismatch nothing is shown and no message appears;
                                        // any decryption exception in this block is likewise only
                                        // printed.
                                        if (Imeiku.equals(ImeiUserDevice)) {

                                            txt_saldo.setText(ListUserLoginModel.adeposit);

                                            // Name and phone are decrypted only here for display,
                                            // e.g. the header reads "Hai " then the name, then the
                                            // phone in parentheses.
                                            String nama_juga = new String(mcrypt.decrypt(ListUserLoginModel.anama)).trim();
                                            String no_hp_juga = new String(mcrypt.decrypt(ListUserLoginModel.anomor_hp)).trim();

                                            txt_nama_member.setText("Hai " + nama_juga + " ( " + no_hp_juga + " )");

                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {

                                // Removes every stored preference, including the IMEI and the tour
                                // flag, so the next login starts fresh and the tour runs again.
                                Prefs.clear();

                                Intent intent = new Intent(getActivity(), Login.class);
                                startActivity(intent);
                                Bungee.zoom(getActivity());
                                // Logged after Prefs.clear, so the IMEI printed here is always the
                                // empty default.
                                Log.d(TAG, "cek user gagal : gagal masuk"+response.toString()+ " "+Prefs.getString(ListUserLoginModel.imei_number, ""));
                                getActivity().finish();
                            }

                        } catch (JSONException e) {
                            // The dialog is dismissed here too, because the exception may come
                            // before the dismiss at the top of the handler would matter to the
                            // flow.
                            dialog.dismiss();
                            ReloadInfoUser("Oops..", "Maaf, ada gangguan... !!");
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        // Same attachment guard as onResponse; a network or HTTP failure then
                        // shows the retry dialog instead of clearing the session.
                        if (!isAdded()) return;
                        dialog.dismiss();
                        ReloadInfoUser("Oops..", "Maaf, ada gangguan... !!");
                    }
                });
    }
    /**
     * Warning alert for tiles that have no screen yet; it has no buttons wired, so closing it does
     * nothing else.
     */
    private void InfoComingSoon() {
        new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
                .setTitleText("Coming Soon")
                .setContentText("Fitur ini akan segera hadir, kami akan terus mengembangkan sistem ini..!!")
                .show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recounts unread rows on every resume, so changes made while another screen was on top
        // show up on return.
        TotalNotif();
    }

    private void tapview(View view) {
       // Four-step spotlight tour over the bell, the balance, the purchase tile and the bill tile,
       // in that order; each step is non-cancelable, so it only ends by finishing.
       new TapTargetSequence(getActivity())
                .targets(
                        TapTarget.forView(view.findViewById(R.id.notifintro), "Notifications", "Anda dapat melihat status notifikasi disini !")
                                .targetCircleColor(R.color.colorAccent)
                                .titleTextColor(R.color.white)
                                .titleTextSize(25)
                                .descriptionTextSize(15)
                                .descriptionTextColor(R.color.white)
                                .drawShadow(true)
                                .cancelable(false)
                                .tintTarget(true)
                                .transparentTarget(true)
                                .outerCircleColor(R.color.colorPrimary),

                        TapTarget.forView(view.findViewById(R.id.txt_saldo), "Saldo", "Cek nilai saldo anda !!")
                                .targetCircleColor(R.color.colorAccent)
                                .titleTextColor(R.color.white)
                                .titleTextSize(25)
                                .descriptionTextSize(15)
                                .descriptionTextColor(R.color.white)
                                .drawShadow(true)
                                .cancelable(false)
                                .tintTarget(true)
                                .transparentTarget(true)
                                .outerCircleColor(R.color.colorPrimary),

                        TapTarget.forView(view.findViewById(R.id.riple_tsel), "Pembelian", "Silahkan pilih apa yang ingin kamu beli !")
                                .targetCircleColor(R.color.colorAccent)
                                .titleTextColor(R.color.white)
                                .titleTextSize(25)
                                .descriptionTextSize(15)
                                .descriptionTextColor(R.color.white)
                                .drawShadow(true)
                                .cancelable(false)
                                .tintTarget(true)
                                .transparentTarget(true)
                                .outerCircleColor(R.color.colorPrimary),

                        TapTarget.forView(view.findViewById(R.id.riple_telkom), "Pembayaran", "Silahkan pilih apa yang ingin kamu bayarkan !")
                                .targetCircleColor(R.color.colorAccent)
                                .titleTextColor(R.color.white)
                                .titleTextSize(25)
                                .descriptionTextSize(15)
                                .descriptionTextColor(R.color.white)
                                .drawShadow(true)
                                .cancelable(false)
                                .tintTarget(true)
                                .transparentTarget(true)
                                .outerCircleColor(R.color.colorPrimary)

                ).listener(new TapTargetSequence.Listener() {
                    // Marks the intro as seen once the sequence completes
                    @Override
                    public void onSequenceFinish() {
                        // Stores "1" under the tapview key so the check in findViews skips the
                        // tour on later visits.
                        Prefs.putString(tapview, "1");
                        Toasty.success(getActivity(), "Mari kita mulai !", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSequenceStep(TapTarget lastTarget, boolean targetClicked) {

                    }

                    // The sequence is non-cancelable, and nothing here saves the flag, so a tour
                    // ended any other way would run again next time.
                    @Override
                    public void onSequenceCanceled(TapTarget lastTarget) {
                    }
                }).start();

    }

}
