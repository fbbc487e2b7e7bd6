// Stand-in for the PasscodeView library (com.mhk.android.passcodeview), which no registry here serves.
// Written from this project's calls (app.ui.passcode.*, PinCreateDialog, CredentialDialog, LoginActivity).
package com.mhk.android.passcodeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import app.ui.passcode.PasscodeFocusListener;
import app.ui.passcode.PasscodeTextWatcher;

/**
 * A row of digit boxes over a hidden number input. Typed digits show as dots; once all of them
 * are entered the {@link PasscodeEntryListener} gets the passcode.
 */
public class PasscodeView extends FrameLayout {

    /** Called with the passcode each time all its digits are entered. */
    public interface PasscodeEntryListener {
        void onPasscodeEntered(String passcode);
    }

    /** The hidden input that collects the digits. */
    public final EditText editText;
    /** Number of digits in a passcode. */
    public int digitLength = 4;
    /** The listener set on this view; it hears of focus changes of the input. */
    public OnFocusChangeListener onFocusChangeListener;
    public PasscodeEntryListener passcodeEntryListener;

    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int digitsEntered;
    private boolean inputFocused;

    public PasscodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        editText = new EditText(context);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(digitLength)});
        editText.setCursorVisible(false);
        editText.setAlpha(0f);
        editText.addTextChangedListener(new PasscodeTextWatcher(this));
        editText.setOnFocusChangeListener(new PasscodeFocusListener(this));
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setStrokeWidth(dp(2f));
        dotPaint.setColor(Color.DKGRAY);
    }

    public void setPasscodeEntryListener(PasscodeEntryListener listener) {
        passcodeEntryListener = listener;
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener listener) {
        onFocusChangeListener = listener;
    }

    public Editable getText() {
        return editText.getText();
    }

    /** Empties the input. */
    public void clearText() {
        editText.setText("");
    }

    /** Moves the focus to the input and opens the soft keyboard on it. */
    public void requestToShowKeyboard() {
        editText.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            inputManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /** Redraws the boxes for the digits entered so far and the input's focus. */
    public void updateDigits(int digitsEntered, boolean hasFocus) {
        this.digitsEntered = digitsEntered;
        inputFocused = hasFocus;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float gap = dp(8f);
        float size = Math.min(getHeight() - 2 * gap, (getWidth() - gap * (digitLength + 1)) / digitLength);
        float left = (getWidth() - size * digitLength - gap * (digitLength - 1)) / 2f;
        float top = (getHeight() - size) / 2f;
        for (int i = 0; i < digitLength; i++) {
            float x = left + i * (size + gap);
            // the box where the next digit goes is highlighted while the input has the focus
            boxPaint.setColor(inputFocused && i == digitsEntered ? Color.BLUE : Color.GRAY);
            canvas.drawRect(x, top, x + size, top + size, boxPaint);
            if (i < digitsEntered) {
                canvas.drawCircle(x + size / 2f, top + size / 2f, size / 6f, dotPaint);
            }
        }
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
