// Stand-in for the auto image slider library (com.smarteist.autoimageslider), written from this app's callers.
package com.smarteist.autoimageslider;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/** One page of a {@link SliderLayout}: an image loaded from a URL with a description over it. */
public class SliderView extends FrameLayout {

    public interface OnSliderClickListener {
        void onSliderClick(SliderView sliderView);
    }

    private final ImageView imageView;
    private final TextView descriptionView;

    public SliderView(Context context) {
        super(context);
        imageView = new ImageView(context);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        descriptionView = new TextView(context);
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        descriptionView.setPadding(padding, padding, padding, padding);
        descriptionView.setTextColor(Color.WHITE);
        descriptionView.setBackgroundColor(0x80000000);
        descriptionView.setVisibility(GONE);
        addView(descriptionView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void setImageScaleType(ImageView.ScaleType scaleType) {
        imageView.setScaleType(scaleType);
    }

    public void setImageUrl(String url) {
        Glide.with(getContext()).load(url).into(imageView);
    }

    public void setDescription(String description) {
        descriptionView.setText(description);
        descriptionView.setVisibility(description == null || description.isEmpty() ? GONE : VISIBLE);
    }

    public void setOnSliderClickListener(final OnSliderClickListener listener) {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSliderClick(SliderView.this);
            }
        });
    }
}
