// Stand-in for the MoneyTextView library (net.cpacm.moneyview), written from this app's callers.
package net.cpacm.moneyview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/** A TextView showing a number it is given as an amount, "Rp 10.000.000"; other text shows as it is. */
public class MoneyTextView extends TextView {

    public MoneyTextView(Context context) {
        super(context);
    }

    public MoneyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (text != null) {
            try {
                double amount = Double.parseDouble(text.toString().trim());
                DecimalFormatSymbols symbols = new DecimalFormatSymbols();
                symbols.setGroupingSeparator('.');
                symbols.setDecimalSeparator(',');
                text = "Rp " + new DecimalFormat("#,##0", symbols).format(amount);
            } catch (NumberFormatException notANumber) {
                // shown as it is
            }
        }
        super.setText(text, type);
    }
}
