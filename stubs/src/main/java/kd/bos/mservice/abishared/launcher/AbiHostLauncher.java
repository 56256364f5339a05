// Stand-in for the host's start: runs the initializers, then serves /abi/*.do, RPC and SSE on 127.0.0.1.
package kd.bos.mservice.abishared.launcher;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.common.exception.AbstractException;
import com.kingdee.abi.common.framework.server.dependency.ServiceFactory;
import com.kingdee.abi.common.init.InitializeHelper;
import com.kingdee.abi.util.LogUtil;
import com.kingdee.abi.util.MethodInvokeUtil;
import com.kingdee.abi.util.SystemPropertyUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executors;

import kd.ai.httpsse.service.SSEService;
import kd.ai.httpsse.service.ServiceInfoRepo;
import kd.bos.mservice.abishared.common.context.IntegratedUserContext;
import kd.bos.mservice.abishared.common.db.DBExecutorImpl;
import kd.bos.mservice.abishared.common.db.TransactionManagementImpl;

public class AbiHostLauncher {

    private static final String JSON_TYPE = "application/json;charset=UTF-8";
    private static final String TEXT_TYPE = "text/plain;charset=UTF-8";

    public static void main(String[] args) throws IOException {
        InitializeHelper.initializeOnStart();
        // the analysis and member selector services of the cube sources are another application; their stand-ins run in this process
        MDDAnalysisService.register();
        MDDMemberF7Service.register();
        int port = SystemPropertyUtil.getInt("abi.host.port", 8080);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/abi/", exchange -> handle(exchange, AbiHostLauncher::serveAbi));
        server.createContext("/rpc/", exchange -> handle(exchange, AbiHostLauncher::serveRpc));
        server.createContext("/sse/", exchange -> handle(exchange, AbiHostLauncher::serveSse));
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        LogUtil.info("ABI host listening on 127.0.0.1:" + server.getAddress().getPort());
    }

    private interface Handler {
        void serve(HttpExchange exchange) throws Exception;
    }

    private static void handle(HttpExchange exchange, Handler handler) throws IOException {
        try {
            if (!"POST".equalsIgnoreCase(exchange.getRequestMethod())) {
                send(exchange, 405, TEXT_TYPE, "POST only");
                return;
            }
            handler.serve(exchange);
        } catch (Throwable t) {
            Throwable cause = t instanceof InvocationTargetException ? t.getCause() : t;
            LogUtil.error("request failed: " + exchange.getRequestURI(), cause);
            try {
                send(exchange, 500, TEXT_TYPE, cause.getClass().getName() + ": " + cause.getMessage());
            } catch (IOException | RuntimeException e) {
                // headers already sent (a stream in progress): nothing more can be said
            }
        } finally {
            exchange.close();
        }
    }

    // POST /abi/<name>.do?method=<m>, body a JSON object
    private static void serveAbi(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        Class<?> serviceClass = ServiceFactory.getServiceClass(path);
        if (serviceClass == null) {
            send(exchange, 404, TEXT_TYPE, "no service registered for " + path);
            return;
        }
        String methodName = queryParams(exchange.getRequestURI().getRawQuery()).get("method");
        if (methodName == null || methodName.isEmpty()) {
            send(exchange, 400, TEXT_TYPE, "missing method");
            return;
        }
        String body = readBody(exchange);
        Map<String, String> params = new HashMap<String, String>();
        if (!body.trim().isEmpty()) {
            for (Map.Entry<String, Object> entry : JSON.parseObject(body).entrySet()) {
                Object value = entry.getValue();
                params.put(entry.getKey(), value == null || value instanceof String ? (String) value : JSON.toJSONString(value));
            }
        }
        UserContext userContext = new IntegratedUserContext();
        Object service = serviceClass.newInstance();
        inject(service, userContext, DBExecutorImpl.getInstance(), TransactionManagementImpl.getInstance());
        UserContext.setCurrent(userContext);
        Object result;
        try {
            result = MethodInvokeUtil.invoke(userContext, service, methodName, new Object[] {params});
        } catch (AbstractException e) {
            LogUtil.error(e);
            send(exchange, 500, TEXT_TYPE, e.getClass().getName() + ": " + e.getMessage());
            return;
        } finally {
            UserContext.setCurrent(null);
        }
        sendResult(exchange, result);
    }

    // the setters the service has for the user context, the DB executor and the transaction
    private static void inject(Object service, UserContext userContext, IDBExecutor dbExecutor, ITransactionManagement tx)
            throws ReflectiveOperationException {
        for (Method method : service.getClass().getMethods()) {
            if (!method.getName().startsWith("set") || method.getParameterCount() != 1
                    || Modifier.isStatic(method.getModifiers())) {
                continue;
            }
            Class<?> type = method.getParameterTypes()[0];
            if (type == Object.class) {
                continue;
            }
            for (Object value : new Object[] {userContext, dbExecutor, tx}) {
                if (type.isInstance(value)) {
                    method.invoke(service, value);
                    break;
                }
            }
        }
    }

    // POST /rpc/<service>/<method>, body a JSON array of the arguments
    private static void serveRpc(HttpExchange exchange) throws Exception {
        String[] parts = exchange.getRequestURI().getPath().substring("/rpc/".length()).split("/");
        if (parts.length != 2) {
            send(exchange, 400, TEXT_TYPE, "expected /rpc/<service>/<method>");
            return;
        }
        Object service = kd.bos.service.ServiceFactory.getService(parts[0]);
        if (service == null) {
            send(exchange, 404, TEXT_TYPE, "no service " + parts[0]);
            return;
        }
        String body = readBody(exchange);
        JSONArray args = body.trim().isEmpty() ? new JSONArray() : JSON.parseArray(body);
        for (Method method : service.getClass().getMethods()) {
            if (!method.getName().equals(parts[1]) || method.getParameterCount() != args.size()) {
                continue;
            }
            Object[] values = convert(args, method.getGenericParameterTypes());
            if (values == null) {
                continue;
            }
            Object result = method.invoke(service, values);
            sendResult(exchange, result);
            return;
        }
        send(exchange, 404, TEXT_TYPE, "no method " + parts[1] + " with " + args.size() + " arguments on " + parts[0]);
    }

    private static Object[] convert(JSONArray args, Type[] types) {
        Object[] values = new Object[types.length];
        try {
            for (int i = 0; i < types.length; i++) {
                Object arg = args.get(i);
                values[i] = arg == null ? null : JSON.parseObject(JSON.toJSONString(arg), types[i]);
            }
        } catch (RuntimeException e) {
            return null;
        }
        return values;
    }

    // POST /sse/<service name>, body the params string
    private static void serveSse(HttpExchange exchange) throws Exception {
        String name = exchange.getRequestURI().getPath().substring("/sse/".length());
        SSEService service = ServiceInfoRepo.current().getService(name);
        if (service == null) {
            try {
                // loading the class lets it register itself
                Class.forName(name);
            } catch (ClassNotFoundException e) {
                send(exchange, 404, TEXT_TYPE, "no SSE service " + name);
                return;
            }
            service = ServiceInfoRepo.current().getService(name);
            if (service == null) {
                send(exchange, 404, TEXT_TYPE, name + " is not a registered SSE service");
                return;
            }
        }
        Iterator<String> items = service.call(readBody(exchange));
        exchange.getResponseHeaders().set("Content-Type", "text/event-stream;charset=UTF-8");
        exchange.getResponseHeaders().set("Cache-Control", "no-cache");
        exchange.sendResponseHeaders(200, 0);
        OutputStream out = exchange.getResponseBody();
        while (items.hasNext()) {
            String item = items.next();
            StringBuilder event = new StringBuilder();
            for (String line : String.valueOf(item).split("\r?\n", -1)) {
                event.append("data: ").append(line).append('\n');
            }
            event.append('\n');
            out.write(event.toString().getBytes(StandardCharsets.UTF_8));
            out.flush();
        }
        out.close();
    }

    private static void sendResult(HttpExchange exchange, Object result) throws IOException {
        if (result instanceof byte[]) {
            send(exchange, 200, JSON_TYPE, (byte[]) result);
        } else {
            send(exchange, 200, JSON_TYPE, JSON.toJSONString(result));
        }
    }

    private static Map<String, String> queryParams(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<String, String>();
        if (rawQuery == null) {
            return params;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return params;
    }

    static String readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int n;
        while ((n = in.read(chunk)) > 0) {
            buffer.write(chunk, 0, n);
        }
        return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
    }

    static void send(HttpExchange exchange, int status, String contentType, String text) throws IOException {
        send(exchange, status, contentType, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.flush();
        }
    }
}
