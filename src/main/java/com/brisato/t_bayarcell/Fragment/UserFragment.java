/*
 * Shows the signed-in member's profile and handles logout. Building the view wires the buttons and
 * starts cekstatusloginuser with the device identifier from preferences. A successful reply fills
 * the static fields of ListUserLoginModel, and the decrypted profile is shown only when the status
 * and both identifiers match. The logout confirmation posts the member id cached by that check, so
 * logout depends on the check having succeeded first. Either request's failure opens
 * ReloadInfoUser, whose Reload button repeats the check and whose close button finishes the host
 * activity.
 */
package com.brisato.t_bayarcell.Fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;
import com.brisato.t_bayarcell.Activity.Login;
import com.brisato.t_bayarcell.Activity.UpdateProfileActivity;
import com.brisato.t_bayarcell.Model.ListUserLoginModel;
import com.brisato.t_bayarcell.R;
import com.brisato.t_bayarcell.Utils.MCrypt;
import com.brisato.t_bayarcell.Utils.MyService;
import com.pixplicity.easyprefs.library.Prefs;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

import spencerstudios.com.bungeelib.Bungee;

public class UserFragment extends Fragment {

    private String TAG = "T-BAYAR";
    /**
     * Created in findViews before the status check starts, because that check's callback uses it
     * to decrypt the server fields and the stored identifier.
     */
    MCrypt mCrypt;
    CircleImageView img_user;
    private TextInputEditText txt_idmember,txt_namamember,txt_notlpmember,txt_alamatmember;

    Button btn_logout,btn_update;
    /**
     * Each request replaces this progress dialog, and each callback dismisses the one that was
     * created last.
     */
    private ProgressDialog dialog;
    /**
     * Holds the builder from the latest showmessage or ReloadInfoUser call. A successful logout
     * dismisses it to close the confirmation dialog.
     */
    NiftyDialogBuilder dialogBuilder;
    /**
     * Holds the last 'success' value read from a reply. Only 1 takes the success path, and any
     * other number takes the failure path.
     */
    int success;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching it to the container, because the fragment manager adds the
        // returned view itself.
        View view = inflater.inflate(R.layout.fragment_user, container, false);
        // findViews also sends the status request, so a new check runs every time the view is
        // created.
        findViews(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void findViews(View view) {
        mCrypt = new MCrypt();
        img_user = (CircleImageView) view.findViewById(R.id.img_profile);

        txt_idmember = (TextInputEditText) view.findViewById(R.id.txt_idmember);
        txt_namamember = (TextInputEditText) view.findViewById(R.id.txt_namamember);
        txt_notlpmember = (TextInputEditText) view.findViewById(R.id.txt_notlpmember);
        txt_alamatmember = (TextInputEditText) view.findViewById(R.id.txt_alamatmember);

        btn_logout = (Button) view.findViewById(R.id.btn_logout);
        btn_update = (Button)view.findViewById(R.id.btn_update);



        btn_logout.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout does not start here. It waits for the user to confirm in this dialog.
                showmessage("Konfirmasi","Yakin untuk Logout aplikasi ?");
            }
        });

        btn_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), UpdateProfileActivity.class);
                startActivity(intent);
                // Applies the zoom transition to the activity that was just started.
                Bungee.zoom(getActivity());
            }
        });

        // Sends the identifier stored in preferences, or an empty string if none is stored. The
        // server's reply decides whether the profile is shown or the user is sent to Login.
        cekstatusloginuser(Prefs.getString(ListUserLoginModel.imei_number,""));


    }
    /**
     * Button 1 starts logout_user, and button 2 only closes the dialog. A touch outside the dialog
     * does not cancel it, so the user must choose one of the two buttons.
     */
    private void showmessage(String titles, String pesan) {
        dialogBuilder= NiftyDialogBuilder.getInstance(getActivity());
        dialogBuilder
                .withTitle(titles)
                .withTitleColor("#FFFFFF")
                .withDividerColor("#11000000")
                .withMessage(pesan)
                .withMessageColor("#FFFFFF")
                .withDialogColor(getResources().getColor(R.color.colorPrimary))
                .withIcon(getResources().getDrawable(R.drawable.logo))
                .withDuration(700)
                .withEffect(Effectstype.RotateBottom)
                .withButton1Text("Logout")
                .withButton2Text("Batal")
                .isCancelableOnTouchOutside(false)
                .setButton1Click(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sends aid_member exactly as the last status check stored it. That is the
                        // server's undecrypted form, since only the on-screen copy is decrypted.
                        logout_user(ListUserLoginModel.aid_member);
                    }

                })
                .setButton2Click(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogBuilder.dismiss();
                    }
                })
                .show();
    }
    /**
     * Posts the logout action for idMember with today's date as a query parameter. If success is
     * 1, it closes the confirmation, opens Login, finishes the host activity and clears every
     * stored preference. Any other value, a reply that cannot be parsed, or a network error opens
     * ReloadInfoUser instead.
     */
    private void logout_user(final String idMember) {
        dialog = new ProgressDialog(getActivity());
        dialog.setMessage("Please Wait...");
        dialog.setIndeterminate(true);
        // The user cannot cancel it, so it stays on screen until a callback dismisses it.
        dialog.setCancelable(false);
        dialog.show();

        // Builds an eight-digit year-month-day string from the device clock. Both requests send it
        // with the same query key.
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyyMMdd");
        String tanggal = sdf2.format(Calendar.getInstance().getTime());

        AndroidNetworking.post("https://api.example:9999/apipulsa/tcel.php?tcel=f366d718d520bd489f2bf139d8b2d14644aec8d49340ca8afe334a70716637cf")
                .addQueryParameter("aksi","logout")
                .addQueryParameter("bmliaXJ1c2lzdGVt",tanggal)
                .addBodyParameter("id_member",idMember)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The reply can arrive after the fragment has been detached. Returning
                        // early prevents calls on a null activity or on resources that are no
                        // longer available.
                        if (!isAdded()) return;
                        dialog.dismiss();
                        try {
                            success = response.getInt("success");
                            if (success == 1 ){
                                // The confirmation dialog is still open at this point, so it is
                                // closed before leaving the screen.
                                dialogBuilder.dismiss();
                                Log.d(TAG, "onSuccess: Success" + response.toString());
                                Intent intent = new Intent(getActivity(), Login.class);
                                startActivity(intent);
                                Bungee.inAndOut(getActivity());
                                getActivity().finish();
                                // Runs after finish() is requested, and clears all keys, including
                                // the stored device identifier. Later reads with an empty default
                                // therefore return an empty string.
                                Prefs.clear();


                            }else{
                                // If 'pesan' is missing, getString throws, and the catch below
                                // shows the exception message instead.
                                ReloadInfoUser("Oops..","Maaf, ada gangguan... !! pada " + response.getString("pesan"));
                            }

                        } catch (JSONException e) {
                            Log.d(TAG, "onError: Failed" + response.toString());
                            e.printStackTrace();
                            ReloadInfoUser("Oops..","Maaf, ada gangguan... !! pada " + e.getMessage());
                        }
                    }
                    @Override
                    public void onError(ANError error) {
                        if (!isAdded()) return;
                        dialog.dismiss();
                        // Shows only the numeric error code of the failed request.
                        ReloadInfoUser("Oops..","Maaf, ada gangguan... !! pada " + error.getErrorCode());
                    }
                });

    }

    /**
     * Asks the server for the login status tied to imei and always goes to the network. If success
     * is 1, it copies the returned fields into ListUserLoginModel and fills the profile views when
     * the checks pass. Any other success value opens Login and finishes the host activity.
     */
    private void cekstatusloginuser(final String imei)
    {
        dialog = new ProgressDialog(getActivity());
        dialog.setMessage("Please Wait...");
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.show();

        Log.d(TAG, "cek imei :" + Prefs.getString(ListUserLoginModel.imei_number,""));
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyyMMdd");
        String tanggal = sdf2.format(Calendar.getInstance().getTime());
        AndroidNetworking.get("https://api.example:9999/apipulsa/tcel.php?tcel=f366d718d520bd489f2bf139d8b2d14644aec8d49340ca8afe334a70716637cf")
                .addQueryParameter("aksi","cekstatusloginuser")
                .addQueryParameter("bmliaXJ1c2lzdGVt", tanggal)
                .addQueryParameter("imei",imei)
                .setPriority(Priority.HIGH)
                .getResponseOnlyFromNetwork()
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (!isAdded()) return;
                        dialog.dismiss();
                        try {
                            success = response.getInt("success");
                            if(success == 1){
                                Log.d(TAG, "success: oke");
                                //SET model
                                ListUserLoginModel.astatus_login = response.getString("status_login");
                                ListUserLoginModel.anomor_hp = response.getString("nomor_hp");
                                ListUserLoginModel.aid_member = response.getString("id_member");
                                ListUserLoginModel.anama = response.getString("nama");
                                ListUserLoginModel.aalamat = response.getString("alamat");
                                ListUserLoginModel.apin = response.getString("pin");
                                try {
                                    // Decrypted and trimmed now. If decryption fails, the
                                    // exception is only printed, adeposit keeps its previous
                                    // value, and the fields below are still copied.
                                    ListUserLoginModel.adeposit = new String(mCrypt.decrypt(response.getString("deposit"))).trim();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                ListUserLoginModel.aotp = response.getString("otp");
                                ListUserLoginModel.aimei = response.getString("imei");
                                ListUserLoginModel.apesan = response.getString("pesan");
                                ListUserLoginModel.aimage_user = response.getString("img_user");
                                // Only this exact status string shows the profile. Any other value
                                // leaves the fields as they were and shows no message.
                                if(ListUserLoginModel.astatus_login.equals("66eb1b3faf830b0485ca50dd2258b99f")){
                                    try {
                                        // profile is shown only when the server's IMEI matches the stored one
                                        String Imeiku = new String(mCrypt.decrypt(ListUserLoginModel.aimei)).trim();
                                        // The local identifier is also stored encrypted, so both
                                        // sides are decrypted before comparing. trim() removes
                                        // leading and trailing characters at or below the space
                                        // character, such as zero bytes.
                                        String ImeiUserDevice = new String(mCrypt.decrypt(Prefs.getString(ListUserLoginModel.imei_number,""))).trim();
                                        Log.d(TAG, "cek user : "+Imeiku + " "+ ImeiUserDevice);
                                        // A mismatch leaves the fields unchanged and shows no
                                        // dialog.
                                        if(Imeiku.equals(ImeiUserDevice)) {
                                            txt_idmember.setText(new String(mCrypt.decrypt(ListUserLoginModel.aid_member)).trim());
                                            txt_namamember.setText(new String(mCrypt.decrypt(ListUserLoginModel.anama)).trim());
                                            txt_alamatmember.setText(new String(mCrypt.decrypt(ListUserLoginModel.aalamat)).trim());
                                            txt_notlpmember.setText(new String(mCrypt.decrypt(ListUserLoginModel.anomor_hp)).trim());
                                            MyService.GlideImage(getActivity(),new String(mCrypt.decrypt(ListUserLoginModel.aimage_user)).trim(),R.drawable.logo,img_user);
                                        }
                                    } catch (Exception e) {
                                        // Any decryption failure in this block is reported through
                                        // the reload dialog with the exception's message.
                                        e.printStackTrace();
                                        ReloadInfoUser("Oops..","Maaf, ada gangguan... !! pada " + e.getMessage());
                                    }
                                }

                            }else{

                                Prefs.putBoolean(String.valueOf(false),false);
                                Intent intent = new Intent(getActivity(), Login.class);
                                startActivity(intent);
                                Bungee.zoom(getActivity());
                                Log.d(TAG, "cek user gagal : gagal masuk" + response.toString() + " " + Prefs.getString(ListUserLoginModel.imei_number,""));
                                // Finishing after starting Login removes this screen from the back
                                // stack, so Back cannot return to it.
                                getActivity().finish();

                            }
                        } catch (JSONException e) {
                            // Reached when 'success' or any copied field is missing from the
                            // reply.
                            ReloadInfoUser("Oops..","Maaf, ada gangguan... !! pada " + e.getMessage());
                            e.printStackTrace();
                        }


                    }

                    @Override
                    public void onError(ANError anError) {
                        if (!isAdded()) return;
                        dialog.dismiss();
                        ReloadInfoUser("Oops..","Maaf, ada gangguan... !! pada " + anError.getErrorDetail());
                    }
                });

    }

    /**
     * Error dialog with two ways out. Button 1 closes it and finishes the host activity. Button 2
     * closes it and runs the status check again. A touch outside does not dismiss it.
     */
    private void ReloadInfoUser(String titles, String pesan) {
        dialogBuilder= NiftyDialogBuilder.getInstance(getActivity());
        dialogBuilder
                .withTitle(titles)
                .withTitleColor("#FFFFFF")
                .withDividerColor("#11000000")
                .withMessage(pesan)
                .withMessageColor("#FFFFFF")
                .withDialogColor(getResources().getColor(R.color.colorPrimary))
                .withIcon(getResources().getDrawable(R.drawable.logo))
                .withDuration(700)
                .withEffect(Effectstype.RotateBottom)
                .withButton1Text("Tutup")
                .withButton2Text("Reload")
                .isCancelableOnTouchOutside(false)
                .setButton1Click(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogBuilder.dismiss();
                        getActivity().finish();
                    }

                })
                .setButton2Click(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogBuilder.dismiss();
                        // Reads the identifier from preferences again instead of reusing an
                        // earlier argument.
                        cekstatusloginuser(Prefs.getString(ListUserLoginModel.imei_number,""));
                    }
                })
                .show();
    }

}
