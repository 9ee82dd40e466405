package com.quatavio.custom.integration.file;

import junit.framework.TestCase;

public class RecordValidationTest extends TestCase {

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
        assertEquals("There should be an error message", expectedErrorMsg, errorMessageSb.toString()
                .trim());

    }

    public void testValidateNumberValue_InValidNull() {

        RecordValidation recordValidation = new RecordValidation();
        StringBuilder errorMessageSb = new StringBuilder();

        recordValidation.validateNumberValue(null, errorMessageSb, "SomeFieldName", 4);

        final String expectedErrorMsg = "The SomeFieldName field does not contain a numeric value. Input a numeric value.";
        assertEquals("There should be an error message", expectedErrorMsg, errorMessageSb.toString()
                .trim());

    }

}
