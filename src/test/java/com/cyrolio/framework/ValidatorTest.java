/*
 * Runs each Validator check over values at and just past its limits: accepted values must not
 * throw, and refused ones must throw ValidationException whose message starts with a fixed prefix.
 */
package com.cyrolio.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.cyrolio.framework.communications.Validator;

import org.junit.Test;

public class ValidatorTest {

    /**
     * Fits the one-string validate methods as method references; since run declares no checked
     * exception, ValidationException has to be unchecked.
     */
    interface Check {
        void run(String value);
    }

    /**
     * n NUL chars turned into 'a', so repeat(3) gives "aaa".
     */
    private static String repeat(int n) {
        return new String(new char[n]).replace('\0', 'a');
    }

    private static void accepts(Check check, String... values) {
        for (String value : values) check.run(value);
    }

    private static void refuses(Check check, String... values) {
        for (String value : values) {
            try {
                check.run(value);
                // fail throws an AssertionError, which the catch below does not take, so an
                // accepted value ends the test.
                fail("accepted " + value);
            } catch (Validator.ValidationException e) {
                assertEquals(true, e.getMessage().startsWith("Validation of string failed: "));
            }
        }
    }

    @Test
    public void eachCheckHoldsItsLimits() {
        // The pairs fix the limits: account names of 1 to 50 letters, digits or underscores; user
        // names 1 to 50; groups 1 to 40; trip descriptions 0 to 200; version hashes empty or
        // exactly 40 hex digits; mobile numbers of 10 or 12 digits pass while 9 and 13 fail.
        accepts(Validator::validateAccountName, "a", "Acme_01", repeat(50));
        refuses(Validator::validateAccountName, "", "acme-01", "acme 1", repeat(51));
        accepts(Validator::validateUserName, "j", repeat(50));
        refuses(Validator::validateUserName, "", repeat(51));
        accepts(Validator::validateGroupName, "g", repeat(40));
        refuses(Validator::validateGroupName, "", repeat(41));
        accepts(Validator::validateVarchar50, "x", repeat(50));
        refuses(Validator::validateVarchar50, "", repeat(51));
        accepts(Validator::validateEmptyVarchar50, "", repeat(50));
        refuses(Validator::validateEmptyVarchar50, repeat(51));
        accepts(Validator::validateTripDescription, "", repeat(200));
        refuses(Validator::validateTripDescription, repeat(201));
        accepts(Validator::validateVersionHash, "", "0123456789abcdefABCDEF0123456789abcdef01");
        refuses(Validator::validateVersionHash, "abc", "0123456789abcdefABCDEF0123456789abcdef0g", "0123456789abcdefABCDEF0123456789abcdef012");
        accepts(Validator::validateMobileNumber, "0770090012", "447700900123");
        refuses(Validator::validateMobileNumber, "077009001", "4477009001234");
    }
}
