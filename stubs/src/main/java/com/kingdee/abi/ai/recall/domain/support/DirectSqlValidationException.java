// Stand-in for the host's direct-SQL validation failure (unchecked).
package com.kingdee.abi.ai.recall.domain.support;

public class DirectSqlValidationException extends RuntimeException {

    public DirectSqlValidationException(String message) {
        super(message);
    }
}
