package com.st.mtt.rfcommonplugin;

import java.math.BigInteger;
import java.util.Arrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * GenericFunctions contains common functions used widely in code.
 * 
 */
public class GenericFunctions {

    /**
     * Private constructor
     */
    private GenericFunctions() {
    }

    private static final int CHARS_TO_FORGET = 2;
    private static final String INVALID_PARAMETER = "Invalid parameter conversion : ";

    /**
     * convertRawToString change byte array into hexadecimal string.
     * 
     * @param raw
     *            data to convert
     * @return result as String
     */
    public static String convertRawToString(byte[] raw) {

        StringBuilder bld = new StringBuilder();
        bld.append("0x");
        for (int j = 0; j < raw.length; j++) {
            // %02X on a byte prints its two's-complement value, e.g. -1 gives "FF", so each byte
            // is always two digits.
            bld.append(String.format("%02X", raw[j]));
        }
        return bld.toString();
    }

    /**
     * convertRawToString change byte array into hexadecimal string.
     * 
     * @param raw
     *            data to convert
     * @param separator
     *            used between bytes
     * @return result as String
     */
    public static String convertRawToString(byte[] raw, String separator) {

        StringBuilder bld = new StringBuilder();
        int j;
        // An empty array gives "[]" because the opening bracket is added only with the first byte.
        for (j = 0; j < raw.length; j++) {
            if (j == 0) {
                bld.append("[0x");
                bld.append(String.format("%02X", raw[j]));
            } else {
                bld.append(separator);
                bld.append("0x");
                bld.append(String.format("%02X", raw[j]));
            }
        }
        bld.append("]");
        return bld.toString();
    }

    /**
     * Adjust String with length of parameter by adding 0 with the '0x' keeping
     * Size constraints.
     * 
     * @param parameterValue
     * @param requiredLength
     * @param truncate
     * @return bigger string
     * @throws InvalidParameterLengthException
     */
    public static String adjustParameterLength0x(String parameterValue, int requiredLength,
            boolean truncate) throws InvalidParameterLengthException {
        String result = parameterValue;

        // check if 0x
        if (result.startsWith("0x")) {
            // Only a lowercase "0x" prefix is stripped here; "0X" stays and counts toward the
            // length.
            result = result.substring(CHARS_TO_FORGET);
        }
        final int stringLength = result.length();
        if (stringLength > requiredLength) {
            if (!truncate) {
                throw new InvalidParameterLengthException("Parameter too long : " + parameterValue);
            } else
                result = result.substring(stringLength - requiredLength, stringLength);
        } else if (stringLength < requiredLength) {
            // Pads on the left with zeros, e.g. "1A" with length 4 gives "0x001A".
            final char[] fillTab = new char[requiredLength - stringLength];
            Arrays.fill(fillTab, '0');
            result = new String(fillTab) + result;
        }
        // now return with 0x
        result = "0x" + result;
        return result;
    }

    /**
     * remove the leading 0x if correct or just return string
     * 
     * @param param
     * @return string without leading 0x
     */
    public static String remove0x(String param) {
        String result = param;
        // Null passes through unchanged; both "0x" and "0X" prefixes are removed.
        if ((result != null) && (result.startsWith("0x") || result.startsWith("0X"))) {
            result = result.substring(CHARS_TO_FORGET);
        }
        return result;
    }

    /**
     * Convert String to Byte
     * 
     * @param stringParam,
     *            String representing decimal number < 256
     * @return A byte
     */
    public static byte getByteFromDecimalString(String stringParam) {
        int result = 0;

        try {
            // Accepts a sign, so "-1" parses and is then rejected by the range check.
            result = Integer.valueOf(stringParam);
        } catch (NumberFormatException e) {
            Logger logger = LogManager.getLogger(GenericFunctions.class.getSimpleName());
            logger.error(INVALID_PARAMETER + stringParam);
            throw e;
        }
        // Values 128 to 255 fit by casting to a negative byte, e.g. 200 becomes -56.
        if ((result >= 0) && (result <= 255))
            return (byte) result;
        Logger logger = LogManager.getLogger(GenericFunctions.class.getSimpleName());
        logger.error(INVALID_PARAMETER + stringParam);
        throw new NumberFormatException("Invalid parameter : has to be between 0 and 255");
    }

    /**
     * Convert String to Byte
     * 
     * @param stringParam,
     *            String representing hexadecimal number < 0x100
     * @return A byte
     */
    public static byte getByteFromHexadecimalString(String stringParam) {
        int result = 0;

        final String stringParamClean = GenericFunctions.remove0x(stringParam);
        try {
            result = Integer.parseInt(stringParamClean, 16);
        } catch (NumberFormatException e) {
            Logger logger = LogManager.getLogger(GenericFunctions.class.getSimpleName());
            logger.error(INVALID_PARAMETER + stringParamClean);
            throw e;
        }
        if ((result >= 0) && (result <= 255))
            return (byte) result;
        Logger logger = LogManager.getLogger(GenericFunctions.class.getSimpleName());
        logger.error(INVALID_PARAMETER + stringParamClean);
        throw new NumberFormatException("Invalid parameter :  has to be between 0 and FF");

    }

    /**
     * Convert decimal String to table of Bytes, through its hexadecimal form
     * 
     * @param stringParam,
     *            String representing decimal number
     * @return A table of bytes
     */
    public static byte[] getBytesFromDecimalString(String stringParam) {
        byte[] result = null;

        if (stringParam != null) {
            try {
                // Goes through hex text, so 256 becomes "100", padded to "0100", giving bytes
                // {0x01, 0x00}; a negative value yields the eight-digit two's-complement form.
                final String tmp = Integer.toHexString(Integer.parseInt(stringParam, 10));
                result = GenericFunctions.getBytesFromHexadecimalString(tmp);
            } catch (NumberFormatException e) {
                Logger logger = LogManager.getLogger(GenericFunctions.class.getSimpleName());
                logger.error(INVALID_PARAMETER + stringParam);
                throw e;
            }
        }
        return result;
    }

    /**
     * Convert String to table of Bytes according to the string size: byte number
     * = length of String /2
     * 
     * @param stringParam,
     *            String representing hexadecimal number
     * @return A table of bytes
     */
    public static byte[] getBytesFromHexadecimalString(String stringParam) {
        byte[] result = null;
        final String stringParamClean = GenericFunctions.remove0x(stringParam);

        if (stringParamClean != null) {
            String workingParam;
            // An odd digit count gets a leading zero, e.g. "ABC" becomes "0ABC" and gives two
            // bytes.
            if ((stringParamClean.length() % 2) == 1) {
                // pad to an even number of digits
                workingParam = "0" + stringParamClean;
            } else
                workingParam = stringParamClean;
            // An empty string gives an empty array, not null; only null input returns null.
            result = new byte[workingParam.length() / 2];
            try {
                for (int i = 0; i < (workingParam.length() / 2); i++) {
                    result[i] = GenericFunctions
                            .getByteFromHexadecimalString(workingParam.substring((i * 2), ((i * 2) + 2)));
                }
            } catch (NumberFormatException e) {
                Logger logger = LogManager.getLogger(GenericFunctions.class.getSimpleName());
                logger.error(INVALID_PARAMETER + stringParamClean);
                throw e;
            }
        }
        return result;
    }

    /**
     * Convert String to table of Bytes according to size: byte number = size
     * 
     * @param stringParam,
     *            String representing decimal number
     * @param size,
     *            result table size
     * @return A table of bytes
     */

    public static byte[] getBytesFromDecimalString(String stringParam, int size) {
        byte[] result = null;
        String workingParam = "";

        if (stringParam != null) {
            try {
                workingParam = Integer.toHexString(Integer.parseInt(stringParam, 10));
                result = GenericFunctions.getBytesFromHexadecimalString(workingParam, size);
            } catch (NumberFormatException e) {
                Logger logger = LogManager.getLogger(GenericFunctions.class.getSimpleName());
                logger.error(INVALID_PARAMETER + stringParam + " [" + workingParam + "] in the size [" + size + "]");
                throw e;
            }
        }
        return result;
    }

    /**
     * Convert String to table of Bytes according to size: byte number = size
     * 
     * @param stringParam,
     *            String representing hexadecimal number
     * @param size,
     *            result table size
     * @return A table of bytes
     */
    public static byte[] getBytesFromHexadecimalString(String stringParam, int size) {
        byte[] result = null;
        final String stringParamClean = GenericFunctions.remove0x(stringParam);

        if (stringParamClean != null) {
            try {
                result = GenericFunctions.getBytesFromHexadecimalString(stringParamClean);
            } catch (NumberFormatException e) {
                Logger logger = LogManager.getLogger(GenericFunctions.class.getSimpleName());
                logger.error(INVALID_PARAMETER + stringParamClean);
                throw e;
            }
            if (result != null) {
                // Values are never truncated: too many bytes for size throws instead.
                if (result.length > size) {
                    Logger logger = LogManager.getLogger(GenericFunctions.class.getSimpleName());
                    logger.error(
                            INVALID_PARAMETER + "[" + stringParamClean + "] predifened size too short [" + size + "]");
                    throw new NumberFormatException("Impossible to convert : Size smaller than Parameter length");
                } else if (result.length < size) {
                    // pad with leading zero bytes
                    final byte[] finalResult = new byte[size];
                    for (int i = 0; i < (size - result.length); i++) {
                        finalResult[i] = 0;
                    }
                    // Right-aligns the value, e.g. bytes {0x12, 0x34} with size 4 give {0x00,
                    // 0x00, 0x12, 0x34}.
                    System.arraycopy(result, 0, finalResult, size - result.length, result.length);
                    result = finalResult;
                }
            }
        }
        return result;
    }

    /**
     * Copy hexadecimal String as Bytes into a table, on size bytes from startPos
     * 
     * @param stringParam, String representing hexadecimal number
     * @param size,        number of bytes to write
     * @param param,       table to update
     * @param startPos,    first index written in param
     */
    public static void paramCopyBytesFromHexadecimalString(String stringParam, int size, byte[] param,
            int startPos) {
        // Writes exactly size bytes from startPos, right-aligned with leading zeros; param must
        // hold startPos + size bytes or arraycopy throws.
        byte[] result = null;
        final String stringParamClean = GenericFunctions.remove0x(stringParam);

        if (stringParamClean != null) {
            try {
                result = GenericFunctions.getBytesFromHexadecimalString(stringParamClean);
            } catch (NumberFormatException e) {
                Logger logger = LogManager.getLogger(GenericFunctions.class.getSimpleName());
                logger.error(INVALID_PARAMETER + stringParamClean);
                throw e;
            }
            if (result != null) {
                if (result.length > size) {
                    Logger logger = LogManager.getLogger(GenericFunctions.class.getSimpleName());
                    logger.error(INVALID_PARAMETER + "[" + stringParam + "] predefined size too short [" + size + "]");
                    throw new NumberFormatException("Impossible to convert : Size smaller than Parameter length");
                } else if (result.length < size) {
                    for (int i = 0; i < (size - result.length); i++) {
                        param[i + startPos] = 0;
                    }
                    System.arraycopy(result, 0, param, startPos + size - result.length, result.length);
                } else {
                    System.arraycopy(result, 0, param, startPos, size);
                }
            }
        }
    }

    /**
     * Adds one to a hex address and returns it as "0x" plus 12 upper-case digits, e.g. "0xFF"
     * gives "0x000000000100"; the highest address wraps round to 0.
     */
    public static String increaseAddr(String address) {

        final int ADDR_LEN = 12;
        final Logger logger = LogManager.getLogger(GenericFunctions.class.getSimpleName());
        BigInteger newAddress = new BigInteger(remove0x(address), 16);
        String result = null;

        newAddress = newAddress.add(new BigInteger("1")).mod(BigInteger.ONE.shiftLeft(4 * ADDR_LEN));
        try {
            result = adjustParameterLength0x(newAddress.toString(16).toUpperCase(), ADDR_LEN,
                    false);
        } catch (InvalidParameterLengthException ex) {
            logger.error(ex);
        }

        return result;
    }
}
