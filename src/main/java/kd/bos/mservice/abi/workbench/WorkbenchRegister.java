/*
 * Binds the workbench request path to WorkbenchService in ServiceFactory, so lookups of that path
 * resolve to the class.
 */
package kd.bos.mservice.abi.workbench;

import com.kingdee.abi.common.framework.server.dependency.ServiceFactory;
import kd.bos.mservice.abi.workbench.service.WorkbenchService;

/**
 * 工作台注册
 */
public class WorkbenchRegister {

    private static final String PATH = "/abi/workbench.do";

    public static void regist() {
        ServiceFactory.regist(PATH, WorkbenchService.class);
    }
}
