// Stand-in for the PinView library (com.chaos.view), written from this app's callers.
package com.chaos.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

/** An input for a 4-digit code. */
public class PinView extends EditText {

    public PinView(Context context) {
        this(context, null);
    }

    public PinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        // Always 4 digits in this stub, whatever itemCount the XML sets, unlike the library, which
        // takes its length from itemCount.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
    }
}
