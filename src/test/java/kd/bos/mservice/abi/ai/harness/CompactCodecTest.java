/*
 * Checks that CompactCodec encodes numbers and strings under a key, decodes them back to their
 * text, and rejects malformed input on decode.
 */
package kd.bos.mservice.abi.ai.harness;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class CompactCodecTest {

    @Test
    void numbersAndStringsRoundTripWithTheKey() {
        // A long decodes to its decimal text, so numbers and strings are both compared as strings.
        String number = CompactCodec.encode("k9", 1234567890123L);
        String text = CompactCodec.encodeAsString("k9", "订单 id=42");
        assertEquals("1234567890123", CompactCodec.decode("k9", number));
        assertEquals("订单 id=42", CompactCodec.decode("k9", text));
        assertEquals("", CompactCodec.decode("k9", CompactCodec.encode("k9", "")));
        // the key rotates the digits: another key gives other text
        assertNotEquals(CompactCodec.encode("k9", "abc"), CompactCodec.encode("zz", "abc"));
    }

    @Test
    void badSegmentIsRefused() {
        // Both an empty segment and one containing a hyphen throw IllegalArgumentException rather
        // than returning text.
        assertThrows(IllegalArgumentException.class, () -> CompactCodec.decode("k9", ""));
        assertThrows(IllegalArgumentException.class, () -> CompactCodec.decode("k9", "ab-c"));
    }
}
