// Stand-in for the host platform's schema management request handler.
package com.kingdee.abi.schema;

public class SchemaManageService {
}
