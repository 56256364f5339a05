/*
 * Contract for a query chat service: start a session, stream a chat reply to a writer, and stop a
 * chat.
 */
package kd.bos.mservice.abi.ai.query.service;

import java.io.PrintWriter;

import kd.bos.mservice.abi.ai.chat.model.AiChatMessageVO;

public interface QueryChatService {

    Object newSession(AiChatMessageVO aiChatMessageVo);

    void chat(AiChatMessageVO aiChatMessageVo , PrintWriter printWriter);

    void chatStop(AiChatMessageVO aiChatMessageVo );
}
