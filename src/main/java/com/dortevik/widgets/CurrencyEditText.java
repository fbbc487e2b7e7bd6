package com.dortevik.widgets;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;

import text.format.MoneyFormats;

/**
 * Edit text for an amount: a currency amount, or a percentage when {@link #setUsePercentage} is
 * set. Whole amounts only when fractions are not allowed.
 */
public class CurrencyEditText extends AppCompatEditText {

    public boolean allowFractions = true;
    public boolean usePercentage;

    public CurrencyEditText(Context context) {
        super(context);
        updateInputType();
        limitToCents();
    }

    public CurrencyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateInputType();
        limitToCents();
    }

    public CurrencyEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        updateInputType();
        limitToCents();
    }

    /**
     * An amount takes no more than two decimals: digits past them are not taken. A "." with a ","
     * after it groups thousands (as in "1.000,00"), so it is no decimal point.
     */
    private void limitToCents() {
        InputFilter[] filters = Arrays.copyOf(getFilters(), getFilters().length + 1);
        filters[filters.length - 1] = (source, start, end, dest, dstart, dend) -> {
            String next = new StringBuilder(dest).replace(dstart, dend, source.subSequence(start, end).toString()).toString();
            int point = next.lastIndexOf('.');
            int excess = point < 0 || next.indexOf(',', point) >= 0 ? 0 : next.substring(point + 1).replaceAll("\\D", "").length() - 2;
            return excess <= 0 ? null : excess < end - start ? source.subSequence(start, end - excess) : "";
        };
        setFilters(filters);
    }

    public void updateInputType() {
        setInputType(allowFractions
                ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                : InputType.TYPE_CLASS_NUMBER);
    }

    public void setAllowFractions(boolean allowFractions) {
        this.allowFractions = allowFractions;
        updateInputType();
    }

    public void setUsePercentage(boolean usePercentage) {
        this.usePercentage = usePercentage;
    }

    /**
     * @return the entered amount; zero when the field is empty or holds no number.
     */
    public BigDecimal getAmount() {
        String text = getText() == null ? "" : getText().toString().replace("%", "").trim();
        if (text.isEmpty()) {
            return BigDecimal.ZERO;
        }
        try {
            BigDecimal amount = MoneyFormats.parseDecimal(text);
            return allowFractions ? amount : amount.setScale(0, RoundingMode.DOWN);
        } catch (Exception e) {
            return BigDecimal.ZERO;
        }
    }

    public void setAmount(BigDecimal amount) {
        if (amount == null) {
            setText("");
        } else if (!allowFractions) {
            setText(amount.setScale(0, RoundingMode.DOWN).toPlainString());
        } else if (usePercentage) {
            setText(MoneyFormats.decimalFormat.format(amount));
        } else {
            setText(MoneyFormats.formatCurrency(amount));
        }
    }
}
