/*
 * Turns a list of strings into one Base64 text that changes with the current date and a random
 * five-digit number. The parameters are joined, and each character is XORed with the repeated
 * date, with the fixed encoder key and with the low 7 bits of the random number. The random
 * number's five digits, XORed with the key, go in front of that text before Base64 encoding.
 */
package com.galvora.library;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.commons.codec.binary.Base64;

public class CyrolioService {

    /**
     * Fixed key read from index 0. It is used both for the five-digit prefix and for the parameter
     * text.
     */
    private static String encoder             = "Vq3LmZ8xRt5NwK2pYc7HbJ4sFd9GhE6uAz1QoX0iPl3MnB8vCr5TyU2kWe7OjS4gDa9LfI6hXq1ZmN0cVb3RtY8pKw5EsJ2uGo7Lz";

    public static String encryptCredentials(List<String> parameters) {
        // The pattern always gives 10 characters, so dateEncoder below is 100 characters long. It
        // uses the default time zone, so the output changes from day to day.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        String date = sdf.format(new Date());
        String encryptedCredentials;

        // A null or empty list gives a null result.
        if (parameters == null || parameters.size()==0 || date==null) {
            encryptedCredentials = null;
        }
        else {

            //Concat 10 times to date
            String dateEncoder = "";
            for (int i=0;i<10;i++) dateEncoder += date;

            //Flatten list into string
            String summedParameters = "";
            for (int i=0;i<parameters.size();i++){
                if (i!=0) summedParameters += "";
                summedParameters += parameters.get(i);
            }

            //Generate random number between 10000 and 99998
            int summedInt = (int) (Math.random()*89999)+10000;

            //Get last 7 bits of summedInt as int representation
            int summedIntLow = summedInt & 127;

            // Example: summedInt 12345 gives summedIntLow 57 (12345 mod 128), and this string is
            // "12345".
            String summedIntString = "" + summedInt;

            //Encrypt summedIntString
            String encryptedSummedIntString = "";
            for (int i=0;i<summedIntString.length();i++){
                // There are always exactly five characters here, because summedInt is between
                // 10000 and 99998.
                encryptedSummedIntString += (char)(summedIntString.charAt(i) ^ encoder.charAt(i));
            }

            String result = "";
            for (int i=0;i<summedParameters.length();i++){
                // All four operands use the same index i, and summedIntLow is the same for every
                // character.
                result += (char)(summedParameters.charAt(i) ^ dateEncoder.charAt(i) ^ encoder.charAt(i) ^ (char)summedIntLow);
            }

            // getBytes uses the platform default charset, and the first five characters are the
            // encrypted digits.
            byte[] bytesEncoded = Base64.encodeBase64((encryptedSummedIntString+result).getBytes());
            encryptedCredentials = new String(bytesEncoded);

        }

        return encryptedCredentials;
    }
}
