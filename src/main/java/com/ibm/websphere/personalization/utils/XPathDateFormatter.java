/*
 * Builds ISO-style date-time strings with a zone offset from date, time and timestamp text, and
 * checks which of those shapes a string has. getInstance returns one shared instance, and the
 * SimpleDateFormat objects it needs are created per call rather than kept in fields. The offset
 * appended is the default zone's offset at the given local date-time, found by offsetAt. Null or
 * blank input yields the fixed EMPTY_DATE or EMPTY_TIME text.
 */
package com.ibm.websphere.personalization.utils;

import java.sql.Time;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class XPathDateFormatter
{
  public static final String COPYRIGHT = "Licensed Materials - Property of IBM, 5724-E76 and 5724-E77, (C) Copyright IBM Corp. 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

  private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
  /**
   * Read once at class load from the default zone's offset at that moment, e.g. "+0100", and
   * used when a value cannot be read as a local date and time.
   */
  private static final String SERVER_OFFSET = new SimpleDateFormat("Z").format(new Date());
  private static final Pattern DATE_PATTERN = Pattern.compile("\\d\\d\\d\\d-\\d\\d-\\d\\d");
  /**
   * Requires a full match with exactly one fractional digit, so "...T10:45:30.0" or the form with
   * a space matches, while ".000" does not.
   */
  private static final Pattern TIMESTAMP_PATTERN = Pattern.compile("\\d\\d\\d\\d-\\d\\d-\\d\\d[T\\s]\\d\\d:\\d\\d:\\d\\d[.]\\d");

  private static final Pattern TIME_PATTERN = Pattern.compile("\\d\\d:\\d\\d:\\d\\d");

  /**
   * These are returned by the formatters for null or blank input.
   */
  public static final String EMPTY_DATE = "9999-12-31T23:59:59.000-00:00";
  public static final String EMPTY_TIME = "23:59:59.000-00:00";

  private static final XPathDateFormatter defaultInstance = new XPathDateFormatter();

  private XPathDateFormatter()
  {
  }

  public static XPathDateFormatter getInstance()
  {
    return defaultInstance;
  }

  /**
   * Returns the default zone's offset at that local date-time, so a date within daylight saving
   * gets the summer offset. Text the parser rejects falls back to SERVER_OFFSET.
   */
  private static String offsetAt(String localDateTime)
  {
    try {
      SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
      return new SimpleDateFormat("Z").format(parser.parse(localDateTime));
    } catch (ParseException e) {
      return SERVER_OFFSET;
    }
  }

  public String format(Date date) {
    // A new SimpleDateFormat is made per call because SimpleDateFormat is not thread-safe and this
    // instance is shared.
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

    return dateFormat.format(date);
  }

  public String formatFromDate(String value) {
    if ((value != null) && (value.trim().length() != 0)) {
      // Appends midnight and that instant's offset, giving the date followed by e.g.
      // "T00:00:00.000+0100".
      return value + "T" + "00:00:00.000" + offsetAt(value + "T" + "00:00:00.000");
    }

    return "9999-12-31T23:59:59.000-00:00";
  }

  public String formatFromPdmTime(String value)
  {
    if ((value != null) && (value.trim().length() != 0))
    {
      // Time.valueOf needs hh:mm:ss and throws IllegalArgumentException otherwise. getTime is that
      // clock time on the epoch day in the default zone, so in a +01:00 zone without DST
      // "00:30:00" gives -1800, which wraps to 84600.
      Time time = Time.valueOf(value);

      int dstSeconds = TimeZone.getDefault().getDSTSavings() / 1000;

      // Subtracts the zone's DST savings and wraps once into 0..86399. The result is a count of seconds
      // as text, not an ISO time.
      long seconds = time.getTime() / 1000L - dstSeconds;

      if (seconds >= 86400L) {
        seconds -= 86400L;
      }
      if (seconds < 0L) {
        seconds += 86400L;
      }
      return String.valueOf(seconds);
    }
    return "23:59:59.000-00:00";
  }

  public String formatFromTimestamp(String value)
  {
    if ((value != null) && (value.trim().length() != 0))
    {
      String isoValue = value.replace(' ', 'T');
      // Keeps everything through the last colon, dropping seconds and fraction: "... 10:45:30.0"
      // becomes "...T10:45:" followed by "00.000".
      String prefix = isoValue.substring(0, isoValue.lastIndexOf(":") + 1);

      return prefix + "00.000" + offsetAt(prefix + "00.000");
    }
    return "9999-12-31T23:59:59.000-00:00";
  }

  public String formatFromDateToEndOfDay(String value) {
    if ((value != null) && (value.trim().length() != 0)) {
      return value + "T" + "23:59:59.999" + offsetAt(value + "T" + "23:59:59.999");
    }

    return "9999-12-31T23:59:59.000-00:00";
  }

  public String formatFromTimestampToEndOfMinute(String value)
  {
    if ((value != null) && (value.trim().length() != 0))
    {
      String isoValue = value.replace(' ', 'T');
      String prefix = isoValue.substring(0, isoValue.lastIndexOf(":") + 1);
      // Uses the same truncation as formatFromTimestamp but closes the minute at 59.999.
      return prefix + "59.999" + offsetAt(prefix + "59.999");
    }
    return "9999-12-31T23:59:59.000-00:00";
  }

  public boolean isDate(String value)
  {
    // Matches the whole string, and a null value throws NullPointerException.
    Matcher matcher = DATE_PATTERN.matcher(value);

    return matcher.matches();
  }

  public boolean isTimestamp(String value)
  {
    Matcher matcher = TIMESTAMP_PATTERN.matcher(value);
    return matcher.matches();
  }

  public boolean isPdmTime(String value)
  {
    Matcher matcher = TIME_PATTERN.matcher(value);
    return matcher.matches();
  }
}
