/*
 * Feeds agent-platform action messages through AiAgentMsgHandler.msgProcessing and inspects the
 * client frames it writes. process() connects an SSEPrintWriter to a fresh ABISSEIterator and
 * hands it each message in order. It then finishes the iterator and parses every frame it drains.
 * The message VO and history buffer are fields, so the think, error and finish flags and the
 * answer text carry across all messages in one process() call, and across a second call in the
 * same test.
 */
package kd.bos.mservice.abi.ai.query.msghandler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import kd.bos.mservice.abi.ai.chat.model.AiChatMessageVO;
import kd.bos.mservice.abi.ai.common.sse.ABISSEIterator;
import kd.bos.mservice.abi.ai.common.sse.SSEPrintWriter;

import org.junit.jupiter.api.Test;

/** Agent-platform frames ({actionList:[{type, data}]}) translated into client frames. */
class AiAgentMsgHandlerTest {

    /**
     * Holds the handler's state between messages: the think, error and finish flags the assertions
     * read.
     */
    private final AiChatMessageVO vo = new AiChatMessageVO();
    private final StringBuffer history = new StringBuffer();

    /**
     * The iterator is finished before it is drained, so iteration stops at the last frame written.
     */
    private List<JSONObject> process(String... msgs) {
        ABISSEIterator iterator = new ABISSEIterator(1000);
        SSEPrintWriter writer = new SSEPrintWriter(iterator);
        for (String msg : msgs) {
            AiAgentMsgHandler.msgProcessing(vo, msg, writer, history);
        }
        iterator.finish();
        List<JSONObject> frames = new ArrayList<>();
        iterator.forEachRemaining(frame -> frames.add(JSON.parseObject(frame)));
        return frames;
    }

    /**
     * Builds one message whose actionList holds a single action. Its data may be a JSON object, a
     * JSON string or null, and the tests use all three.
     */
    private static String action(String type, Object data) {
        JSONObject action = new JSONObject();
        action.put("type", type);
        action.put("data", data);
        JSONObject msg = new JSONObject();
        msg.put("actionList", new Object[] {action});
        return msg.toJSONString();
    }

    private static String content(JSONObject frame) {
        return frame.getJSONObject("messageContent").getString("content");
    }

    @Test
    void thinkThenChatClosesTheThinkBlock() {
        List<JSONObject> frames = process(
                action("think_chat", JSON.parseObject("{\"message\":\"weigh\"}")),
                action("think_chat", JSON.parseObject("{\"message\":\" sales\"}")),
                action("waiting", null),
                action("chat", JSON.parseObject("{\"message\":\"Sales rose\"}")));

        assertEquals(4, frames.size(), frames.toString());
        // The first think chunk opens the block with the tag and a space, and later chunks pass
        // through as sent. The closing tag arrives as its own frame before the chat text.
        assertEquals("<think> weigh", content(frames.get(0)));
        assertEquals(" sales", content(frames.get(1)));
        assertEquals("</think>", content(frames.get(2)));
        assertEquals("Sales rose", content(frames.get(3)));
        assertTrue(frames.get(3).getBooleanValue("status"));
        // History is every frame's content joined with nothing in between. The think flag is off
        // again once the chat arrives.
        assertEquals("<think> weigh sales</think>Sales rose", history.toString());
        assertFalse(vo.getThinkFlag());
    }

    @Test
    void errorCodesMapToErrorFrames() {
        // Error data comes both as a JSON string and as a parsed object, and the code is read from
        // either form.
        List<JSONObject> frames = process(
                action("error", "{\"code\":\"-201\"}"),
                action("error", JSON.parseObject("{\"code\":\"gai.engine.001116\"}")),
                action("error", "{\"code\":\"aicc.100022\"}"),
                action("error", "{\"code\":\"boom\"}"),
                action("error", "{\"code\":\"gai.llm.message.replace\",\"desc\":\"replaced\"}"));

        assertEquals(5, frames.size(), frames.toString());
        // Expected codes in action order: -201, the engine code, the aicc code, an unknown code,
        // then the replace code. The replace code also carries its desc as the frame message.
        String[] codes = {"1000209", "1000218", "1000222", "1000213", "1000211"};
        for (int i = 0; i < codes.length; i++) {
            assertFalse(frames.get(i).getBooleanValue("status"));
            assertEquals(codes[i], frames.get(i).getString("errorCode"));
        }
        assertEquals("replaced", frames.get(4).getString("message"));
        assertTrue(vo.isError());

        // a type without a handler: a service error, and the message is finished
        frames = process(action("no_such_type", null));
        assertEquals("100004", frames.get(0).getString("errorCode"));
        assertTrue(vo.getIsFinish());
    }

    @Test
    void multiMsgEntriesBecomeFramesWithSeparators() {
        // Four entries: plain text, a link whose query supplies title and iconType, a picture, and
        // a text that is itself JSON with a bizType.
        JSONObject data = JSON.parseObject("{\"msgList\":["
                + "{\"type\":\"text\",\"value\":\"Top stores\"},"
                + "{\"type\":\"url\",\"value\":\"http://bi/r?title=Sales%20map&iconType=map\"},"
                + "{\"type\":\"pic\",\"value\":\"http://bi/chart.png\"},"
                + "{\"type\":\"text\",\"value\":\"{\\\"bizType\\\":\\\"clarifyingNode\\\",\\\"options\\\":[\\\"2024\\\"]}\"}]}");
        List<JSONObject> frames = process(action("multiMsg", data));

        // Seven frames come from four entries. The entry frames land at 0, 2, 4 and 6, and the
        // frame at 1 is a br separator.
        assertEquals(7, frames.size(), frames.toString());
        assertEquals("Top stores", content(frames.get(0)));
        assertEquals("<br/>", content(frames.get(1)));
        // The title is percent-decoded from the url's title parameter, and the ampersand inside
        // the url attribute is escaped as &amp;.
        assertEquals("<br/> <cosmic-link iconType=\"map\" url=\"http://bi/r?title=Sales%20map&amp;iconType=map\""
                + " title=\"Sales map\" /> <br/>", content(frames.get(2)));
        assertEquals("<br/> ![image](http://bi/chart.png)<br/>", content(frames.get(4)));
        // A text entry that parses as JSON is sent with contentType json and keeps its fields,
        // such as the options array.
        assertEquals("json", frames.get(6).getJSONObject("messageContent").getString("contentType"));
        assertEquals("[\"2024\"]", JSON.parseObject(content(frames.get(6))).getString("options"));

        // a node asking the user: every entry is a clarifying JSON frame
        data = JSON.parseObject("{\"config\":{\"askUser\":true},\"allowUserInput\":true,"
                + "\"msgList\":[{\"type\":\"text\",\"value\":\"Which year?\"}]}");
        frames = process(action("multiMsg", data));
        JSONObject clarifying = JSON.parseObject(content(frames.get(0)));
        assertEquals("clarifyingNode", clarifying.getString("bizType"));
        assertEquals("Which year?", clarifying.getString("data"));
        assertTrue(clarifying.getBooleanValue("allowUserInput"));
    }
}
