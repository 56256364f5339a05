// Stand-in for the host platform's access analysis request handler.
package com.kingdee.abi.manage.accessanalysis;

public class AccessAnalysisService {
}
