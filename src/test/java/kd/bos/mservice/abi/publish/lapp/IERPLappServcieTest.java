/*
 * Tests the token call. With the lifetime set to 60 seconds, the call must store exactly one row
 * keyed by the returned token, for the current user '0' and the given app type, whose expiry is 60
 * seconds after the call. A call without appType must fail with the fixed message.
 */
package kd.bos.mservice.abi.publish.lapp;

import static kd.bos.mservice.abi.HostCalls.count;
import static kd.bos.mservice.abi.HostCalls.path;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;

/** /abi/lapp.do: context tokens of the current user. */
class IERPLappServcieTest {

    @Test
    void tokenIsKeptForTheUserUntilItsExpiry() throws Exception {
        // The property is cleared in finally so that later calls and tests get the default
        // lifetime.
        System.setProperty("abi.lapp.token.seconds", "60");
        try {
            long before = System.currentTimeMillis();
            JSONObject token = path("/abi/lapp.do", "getLappContextToken", "appType", "i5mobile").getJSONObject("data");
            long expire = token.getLongValue("expireTime");
            // The expiry is taken inside the call, so it must fall between the time before the
            // call plus 60000 ms and the time after it plus 60000 ms.
            assertTrue(expire >= before + 60000 && expire <= System.currentTimeMillis() + 60000, token.toJSONString());
            // The expiry is compared as an SQL timestamp built from the same milliseconds, so the
            // stored value must keep the exact time the answer reports.
            assertEquals(1, count("SELECT COUNT(*) FROM T_ABI_LAPP_TOKEN WHERE FTOKEN = '" + token.getString("token")
                    + "' AND FUSERID = '0' AND FAPPTYPE = 'i5mobile' AND FEXPIRETIME = TIMESTAMP '"
                    + new java.sql.Timestamp(expire) + "'"));
        } finally {
            System.clearProperty("abi.lapp.token.seconds");
        }
        // Without appType, no token is made; the outer success is false and errorMsg holds the
        // message checked below.
        JSONObject missing = path("/abi/lapp.do", "getLappContextToken");
        assertFalse(missing.getBooleanValue("success"));
        assertEquals("appType不能为空", missing.getString("errorMsg"));
    }
}
