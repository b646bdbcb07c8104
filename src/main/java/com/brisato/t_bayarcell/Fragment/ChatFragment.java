/*
 * Chat screen for complaint messages. When the view is created it fetches the member's chat
 * history with a GET request, fills a shared list and attaches the adapter only once the server
 * reports success. Sending a message posts it through sendInsertSmsApk while a loading dialog is
 * shown. On success the history is fetched again, which also clears the input box. On any failure
 * a retry dialog rebuilds and resends the message from the box's current text. Every request
 * carries a date key built from the device's current day, and the count of replied messages is
 * kept in ListUserLoginModel.
 */
package com.brisato.t_bayarcell.Fragment;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.StringRequestListener;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.brisato.t_bayarcell.Adapter.ChatAdapter;
import com.brisato.t_bayarcell.Model.ChatModel;
import com.brisato.t_bayarcell.Model.ListUserLoginModel;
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

import studio.carbonylgroup.textfieldboxes.ExtendedEditText;
import studio.carbonylgroup.textfieldboxes.TextFieldBoxes;

public class ChatFragment extends Fragment {
    private RecyclerView recyclerView;
    private ExtendedEditText edt_pesankomplain;
    private TextFieldBoxes textFieldBoxes;
    private String TAG = "ChatHistory";
    /**
     * success is overwritten by whichever response arrives last, from any of the three requests.
     * status_dibalas is used only by ShowChatHistoryThread, for its fresh count of replied
     * messages.
     */
    int success,status_dibalas;
    /**
     * Raw message text and the "komplen."-prefixed form, both set just before sending. They are
     * rebuilt from the input box on each send or retry.
     */
    private String no_inputan;
    public static boolean running_chat = false;
    private String formatsms;

    Context context;
    private ShimmerFrameLayout shimmerFrameLayout;

    /**
     * Shared by both history loaders, which clear and refill this list in place. The adapter holds
     * this same list, so the list must never be replaced by a new one.
     */
    private ArrayList<ChatModel> modelList = new ArrayList<ChatModel>();
    private ChatAdapter mAdapter;
    MCrypt mCrypt;
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat, container, false);
        findViews(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_open_channel_chat);
        // The adapter is created here but only attached to the RecyclerView after a successful
        // history response. Until then the list shows nothing.
        mAdapter = new ChatAdapter(getActivity(), modelList);

        recyclerView.setHasFixedSize(true);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // Stacking from the end keeps the list scrolled to its last rows, so the latest messages
        // are visible first.
        layoutManager.setStackFromEnd(true);

        ShowChatHistory(ListUserLoginModel.aid_member);

    }

    private void findViews(View view) {
        mCrypt = new MCrypt();
        context = getActivity();
        edt_pesankomplain = (ExtendedEditText) view.findViewById(R.id.edt_pesankomplain);
        textFieldBoxes = (TextFieldBoxes) view.findViewById(R.id.text_field_boxes);
        shimmerFrameLayout = (ShimmerFrameLayout) view.findViewById(R.id.shimmer);


        // Validated once at setup so the field box starts in its validated state before the user
        // types.
        textFieldBoxes.validate();
        // The end icon of the text box works as the send button.
        textFieldBoxes.getEndIconImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (textFieldBoxes.validate()) {
                    no_inputan = edt_pesankomplain.getText().toString();

                    // An empty box sends nothing. Otherwise the text "halo" becomes the format
                    // string "komplen.halo".
                    if (!no_inputan.isEmpty()) {
                        formatsms = "komplen."+no_inputan;
                        try {

                            // The format string, the raw text (passed in the target-number slot)
                            // and the OneSignal id each go through mCrypt.encrypt and then
                            // bytesToHex. The member's phone, PIN and IMEI are sent as they are.
                            // If any encryption throws, the exception is only printed and no
                            // request is made.
                            sendInsertSmsApk(ListUserLoginModel.anomor_hp,  MCrypt.bytesToHex( mCrypt.encrypt(formatsms)),ListUserLoginModel.apin,
                                   MCrypt.bytesToHex(mCrypt.encrypt(no_inputan)),ListUserLoginModel.aimei, MCrypt.bytesToHex(mCrypt.encrypt(ListUserLoginModel.onesignal_id)));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });



    }




    @Override
    public void onStop() {
        super.onStop();
        shimmerFrameLayout.stopShimmer();
        // onStop also stops the shimmer in case a history request is still loading.
        running_chat = true;
    }


    /**
     * Silent refresh: it loads the same history as ShowChatHistory, but with no shimmer, no toasts
     * and no clearing of the input. It also reacts only when the number of replied messages grows.
     */
    private void ShowChatHistoryThread(String id_member) {
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
        Calendar calobj = Calendar.getInstance();
        // The daily key is an eight-digit year-month-day string (yyyyMMdd) from the device clock.
        // It changes at local midnight.
        final String dynamickey = df.format(calobj.getTime());
        AndroidNetworking.get("https://api-host.example:9999/apipulsa/tcel.php?tcel=YOUR_API_KEY")
                .addQueryParameter("aksi", "chatkomplain")
                .addQueryParameter("bmliaXJ1c2lzdGVt", dynamickey)
                .addQueryParameter("id_member", id_member)
                .setPriority(Priority.HIGH)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {


                        Log.d(TAG, "onResponse Thread : " + response);
                        try
                        {
                            JSONObject jsonObject = new JSONObject(response);
                            success = jsonObject.getInt("success");
                            String pesan = jsonObject.getString("pesan");
                            // A missing "success", "pesan" or "result" key throws JSONException
                            // before any row is read, so the list is left untouched.
                            JSONArray jsonArray = jsonObject.getJSONArray("result");
                            if (success == 1) {

                                status_dibalas = 0;

                                try {
                                    // The list is refilled even when nothing new has arrived. The
                                    // adapter is only re-attached, and so redrawn, inside the
                                    // growth check below.
                                    modelList.clear();
                                    for (int i=0, count= jsonArray.length(); i<count;i++) {
                                        JSONObject data = jsonArray.getJSONObject(i);

                                        ChatModel model = new ChatModel(
                                                data.getString("tanggal"),
                                                data.getString("id_member"),
                                                data.getString("nama"),
                                                data.getString("pesan"),
                                                data.getString("status"),
                                                data.getString("balasan"));
                                        modelList.add(model);

                                        // matches needs the whole status to equal "yes". Values
                                        // like "Yes" or "yes " are not counted.
                                        if(data.getString("status").matches("yes"))
                                        {
                                            status_dibalas++;

                                            Log.d(TAG, "onResponse Thread : Total Sekarang " + status_dibalas);
                                        }
                                    }

                                    // With a stored count of 2 and 3 replied rows fetched, 3 > 2
                                    // holds, so the stored count becomes 3 and the notification
                                    // sound plays. With 2 or fewer, nothing is shown or played.
                                    if (status_dibalas > ListUserLoginModel.status_belumdibalas ) {
                                        ListUserLoginModel.status_belumdibalas = status_dibalas ;
                                        Log.d(TAG, "Thread " + pesan);
                                        recyclerView.setAdapter(mAdapter);
                                        try {
                                            // Failures while looking up or playing the ringtone
                                            // are caught here, so a sound problem does not skip
                                            // the count update made above.
                                            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                                            Ringtone r = RingtoneManager.getRingtone(getActivity(), notification);
                                            r.play();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }


                        } catch (JSONException e) {
                            e.printStackTrace();

                        }




                    }
                    @Override
                    public void onError(ANError error) {
                        Log.d(TAG, "onError Thread : " + error);
                    }
                });


    }

      /**
       * Visible history load. A shimmer placeholder is shown until the response or error arrives.
       */
      private void ShowChatHistory(String id_member) {
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
        Calendar calobj = Calendar.getInstance();
        final String dynamickey = df.format(calobj.getTime());
          shimmerFrameLayout.setVisibility(View.VISIBLE);
          shimmerFrameLayout.startShimmer();
      AndroidNetworking.get("https://api-host.example:9999/apipulsa/tcel.php?tcel=YOUR_API_KEY")
        .addQueryParameter("aksi", "chatkomplain")
        .addQueryParameter("bmliaXJ1c2lzdGVt", dynamickey)
                .addQueryParameter("id_member", id_member)
        .setPriority(Priority.HIGH)
        .build()
        .getAsString(new StringRequestListener() {
          @Override
          public void onResponse(String response) {


              shimmerFrameLayout.stopShimmer();
              shimmerFrameLayout.setVisibility(View.GONE);

            Log.d(TAG, "onResponse: " + response);
              try
              {
                  // The list is emptied and the adapter told before parsing. That way a malformed
                  // response leaves an empty list rather than stale rows.
                  modelList.clear();
                  mAdapter.notifyDataSetChanged();
                  JSONObject jsonObject = new JSONObject(response);
                  success = jsonObject.getInt("success");
                  String pesan = jsonObject.getString("pesan");
                  JSONArray jsonArray = jsonObject.getJSONArray("result");
                  if (success == 1) {

                          // The input is cleared only on a successful reload. This is also how a
                          // sent message disappears from the box after sendInsertSmsApk succeeds.
                          edt_pesankomplain.setText("");
                          // The replied count is reset and recounted from this response.
                          // ShowChatHistoryThread compares against this baseline.
                          ListUserLoginModel.status_belumdibalas = 0;
                          for (int i=0, count= jsonArray.length(); i<count;i++) {
                              JSONObject data = jsonArray.getJSONObject(i);

                              ChatModel model = new ChatModel(
                                      data.getString("tanggal"),
                                      data.getString("id_member"),
                                      data.getString("nama"),
                                      data.getString("pesan"),
                                      data.getString("status"),
                                      data.getString("balasan"));
                              modelList.add(model);
                              if(data.getString("status").matches("yes"))
                              {
                                  ListUserLoginModel.status_belumdibalas++;

                                  Log.d(TAG, "onResponse Thread : Total Sebelumnya " + ListUserLoginModel.status_belumdibalas);
                              }
                          }

                          Log.d(TAG,pesan);
                          // Attaching the adapter here is what first displays the rows. When
                          // success is not 1 it is never attached, and the list stays blank.
                          recyclerView.setAdapter(mAdapter);

                  }

                  // Row clicks are registered but do nothing.
                  mAdapter.SetOnItemClickListener(new ChatAdapter.OnItemClickListener() {
                      @Override
                      public void onItemClick(View v, int position, ChatModel model) {

                      }
                  });


              } catch (JSONException e) {
                  shimmerFrameLayout.stopShimmer();
                  shimmerFrameLayout.setVisibility(View.GONE);
                  e.printStackTrace();

                  // getActivity() is checked because the response may arrive after the fragment
                  // has detached. The JSON error message is shown as a toast.
                  if (getActivity() != null) Toasty.error(getActivity(), e.getMessage(), Toast.LENGTH_SHORT, true).show();
              }




          }
          @Override
          public void onError(ANError error) {
              shimmerFrameLayout.stopShimmer();
              shimmerFrameLayout.setVisibility(View.GONE);
            Log.d(TAG, "onError: " + error);
            // Only the numeric error code from the networking library is shown to the user.
            if (getActivity() != null) Toast.makeText(getActivity(), String.valueOf(error.getErrorCode()), Toast.LENGTH_SHORT).show();


          }
        });


    }

    /**
     * Despite the parameter names, the format string, the target value and the OneSignal id arrive
     * already encrypted and hex-encoded from the callers. The date key is sent as a query
     * parameter and the rest as form body fields.
     */
    public void sendInsertSmsApk(final String noTlpMember, final String formatSms,final String pin, final String noTlpTarget, final String _imei, final String _oneid) {
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
        Calendar calobj = Calendar.getInstance();
        final String dynamickey = df.format(calobj.getTime());
        Log.d("Format Komplen", noTlpMember + " " + formatSms + " " + noTlpTarget);
        // A loading dialog opens here. It is dismissed through MyService.hud in every callback, so
        // each path below must keep that dismiss call.
        MyService.loadingnotcancel(getActivity(), "Mohon tunggu..", "Sedang mengirim pesan...");
        AndroidNetworking.post("https://api-host.example:9999/apipulsa/tcel.php?tcel=YOUR_API_KEY")
                .addQueryParameter("aksi", "inputpulsa")
                .addQueryParameter("bmliaXJ1c2lzdGVt", dynamickey)
                .addBodyParameter("no_tlpmember", noTlpMember)
                .addBodyParameter("no_tlptarget", noTlpTarget)
                .addBodyParameter("formatsms", formatSms)
                .addBodyParameter("pin", pin)
                .addBodyParameter("imei", _imei)
                .addBodyParameter("oneid", _oneid)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        MyService.hud.dismiss();
                        try {
                            success= response.getInt("success");
                            Log.d(TAG, "onSuccess: Success" + response.toString());
                            // Only success == 1 reloads the history. Any other value closes the
                            // dialog with no message, and the typed text stays in the box.
                            if (success == 1) {
                                ShowChatHistory(ListUserLoginModel.aid_member);
                            }

                        } catch (JSONException e) {
                            Log.d(TAG, "onError: Failed" + response.toString());
                            e.printStackTrace();
                            MyService.hud.dismiss();
                            // A response without an integer "success" field is treated as a failed
                            // send and offers a retry.
                            KirimUlang("Oops..", "Kami mengalami masalah , silahkan kirim chat ?");
                        }
                    }
                    @Override
                    public void onError(ANError error) {
                        MyService.hud.dismiss();
                        KirimUlang("Oops..", "Kami mengalami masalah , silahkan kirim ulang Transaksi ?");
                    }
                });

    }


    /**
     * Error dialog offering to resend. Confirm repeats the click handler's steps using whatever
     * text is now in the box, and Cancel just closes the dialog.
     */
    private void KirimUlang(String alert, String message)
    {
        final SweetAlertDialog alertDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE);
        alertDialog.setTitleText(alert)
                .setContentText(message)
                .setConfirmButton("Kirim Ulang", new SweetAlertDialog.OnSweetClickListener()
                {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog)
                    {
                        alertDialog.dismiss();
                        // The box is read again instead of reusing earlier values. Edits made
                        // after the failure are therefore what gets sent, and an emptied box sends
                        // nothing.
                        if (textFieldBoxes.validate()) {
                            no_inputan = edt_pesankomplain.getText().toString();

                            if (!no_inputan.isEmpty()) {
                                formatsms = "komplen."+no_inputan;
                                try {

                                    sendInsertSmsApk(ListUserLoginModel.anomor_hp,  MCrypt.bytesToHex( mCrypt.encrypt(formatsms)),ListUserLoginModel.apin,
                                            MCrypt.bytesToHex(mCrypt.encrypt(no_inputan)),ListUserLoginModel.aimei, MCrypt.bytesToHex(mCrypt.encrypt(ListUserLoginModel.onesignal_id)));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }




                    }
                })
                .setCancelButton("Batal", new SweetAlertDialog.OnSweetClickListener()
                {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                    }
                })
                .show();
    }




}
