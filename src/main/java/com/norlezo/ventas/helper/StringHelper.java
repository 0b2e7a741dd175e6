/*
 * Static text helpers for a sales app on Android. They turn ISO yyyy-MM-dd dates into display
 * forms, format amounts with comma decimals and dot grouping, render HTML into TextViews, map
 * month numbers to month names, and check emails and names. Every method works only on locals
 * except validateEmail, which stores its compiled pattern and matcher in static fields shared by
 * all callers. Some methods build on others: applyAmountFormat and applyAmountUsdFormat pass
 * formatAmount's output through getValue, usaDate falls back to shortDate, and customDate uses
 * getMonthText.
 */
package com.norlezo.ventas.helper;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.widget.TextView;

import com.norlezo.ventas.R;
import com.norlezo.ventas.utils.Constantes;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.text.StringEscapeUtils;
import org.apache.commons.text.WordUtils;

public class StringHelper {

    private static final String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@"
            + "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

    private static final String SHORT_DATE_PATTERN = "dd/MM";

    /**
     * Both fields are overwritten by each validateEmail call.
     */
    private static Pattern pattern;
    private static Matcher matcher;


    /**
     * Whitespace is not empty here, so " " returns false.
     */
    public static boolean isEmpty(String value) {

        return value == null || value.length() == 0;

    }

    //Validate email
    public static boolean validateEmail(String email) {

        // The pattern is compiled again on every call, and matches() requires the whole string to
        // fit.
        pattern = Pattern.compile(EMAIL_PATTERN);
        matcher = pattern.matcher(email);
        return matcher.matches();

    }

    /**
     * Turns "2024-03-05" into "05/03/2024". If parsing fails, the input comes back unchanged.
     */
    public static String formatDate(String date) {

        try {

            SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date fecha = sourceFormat.parse(date);

            SimpleDateFormat utcFormat = new SimpleDateFormat("dd/MM/yyyy");
            date = utcFormat.format(fecha);

        } catch (ParseException ex) {
        }
        return date;
    }

    /**
     * Scales by 10^places, rounds to a long and scales back, so round(1.2345, 2) gives 123.45 →
     * 123 → 1.23. Above 18 places the factor no longer fits in a long and is clamped.
     */
    public static double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();

        long factor = (long) Math.pow(10, places);

        value = value * factor;
        long tmp = Math.round(value);
        return (double) tmp / factor;
    }

    public static void showHtml(TextView target, String mensaje) {

        // The one-argument fromHtml is only used below API 24, where the mode flag is not
        // available.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            target.setText(Html.fromHtml(mensaje, Html.FROM_HTML_MODE_COMPACT));
        } else {
            target.setText(Html.fromHtml(mensaje));
        }
    }

    public static String unescapeHtml(String value) {

        // Null and empty input both give Constantes.EMPTY rather than null.
        if (isEmpty(value)) {
            return Constantes.EMPTY;
        }

        // Entities are decoded, so "&amp;" becomes "&".
        value = StringEscapeUtils.unescapeHtml4(value);

        return value;
    }

    /**
     * Only the exact code "ARS" gives "$". Any other code, such as "EUR", gives "USD ". Null
     * throws.
     */
    public static String getCurrency(String currency) {

        if (currency.compareTo("ARS") == 0) {
            return "$";
        } else {
            return "USD ";
        }
    }

    public static SpannableString highlightText(String text) {

        SpannableString spannableString = new SpannableString(text);
        BackgroundColorSpan backgroundColorSpan = new BackgroundColorSpan(Color.YELLOW);

        // The span covers the whole text with no flags.
        spannableString.setSpan(backgroundColorSpan, 0, text.length(), 0);

        return spannableString;
    }

    public static String today() {

        // Uses the device time zone and the same yyyy-MM-dd form that the parsing methods here
        // expect.
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        String todayTxt = fmt.format(date).toString();
        return todayTxt;

    }

    public static String stringDateBeforeXDays(int days) {

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // Calendar carries across month and year boundaries. A negative argument gives a future
        // date.
        calendar.add(Calendar.DATE, -days);
        Date beforeDate = calendar.getTime();
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");

        String tmp = fmt.format(beforeDate);

        return tmp;

    }

    public static String getCuitFormat(String cuit) {

        // Eleven characters are split 2-8-1, so "20123456789" becomes "20-12345678-9". Null or any
        // other length is returned unchanged.
        if (cuit != null && cuit.length() == 11) {

            String primeraParte = cuit.substring(0, 2);
            String segundaParte = cuit.substring(2, 10);
            String terceraParte = cuit.substring(10, 11);

            cuit = primeraParte + "-" + segundaParte + "-" + terceraParte;

        }
        return cuit;
    }

    public static void applyHtmlFormat(String html, TextView view) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Spanned spanned = Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT);
            // The first parse decodes entities and the second renders the tags they revealed. For
            // example, "&lt;b&gt;x&lt;/b&gt;" is shown as a bold x.
            view.setText(Html.fromHtml(spanned.toString(), Html.FROM_HTML_MODE_COMPACT));
        } else {
            // Older APIs get the same two-pass rendering.
            Spanned spanned = Html.fromHtml(html);
            view.setText(Html.fromHtml(spanned.toString()));
        }

    }


    /**
     * Parses only once, so escaped tags come back as literal text: "&lt;b&gt;" returns "<b>".
     */
    public static String returnHtmlFormat(String html) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Spanned spanned = Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT);
            return spanned.toString();
        } else {
            Spanned spanned = Html.fromHtml(html);
            return spanned.toString();
        }

    }

    /**
     * Only null, empty or exactly "0,00" count as zero. "0.00" and "0" return false.
     */
    public static boolean isDoubleZero(String d) {

        if (isEmpty(d)) {
            return true;
        }

        if (d.compareTo("0,00") == 0) {
            return true;
        }

        return false;
    }

    /**
     * Input must use a dot decimal. Output uses German symbols, so 1234.5 gives "1.234,50". The
     * "#.00" pattern forces two fraction digits but no integer digit, so 0.5 first formats as
     * ",50" and becomes "0,50" below.
     */
    public static String formatAmount(String amount) {

        try {

            DecimalFormat df = (DecimalFormat) NumberFormat.getNumberInstance(Locale.GERMAN);
            df.applyPattern("#.00");
            df.setGroupingUsed(true);
            df.setGroupingSize(3);

            // "-.00" is rewritten to "0,00". Double.valueOf then rejects it, so the catch returns
            // "0,00".
            if (amount.length() >= 4 && (amount.substring(0, 4).compareTo("-,00") == 0 || amount.substring(0, 4).compareTo("-.00") == 0)) {

                amount = "0," + amount.substring(2);

            }

            if (amount.length() >= 5 && (amount.substring(0, 5).compareTo("-0.00") == 0 || amount.substring(0, 5).compareTo("-0,00") == 0)) {

                amount = "0," + amount.substring(3);

            }

            // "-.5" becomes "-0.5", which parses as -0.5, formats as "-,50" and is fixed to
            // "-0,50" further down.
            if (amount.length() >= 2 && (amount.substring(0, 2).compareTo("-,") == 0 || amount.substring(0, 2).compareTo("-.") == 0)) {

                amount = "-0." + amount.substring(2);

            }

            // A comma-decimal input such as "1234,5" throws here and is returned as given.
            String result = df.format(((Double.valueOf(amount))));

            if (result.trim().substring(0, 1).compareTo(".") == 0) {
                result = "0" + result;
            }

            if (result.trim().substring(0, 1).compareTo(",") == 0) {
                result = "0" + result;
            }

            if (result.trim().split(",")[1].length() == 1) {
                result = result + "0";
            }

            // A small negative such as -0.001 rounds to no digits but keeps its sign, giving
            // "-,00", so it is replaced with plain zero.
            if (result.compareTo("-,00") == 0 || result.compareTo("-.00") == 0) {
                result = "0,00";
            }

            if (result.startsWith("-,") || result.startsWith("-.")) {
                result = "-0" + result.substring(1);
            }

            return result;

        } catch (Exception e) {

            // The input comes back as rewritten by the steps above, because Double.valueOf rejects
            // a comma. So "-,00" and "-0.00" return "0,00". Null input also ends here.
            return amount;

        }
    }

    /**
     * Null input throws at the contains call, which sits before the try.
     */
    public static String formatAmountWithOutDecimals(String amount) {


        if (amount.contains("MM")) {
            // "1500 MM" leaves "1500 ". Double.valueOf tolerates the trailing space.
            amount = amount.split("MM")[0];
        }


        try {

            DecimalFormat df = (DecimalFormat) NumberFormat.getNumberInstance(Locale.GERMAN);
            // No fraction digits are kept, and DecimalFormat's default half-even rounding gives
            // 2.5 → "2" and 3.5 → "4".
            df.applyPattern("#,##0");
            df.setGroupingUsed(true);
            df.setGroupingSize(3);

            if (amount.length() >= 4 && (amount.substring(0, 4).compareTo("-,00") == 0 || amount.substring(0, 4).compareTo("-.00") == 0)) {

                amount = "0," + amount.substring(2);

            }

            if (amount.length() >= 5 && (amount.substring(0, 5).compareTo("-0.00") == 0 || amount.substring(0, 5).compareTo("-0,00") == 0)) {

                amount = "0," + amount.substring(3);

            }

            if (amount.length() >= 2 && (amount.substring(0, 2).compareTo("-,") == 0 || amount.substring(0, 2).compareTo("-.") == 0)) {

                amount = "-0." + amount.substring(2);

            }

            String result = df.format(((Double.valueOf(amount))));

            if (result.trim().substring(0, 1).compareTo(".") == 0) {

                result = "0" + result;

            }

            if (result.trim().substring(0, 1).compareTo(",") == 0) {

                result = "0" + result;

            }

            // The suffix only comes back when a space preceded "MM": "1500 MM" gives "1.500 MM",
            // but "1500MM" gives "1.500".
            if (amount.contains(" ")) {

                result = result + " MM";

            }

            return result;

        } catch (Exception ex) {

            return amount;

        }

    }



    public static String formatReceiptNumber(String number, String prefix) {

        // For example, prefix "A" and number "0001" give "A-X-0001".
        return prefix + "-X-" + number;

    }

    public static String comma2Decimals(double amount) {

        // US symbols mean a dot decimal and no grouping: 1234.5 gives "1234.50", and 0.5 gives
        // ".50" with no leading zero.
        DecimalFormat decimalFormat = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));

        return decimalFormat.format(amount);
    }

    //6 caracteres expandir de #456 a #445566
    public static String toHexa6(String hexa3) {

        // Index 0 is skipped whatever it holds. Inputs shorter than four characters throw.
        String r = Character.toString(hexa3.charAt(1));
        String g = Character.toString(hexa3.charAt(2));
        String b = Character.toString(hexa3.charAt(3));

        return "#" + r + r + g + g + b + b;

    }

    public static String applyAmountFormat(String amount) {

        // "1234.5" becomes "1.234,50" and then "$ 1.234,50". Because of the prefix, getValue never
        // returns "N/A" here.
        amount = formatAmount(amount);
        amount = "$ " + amount;

        return getValue(amount);

    }

    public static String applyAmountUsdFormat(String amount) {

        // Empty input survives formatAmount as "", which getValue turns into "N/A", giving "USD
        // N/A".
        amount = "USD " + getValue(formatAmount(amount));

        return amount;

    }

    /**
     * Turns "2024-03-05" into "05/03". Any failure returns the input unchanged.
     */
    public static String shortDate(String fecha) {

        try {

            SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date fechaAux = sourceFormat.parse(fecha);

            SimpleDateFormat utcFormat = new SimpleDateFormat(SHORT_DATE_PATTERN);
            fecha = utcFormat.format(fechaAux);

        } catch (Exception ex) {
        }

        return fecha;
    }

    public static String usaDate(String fecha){

        SimpleDateFormat formato = new SimpleDateFormat("yyyy-MM-dd");

        try{

            // Lenient parsing normalizes the input, so "2024-3-5" becomes "2024-03-05" and month
            // 13 rolls into the next year.
            fecha = formato.format(formato.parse(fecha));

        }catch (Exception ex){
            // shortDate parses with the same pattern and fails the same way, so this fallback in
            // effect returns the input unchanged.
            fecha = shortDate(fecha);
        }

        return fecha;
    }

    /**
     * Blank text such as "  " is not empty before trimming, so it returns "" rather than "N/A".
     */
    public static String getValue(String value) {

        if (isEmpty(value)) {
            return "N/A";
        } else {
            return value.trim().toUpperCase();
        }

    }

    public static String toUpper(String value) {

        if (isEmpty(value)) {
            return "";
        } else {
            return value.trim().toUpperCase();
        }

    }

    /**
     * Only the first character changes, so "hOLA" becomes "HOLA". A leading space is left as it
     * is.
     */
    public static String toUpperFirst(String value) {

        if (isEmpty(value)) {

            return Constantes.EMPTY;

        } else {

            return (value.substring(0, 1).toUpperCase() + value.substring(1));
        }
    }

    /**
     * A length of 5 with "42" gives "00042". Longer numbers are not cut, and non-numeric text
     * throws NumberFormatException.
     */
    public static String formatWithZeros(String order, int lenght) {

        String orderAux = Constantes.EMPTY;

        if (!isEmpty(order)) {

            String format = "%0" + lenght + "d";
            orderAux = String.format(format, Integer.parseInt(order));
        }

        return orderAux;
    }

    /**
     * Uses Java number syntax, so "1e3" and "NaN" pass and "1,5" fails. Null is caught and gives
     * false.
     */
    public static boolean isDouble(String value) {

        try {

            Double.parseDouble(value);

        } catch (Exception e) {

            return false;
        }

        return true;
    }

    /**
     * Decimals such as "1.0" fail, and null is caught and gives false.
     */
    public static boolean isLong(String value) {

        try {

            Long.parseLong(value);

        } catch (Exception e) {

            return false;

        }

        return true;
    }

    /**
     * Months outside 1 to 12 give "N/A".
     */
    public static String getMonth(Context context, int month) {

        switch (month) {

            case 1:
                return context.getString(R.string.ene);

            case 2:
                return context.getString(R.string.feb);

            case 3:
                return context.getString(R.string.mar);

            case 4:
                return context.getString(R.string.abr);

            case 5:
                return context.getString(R.string.may);

            case 6:
                return context.getString(R.string.jun);

            case 7:
                return context.getString(R.string.jul);

            case 8:
                return context.getString(R.string.ago);

            case 9:
                return context.getString(R.string.sep);

            case 10:
                return context.getString(R.string.oct);

            case 11:
                return context.getString(R.string.nov);

            case 12:
                return context.getString(R.string.dic);

        }

        return "N/A";
    }

    public static String getLasDayOfMonth(String month) {

        // Only two-digit keys match, so "4" or "04" both fall to "30". February always gives "29",
        // whatever the year.
        switch (month) {

            case "01":
            case "03":
            case "05":
            case "07":
            case "08":
            case "10":
            case "12":
            {
                return "31";
            }
            case "02":
            {
                return "29";
            }
            default:
            {
                return "30";
            }

        }
    }

    /**
     * The reverse of getMonth. It compares exactly and case-sensitively against the localized
     * resources and returns null on no match.
     */
    public static String getMonthNumber(Context context, String month) {

        if (month.compareTo(context.getString(R.string.ene)) == 0) {

            return "01";

        } else if (month.compareTo(context.getString(R.string.feb)) == 0) {

            return "02";

        } else if (month.compareTo(context.getString(R.string.mar)) == 0) {

            return "03";

        } else if (month.compareTo(context.getString(R.string.abr)) == 0) {

            return "04";

        } else if (month.compareTo(context.getString(R.string.may)) == 0) {

            return "05";

        } else if (month.compareTo(context.getString(R.string.jun)) == 0) {

            return "06";

        } else if (month.compareTo(context.getString(R.string.jul)) == 0) {

            return "07";

        } else if (month.compareTo(context.getString(R.string.ago)) == 0) {

            return "08";

        } else if (month.compareTo(context.getString(R.string.sep)) == 0) {

            return "09";

        } else if (month.compareTo(context.getString(R.string.oct)) == 0) {

            return "10";

        } else if (month.compareTo(context.getString(R.string.nov)) == 0) {

            return "11";

        } else if (month.compareTo(context.getString(R.string.dic)) == 0) {

            return "12";

        } else {

            return null;
        }
    }

    /**
     * Uses fixed Spanish abbreviations, not resources. Unmatched input is returned unchanged.
     */
    public static String getMonthText(String month) {

        switch (month) {

            case "01":
            {
                return "Ene";
            }
            case "02":
            {
                return "Feb";
            }
            case "03":
            {
                return "Mar";
            }
            case "04":
            {
                return "Abr";
            }
            case "05":
            {
                return "May";
            }
            case "06":
            {
                return "Jun";
            }
            case "07":
            {
                return "Jul";
            }
            case "08":
            {
                return "Ago";
            }
            case "09":
            {
                return "Sep";
            }
            case "10":
            {
                return "Oct";
            }
            case "11":
            {
                return "Nov";
            }
            case "12":
            {
                return "Dic";
            }
            default:
            {
                return month;
            }
        }
    }

    public static String doFormat(double d) {

        // Keeps two to four fraction digits, with the separator following the device locale: 1.5
        // gives "1.50" and 1.23456 gives "1.2346".
        NumberFormat nf = new DecimalFormat("0.00##");

        return nf.format(d);

    }

    public static void textSizeByLengthString(TextView textView, int maxLengthString, int textSize) {

        // Compares the text's character count. The text size only ever shrinks here and is never
        // restored.
        if (textView.length() > maxLengthString) {

            textView.setTextSize(textSize);

        }

    }

    public static String customDate(String date) {

        String nowfull = date;
        // "2024-03-05 10:20:00" gives "05-Mar-2024". Inputs shorter than ten characters throw.
        String now = nowfull.substring(0, 10);
        String year = now.substring(0, 4);
        String month = now.substring(5, 7);
        String day = now.substring(8);
        month = getMonthText(month);
        String output = day + "-" + month + "-" + year;

        return output;
    }

    public static String removeSeconds(String time) {
        // Drops the last three characters, so "10:20:30" gives "10:20" but "10:20" gives "10".
        // Inputs shorter than three characters throw.
        time = time.substring(0, time.length() - 3);
        return time;
    }

    public static String capitalizeFully(String text) {
        // Lowercases everything after each word's first letter: "hOLA mUNDO" gives "Hola Mundo".
        return WordUtils.capitalizeFully(text);
    }

    public static InputFilter getUpperCaseAlphaNumericFilter() {
        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String regex = "[a-zA-Z0-9\\s\\.]*";
                // The whole inserted chunk is checked at once. Typing "a" inserts "A", but pasting
                // "abc-1" or typing "ñ" inserts nothing.
                if (source.toString().matches(regex)) {
                    return source.toString().toUpperCase();
                }
                return "";
            }
        };
    }
    public static boolean isValidName(String name) {
        // Accepts exactly what the filter above lets through, including the empty string.
        return name != null && name.matches("^[A-Z0-9\\s\\.]*$");
    }

    public static String capitalizeFirstLetterOfEachWord(String input) {
        if (input == null || input.isEmpty()) {
            return input;
        }

        // Splitting on runs of whitespace collapses repeated spaces. A leading space yields an
        // empty first token, which the length check skips, so "  hOLA   mUNDO" gives "Hola Mundo".
        String[] words = input.split("\\s+");
        StringBuilder capitalizedString = new StringBuilder();

        for (String word : words) {
            if (word.length() > 0) {
                capitalizedString.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1).toLowerCase()).append(" ");
            }
        }

        return capitalizedString.toString().trim();
    }

}
