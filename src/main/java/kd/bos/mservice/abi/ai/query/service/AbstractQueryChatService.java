/*
 * Base class for query chat services that holds one thread pool shared by every subclass and
 * helpers they call before starting a flow. setCommonParams fills a caller-supplied inputs map in
 * place with values from the current RequestContext and the chat message. loadYamlFromClasspath
 * reads a classpath resource as text. Callers must run on a thread where RequestContext.get()
 * returns the current request, because setCommonParams reads it several times.
 */
package kd.bos.mservice.abi.ai.query.service;

import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.ExecutorService;

import kd.bos.context.RequestContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.abi.ai.chat.model.AiChatMessageVO;
import kd.bos.threads.ThreadPools;

public abstract class AbstractQueryChatService {
    private final static Log log = LogFactory.getLog(AbstractQueryChatService.class);
    /**
     * Created once when the class loads; FlowQueryChatService passes it to FlowEngine.execute, so
     * every flow run by any subclass instance competes for the same threads.
     */
    protected static ExecutorService queryFlowThreadPool ;
    static {
        //todo 额度设置可以读取配置
        int maxThread = 64;
        queryFlowThreadPool = ThreadPools.newCachedExecutorService("abi_query_flow_ThreadPool", 4, maxThread);
    }

    /**
     * Some keys are always overwritten: access_token, chatSessionId, query, traceId, requestId,
     * query_date, chatType and agent_id. Others keep a value already in inputs: domain, topic_id
     * and chat_type.
     */
    protected void setCommonParams(AiChatMessageVO aiChatMessageVo, JSONObject inputs,String query) {
        // A new formatter on each call, so no SimpleDateFormat instance is shared between request
        // threads.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        inputs.put("access_token", RequestContext.get().getGlobalSessionId());
        // With no session id, a fresh dashed UUID is generated, so each call produces a different
        // value; FlowQueryChatService reads this key back as the conversation id.
        inputs.put("chatSessionId", aiChatMessageVo.getSessionId()!=null?aiChatMessageVo.getSessionId():UUID.randomUUID().toString());
        inputs.put("query", query);
        inputs.put("traceId", RequestContext.get().getTraceId());
        inputs.put("requestId", aiChatMessageVo.getRequestId());
        inputs.put("query_date",sdf.format(new Date()));
        if(inputs.get("domain")==null) {
            inputs.put("domain",RequestContext.get().getClientFullContextPath());
        }
        inputs.put("topic_id", inputs.getOrDefault("topic_id",aiChatMessageVo.getTopicId()));
        // A non-empty sub chat type wins; for example subChatType "" and chatType "query" give
        // "query".
        String chatType = (aiChatMessageVo.getSubChatType()!=null&&!aiChatMessageVo.getSubChatType().isEmpty())?aiChatMessageVo.getSubChatType():aiChatMessageVo.getChatType();
        inputs.put("chatType",chatType);
        inputs.put("chat_type",inputs.getOrDefault("chat_type","clear"));
        // Always the message's topic id, even when topic_id above kept a different value from
        // inputs.
        inputs.put("agent_id",aiChatMessageVo.getTopicId());

        JSONObject authConfig = aiChatMessageVo.getAuthConfig();
        if(authConfig!=null) {
            String gatewayAuthConfig = authConfig.getString("gatewayAuthConfig");
            if (gatewayAuthConfig!=null&&!gatewayAuthConfig.isEmpty()) {
                // Placeholders are replaced in every occurrence; a config of "uid={user_id}"
                // becomes "uid=" plus the current user name.
                if (gatewayAuthConfig.contains("{user_id}")){
                    gatewayAuthConfig = gatewayAuthConfig.replace("{user_id}", RequestContext.get().getUserName());
                }
                if (gatewayAuthConfig.contains("{access_token}")){
                    gatewayAuthConfig = gatewayAuthConfig.replace("{access_token}", RequestContext.get().getGlobalSessionId());
                }

            }
            // Put whether or not a value was read, so the key can hold null or an empty string.
            inputs.put("gatewayAuthConfig",gatewayAuthConfig);
            String gatewayAuthType = authConfig.getString("gatewayAuthType");
            //1url 2header 0none
            if ("2".equals(gatewayAuthType)){
                inputs.put("gatewayAuthType","head");
            } else if ("1".equals(gatewayAuthType)) {
                inputs.put("gatewayAuthType","url");
            }else {
                inputs.put("gatewayAuthType","");
            }
        }

    }


    /**
     * Every line gets "\n" appended, so CRLF files come back with LF endings and the text always
     * ends in a newline. A missing resource and any IOException both surface as RuntimeException.
     */
    protected String loadYamlFromClasspath(String yamlFile) {
        try (InputStream inputStream = this.getClass().getClassLoader().getResourceAsStream(yamlFile)) {
            if (inputStream == null) {
                throw new RuntimeException("load yaml from classpath error: resource not found: " + yamlFile);
            }
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"))) {
                StringBuilder yamlContent = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    yamlContent.append(line).append("\n");
                }
                return yamlContent.toString();
            }
        } catch (IOException e) {
            throw new RuntimeException("load yaml from classpath error: " + e.getMessage(), e);
        }
    }

}
