// Stand-in for the MoneyTextView library (net.cpacm.moneyview), written from this app's callers.
package net.cpacm.moneyview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** A TextView showing an amount; setText(String) is TextView's. */
public class MoneyTextView extends TextView {

    public MoneyTextView(Context context) {
        super(context);
    }

    public MoneyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
