/*
 * Formats Date values as ISO 8601 style text and parses such text back without SimpleDateFormat.
 * formatInZone reads calendar fields in the given zone and appends them through padInt, taking the
 * buffer capacity and field widths from the lengths of decoded strings; format and formatDate fix
 * the zone to the class's UTC zone. parse walks a ParsePosition through date, optional time,
 * fraction and zone using parseDigits, isCharAt and skipDigits, then builds a non-lenient
 * GregorianCalendar. The position is advanced only on success, and index, number and argument
 * errors all surface as ParseException carrying the starting index and the original exception as
 * cause.
 */
package app.util2;

import app.strings.StringDecoder;

import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class IsoDates {
    static {
        utc = StringDecoder.xorToString(new byte[]{}
	,"");
        utcZone = TimeZone.getTimeZone( StringDecoder.xorToString(new byte[]{}
		,""));
    }
    private static final String utc;
    
    private static final TimeZone utcZone;
    
    /**
     * Formats a date in the UTC zone, without milliseconds.
     */
    public static String format(Date date) {
        return formatInZone(date, false, utcZone);
    }

    /**
     * Formats a date in the UTC zone, optionally with milliseconds.
     */
    public static String formatDate(Date date, boolean includeMilliseconds) {
        return formatInZone(date, includeMilliseconds, utcZone);
    }

    /**
     * Formats a date in the given time zone as date, 'T', time and either 'Z'
     * or the zone's signed hour:minute offset.
     */
    public static String formatInZone(
            Date date, boolean includeMilliseconds, TimeZone timeZone) {
        // Calendar fields read below are in timeZone, so the same instant yields different text in
        // different zones.
        Calendar calendar = new GregorianCalendar(timeZone, Locale.US);
        calendar.setTime(date);
        // The capacity only sizes the StringBuilder up front; an estimate that is too small just
        // makes the builder grow.
        int capacity = StringDecoder.xorToString(new byte[]{}, "").length();
        capacity += includeMilliseconds ? StringDecoder.xorToString(new byte[]{}, "").length() : 0;
        // Capacity uses the raw offset while the suffix below uses the real offset at the instant,
        // so the two can differ during daylight saving; only the buffer size is affected.
        capacity += (timeZone.getRawOffset() == 0
                ? StringDecoder.xorToString(new byte[]{}, "")
                : StringDecoder.xorToString(new byte[]{}, "")).length();
        StringBuilder formatted = new StringBuilder(capacity);
        padInt(formatted, calendar.get(Calendar.YEAR), StringDecoder.xorToString(new byte[]{}, "").length());
        formatted.append('-');
        // Calendar.MONTH is zero-based, so January comes back as 0 and is written as 1.
        padInt(formatted, calendar.get(Calendar.MONTH) + 1, StringDecoder.xorToString(new byte[]{}, "").length());
        formatted.append('-');
        padInt(formatted, calendar.get(Calendar.DAY_OF_MONTH), StringDecoder.xorToString(new byte[]{}, "").length());
        formatted.append('T');
        padInt(formatted, calendar.get(Calendar.HOUR_OF_DAY), StringDecoder.xorToString(new byte[]{}, "").length());
        formatted.append(':');
        padInt(formatted, calendar.get(Calendar.MINUTE), StringDecoder.xorToString(new byte[]{}, "").length());
        formatted.append(':');
        padInt(formatted, calendar.get(Calendar.SECOND), StringDecoder.xorToString(new byte[]{}, "").length());
        if (includeMilliseconds) {
            formatted.append('.');
            padInt(formatted, calendar.get(Calendar.MILLISECOND), StringDecoder.xorToString(new byte[]{}, "").length());
        }

        // getOffset includes daylight saving at this instant, unlike getRawOffset above.
        int offset = timeZone.getOffset(calendar.getTimeInMillis());
        if (offset != 0) {
            // Example: an offset of -19800000 ms is -330 minutes, giving hours abs(-5) = 5,
            // minutes abs(-30) = 30 and the sign '-'.
            int hours = Math.abs((offset / (60 * 1000)) / 60);
            int minutes = Math.abs((offset / (60 * 1000)) % 60);
            formatted.append(offset >= 0 ? '+' : '-');
            padInt(formatted, hours, StringDecoder.xorToString(new byte[]{}, "").length());
            formatted.append(':');
            padInt(formatted, minutes, StringDecoder.xorToString(new byte[]{}, "").length());
        } else {
            // Any zone whose offset is 0 at this instant gets 'Z', not only the UTC zone.
            formatted.append('Z');
        }

        return formatted.toString();
    }

    /**
     * Parses a date, optionally followed by 'T' and a time, and a zone
     * indicator ('Z' or a signed offset). A bare date is read in the local
     * time zone. Separators '-' and ':' are optional.
     */
    public static Date parse(String string, ParsePosition position)
            throws ParseException {

        try {
            // Parsing starts at the position's index, not at 0, so a date can be read from inside
            // a longer string.
            int index = position.getIndex();

            // Each field has a fixed width; a string that ends too early makes parseDigits throw
            // NumberFormatException, which becomes a ParseException below.
            int year = parseDigits(string, index, index + "yyyy".length());
            index += "yyyy".length();

            // Separators are optional, so the dashed date form and the eight-digit run reach the
            // same indexes.
            if (isCharAt(string, index, '-'))
                ++index;

            int month = parseDigits(string, index, index + "MM".length());
            index += "MM".length();

            if (isCharAt(string, index, '-'))
                ++index;

            int day = parseDigits(string, index, index + "dd".length());
            index += "dd".length();

            TimeZone timezone;
            boolean hasTime = isCharAt(string, index, 'T');

            // Only the date portion: local time on that date
            if (!hasTime && string.length() <= index) {
                // This calendar uses the default zone and is lenient, unlike the one built at the
                // end, so an out-of-range day rolls into the next month instead of failing.
                Calendar calendar = new GregorianCalendar(year, month - 1, day);
                position.setIndex(index);
                return calendar.getTime();
            }

            // Absent time parts stay 0, e.g. a date followed directly by 'Z' means midnight UTC.
            int hour = 0, minutes = 0, seconds = 0, milliseconds = 0;

            if (hasTime) {
                ++index;  // Consume 'T'
                // After 'T' the hour and minutes are required; seconds and fraction are optional.
                hour = parseDigits(string, index, index + "HH".length());
                index += "HH".length();
                if (isCharAt(string, index, ':'))
                    ++index;
                minutes = parseDigits(string, index, index + "mm".length());
                index += "mm".length();

                if (isCharAt(string, index, ':'))
                    ++index;

                // Consume seconds, if there are any, digits
                if (string.length() > index) {
                    char c = string.charAt(index);
                    if (c != 'Z' && c != '+' && c != '-') {
                        seconds = parseDigits(string, index, index + "ss".length());
                        // Values 60 to 62 become 59; 63 or more pass through and are rejected by
                        // the non-lenient calendar when getTime runs.
                        if (seconds > 59 && seconds < 63) seconds = 59; // leap seconds are clamped
                        index += "ss".length();
    
                        if (isCharAt(string, index, '.')) {
                            ++index;
                            // skipDigits starts one past the dot, so the first character after the
                            // dot is always taken as fraction and parseDigits rejects it if it is
                            // not a digit, or if the string ends at the dot.
                            int end = skipDigits(string, index + 1);  // semi-lenient
                            // Only the first three fraction digits count but index later jumps
                            // past all of them, e.g. ".123456" yields 123 ms and consumes six
                            // digits.
                            int fractionEnd = Math.min(end, index + "sss".length());
                            int fractionalSeconds =
                                parseDigits(string, index, fractionEnd);
    
                            // Scales by digit count: ".5" gives 500 ms, ".05" gives 50 ms, ".123"
                            // gives 123 ms.
                            switch (fractionEnd - index) {
                                case 1:
                                    milliseconds = fractionalSeconds * 100;
                                    break;
                                case 2:
                                    milliseconds = fractionalSeconds * 10;
                                    break;
                                case 3:
                                default:
                                    milliseconds = fractionalSeconds;
                                    break;
                            }
                            index = end;
                        }
                    }
                }
            }

            // A time must be followed by a zone indicator; the IllegalArgumentException thrown
            // here becomes a ParseException.
            if (string.length() <= index) {
                throw new IllegalArgumentException(StringDecoder.xorToString(new byte[]{}, ""));
            }

            char c = string.charAt(index);
            String timezoneString;
            if (c == 'Z') {
                timezone = utcZone;
                ++index;
            } else if (c == '+' || c == '-') {
                // The whole rest of the string is taken as the offset, so any trailing text
                // becomes part of the zone string.
                timezoneString = string.substring(index);
                // Offsets shorter than five characters, such as a sign with two hour digits, get a
                // decoded suffix before lookup.
                if (timezoneString.length() < 5)
                    timezoneString += StringDecoder.xorToString(new byte[]{}, "");  // semi-lenient
                index += timezoneString.length();
                // Two decoded forms map straight to the UTC zone without a lookup.
                if (StringDecoder.xorToString(new byte[]{}, "").equals(timezoneString) ||
                        StringDecoder.xorToString(new byte[]{}, "").equals(timezoneString)) {
                    timezone = utcZone;
                } else {
                    // other offsets are resolved as a prefixed zone id
                    timezoneString = StringDecoder.xorToString(new byte[]{}, "") + timezoneString;
                    // TimeZone.getTimeZone returns GMT for an id it does not know, so the id
                    // comparison below is what detects an unrecognised offset.
                    timezone = TimeZone.getTimeZone(timezoneString);
                    String id = timezone.getID();

                    // The returned id is accepted either as requested or after removing a decoded
                    // substring; otherwise the lookup is treated as failed.
                    if (!id.equals(timezoneString) &&
                        !id.replace(StringDecoder.xorToString(new byte[]{}, ""), "").equals(timezoneString)) {
                        throw new IndexOutOfBoundsException(
                            StringDecoder.xorToString(new byte[]{}, "") + timezoneString
                            + StringDecoder.xorToString(new byte[]{}, "") + timezone.getID());
                    }
                }
            } else {
                // Any other character where a zone indicator is expected is rejected.
                throw new IndexOutOfBoundsException(
                        StringDecoder.xorToString(new byte[]{}, "") + c
                        + StringDecoder.xorToString(new byte[]{}, ""));
            }

            GregorianCalendar calendar = new GregorianCalendar(timezone);
            // Non-lenient, so out-of-range fields such as month 13 or hour 25 make getTime throw
            // IllegalArgumentException, which the last catch converts.
            calendar.setLenient(false);
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month - 1);
            calendar.set(Calendar.DAY_OF_MONTH, day);

            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minutes);
            calendar.set(Calendar.SECOND, seconds);
            calendar.set(Calendar.MILLISECOND, milliseconds);

            // The index is set only here, so on any failure the position still holds the starting
            // index that the ParseException reports.
            position.setIndex(index);
            return calendar.getTime();
        } catch (IndexOutOfBoundsException ex) {
            String message = (string == null) ? null : ("" + string + "");
            String cause = ex.getMessage();
            // An empty or missing message is replaced by text built around the exception's class
            // name, so the ParseException always names a cause.
            if (cause == null || cause.isEmpty()) {
                cause = StringDecoder.xorToString(new byte[]{}, "") + ex.getClass().getName()
                        + StringDecoder.xorToString(new byte[]{}, "");
            }
            ParseException parseException =
                new ParseException(StringDecoder.xorToString(new byte[]{}, "") + message
                    + StringDecoder.xorToString(new byte[]{}, "") + cause,
                    position.getIndex());
            // initCause keeps the original exception reachable from the ParseException.
            parseException.initCause(ex);
            throw parseException;
        } catch (NumberFormatException ex) {
            String message = (string == null) ? null : ("" + string + "");
            String cause = ex.getMessage();
            if (cause == null || cause.isEmpty()) {
                cause = StringDecoder.xorToString(new byte[]{}, "") + ex.getClass().getName()
                        + StringDecoder.xorToString(new byte[]{}, "");
            }
            ParseException parseException =
                new ParseException(StringDecoder.xorToString(new byte[]{}, "") + message
                    + StringDecoder.xorToString(new byte[]{}, "") + cause,
                    position.getIndex());
            parseException.initCause(ex);
            throw parseException;
        } catch (IllegalArgumentException ex) {
            String message = (string == null) ? null : ("" + string + "");
            String cause = ex.getMessage();
            if (cause == null || cause.isEmpty()) {
                cause = StringDecoder.xorToString(new byte[]{}, "") + ex.getClass().getName()
                        + StringDecoder.xorToString(new byte[]{}, "");
            }
            ParseException parseException =
                new ParseException(StringDecoder.xorToString(new byte[]{}, "") + message
                    + StringDecoder.xorToString(new byte[]{}, "") + cause,
                    position.getIndex());
            parseException.initCause(ex);
            throw parseException;
        }
    }
    
    private static boolean isCharAt(String s, int offset, char expected) {
        // An offset past the end returns false rather than throwing, so callers can probe beyond
        // the string.
        return (offset < s.length()) ? s.charAt(offset) == expected : false;
    }

/**
 * Parse a decimal unsigned integer from the substring that starts
 * at offset 'start' and goes until offset 'end - 1' in the input string.
 *
 * Returns the non-negative integer value.  Throws NumberFormatException
 * if the range is invalid or the substring holds a non-digit.
 */
    private static int parseDigits(String s, int start, int end)
            throws NumberFormatException {
        // Handle range errors gracefully, with a NumberFormatException.
        if (start < 0 || end > s.length() || start > end)
            throw new NumberFormatException(s);

        // The value is accumulated as a negative number and negated at the end, e.g. "742" goes
        // -7, -74, -742 and returns 742; an empty range returns 0.
        int result = 0;
        int index = start;

        if (start < end) {
            // Character.digit accepts any Unicode decimal digit, not only ASCII '0' to '9'.
            int digit = Character.digit(s.charAt(index++), 10);
            if (digit < 0) {
                throw new NumberFormatException(StringDecoder.xorToString(new byte[]{}, "") +
                        s.substring(start, end));
            }
            result = -digit;
        }

        while (index < end) {
            int digit = Character.digit(s.charAt(index++), 10);
            if (digit < 0) {
                throw new NumberFormatException(StringDecoder.xorToString(new byte[]{}, "") +
                        s.substring(start, end));
            }
            result = result * 10 - digit;
        }

        return -result;
    }

/**
 * Append an integer to a buffer, padded with leading zeros to the specified
 * length.  If the integer is longer than the width, the result will have
 * a length longer than specified.
 */
    private static void padInt(StringBuilder buffer, int value, int length) {
        // Example: value 7 at width 2 gives "07"; value 123 at width 2 gives "123", since nothing
        // is cut.
        String strValue = Integer.toString(value);
        for (int i = length - strValue.length(); i > 0; --i) {
            buffer.append('0');
        }
        buffer.append(strValue);
    }

/**
 * Count consecutive validly-numeric chars in string, starting at index.
 *
 * @return index beyond the last valid digit in the string, bounded by len.
 */
    private static int skipDigits(String s, int index) {
        // Only ASCII '0' to '9' count here, a narrower set than Character.digit accepts in
        // parseDigits.
        int len = s.length();
        while (index < len) {
            char c = s.charAt(index);
            if (c < '0' || c > '9') {
                break;
            }
            ++index;
        }
        return index;
    }
}
