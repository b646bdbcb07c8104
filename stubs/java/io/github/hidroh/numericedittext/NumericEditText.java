// Stand-in for the NumericEditText library (io.github.hidroh.numericedittext), written from this app's callers.
package io.github.hidroh.numericedittext;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.widget.EditText;

import java.math.BigInteger;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;

/** An amount field: digits only, shown grouped with "." (50000 shows 50.000). */
public class NumericEditText extends EditText {

    public interface NumericValueWatcher {
        void onChanged(double value);

        void onCleared();
    }

    private final List<NumericValueWatcher> watchers = new ArrayList<>();
    private boolean formatting;

    public NumericEditText(Context context) {
        this(context, null);
    }

    public NumericEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // digits and the grouping "." may be in the text; the keyboard stays numeric
        setKeyListener(DigitsKeyListener.getInstance("0123456789."));
        setRawInputType(InputType.TYPE_CLASS_NUMBER);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!formatting) {
                    format(s);
                }
            }
        });
    }

    public void addNumericValueChangedListener(NumericValueWatcher watcher) {
        watchers.add(watcher);
    }

    private void format(Editable s) {
        // Every non-digit is dropped here and '.' is fixed as the grouping separator, so no
        // fraction is kept, while the library takes its separators from the device locale and
        // keeps a decimal part.
        String digits = s.toString().replaceAll("[^0-9]", "");
        formatting = true;
        if (digits.isEmpty()) {
            if (s.length() > 0) {
                s.clear();
            }
            formatting = false;
            for (NumericValueWatcher w : watchers) {
                w.onCleared();
            }
            return;
        }
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setGroupingSeparator('.');
        String shown = new DecimalFormat("#,##0", symbols).format(new BigInteger(digits));
        if (!shown.equals(s.toString())) {
            // keep the cursor at the same distance from the end
            int fromEnd = s.length() - Math.max(0, getSelectionEnd());
            s.replace(0, s.length(), shown);
            setSelection(Math.max(0, Math.min(shown.length(), shown.length() - fromEnd)));
        }
        formatting = false;
        double value = Double.parseDouble(digits);
        for (NumericValueWatcher w : watchers) {
            w.onChanged(value);
        }
    }
}
