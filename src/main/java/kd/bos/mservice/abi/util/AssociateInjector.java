/*
 * Runs before an annotated service method. It chooses the data source an IExecutable service will
 * use from a tag found in the call's first argument. Services that are not IExecutable, or calls
 * whose annotation has data unset, are left untouched.
 */
package kd.bos.mservice.abi.util;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.datasource.DataSourceCreatorFactory;
import com.kingdee.abi.core.exception.EnvCeilingException;
import com.kingdee.abi.service.Associate;
import com.kingdee.abi.service.IExecutable;
import com.kingdee.abi.util.MethodInvokeUtil;

import java.lang.reflect.Method;
import java.util.Map;

import kd.bos.mservice.abi.mock.DebugHelper;
import kd.bos.mservice.abishared.common.db.DBExecutorImpl;

public class AssociateInjector implements MethodInvokeUtil.IMethodAnnotationInjector<Associate> {
  public void injector(UserContext userContext, Object service, Method method, Associate annotation, Object... parameters) throws EnvCeilingException {
    String tag = null;
    if (annotation.data() && service instanceof IExecutable) {
      // This is an unchecked cast: a first argument that is not a Map fails with
      // ClassCastException, and an empty parameters array fails with
      // ArrayIndexOutOfBoundsException.
      Map<String, String> parameterMap = (Map<String, String>)parameters[0];
      // tag is always null at this point, so "tableId" is read first and "tag" is used only when
      // tableId is absent.
      if (tag == null)
        tag = parameterMap.get("tableId"); 
      if (tag == null)
        tag = parameterMap.get("tag"); 
      // the "mock" tag switches to the debug data source
      if ("mock".equalsIgnoreCase(tag)) {
        IExecutable executable = (IExecutable)service;
        executable.setDataSourceCreator(DebugHelper.getDataSourceCreator(null));
      } else {
        IExecutable executable = (IExecutable)service;
        // Any other tag, including null when neither key is present, is handed to the factory
        // together with the user context.
        executable.setDataSourceCreator(DataSourceCreatorFactory.getDataSourceCreator(userContext, DBExecutorImpl.getInstance(), tag));
      } 
    } 
  }
}
