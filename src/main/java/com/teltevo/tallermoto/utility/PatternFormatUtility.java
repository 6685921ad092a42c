/*
 * Formats numbers, money, invoice numbers and server dates for display. Numbers always use US
 * symbols, a comma for thousands and a dot for decimals, whatever the device locale. Dates are
 * parsed with the US locale and written with the Spanish one, so month names come out as junio,
 * not June. Every date method goes through format, which chooses the input pattern by the string's
 * length.
 */
package com.teltevo.tallermoto.utility;

import com.teltevo.tallermoto.config.Config;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Number, amount and date formats. Dates arrive from the server as "yyyy-MM-dd HH:mm:ss". */
public class PatternFormatUtility {
    private static final Locale SPANISH = new Locale("es");
    private static final DecimalFormatSymbols SYMBOLS = DecimalFormatSymbols.getInstance(Locale.US);

    public static String NUMBER_FORMAT(double value) {
        // Up to two decimals with trailing zeros dropped: 1234.5 gives 1,234.5 and 3 gives 3.
        return new DecimalFormat("#,##0.##", SYMBOLS).format(value);
    }

    public static double NUMBER_FORMAT_ROUND(double value) {
        // Rounds to two decimals: 12.3456 * 100 = 1234.56, which rounds to 1235, and 1235 / 100.0
        // gives 12.35.
        return Math.round(value * 100) / 100.0;
    }

    public static String CURRENCY_FORMAT(double value) {
        // Always two decimals: 5 gives 5.00, and 1234.567 gives 1,234.57.
        return new DecimalFormat("#,##0.00", SYMBOLS).format(value);
    }

    public static String CURRENCY_FORMAT_POS(double value, String symbol) {
        // A null symbol prints the bare amount, with no leading space.
        return (symbol == null ? "" : symbol + " ") + CURRENCY_FORMAT(value);
    }

    /** The amount in the company's local currency. */
    public static String CURRENCY_FORMAT_POS(double value) {
        return CURRENCY_FORMAT_POS(value, Config.getCompany().getLocal_currency());
    }

    /** An invoice number as its eight digits, e.g. 00000042. */
    public static String INVOICE_FORMAT(long number) {
        // Zero-padded to at least eight digits. A number with more than eight digits prints whole.
        return String.format(Locale.US, "%08d", number);
    }

    public static String GET_DATE_FORMAT(String date) {
        return format(date, "dd/MM/yyyy");
    }

    public static String GET_DATE_FORMAT_TIME_12(String date) {
        return format(date, "hh:mm a");
    }

    /** The date written out, e.g. 30 de junio de 2027. */
    public static String GET_DATE_FORMAT_LA(String date) {
        return format(date, "d 'de' MMMM 'de' yyyy");
    }

    public static String GET_DATE_FORMAT_US_12(String date) {
        return format(date, "MM/dd/yyyy hh:mm a");
    }

    public static String GET_DATE_FORMAT_DAY(String date) {
        return format(date, "d");
    }

    public static String GET_DATE_FORMAT_MOUTH(String date) {
        return format(date, "MMMM");
    }

    public static String GET_DATE_FORMAT_YEAR(String date) {
        return format(date, "yyyy");
    }

    /** The server date in the given pattern; a date that does not parse is returned as it came. */
    private static String format(String date, String pattern) {
        // Null becomes an empty string rather than an exception.
        if (date == null) return "";
        try {
            // A string longer than ten characters, the length of a bare date such as 2027-06-30,
            // is read as date and time; a shorter one as date only. parse reads from the start and
            // ignores any text after the pattern. Both formatters are created on each call,
            // because SimpleDateFormat is not thread-safe.
            Date parsed = new SimpleDateFormat(date.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd", Locale.US).parse(date);
            return new SimpleDateFormat(pattern, SPANISH).format(parsed);
        } catch (ParseException e) {
            // On failure the raw string is returned, so bad input is shown unformatted instead of
            // failing.
            return date;
        }
    }
}
