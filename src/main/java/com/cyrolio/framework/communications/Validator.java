/*
 * Static string checks that throw ValidationException, an unchecked exception, when a value breaks
 * a length limit or pattern, and return normally otherwise. Each check calls a String method on
 * its argument, so a null argument throws NullPointerException instead; GGD replaces nulls with ""
 * before calling. Lengths are counted with String.length().
 */
package com.cyrolio.framework.communications;

public abstract class Validator {
    /**
     * Thrown when a string fails validation, will include the string and validation error details
     */
    public static final class ValidationException extends RuntimeException {
        private static final long serialVersionUID = -2308401707448370284L;

        /**
         * The message embeds the failing value after a fixed prefix, for example "Validation of
         * string failed: Regex not matched: a b".
         */
        public ValidationException(String message) {
            this(message, null);
        }

        public ValidationException(String message, Exception inner) {
            super("Validation of string failed: " + message, inner);
        }
    }

    /**
     * Accepts 1 to 50 ASCII letters, digits or underscores. The regex runs first, so "" fails with
     * "Regex not matched" rather than a length message, and "a b" fails on the space. A
     * 51-character run of letters passes the regex and then fails the maximum.
     */
    public static void validateAccountName(String strToValidate) {

        if (!strToValidate.matches("^[A-Za-z0-9_]+$"))
            throw new ValidationException("Regex not matched: " + strToValidate);

        if (strToValidate.length() < 1)
            throw new ValidationException("String length less than minimum: " + strToValidate);

        if (strToValidate.length() > 50)
            throw new ValidationException("String length greater than maximum: "
                    + strToValidate);
    }


    /**
     * Accepts 1 to 40 characters of any kind; validateAreaName and validateCaptionName apply the
     * same bounds.
     */
    public static void validateGroupName(String strToValidate) {

        if (strToValidate.length() < 1)
            throw new ValidationException("String length less than minimum: " + strToValidate);

        if (strToValidate.length() > 40)
            throw new ValidationException("String length greater than maximum: "
                    + strToValidate);
    }


    public static void validateAreaName(String strToValidate) {

        if (strToValidate.length() < 1)
            throw new ValidationException("String length less than minimum: " + strToValidate);

        if (strToValidate.length() > 40)
            throw new ValidationException("String length greater than maximum: "
                    + strToValidate);
    }

    public static void validateCaptionName(String strToValidate) {

        if (strToValidate.length() < 1)
            throw new ValidationException("String length less than minimum: " + strToValidate);

        if (strToValidate.length() > 40)
            throw new ValidationException("String length greater than maximum: "
                    + strToValidate);
    }

    public static void validateUserName(String strToValidate) {

        if (strToValidate.length() < 1)
            throw new ValidationException("String length less than minimum: " + strToValidate);

        if (strToValidate.length() > 50)
            throw new ValidationException("String length greater than maximum: "
                    + strToValidate);
    }

    /**
     * Accepts exactly 40 hex digits or the empty string. A 39-digit or 41-digit value fails the
     * regex.
     */
    public static void validateVersionHash(String strToValidate) {

        if (!strToValidate.matches("^([A-Fa-f0-9]{40}|)$"))
            throw new ValidationException("Regex not matched: " + strToValidate);

        if (strToValidate.length() > 40)
            throw new ValidationException("String length greater than maximum: "
                    + strToValidate);
    }


    /**
     * Applies the same 1 to 50 bounds as validateUserName.
     */
    public static void validateVarchar50(String strToValidate) {
        if (strToValidate.length() < 1)
            throw new ValidationException("String length less than minimum: " + strToValidate);

        if (strToValidate.length() > 50)
            throw new ValidationException("String length greater than maximum: "
                    + strToValidate);
    }

    /**
     * Has an upper bound only: "" passes, while 201 characters fail.
     */
    public static void validateTripDescription(String strToValidate) {
        if (strToValidate.length() > 200)
            throw new ValidationException("String length greater than maximum: "
                    + strToValidate);
    }

    /**
     * Works like validateVarchar50 without the minimum, so the empty string passes. That suits the
     * GGD fields that arrive here after null has become "".
     */
    public static void validateEmptyVarchar50(String strToValidate) {
        if (strToValidate.length() > 50)
            throw new ValidationException("String length greater than maximum: "
                    + strToValidate);
    }

    /**
     * Checks length only, 10 to 12 characters inclusive. The content is not checked, so
     * "abcdefghij" passes.
     */
    public static void validateMobileNumber(String strToValidate) {
        if (strToValidate.length() < 10)
            throw new ValidationException("String length less than minimum: " + strToValidate);

        if (strToValidate.length() > 12)
            throw new ValidationException("String length greater than maximum: "
                    + strToValidate);
    }

}
