/*
 * Checks that an associate name encodes to a fixed two-field JSON object and decodes back. On
 * decoding, the node path is split on slashes into cloud id, app id and entity number, and the
 * whole path is kept as the entity path.
 */
package kd.bos.mservice.abi.data.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class ERPCloudEntityAssociateNameTest {

    /** The JSON is kept in saved entities, so its form and the node path parts must stay readable. */
    @Test
    void encodesNodePathAndEntityKey() {
        String json = new ERPCloudEntityAssociateName("scm/sm/sal_order", "entryentity").encodeToJsonString();
        assertEquals("{\"nodePath\":\"scm/sm/sal_order\",\"entityKey\":\"entryentity\"}", json);

        ERPCloudEntityAssociateName name = ERPCloudEntityAssociateName.decodeFormJson(json);
        assertEquals("scm", name.getCloudId());
        assertEquals("sm", name.getAppId());
        assertEquals("sal_order", name.getEntityNumber());
        assertEquals("entryentity", name.getEntryEntityName());
        assertEquals("scm/sm/sal_order", name.getEntityPath());

        // A one-part path fills only the cloud id, and app id and entity number stay null instead
        // of failing.
        ERPCloudEntityAssociateName shortPath = ERPCloudEntityAssociateName.decodeFormJson("{\"nodePath\":\"scm\",\"entityKey\":\"x\"}");
        assertEquals("scm", shortPath.getCloudId());
        assertNull(shortPath.getAppId());
        assertNull(shortPath.getEntityNumber());
    }
}
