// Stand-in for the host platform's listener that syncs AI configuration after data extraction.
package com.kingdee.abi.ai.recall;

public class AiConfigSyncExtractDataListener {
}
