// Stand-in for the host platform's transaction management handed to services and domains.
package com.kingdee.abi.common.dao;

public interface ITransactionManagement {
}
