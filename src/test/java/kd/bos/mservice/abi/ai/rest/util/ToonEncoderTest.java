/*
 * Checks the text form ToonEncoder produces for nested maps. result() builds root, then result,
 * then rows and total, using insertion-ordered maps so the key order in the output is fixed.
 */
package kd.bos.mservice.abi.ai.rest.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ToonEncoderTest {

    private static Map<String, Object> result(int rowCount) {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < rowCount; i++) {
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            row.put("id", i);
            row.put("name", "n" + i);
            rows.add(row);
        }
        Map<String, Object> inner = new LinkedHashMap<String, Object>();
        inner.put("rows", rows);
        inner.put("total", rowCount);
        Map<String, Object> root = new LinkedHashMap<String, Object>();
        root.put("result", inner);
        return root;
    }

    @Test
    void uniformListOfObjectsBecomesATable() {
        // A list of maps sharing the same keys becomes one header with the item count and key
        // list, then one comma-joined line per item. Each nesting level is indented two more
        // spaces.
        assertEquals("result:\n  rows[2]{id,name}:\n    0,n0\n    1,n1\n  total: 2", ToonEncoder.encode(result(2)));
    }

    @Test
    void floatPrintsItsOwnDigits() {
        Map<String, Object> root = new LinkedHashMap<String, Object>();
        // 0.1f widened to double would print as 0.10000000149011612; the encoder prints the
        // float's own shortest digits instead.
        root.put("rate", 0.1f);
        assertEquals("rate: 0.1", ToonEncoder.encode(root));
    }

    @Test
    void cappedListIsMarkedTruncated() {
        String text = ToonEncoder.encode(result(3), ToonEncoder.Options.standard().maxArrayItems(2));
        // With maxArrayItems 2, the header shows the kept count rather than the real 3. A
        // rows_truncated flag follows the list, before total.
        assertEquals("result:\n  rows[2]{id,name}:\n    0,n0\n    1,n1\n  rows_truncated: true\n  total: 3", text);
    }
}
