// Stand-in for the TextFieldBoxes library (studio.carbonylgroup.textfieldboxes), written from this app's callers.
package studio.carbonylgroup.textfieldboxes;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/** The edit text held by a {@link TextFieldBoxes}. */
public class ExtendedEditText extends EditText {

    public ExtendedEditText(Context context) {
        super(context);
    }

    public ExtendedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
