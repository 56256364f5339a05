/*
 * Holds the fixed constants shared by the chat feature: the two question-source values used for
 * AiChatMessageVO.type, relative service paths, preset-data keys, ENTITY_* identifiers, permission
 * codes and one long id. Every value is set in source and none is computed.
 */
package kd.bos.mservice.abi.ai.chat.model;

public class ChatBiConstant {
    /**
     * 主题提问来源
     */
    public final static String TOPIC = "topic";

    /**
     * 智能体提问来源
     */
    public final static String AGENT = "agent";

    /**
     * 本地站点地址前缀
     */
    public static final String LOCAL_DOMAIN_PREFIX = "http://localhost:8080/ierp/" ;

    /**
     * This is a relative path with no leading slash, so joining it to a base by plain
     * concatenation needs a base ending in a slash, as LOCAL_DOMAIN_PREFIX does.
     */
    public static final String GET_OAUTH2_ACCESS_TOKEN = "auth/oauth2/access_token";

    public static final String THEME_PREDATA = "theme_preData";

    public static final String DATASET_PREDATA = "dataSet_preData";

    public static final String ENTITY_DATASET = "gai_cbi_dataset";

    public static final String ENTITY_DATASOURCE = "cbi_datasource";

    public static final String ENTITY_THEME = "gai_cbi_theme_singledata";

    public static final String ENTITY_AGENT_BASE = "cbi_agent_base";

    public static final String ENTITY_AGENT_DATA_MODEL = "cbi_agent_datamodel";

    public static final String GET_USER_ACCOUNT = "passport/user/account";

    public static final String CLOUD_USERINFO = "account/user_info";

    /** 权限号- 新增*/
    public static final String INSERT_PERMISSION = "47156aff000000ac";

    /** 权限号- 查询*/
    public static final String QUERY_PERMISSION = "47150e89000000ac";

    /** 权限号- 编辑*/
    public static final String EDIT_PERMISSION = "4715a0df000000ac";

    /** 权限号- 删除*/
    public static final String DELETE_PERMISSION = "4715e1f1000000ac";

    public static final String EXPORT_PERMISSION = "4730fc9f000004ae";

    /**
     * Declared as a boxed Long, so unlike the String constants here it is not a compile-time
     * constant and cannot serve as a switch case label.
     */
    public final static Long AGENT_PHOTO_INDEX_ID = 1000000000001L;
}
