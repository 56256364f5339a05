// Stand-in for the agent server of ABI_CHAT: sessions, prompts and one event stream (SSE) of what the sessions do.
package kd.bos.mservice.abishared.launcher;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.kingdee.abi.util.LogUtil;
import com.kingdee.abi.util.SystemPropertyUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * POST /session gives {id}; POST /session/{id}/prompt_async ({parts:[{type:"text", text}]}) answers 204 and
 * then publishes the turn to every GET /event subscriber: busy, a search tool part, then
 * <ul>
 *   <li>a prompt starting with "/error": session.error;</li>
 *   <li>a prompt ending with "?": a running question tool part (the turn waits for the user's answer);</li>
 *   <li>else the text "Re: " + prompt as one text part streamed word by word, then idle.</li>
 * </ul>
 */
public class AgentServer {

    private static final Pattern PROMPT_PATH = Pattern.compile("/session/([^/]+)/prompt_async");
    private static final long HEARTBEAT_MILLIS = 10000;
    private static final String JSON_TYPE = "application/json";

    private final Set<String> sessions = ConcurrentHashMap.newKeySet();
    private final Set<BlockingQueue<String>> subscribers = ConcurrentHashMap.newKeySet();
    private final ExecutorService turns = Executors.newCachedThreadPool(AgentServer::daemon);

    public static void main(String[] args) throws IOException {
        HttpServer server = start(SystemPropertyUtil.getInt("abi.agent.port", 4096));
        LogUtil.info("agent server listening on 127.0.0.1:" + server.getAddress().getPort());
    }

    /** Serves on 127.0.0.1 (port 0: a free one) until the returned server is stopped. */
    public static HttpServer start(int port) throws IOException {
        AgentServer agent = new AgentServer();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/session", agent::session);
        server.createContext("/event", agent::events);
        server.setExecutor(Executors.newCachedThreadPool(AgentServer::daemon));
        server.start();
        return server;
    }

    private static Thread daemon(Runnable runnable) {
        Thread thread = new Thread(runnable, "agent-server");
        thread.setDaemon(true);
        return thread;
    }

    private void session(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Matcher prompt = PROMPT_PATH.matcher(path);
            if (!"POST".equals(exchange.getRequestMethod())) {
                AbiHostLauncher.send(exchange, 405, JSON_TYPE, "");
            } else if ("/session".equals(path)) {
                String id = "ses_" + UUID.randomUUID().toString().replace("-", "");
                sessions.add(id);
                AbiHostLauncher.send(exchange, 200, JSON_TYPE, "{\"id\":\"" + id + "\"}");
            } else if (prompt.matches() && sessions.contains(prompt.group(1))) {
                StringBuilder text = new StringBuilder();
                JSONArray parts = JSONObject.parseObject(AbiHostLauncher.readBody(exchange)).getJSONArray("parts");
                for (int i = 0; parts != null && i < parts.size(); i++) {
                    if ("text".equals(parts.getJSONObject(i).getString("type"))) {
                        text.append(parts.getJSONObject(i).getString("text"));
                    }
                }
                String sessionId = prompt.group(1);
                turns.submit(() -> turn(sessionId, text.toString().trim()));
                AbiHostLauncher.send(exchange, 204, JSON_TYPE, "");
            } else {
                AbiHostLauncher.send(exchange, 404, JSON_TYPE, "{\"name\":\"NotFoundError\",\"message\":\"no session at " + path + "\"}");
            }
        } finally {
            exchange.close();
        }
    }

    private void turn(String sessionId, String prompt) {
        publish("session.status", sessionId, "status", new JSONObject().fluentPut("type", "busy"));
        String messageId = "msg_" + UUID.randomUUID().toString().replace("-", "");
        long start = System.currentTimeMillis();
        JSONObject search = part(sessionId, messageId, "tool").fluentPut("tool", "search")
                .fluentPut("callID", "call_" + UUID.randomUUID().toString().replace("-", ""));
        search.put("state", state("running", start, null).fluentPut("input", new JSONObject().fluentPut("query", prompt)));
        publish("message.part.updated", sessionId, "part", search);
        search.put("state", state("completed", start, System.currentTimeMillis())
                .fluentPut("output", prompt.split("\\s+").length + " words"));
        publish("message.part.updated", sessionId, "part", search);
        if (prompt.startsWith("/error")) {
            JSONObject data = new JSONObject().fluentPut("statusCode", 500)
                    .fluentPut("message", "provider refused " + prompt.substring("/error".length()).trim())
                    .fluentPut("responseBody", "<!-- event_id: " + messageId + " -->");
            publish("session.error", sessionId, "error", new JSONObject().fluentPut("name", "APIError").fluentPut("data", data));
        } else if (prompt.endsWith("?") || prompt.endsWith("\uff1f")) {
            JSONObject question = part(sessionId, messageId, "tool").fluentPut("tool", "question")
                    .fluentPut("callID", "call_" + UUID.randomUUID().toString().replace("-", ""));
            JSONObject asked = new JSONObject().fluentPut("question", "Which period should \"" + prompt + "\" cover?");
            question.put("state", state("running", System.currentTimeMillis(), null)
                    .fluentPut("input", new JSONObject().fluentPut("questions", Collections.singletonList(asked))));
            publish("message.part.updated", sessionId, "part", question);
            return;
        } else {
            JSONObject text = part(sessionId, messageId, "text").fluentPut("text", "");
            publish("message.part.updated", sessionId, "part", text);
            StringBuilder answer = new StringBuilder();
            for (String word : ("Re: " + prompt).split("(?<=\\s)")) {
                answer.append(word);
                publish("message.part.delta", sessionId, "partID", text.getString("id"), "field", "text", "delta", word);
            }
            publish("message.part.updated", sessionId, "part", text.fluentPut("text", answer.toString()));
        }
        publish("session.status", sessionId, "status", new JSONObject().fluentPut("type", "idle"));
        publish("session.idle", sessionId);
    }

    private static JSONObject part(String sessionId, String messageId, String type) {
        return new JSONObject().fluentPut("id", "prt_" + UUID.randomUUID().toString().replace("-", ""))
                .fluentPut("sessionID", sessionId).fluentPut("messageID", messageId).fluentPut("type", type);
    }

    private static JSONObject state(String status, long start, Long end) {
        JSONObject time = new JSONObject().fluentPut("start", start);
        if (end != null) {
            time.put("end", end);
        }
        return new JSONObject().fluentPut("status", status).fluentPut("time", time);
    }

    /** An event {type, properties:{sessionID, key1: value1, ...}} to every subscriber. */
    private void publish(String type, String sessionId, Object... keyValues) {
        JSONObject properties = new JSONObject().fluentPut("sessionID", sessionId);
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            properties.put((String) keyValues[i], keyValues[i + 1]);
        }
        String event = new JSONObject().fluentPut("type", type).fluentPut("properties", properties).toJSONString();
        subscribers.forEach(queue -> queue.add(event));
    }

    /** The event stream: server.connected, then every published event, a server.heartbeat when idle. */
    private void events(HttpExchange exchange) throws IOException {
        BlockingQueue<String> queue = new LinkedBlockingQueue<>();
        subscribers.add(queue);
        try {
            exchange.getResponseHeaders().set("Content-Type", "text/event-stream");
            exchange.sendResponseHeaders(200, 0);
            OutputStream out = exchange.getResponseBody();
            String event = "{\"type\":\"server.connected\",\"properties\":{}}";
            while (true) {
                out.write(("data: " + event + "\n\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
                event = queue.poll(HEARTBEAT_MILLIS, TimeUnit.MILLISECONDS);
                if (event == null) {
                    event = "{\"type\":\"server.heartbeat\",\"properties\":{}}";
                }
            }
        } catch (IOException | InterruptedException e) {
            // the subscriber went away
        } finally {
            subscribers.remove(queue);
            exchange.close();
        }
    }
}
