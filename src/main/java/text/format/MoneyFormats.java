package text.format;

import app.res.Analytics;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Currency;
import java.util.Locale;

import lombok.SneakyThrows;

public final class MoneyFormats {

    public static final Currency usdCurrency = Currency.getInstance("USD");

    /**
     * Negative values put the symbol first: -5 formats as "$-5.00".
     */
    public static final DecimalFormat currencyFormat = createCurrencyFormat(Locale.US, false);
    public static final DecimalFormat decimalFormat;
    public static final DecimalFormat amountFormat;
    public static final DecimalFormat compactFormat;
    public static final DecimalFormat percentFormat;
    public static final String[] compactSuffixes = {"", "k", "m", "b", "t"};

    static {
        // Always two fraction digits, with grouping: 1234.5 formats as "1,234.50". Parsing yields
        // BigDecimal.
        decimalFormat = (DecimalFormat) DecimalFormat.getInstance(Locale.US);
        decimalFormat.setParseBigDecimal(true);
        decimalFormat.setMinimumFractionDigits(2);
        decimalFormat.setMaximumFractionDigits(2);
        // Negative amounts get "-" and then the symbol as prefix, e.g. "-$5.00".
        amountFormat = createCurrencyFormat(Analytics.getLocale(), true);
        final Locale locale = Analytics.getLocale();
        compactFormat = (DecimalFormat) NumberFormat.getCurrencyInstance(locale);
        compactFormat.setParseBigDecimal(true);
        // Always dollars, whatever currency the locale uses.
        compactFormat.setCurrency(usdCurrency);
        // Engineering notation: exponents are multiples of 3, with at most 3 significant digits.
        // In Locale.US, 1234567 gives "$1.23E6". A localized pattern takes the locale's own
        // separators (in Spanish "," marks the decimals and "." groups).
        final DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(locale);
        compactFormat.applyLocalizedPattern(usdCurrency.getSymbol(locale) + "##0" + symbols.getDecimalSeparator() + "##E0;-"
                + usdCurrency.getSymbol(locale) + "##0" + symbols.getDecimalSeparator() + "##E0");
        percentFormat =(DecimalFormat) DecimalFormat.getInstance(Analytics.getLocale());
        // Quoting % makes it a literal, so the value is not multiplied by 100: 2 formats as
        // "2.00%".
        percentFormat.applyLocalizedPattern("#" + symbols.getGroupingSeparator() + "##0" + symbols.getDecimalSeparator() + "##'%'");
        percentFormat.setMinimumFractionDigits(2);
        percentFormat.setMaximumFractionDigits(2);
        percentFormat.setParseBigDecimal(true);
    }

        /**
         * Formats the passed big decimal as a percent string (eg 2.00%).
         *
         * @return percent string of BigDecimal.
         */
    public static synchronized String formatPercent(BigDecimal number) {
        return percentFormat.format(number);
    }

    public static synchronized String formatCurrency(BigDecimal number) {
        return currencyFormat.format(number);
    }

    public static synchronized String formatAmount(BigDecimal number) {
        return amountFormat.format(number);
    }


    /**
     * Parses a non-localized decimal. Synchronized: the shared formats are not thread-safe, and
     * answers are parsed on several request threads at once.
     */
    @SneakyThrows
    public static synchronized BigDecimal parseDecimal(String numberStr) {
        try {
            return (BigDecimal) decimalFormat.parse(numberStr);
        } catch (ParseException e) {
            // Fallback for input with a "$" prefix, such as "$1,234.50". If this also fails, the
            // ParseException escapes through @SneakyThrows.
            return (BigDecimal) currencyFormat.parse(numberStr);

        }
    }

    /**
     * Creates a currency formatter for the given locale.
     * @return A formatter for the given locale.
     */
    public static DecimalFormat createCurrencyFormat(final Locale locale,
                                                             boolean withSuffix) {
        final DecimalFormat numberFormat = (DecimalFormat) NumberFormat.getCurrencyInstance(locale);
        // Parse values as BigDecimal.
        numberFormat.setParseBigDecimal(true);
        // Must come before the symbol lookups below, which read getCurrency().
        numberFormat.setCurrency(usdCurrency);
        String negPrefix, negSuffix;
        if (withSuffix) {
            negPrefix = "-";
            negSuffix = numberFormat.getCurrency().getSymbol(locale);
        } else {
            negPrefix = numberFormat.getCurrency().getSymbol(locale);
            negSuffix = "-";
        }
        // Without suffix this gives "$-"; with suffix it gives "-$".
        numberFormat.setNegativePrefix(negPrefix + negSuffix);
        numberFormat.setNegativeSuffix("");
        return numberFormat;
    }

    /**
     * Creates a new currency formatter.
     *
     * @return The currency formatter.
     */
    public static NumberFormat newAmountFormat() {
        // A copy, so callers can change it without altering the shared amountFormat.
        return (NumberFormat) MoneyFormats.amountFormat.clone();
    }


}
