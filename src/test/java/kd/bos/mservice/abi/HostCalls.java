/*
 * Test helpers that reach the module the way the host does. rpc initializes the module and fetches
 * the registered RPC service. path builds a new instance of the class registered for a .do path,
 * injects the user context, DB executor and transaction manager by type through its setters, and
 * invokes the named method. The remaining helpers build string maps and run or count SQL through
 * the shared DBExecutorImpl.
 */
package kd.bos.mservice.abi;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.framework.server.dependency.ServiceFactory;
import com.kingdee.abi.common.init.InitializeHelper;
import com.kingdee.abi.util.MethodInvokeUtil;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import kd.bos.mservice.abishared.common.context.IntegratedUserContext;
import kd.bos.mservice.abishared.common.db.DBExecutorImpl;
import kd.bos.mservice.abishared.common.db.TransactionManagementImpl;

/** Reaches the module as the launcher does: the RPC service the start registered, and the /abi/*.do paths. */
public final class HostCalls {

    private HostCalls() {
    }

    public static ABIServiceImpl rpc() {
        // Initialization runs on every call. The cast throws ClassCastException if the name is
        // registered to another class.
        InitializeHelper.initializeOnStart();
        return (ABIServiceImpl) kd.bos.service.ServiceFactory.getService("ABIServiceImpl");
    }

    /** A new service of the class registered for the path, given context, executor and tx through its setters, then the method. */
    public static JSONObject path(String path, String method, String... kv) throws Exception {
        InitializeHelper.initializeOnStart();
        // A new instance per call, so nothing injected on one call carries over to the next.
        Object service = ServiceFactory.getServiceClass(path).newInstance();
        UserContext userContext = new IntegratedUserContext();
        Object[] values = {userContext, DBExecutorImpl.getInstance(), TransactionManagementImpl.getInstance()};
        for (Method setter : service.getClass().getMethods()) {
            // Setters taking Object are skipped, since every value would match them.
            if (setter.getName().startsWith("set") && setter.getParameterCount() == 1
                    && setter.getParameterTypes()[0] != Object.class) {
                for (Object value : values) {
                    // The first value whose type fits wins, checked in the order context,
                    // executor, transaction manager.
                    if (setter.getParameterTypes()[0].isInstance(value)) {
                        setter.invoke(service, value);
                        break;
                    }
                }
            }
        }
        // The method gets a single argument, the string map built from kv, and must return UTF-8
        // JSON bytes.
        return json((byte[]) MethodInvokeUtil.invoke(userContext, service, method, new Object[] {params(kv)}));
    }

    /**
     * Keys and values alternate. An odd count throws ArrayIndexOutOfBoundsException, and a
     * repeated key keeps its last value.
     */
    public static Map<String, String> params(String... kv) {
        Map<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put(kv[i], kv[i + 1]);
        }
        return map;
    }

    public static JSONObject json(byte[] out) {
        return JSON.parseObject(new String(out, StandardCharsets.UTF_8));
    }

    public static void sql(String... statements) throws Exception {
        for (String statement : statements) {
            // Statements run one by one without parameters; a failure stops the remaining ones.
            DBExecutorImpl.getInstance().execute(statement, null);
        }
    }

    public static int count(String sql) throws Exception {
        // Reads the first column of the first row, or 0 when the query returns no rows.
        return DBExecutorImpl.getInstance().query(sql, null, rs -> rs.next() ? rs.getInt(1) : 0);
    }
}
