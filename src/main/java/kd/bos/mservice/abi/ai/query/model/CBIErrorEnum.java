/*
 * Lists error codes with their default user-facing messages; buildErrorMsg(CBIErrorEnum, ...) in
 * AIMsssageHelper copies a constant's code and message into a failed response. The codes fall into
 * families by prefix: general and chat codes starting 1000, vector store 11xxx, embedding 12xxx
 * and license 13xxx. Each code string is distinct, so a code identifies exactly one constant.
 */
package kd.bos.mservice.abi.ai.query.model;

/**
 * CBI 错误码
 */
public enum CBIErrorEnum {
    /**
     * 参数错误
     */
    PARA_ERROR("100001","请求参数错误"),
    LIMIT_ERROR("100002","频率受限"),
    TOKEN_ERROR("100003","Token无效，会话失效"),
    SERVICE_ERROR("100004","服务内部错误"),
    USER_AUTH_ERROR("100005","无权限操作！"),
    SERVICE_COMMON_ERROR("1000115","统一的控制前端提示码"),


    /**
     * 向量存储
     */
    VECTOR_STORE_ERROR("11000", "向量存储错误"),
    VECTOR_STORE_CONNECTION_ERROR("11001", "向量存储连接错误"),
    VECTOR_STORE_WRITE_ERROR("11002", "向量写入错误"),
    VECTOR_STORE_READ_ERROR("11003", "向量读取错误"),
    VECTOR_STORE_DELETE_ERROR("11004", "向量删除错误"),
    VECTOR_DIMENSION_MISMATCH("11005", "向量维度不匹配"),
    VECTOR_ID_NOT_FOUND("11006", "向量ID不存在"),
    VECTOR_BATCH_OPERATION_ERROR("11007", "向量批量操作错误"),
    VECTOR_SEARCH_ERROR("11008", "向量检索错误"),

    /**
     * Embedding
     */
    EMBEDDING_ERROR("12000", "Embedding错误"),
    EMBEDDING_SERVICE_ERROR("12001", "Embedding服务错误"),
    EMBEDDING_REQUEST_ERROR("12002", "Embedding请求错误"),
    EMBEDDING_RESPONSE_ERROR("12003", "Embedding响应错误"),
    EMBEDDING_TIMEOUT_ERROR("12004", "Embedding超时"),
    EMBEDDING_QUOTA_EXCEEDED("12005", "Embedding配额超限"),
    EMBEDDING_MODEL_ERROR("12006", "Embedding模型错误"),
    EMBEDDING_TEXT_TOO_LONG("12007", "文本长度超限"),
    EMBEDDING_BATCH_ERROR("12008", "批量Embedding错误"),

    /**
     * Vector
     */
    NO_EMBEDDING_ERROR("12100", "向量服务未配置"),




    CHAT_CREATE_SESSION_ERROR("1000204","创建聊天失败，稍后重试！"),
    CHAT_SESSION_ERROR("1000209","chat会话失效！"),
    CHAT_AGENT_INPUT_SENSITIVE_MSG_ERROR("1000211","输入信息触发敏感词"),
    CHAT_AGENT_OUTPUT_SENSITIVE_MSG_ERROR("1000212","输出内容触发安全审查"),
    CHAT_AGENT_CALL_BACK_ERROR("1000213","任务流节点异常，回调相应错误信息"),
    CHAT_ASSISTANT_FORBIDDEN_ERROR("1000217","助手已禁用"),
    CHAT_ASSISTANT_NO_AUTH_ERROR("1000218","无助手访问许可"),
    CHAT_ASSISTANT_NO_ACCESS_ERROR("1000219","无助手访问权限"),
    CHAT_ASSISTANT_ERROR("1000220","助手异常"),
    CHAT_ASSISTANT_NOT_ERROR("1000221","助手不存在"),
    /**
     * The declaration order does not follow the numeric order of the codes (1000215 comes after
     * 1000221), so ordinal() says nothing about the code value.
     */
    CHAT_INTERFACE_ERROR("1000215","任务流远程接口不通，烦请联系系统管理员！"),
    CHAT_REQUEST_LIMIT_ERROR("1000222","服务繁忙，请稍后再试！"),
    CHAT_AUTH_ERROR("1000225","未找到智能体配置，请联系管理员！"),
    CHAT_AUTH_USER_ERROR("1000226","禁止非本人操作！"),
    CHAT_DATA_ANALYSIS_ERROR("1000227","维度分析类型错误！"),
    CHAT_DIFY_APIKEY_ERROR("1000228","DIFY任务流apikey配置错误！"),
    CHAT_ANALYSIS_ERROR("1000229","不满足维度分析条件！"),
    CHAT_FORM_AUTH_USER_ERROR("1000300","无业务实体查询权限！"),
    CHAT_DATA_AUTH_USER_ERROR("1000301","无业务数据查询权限！"),
    CHAT_TOPIC_ERROR("1000302","当前智能体已失效，请选择新智能体进行问数"),
    CHAT_DATA_ANALYSIS_PARPAMS_ERROR("1000303","维度分析类型入参不存在！"),

    CHAT_Flow_Engine_ERROR("1000305","智能体执行任务异常，请示稍后重试！"),
    BCONFIG_PLUGIN_ERROR("1000500","数据连接插件配置异常！"),

    /**
     * These messages end in a colon so that callers can append detail text after them.
     */
    AGENT_DSLTOSQL_ERROR("1000501", "DSL转sql异常："),
    AGENT_SQLQUERYDATA_ERROR("1000502", "SQL虚拟执行引擎查数异常："),

    /**
     * SQL Parse 异常
     */
    SQL_PARSE_ERROR("1000400", "SQL解析失败！"),

    PRIVACY_FIELDS_NOT_SUPPORTED("1000600", "不支持隐私字段"),

    /**
     *  许可错误
     */
    NO_CHATBI_LICENSE_ERR("13000", "没有ChatBI相关许可，请联系管理员。"),
    /**
     * The %s is a placeholder meant for String.format. buildErrorMsg(CBIErrorEnum, ...) copies the
     * message without formatting it, so to fill the placeholder, format getMessage() and pass the
     * result to the String overload.
     */
    LIC_AGENT_ERR("13001", "没有%s许可，请联系管理员。"),
    LIC_PARAMS_ERR("13002", "许可检查，%s。"),
    LIC_ASSISTANT_ERR("13003", "没有%s许可，请联系管理员。")

    ;
    /**
     * Both fields are assigned only in the constructor, so each constant's code and text stay
     * fixed.
     */
    private String errorCode;
    private   String message;

    private CBIErrorEnum(String errorCode, String message) {

        this.errorCode = errorCode;
        this.message = message;
    }
    public String getErrorCode(){
        return this.errorCode ;
    }
    public String getMessage(){
        return this.message;
    }
}
