/*
 * Loads banner slides from a remote API and adds them to a SliderLayout. BannerSlider sends a GET
 * request carrying an action value and today's date, and the response is parsed later in a
 * callback. When the success field is 1, each element of the result array becomes a SliderView
 * whose image URL and description are decrypted with MCrypt. Failures are logged or printed and
 * add no new slides to the layout.
 */
package com.brisato.t_bayarcell.BannerSlider;

import android.content.Context;
import android.util.Log;
import android.widget.ImageView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.brisato.t_bayarcell.Utils.MCrypt;
import com.smarteist.autoimageslider.SliderLayout;
import com.smarteist.autoimageslider.SliderView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BannerSlider {

    public static void BannerSlider(final Context context, final SliderLayout sliderlayout) {
        final MCrypt mCrypt = new MCrypt();
        // Today's date as eight digits, year then month then day, sent as a query parameter with
        // the request.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        final String tgl = sdf.format(Calendar.getInstance().getTime());

        AndroidNetworking.get("https://api.example:9999/apipulsa/tcel.php?tcel=YOUR_TCEL_KEY")
                .addQueryParameter("aksi", "banner")
                .addQueryParameter("bmliaXJ1c2lzdGVt", tgl)
                .setPriority(Priority.HIGH)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("banner", "onResponse: " + response);
                        try {
                            JSONObject jsonResponse = new JSONObject(response);
                            int success = jsonResponse.getInt("success");
                            String pesan = jsonResponse.getString("pesan");
                            // success, pesan and result are all read before success is checked, so
                            // a response lacking any of them throws JSONException and adds no
                            // slides, whatever success holds.
                            JSONArray jsonArray = jsonResponse.getJSONArray("result");

                            if (success == 1) {
                                for(int i = 0; i < jsonArray.length(); i++) {
                                    // These two settings are applied on every pass with the same
                                    // values; an empty result array leaves them unset.
                                    sliderlayout.setIndicatorAnimation(SliderLayout.Animations.THIN_WORM);
                                    sliderlayout.setScrollTimeInSec(5);

                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    SliderView sliderView = new SliderView(context);
                                    sliderView.setImageScaleType(ImageView.ScaleType.CENTER_CROP);

                                    // Both values are decrypted and trimmed; if either throws, the
                                    // slide is still added with whatever was set before the
                                    // failure.
                                    try {
                                        sliderView.setImageUrl(new String(mCrypt.decrypt(jsonObject.getString("xcx"))).trim());
                                        sliderView.setDescription(new String(mCrypt.decrypt(jsonObject.getString("kck"))).trim());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    sliderView.setOnSliderClickListener(new SliderView.OnSliderClickListener() {
                                        @Override
                                        public void onSliderClick(SliderView sliderView) {
                                        }
                                    });
                                    sliderlayout.addSliderView(sliderView);
                                }
                                Log.d("banner", pesan);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onError(ANError error) {
                        Log.d("banner", "onError: " + error);
                    }
                });
    }
}
