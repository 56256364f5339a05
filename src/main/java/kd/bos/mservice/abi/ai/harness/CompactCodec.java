/*
 * Reversibly packs a number or text into a short Base62 token, obscured by a key-driven character
 * shift, and turns the token back into a string. Encoding first builds a tagged BigInteger whose
 * lowest bit marks the kind: 1 for a number, 0 for text. It then writes that value in Base62 and
 * shifts each digit by the matching key character. Decoding undoes the shift with the same key,
 * reads the Base62 back and dispatches on the low bit. encode picks the kind from the value, while
 * encodeAsString and encodeAsNumber force it. Decoded numbers come back as decimal strings, so
 * encode of 5 and of "5" give the same token.
 */
package kd.bos.mservice.abi.ai.harness;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public final class CompactCodec {
    /**
     * A character's position in this string is its digit value, so '0'..'9' are 0..9, 'A'..'Z' are
     * 10..35 and 'a'..'z' are 36..61.
     */
    private static final String BASE62 = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    private static final BigInteger BASE = BigInteger.valueOf(62);
    /**
     * Goes before the UTF-8 text so that leading zero bytes and the empty string survive the
     * BigInteger round trip. Without it, empty text would build 0, which decode rejects.
     */
    private static final byte STRING_SENTINEL = 0x01;

    private CompactCodec() {
    }

    /**
     * Null becomes empty text. Byte, Short, Integer, Long, BigInteger and plain digit strings take
     * the number route, and a negative number object throws. Example with key "a" ('a' is 97, and
     * 97 % 62 = 35): 5 becomes 5*2+1 = 11, which is Base62 "B", and 11+35 = 46 shifts it to "k".
     */
    public static String encode(String shiftKey, Object value) {
        BigInteger typedValue = shouldEncodeAsNumber(value) ? buildNumberTypedValue(toNonNegativeBigInteger(value))
                : buildStringTypedValue(value == null ? "" : String.valueOf(value));
        return shiftBase62(bigIntegerToBase62(typedValue), shiftKey, true);
    }

    public static String encodeAsString(String shiftKey, String value) {
        BigInteger typedValue = buildStringTypedValue(value == null ? "" : value);
        return shiftBase62(bigIntegerToBase62(typedValue), shiftKey, true);
    }

    /**
     * Accepts any value whose string form parses as a non-negative integer; anything else throws,
     * for example NumberFormatException for "1.5".
     */
    public static String encodeAsNumber(String shiftKey, Object value) {
        BigInteger typedValue = buildNumberTypedValue(toNonNegativeBigInteger(value));
        return shiftBase62(bigIntegerToBase62(typedValue), shiftKey, true);
    }

    /**
     * Needs the same key that was used to encode. Continuing the example, "k" shifts back to 46-35
     * = 11, which is odd, so the result is "5". Zero is rejected because the encoders only build
     * values of at least 1.
     */
    public static String decode(String shiftKey, String segment) {
        if (segment == null || segment.isEmpty()) {
            throw new IllegalArgumentException("segment cannot be empty");
        }
        String base62 = shiftBase62(segment, shiftKey, false);
        BigInteger typedValue = base62ToBigInteger(base62);
        if (typedValue.signum() <= 0) {
            throw new IllegalArgumentException("Invalid segment value");
        }
        return isNumberTypedValue(typedValue) ? decodeNumberTypedValue(typedValue) : decodeStringTypedValue(typedValue);
    }

    private static BigInteger buildNumberTypedValue(BigInteger number) {
        // Example: 0 gives 1 and 7 gives 15; the set low bit is the number tag.
        return number.shiftLeft(1).add(BigInteger.ONE);
    }

    private static BigInteger buildStringTypedValue(String text) {
        byte[] textBytes = text.getBytes(StandardCharsets.UTF_8);
        byte[] payload = new byte[textBytes.length + 1];
        payload[0] = STRING_SENTINEL;
        System.arraycopy(textBytes, 0, payload, 1, textBytes.length);
        BigInteger payloadValue = new BigInteger(1, payload);
        // Example: "" gives payload 0x01, value 1 and typed value 2; "A" gives bytes 0x01 0x41,
        // value 321 and typed value 642.
        return payloadValue.shiftLeft(1);
    }

    private static boolean isNumberTypedValue(BigInteger typedValue) {
        return typedValue.testBit(0);
    }

    private static String decodeNumberTypedValue(BigInteger typedValue) {
        return typedValue.shiftRight(1).toString();
    }

    private static String decodeStringTypedValue(BigInteger typedValue) {
        BigInteger payloadValue = typedValue.shiftRight(1);
        byte[] payload = toUnsignedBytes(payloadValue);
        // A payload that does not start with the sentinel was not built by buildStringTypedValue,
        // for example a token made with the wrong key.
        if (payload.length == 0 || payload[0] != STRING_SENTINEL) {
            throw new IllegalArgumentException("Invalid string segment");
        }
        byte[] textBytes = Arrays.copyOfRange(payload, 1, payload.length);
        return new String(textBytes, StandardCharsets.UTF_8);
    }

    private static boolean shouldEncodeAsNumber(Object value) {
        if (isSupportedNumberObject(value)) {
            return true;
        }
        if (value instanceof String) {
            return isCompressibleNumberString((String) value);
        }
        return false;
    }

    private static boolean isSupportedNumberObject(Object value) {
        return value instanceof Byte
                || value instanceof Short
                || value instanceof Integer
                || value instanceof Long
                || value instanceof BigInteger;
    }

    private static boolean isCompressibleNumberString(String value) {
        if (value == null || value.isEmpty()) {
            return false;
        }
        // A lone zero counts as a number, but other leading zeros stay text so that "007" decodes
        // back as "007" rather than "7".
        if ("0".equals(value)) {
            return true;
        }
        if (value.charAt(0) == '0') {
            return false;
        }
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            if (ch < '0' || ch > '9') {
                return false;
            }
        }
        return true;
    }

    private static BigInteger toNonNegativeBigInteger(Object value) {
        if (value == null) {
            throw new IllegalArgumentException("number value cannot be null");
        }
        BigInteger number;
        if (value instanceof BigInteger) {
            number = (BigInteger) value;
        } else if (value instanceof Byte || value instanceof Short || value instanceof Integer || value instanceof Long) {
            number = BigInteger.valueOf(((Number) value).longValue());
        } else {
            // Reached from encodeAsNumber with other types; the string form must be a plain
            // integer or BigInteger's parser throws.
            number = new BigInteger(String.valueOf(value));
        }
        if (number.signum() < 0) {
            throw new IllegalArgumentException("Only non-negative number is supported");
        }
        return number;
    }

    private static String bigIntegerToBase62(BigInteger value) {
        if (value.equals(BigInteger.ZERO)) {
            return String.valueOf(BASE62.charAt(0));
        }
        StringBuilder sb = new StringBuilder();
        // Remainders come out least significant first, hence the reverse at the end. For example,
        // 642 = 10*62 + 22 gives "AM".
        while (value.compareTo(BigInteger.ZERO) > 0) {
            BigInteger[] divRem = value.divideAndRemainder(BASE);
            sb.append(BASE62.charAt(divRem[1].intValue()));
            value = divRem[0];
        }
        return sb.reverse().toString();
    }

    private static BigInteger base62ToBigInteger(String value) {
        BigInteger result = BigInteger.ZERO;
        for (int i = 0; i < value.length(); i++) {
            int digit = BASE62.indexOf(value.charAt(i));
            if (digit < 0) {
                throw new IllegalArgumentException("Invalid Base62 char: " + value.charAt(i));
            }
            // Horner's scheme: each step multiplies by 62 and adds the next digit, reading from
            // the most significant end.
            result = result.multiply(BASE).add(BigInteger.valueOf(digit));
        }
        return result;
    }

    private static byte[] toUnsignedBytes(BigInteger value) {
        if (value.equals(BigInteger.ZERO)) {
            return new byte[0];
        }
        // toByteArray gives two's-complement bytes and may add a leading zero byte when the high
        // bit is set. Dropping it leaves the plain magnitude, whose first byte should be the
        // sentinel.
        byte[] bytes = value.toByteArray();
        if (bytes.length > 0 && bytes[0] == 0) {
            return Arrays.copyOfRange(bytes, 1, bytes.length);
        }
        return bytes;
    }

    private static String shiftBase62(String input, String key, boolean forward) {
        StringBuilder sb = new StringBuilder(input.length());
        for (int i = 0; i < input.length(); i++) {
            char ch = input.charAt(i);
            int index = BASE62.indexOf(ch);
            if (index < 0) {
                throw new IllegalArgumentException("Invalid Base62 char: " + ch);
            }
            // Key characters repeat cyclically over the digit positions, so the key must be
            // non-empty, and each character's code modulo 62 is its shift. Only digit values move,
            // so the token keeps its length.
            int shift = key.charAt(i % key.length()) % 62;
            // Adding 62 before the modulo keeps the backward result non-negative, for example
            // index 3 with shift 35 gives (3-35+62) % 62 = 30.
            int shifted = forward ? (index + shift) % 62 : (index - shift + 62) % 62;
            sb.append(BASE62.charAt(shifted));
        }
        return sb.toString();
    }
}
