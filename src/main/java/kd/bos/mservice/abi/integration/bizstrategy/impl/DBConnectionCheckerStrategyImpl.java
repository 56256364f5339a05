/*
 * Guards database connection requests. When the platform's reflection security is on, it finds the
 * first caller outside MCDBUtil and throws DBConnectionCheckException if that caller is a customer
 * class.
 */
package kd.bos.mservice.abi.integration.bizstrategy.impl;

import com.kingdee.abi.common.i18n.Messages;
import com.kingdee.abi.data.domain.source.db.IDBConnectionCheckerStrategy;
import com.kingdee.abi.data.exception.db.AbstractDBConnectException;

import kd.bos.dc.utils.MCDBUtil;
import kd.bos.mservice.abi.data.exception.DBConnectionCheckException;
import kd.bos.security.KDCallerInfo;
import kd.bos.security.KDReflection;

public class DBConnectionCheckerStrategyImpl implements IDBConnectionCheckerStrategy {
    @Override
    public void check() throws AbstractDBConnectException {
        // With security off, or when the caller is not a customer class, check returns normally
        // and nothing is thrown.
        if (KDReflection.isEnableSecurity()) {
            KDCallerInfo caller = KDReflection.getCallerClassUntilNot(new Class[]{MCDBUtil.class});
            if (KDReflection.isCustomerClass(caller.getCallerClass())) {
                // The message names the calling class and method as Class#method, using the
                // localized text or its built-in default.
                String msg = String.format(
                        String.format(Messages.getMLS("dbConnectionCheckerException",
                                        "由于系统限制，禁止获取数据库连接：%s#%s",
                                        Messages.ProjectName.MSERVICE_ABI
                                ),
                                caller.getCallerClass().getName(),
                                KDReflection.getCallerMethodName(caller.getCallStackDepth())
                        )
                );
                throw new DBConnectionCheckException(msg);
            }
        }
    }

    @Override
    public String getId() {
        return IDBConnectionCheckerStrategy.class.getName();
    }
}
