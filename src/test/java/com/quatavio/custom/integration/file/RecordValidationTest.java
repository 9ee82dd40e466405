/*
 * Checks RecordValidation by setting its fields directly and calling its validation methods. The
 * time test checks that a valid Time value adds no error text and appends its milliseconds-of-day
 * value to the output parameter list. The number tests check that decimal and whole numbers add
 * nothing to the error buffer, while non-numeric text and null both add the same message.
 */
package com.quatavio.custom.integration.file;

import com.quatavio.custom.integration.io.DataMap;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;

import junit.framework.TestCase;

import org.apache.wink.json4j.JSONObject;

public class RecordValidationTest extends TestCase {

    /** A Time value written in the configured format, without a time zone, gives the milliseconds of the day. */
    public void testValidateTime() throws Exception {
        RecordValidation rv = new RecordValidation();
        rv.map = new DataMap();
        // A 12-hour pattern with an AM/PM marker, so "10:30:00AM" below matches it.
        rv.map.setDcTimeFormat("hh:mm:ssa");
        // The column's TIME header is the key of the index map passed to validate, and TRITIMETX
        // is the key looked up in fieldMetadata.
        rv.dataColumns = Arrays.asList(new DataMap.DataColumn("General", "TRITIMETX", "TIME"));
        rv.fieldMetadata = new HashMap<String, JSONObject>();
        rv.fieldMetadata.put("TRITIMETX", new JSONObject("{\"name\": \"triTimeTX\", \"required\": false, \"type\": \"Time\"}"));
        LinkedList<Object> params = new LinkedList<Object>();

        // An empty return string means the row produced no error message.
        assertEquals("", rv.validate(new String[] { "10:30:00AM" }, Collections.singletonMap("TIME", 0), params, 2));
        // 10:30 is 10.5 hours, and 10.5 × 3,600,000 ms per hour = 37,800,000.
        assertEquals("[37800000]", params.toString());
    }

    public void testValidateNumberValue_ValidDecimal() {

        RecordValidation recordValidation = new RecordValidation();
        StringBuilder errorMessageSb = new StringBuilder();

        recordValidation.validateNumberValue("4.22", errorMessageSb, "SomeFieldName", 4);

        assertEquals("There should be no error message", "", errorMessageSb.toString());

    }

    public void testValidateNumberValue_ValidNonDecimal() {

        RecordValidation recordValidation = new RecordValidation();
        StringBuilder errorMessageSb = new StringBuilder();

        recordValidation.validateNumberValue("4", errorMessageSb, "SomeFieldName", 4);

        assertEquals("There should be no error message", "", errorMessageSb.toString());

    }

    public void testValidateNumberValue_InValid() {

        RecordValidation recordValidation = new RecordValidation();
        StringBuilder errorMessageSb = new StringBuilder();

        recordValidation.validateNumberValue("InvalidNumber", errorMessageSb, "SomeFieldName", 4);

        final String expectedErrorMsg = "The SomeFieldName field does not contain a numeric value. Input a numeric value.";
        // The message is trimmed before comparing, so only its text is checked, not any
        // surrounding whitespace.
        assertEquals("There should be an error message", expectedErrorMsg, errorMessageSb.toString()
                .trim());

    }

    public void testValidateNumberValue_InValidNull() {

        RecordValidation recordValidation = new RecordValidation();
        StringBuilder errorMessageSb = new StringBuilder();

        // A null value produces the same message as non-numeric text rather than an exception.
        recordValidation.validateNumberValue(null, errorMessageSb, "SomeFieldName", 4);

        final String expectedErrorMsg = "The SomeFieldName field does not contain a numeric value. Input a numeric value.";
        assertEquals("There should be an error message", expectedErrorMsg, errorMessageSb.toString()
                .trim());

    }

}
