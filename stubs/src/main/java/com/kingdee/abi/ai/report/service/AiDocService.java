// Stand-in for the host platform's AI report document request handler.
package com.kingdee.abi.ai.report.service;

public class AiDocService {
}
