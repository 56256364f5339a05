// Stand-in for the host platform's analysis-center runtime request handler.
package com.kingdee.abi.publish.target.analysiscenter;

public class AnalysisCenterRuntimeService {
}
