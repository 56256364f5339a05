// Stand-in for the host platform's report document content operator.
package com.kingdee.abi.resource.operator;

public class DocReportResourceContentOperator {
}
