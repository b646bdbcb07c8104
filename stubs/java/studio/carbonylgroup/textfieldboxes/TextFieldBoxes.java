// Stand-in for the TextFieldBoxes library (studio.carbonylgroup.textfieldboxes), written from this app's callers.
package studio.carbonylgroup.textfieldboxes;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * A row holding the edit text given in XML and an end icon button (app:endIcon).
 * app:maxCharacters (0 or absent = no limit) is checked by {@link #validate()}.
 */
public class TextFieldBoxes extends LinearLayout {

    private final AppCompatImageButton endIconButton;
    private final int maxCharacters;

    public TextFieldBoxes(Context context) {
        this(context, null);
    }

    public TextFieldBoxes(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextFieldBoxes);
        maxCharacters = a.getInt(R.styleable.TextFieldBoxes_maxCharacters, 0);
        endIconButton = new AppCompatImageButton(context);
        endIconButton.setImageDrawable(a.getDrawable(R.styleable.TextFieldBoxes_endIcon));
        endIconButton.setBackground(null);
        a.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        EditText editText = getEditText();
        if (editText != null) {
            editText.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        addView(endIconButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public AppCompatImageButton getEndIconImageButton() {
        return endIconButton;
    }

    /** Checks the text length against maxCharacters; shows an error on the edit text when over. */
    public boolean validate() {
        EditText editText = getEditText();
        boolean valid = editText == null || maxCharacters <= 0 || editText.length() <= maxCharacters;
        if (editText != null) {
            // The library shows this error in its own helper line under the box; this stub puts it
            // on the edit text's error popup.
            editText.setError(valid ? null : editText.length() + " / " + maxCharacters);
        }
        return valid;
    }

    private EditText getEditText() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof EditText) {
                return (EditText) child;
            }
        }
        return null;
    }
}
