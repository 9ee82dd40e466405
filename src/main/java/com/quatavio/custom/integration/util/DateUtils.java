/*
 * Converts a text date into epoch milliseconds using the date format set on a DataMap column, so
 * the returned value is a number string rather than the original text. Blank input becomes an
 * empty string. A missing format leaves the value as given, and so do an unparsable value and an
 * invalid pattern, which also log a warning.
 */
package com.quatavio.custom.integration.util;

import com.quatavio.custom.integration.io.DataMap;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class DateUtils {

    private static final Logger LOG = Logger.getLogger(DateUtils.class);

    public static String checkDateFormat(DataMap.DataColumn column, String value) {

        // If the value is empty then just return it.
        if (StringUtils.isBlank(value)) {
            return "";
        }

        // Check if there is a specific Date Format being used
        String df = column.getDateFormat();
        if (StringUtils.isNotBlank(df)) {
            // An invalid pattern makes this constructor throw IllegalArgumentException, which the
            // second handler catches.
            SimpleDateFormat sdf = new SimpleDateFormat(df);
            Calendar cal = Calendar.getInstance();
            try {
                Date d = sdf.parse(value);
                cal.setTime(d);

                // Just force the inline value
                value = String.valueOf(cal.getTimeInMillis());
            } catch (ParseException e) {
                LOG.warn("Could not interpret value[" + value + "] using format [" + df
                        + "]. Date will not be saved. " + e, e);
            } catch (IllegalArgumentException e) {
                LOG.warn("The date format [" + df
                		+ "] is invalid and cannot be used to parse the date. Date will not be saved. "+ e, e);
            }
        }
        
        return value;
    }
	
}
