/*
 * Tests IsoDates.parse on a UTC date-time with milliseconds, on a bare date and on malformed text.
 * It also tests IsoDates.format on a UTC instant.
 */
package app.util2;

import static org.junit.Assert.assertEquals;

import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.Test;

public class IsoDatesTest {

    @Test
    public void parsesUtcDateTimeWithMillisAndABareDate() throws Exception {
        // 2020-01-01T00:00Z is 1577836800 s. One day plus 03:04:05 adds 97445 s, giving 1577934245
        // s, and .678 supplies the last 678 ms.
        assertEquals(1577934245678L, IsoDates.parse("2020-01-02T03:04:05.678Z", new ParsePosition(0)).getTime());
        Calendar local = new GregorianCalendar(2020, Calendar.JANUARY, 2);
        // A date with no time or zone is read as local midnight, so the expected value comes from
        // a calendar in the default time zone.
        assertEquals(local.getTimeInMillis(), IsoDates.parse("2020-01-02", new ParsePosition(0)).getTime());
    }

    @Test(expected = ParseException.class)
    public void malformedTextIsAParseException() throws Exception {
        IsoDates.parse("2020-xx-02", new ParsePosition(0));
    }

    @Test
    public void formatsInUtc() {
        Calendar utc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        utc.clear();
        // clear zeroes the milliseconds, and the expected output has no fraction.
        utc.set(2020, Calendar.NOVEMBER, 12, 13, 14, 15);
        assertEquals("2020-11-12T13:14:15Z", IsoDates.format(new Date(utc.getTimeInMillis())));
    }
}
