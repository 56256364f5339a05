/*
 * Maps a message business-type string to a constant that carries a description and the fully
 * qualified name of a handler class. getAiMsgBizTypeEnum resolves the string with a linear scan
 * over the constants.
 */
package kd.bos.mservice.abi.ai.query.model;

import kd.bos.util.StringUtils;

public enum AgentAiMsgBizTypeEnum {

    REFERRAL_QUESTION("referralQuestion","推荐问答","kd.bos.mservice.abi.ai.query.msghandler.multihandler.ReferralQuestionHandler"),//推荐问答
    SEARCH_START("searchStart","检索开始","kd.bos.mservice.abi.ai.query.msghandler.multihandler.SearchStartHandler"),//检索开始
    /**
     * The handler name is an empty string, so any lookup of a handler class for this type gets ""
     * rather than a class name.
     */
    SEARCH_In("searchIn","检索中",""),//检索中
    SEARCH_END_SHOW("searchEndShow","检索结束显示","kd.bos.mservice.abi.ai.query.msghandler.multihandler.SearchEndShowHandler"),//检索结束显示
    SEARCH_END("searchEnd","检索结束","kd.bos.mservice.abi.ai.query.msghandler.multihandler.SearchEndHandler"),//检索结束
    CLARIFYING_NODE("clarifyingNode","澄清节点","kd.bos.mservice.abi.ai.query.msghandler.multihandler.ClarifyingNodeHandler");//澄清节点

    private String type;
    private String desc;
    private String handlerName;

    AgentAiMsgBizTypeEnum(String type,String desc,String handlerName) {
        this.type = type;
        this.desc = desc;
        this.handlerName = handlerName;
    }

    public String getHandlerName() {
        return handlerName;
    }

    public String getType() {
        return type;
    }

    public String getDesc() {
        return desc;
    }


    /**
     * Returns null for null or empty input and for any string that matches no type; the match is
     * exact and case-sensitive, so "searchstart" yields null while "searchStart" yields
     * SEARCH_START.
     */
    public static AgentAiMsgBizTypeEnum getAiMsgBizTypeEnum(String bizType){
        if (StringUtils.isEmpty(bizType)){
            return null;
        }
        for (AgentAiMsgBizTypeEnum aiMsgBizTypeEnum : AgentAiMsgBizTypeEnum.values()){
            if (aiMsgBizTypeEnum.getType().equals(bizType)){
                return aiMsgBizTypeEnum;
            }
        }
        return null;
    }

}
