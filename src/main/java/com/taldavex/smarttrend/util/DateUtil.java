package com.taldavex.smarttrend.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日付関連のユーティリティクラス
 *
 */
public class DateUtil {

    /**
     * Returns seconds, not milliseconds: getTime(1, 30) = 5400.
     */
    public static long getTime( int hour, int minute ) {
        return hour*60*60+minute*60;
    }

    /**
     * 指定秒数を時間フォーマットにして取得する
     *
     * @param    seconds
     *              秒数
     *
     * @return 時間フォーマットの文字列
     */
    public static String formatHHmmss( long seconds ) {
        // For example, 3725 gives "01:02:05" and 125 gives "02:05". The hour field appears only
        // when at least one full hour is present.
        int h = (int) (seconds / 3600);
        int eh = (int) (seconds % 3600);
        int m = eh/60;
        int s = eh%60;
        String ret;
        if ( h > 0 ) {
            ret = String.format("%02d", h) + ":" + String.format("%02d", m) + ":" + String.format("%02d",s);
        } else {
            ret = String.format("%02d", m) + ":" + String.format("%02d",s);
        }
        return ret;
    }

    /**
     * Convert string to date.
     * @param string
     *      string.
     * @param pattern
     *      pattern.
     * @return
     *      Date object, or null if the string does not match.
     */
    public static Date toData(String string, String pattern){
        // Locale.US keeps month and day names parsing in English whatever the device locale is. If
        // both attempts fail, null is returned.
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.US);
        Date date = null;
        try {
            date = sdf.parse(string);
        } catch (ParseException e) {
            try{
                // Retries with Z quoted, so a trailing literal "Z" matches. The numeric zone
                // letter Z does not accept it.
                sdf.applyPattern(pattern.replace("Z", "'Z'"));
                date = sdf.parse(string);
            }catch(ParseException e2){
                //何もしない
            }
        }
        return date;
    }

    /**
     * Convert date to string.
     * @param date
     *      date object.
     * @param format
     *      format.
     * @return string.
     */
    public static String toString(Date date, String format) {
        return toString(date, format, Locale.US);
    }
    /**
     * Convert date to string.
     * @param date
     *      date object.
     * @param format
     *      format.
     * @param locale
     *      Locale.
     * @return string.
     */
    public static String toString(Date date, String format, Locale locale) {
        DateFormat sdf = new SimpleDateFormat(format, locale);
        return sdf.format(date);
    }


    /**
     * 時間の文字列を秒に変換
     * @param duration
     * @return
     */
    public static long toDurationValue(String duration) {

        // Adds up number-and-unit pairs in seconds, for example "PT1H2M3S" gives 3723 and "P1DT1S"
        // 86401. 'M' always counts as minutes, and any other letter ('P', 'T') is ignored. A unit
        // letter with no digits before it makes parseInt("") throw NumberFormatException.
        long result = 0;
        String temp = "";
        for (int i = 0; i < duration.length(); i++) {
            char c = duration.charAt(i);
            if (Character.isDigit(c)) {
                temp += c;
                continue;
            }
            switch (c) {
                case 'D':
                    result += Integer.parseInt(temp) * 24 * 60 * 60;
                    break;
                case 'H':
                    result += Integer.parseInt(temp) * 60 * 60;
                    break;
                case 'M':
                    result += Integer.parseInt(temp) * 60;
                    break;
                case 'S':
                    result += Integer.parseInt(temp);
                    break;
                default:
                    break;
            }
            // The digit buffer is cleared after every non-digit, so each number counts only toward
            // the letter right after it.
            temp = "";
        }

        return result;
    }

}
