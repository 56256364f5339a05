/*
 * Builds a data source creator that reads debug data for the current user through the shared
 * DBExecutorImpl.
 */
package kd.bos.mservice.abi.mock;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.datasource.DataSourceCreatorFactory;
import com.kingdee.abi.domain.AbstractDomain;

import kd.bos.mservice.abishared.common.db.DBExecutorImpl;

/**
 * 调试数据源：标签为 mock 的请求读取调试数据。
 */
public class DebugHelper {

    private static final String MOCK_TAG = "mock";

    /**
     * @param mockName 调试数据名，为空时使用默认的 mock 数据
     */
    public static AbstractDomain.IDataSourceCreator getDataSourceCreator(String mockName) {
        // Only null falls back to the "mock" tag; an empty name is passed on as given.
        return DataSourceCreatorFactory.getDataSourceCreator(UserContext.getCurrent(), DBExecutorImpl.getInstance(),
                mockName == null ? MOCK_TAG : mockName);
    }
}
