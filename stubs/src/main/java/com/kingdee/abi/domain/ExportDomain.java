// Stand-in for the host platform's export domain; holds the export permission checker contract.
package com.kingdee.abi.domain;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.strategy.ICustomStrategy;
import com.kingdee.abi.export.common.exception.ExportNoCustomPermException;

import java.util.List;

public class ExportDomain {

    public interface IExportPermissionChecker extends ICustomStrategy {

        List<String> checkEntityPermission(String userId, String tag, List<String> listEntityName);

        void checkCustomPermission(UserContext userContext, String tag) throws ExportNoCustomPermException;
    }
}
