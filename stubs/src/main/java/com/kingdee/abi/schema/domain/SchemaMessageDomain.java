// Stand-in for the host platform's embedded schema message domain.
package com.kingdee.abi.schema.domain;

public class SchemaMessageDomain {
}
