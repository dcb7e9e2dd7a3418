package com.dalrador.androidnative.core.util;

import java.util.Locale;

public class NumberUtils
{
    private NumberUtils()
    {
        throw new InstantiationError("Creating instances of this class is not allowed.");
    }


    /**
     * Determine the suffix for a position
     * Examples: 1st, 2nd, 3rd, 4th, 5th, 6th, 7th, 8th, 9th, 10th, 11th, 12th, 13th, 21st, 22nd, 101st etc.
     *
     * @param i The input number
     * @return String with format "10th", "1st", etc.
     */
    public static String getOrdinalRanking(int i)
    {
        // A negative input keeps its sign and takes the suffix of its absolute value, e.g. -2
        // gives "-2nd".
        return i + getOrdinalRankingSuffix(i);
    }

    private static String getOrdinalRankingSuffix(int i)
    {
        // The 11-19 check must run before the last-digit switch, or 11, 12 and 13 would get "st",
        // "nd" and "rd".
        int absolute = Math.abs(i);

        // 11 to 19 always take "th"
        if (absolute > 10 && absolute < 20)
        {
            return "th";
        }
        // Only the last two digits decide the suffix. 111 reduces to 11 and gets "th", while 101
        // reduces to 1 and gets "st".
        if (absolute >= 100)
        {
            return getOrdinalRankingSuffix(absolute % 100);
        }

        switch (absolute % 10)
        {
            case 1:
                return "st";
            case 2:
                return "nd";
            case 3:
                return "rd";
            default:
                return "th";
        }
    }


    /**
     * Simplify a large number by adding a decimal place to it
     *
     * @param number         The long value to convert into simplified String
     * @param decimalPlaces The number of decimal places to hold. E.g. 10,000 -> 10.00k. Must be an integer 1 or 2.
     * @return The string representing the simplified number
     */
    public static String getSimplifiedQuantity(long number, int decimalPlaces)
    {
        // For negative values this count includes the minus sign.
        int numberOfDigits = String.valueOf(number).length();

        // Used to round to nearest thousand
        long roundingValue = (long) Math.pow(1000, Math.floor((numberOfDigits - 4) / 3F));

        int roundingFactor;
        // Any precision other than 1 or 2 throws, even for numbers under 1000 that would otherwise
        // be returned unchanged.
        switch (decimalPlaces)
        {
            case 1:
                roundingFactor = 100;
                break;
            case 2:
                roundingFactor = 10;
                break;
            default:
                throw new RuntimeException("Precision greater than 2 decimal points is not supported here.");
        }

        // Digits are cut off, not rounded. For 12345 with 2 places: roundingValue is 1,
        // afterDecimal is 345/10 = 34 and beforeDecimal is 12, giving "12.34k". For 1234567 with 1
        // place: roundingValue is 1000, afterDecimal is 234/100 = 2 and beforeDecimal is 1, giving
        // "1.2m".
        int afterDecimal = (int) (Math.abs(number) / roundingValue % 1000 / roundingFactor);
        int beforeDecimal = (int) (Math.abs(number) / (roundingValue * 1000));
        String sign = number < 0 ? "-" : "";

        // Pad the decimals to the requested places, e.g. 5 hundredths reads ".05"
        String decimals = String.format(Locale.ENGLISH, "%0" + decimalPlaces + "d", afterDecimal);

        int prefix = (int) Math.floor((numberOfDigits - 1) / 3F);
        switch (prefix)
        {
            case 0:
                return String.valueOf(number);
            case 1:
                return String.format(Locale.ENGLISH, "%3$s%1$d.%2$sk", beforeDecimal, decimals, sign); // Thousands, 4-6 digits
            case 2:
                return String.format(Locale.ENGLISH, "%3$s%1$d.%2$sm", beforeDecimal, decimals, sign); // Millions, 7-9 digits
            case 3:
                return String.format(Locale.ENGLISH, "%3$s%1$d.%2$sb", beforeDecimal, decimals, sign); // Billions, 10-12 digits
            case 4:
                return String.format(Locale.ENGLISH, "%3$s%1$d.%2$st", beforeDecimal, decimals, sign); // Trillions, 13-15 digits
            default:
                return String.valueOf(number); // Greater than 15 digits, return original value
        }
    }
}
