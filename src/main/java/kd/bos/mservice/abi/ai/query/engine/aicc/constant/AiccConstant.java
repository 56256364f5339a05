/*
 * Shared string keys and codes: config node names for the default and preset LLM settings, a
 * source-code key, and identifiers and a cache type for the CHATBI scene.
 */
package kd.bos.mservice.abi.ai.query.engine.aicc.constant;

/**
 * 常量
 */
public interface AiccConstant {
    /**
     * 大模型返回文本
     */
    String node_text = "text";

    /**
     * These three keys name alternative LLM config nodes: a default one and two preset ones.
     */
    String default_node_aicc_llm_Config = "defaultAiccLLMConfig";

    String preset_dsl_node_aicc_llm_Config = "presetDslAiccLLMConfig";

    String preset_general_node_aicc_llm_Config = "presetGeneralAiccLLMConfig";

    String SOURCE_CODE = "sourceCode";

    String CHATBI_MAAS_CODE = "CHATBI";

    String CHATBI_MAAS_SCENE = "scene";

    String CHATBI_MAAS_SCENE_SI = "sceneSessionId";

    String CHATBI_MAAS_SCENE_CHAT = "CHATBI_CHAT";

    String CHATBI_MAAS_SCENE_SI_CACHE_TYPE = "maas_scene_key";
}
