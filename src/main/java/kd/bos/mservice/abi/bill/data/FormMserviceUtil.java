/*
 * Wraps remote calls to the BOS FormService for Qing analysis: filter parameters, page creation,
 * app ids, templates, column metadata and linkage data. Most calls funnel through
 * invokeBOSServiceByFormId. It prefers a delegate registered for the current thread and otherwise
 * dispatches through DispatchServiceHelper, wrapping dispatch failures in FormAPICallException. A
 * delegate set with regLocalBosInvoker stays attached to the thread until removeLocalBosInvoker
 * runs, so every later routed call on that thread goes through it. Results are cast to the
 * expected type, and error payloads that come back as JSON strings are turned into exceptions by
 * parseError.
 */
package kd.bos.mservice.abi.bill.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.internal.LinkedTreeMap;
import com.kingdee.abi.common.cache.LinkageFormInfo;
import com.kingdee.abi.util.JsonUtil;
import com.kingdee.abi.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.qing.QingMeta;
import kd.bos.entity.qing.model.Template;
import kd.bos.form.FormShowParameter;
import kd.bos.mservice.abi.bill.exception.FormAPICallException;
import kd.bos.mservice.abi.bill.preparedata.IBillFormServiceDelegate;
import kd.bos.mvc.cache.PageCache;
import kd.bos.servicehelper.DispatchServiceHelper;

/**
 * FormMservice助手
 *
 */
public class FormMserviceUtil {

    /**
     * Holds one delegate per thread; while it is set, it replaces remote dispatch for every call
     * routed through invokeBOSServiceByFormId on that thread.
     */
    private static ThreadLocal<IBillFormServiceDelegate> localBosInvoker = new ThreadLocal<>();

    /**
     * FormService 服务名
     */
    private final static String FORMSERVICE = "FormService";

    /**
     * 注册本地客户自定义的BOS调用方。
     * @param billFormServiceDelegate  BillFormServiceDelegate
     */
    public static void regLocalBosInvoker(IBillFormServiceDelegate billFormServiceDelegate) {
        localBosInvoker.set(billFormServiceDelegate);
    }

    /**
     * 移除掉本地客户自定义的BOS调用方。
     */
    public static void removeLocalBosInvoker() {
        localBosInvoker.set(null);
    }

    public static Object invokeBOSServiceByFormId(String appid, String serviceName, String methodName, Object... paras) throws FormAPICallException
    {
        IBillFormServiceDelegate delegate = localBosInvoker.get();
        if(null != delegate){
            // The delegate's result is returned as is, and the call sits outside the try, so
            // exceptions from the delegate are not wrapped here.
            return  delegate.invokeBOSService(appid,serviceName,methodName,paras);
        }

        try {
            return DispatchServiceHelper.invokeBOSService(appid,serviceName, methodName, paras);
        }
        catch (Exception e) {
            // Any dispatch failure, checked or unchecked, reaches callers as a
            // FormAPICallException.
            throw new FormAPICallException(e);
        }
    }

    public static String getFilterParameter(String appid, String pageId, String ctrKey) throws FormAPICallException {

        String filterParameter = (String) invokeFormService(appid, "getQingQueryFilterParameter", pageId, ctrKey);
        // The check is on debug mode but the write is at info level, so the filter text is logged
        // only while debugging is enabled.
        if (LogUtil.isDebugEnabled()) {
            LogUtil.info(String.format("pageId: %s ctrKey:%s filterParameter:%s", pageId, ctrKey, filterParameter));
        }
        return filterParameter;
    }

    public static String getPageId(String appid, String filterParameter) throws FormAPICallException {
        return (String) invokeFormService(appid,"createPage", filterParameter);
    }

    public static Object invokeFormService(String appid, String methodName, Object... paras) throws FormAPICallException {
        return invokeBOSServiceByFormId(appid, FORMSERVICE, methodName, paras);
    }

    public static String getAppId(String bizTag) throws FormAPICallException {
        // Unlike the other helpers, this always targets the fixed "bos" app rather than a
        // caller-supplied app id.
        return (String) invokeBOSServiceByFormId("bos", FORMSERVICE, "getAppId", bizTag);
    }

    public static String getAppIdByPageId(String pageId) {
        // Reads the serialized FormShowParameter that the page cache stores under its simple class
        // name. It rebuilds the object from JSON and calls endInit before reading the app id,
        // without any remote call.
        PageCache pageCache = new PageCache(pageId);
        String parameter = pageCache.get(FormShowParameter.class.getSimpleName());
        FormShowParameter formShowParameter = FormShowParameter.fromJsonString(parameter);
        formShowParameter.endInit();
        return formShowParameter.getAppId();
    }

    public static Template getTemplate(String appid,String pageId, String ctrlKey) throws FormAPICallException {
        return (Template) invokeBOSServiceByFormId(appid, FORMSERVICE, "newQingAnalysisTemplate", pageId, ctrlKey);
    }

    public static FormAPICallException parseError(String listColumsJson) {
        String errorMessage = listColumsJson;
        try {
            // Expects an array whose first element holds a "p" array whose first object carries
            // "errorTitle"; for example, [{"p":[{"errorTitle":"X"}]}] yields the message X. Any
            // other shape is logged, and the raw string itself becomes the message.
            JsonArray listJson = new JsonParser().parse(listColumsJson).getAsJsonArray();
            JsonObject json = listJson.get(0).getAsJsonObject().get("p").getAsJsonArray().get(0).getAsJsonObject();
            errorMessage = json.get("errorTitle").getAsString();
        } catch(Exception e) {
            LogUtil.error("JsonParser().parse() occurs an exception!", e);
        }
        return new FormAPICallException(errorMessage);
    }

    public static QingMeta getQingMeta(String appid, String pageId, String ctrKey) throws FormAPICallException {
        long startTime = System.currentTimeMillis();
        Object formServiceResult = invokeFormService(appid, "getQingColumnsOfObject", pageId, ctrKey);

        if (LogUtil.isDebugEnabled()) {
            LogUtil.info("getQingColumnsOfObject cost time:" + (System.currentTimeMillis() - startTime)  + " pageId:" + pageId + "controllerKey:" + ctrKey);
        }

        // There are three outcomes. A QingMeta is returned, any other non-null result is treated
        // as a JSON error string and thrown through parseError, and null raises an exception
        // naming the page id.
        if (formServiceResult instanceof QingMeta) {
            return (QingMeta) formServiceResult;
        }

        if (formServiceResult != null) {
            throw FormMserviceUtil.parseError((String) formServiceResult);
        }
        StringBuilder sb = new StringBuilder();
        sb.append("getFormService().getQingColumnsOfObject() return null! ");
        sb.append("pageId is").append(pageId);
        throw new FormAPICallException(sb.toString());
    }

    public static List<LinkageFormInfo> getLinkageData(String appId, String pageId, String ctrKey) throws FormAPICallException {
        List<LinkageFormInfo> linkageFormInfos = new ArrayList<>(4);
        Object[] paramList = new Object[] {pageId, ctrKey};
        try {
            // Calls DispatchServiceHelper directly, so a thread-registered delegate is not used
            // here. The getLinkageData action and its arguments travel through FormService's
            // invokeAction.
            String result = (String) DispatchServiceHelper.invokeBOSService(appId, FORMSERVICE, "invokeAction", new Object[] {pageId, ctrKey, "getLinkageData", paramList, null});
            List<Object> resultList = JsonUtil.decodeFromString(result, ArrayList.class);

            if (resultList != null) {
                for (Object rs : resultList) {
                    LinkedTreeMap rsMap = (LinkedTreeMap) rs;
                    // Only result entries whose "a" equals "linkageInfos" are read. Their "p" list
                    // holds one map per linked form, and null entries are skipped.
                    if ("linkageInfos".equals(rsMap.get("a"))) {
                        List<LinkedTreeMap> rsDatas = (List<LinkedTreeMap>) rsMap.get("p");
                        for (Object rsData : rsDatas) {
                            if (rsData != null) {
                                Map<String, String> linkageData = (LinkedTreeMap<String, String>) rsData;
                                LinkageFormInfo info = new LinkageFormInfo();
                                // formKey arrives as a JSON string, which is decoded, given a
                                // PrimaryKey entry copied from formPrimaryKey and re-encoded. For
                                // example, {"id":"f"} with formPrimaryKey "7" becomes
                                // {"id":"f","PrimaryKey":"7"}.
                                Map<String, String> formKeyMap = JsonUtil.decodeFromString(linkageData.get("formKey"), HashMap.class);
                                formKeyMap.put("PrimaryKey", linkageData.get("formPrimaryKey"));
                                info.setFormKey(JsonUtil.encodeToString(formKeyMap));
                                info.setFormPrimaryKey(linkageData.get("formPrimaryKey"));
                                info.setFormDisplayName(linkageData.get("formDisplayName"));
                                linkageFormInfos.add(info);
                            }
                        }
                    }
                }
            }
            // A null or unmatched result yields an empty list, not null.
            return linkageFormInfos;
        } catch (Exception e) {
            // Parsing and cast failures are wrapped the same way as remote-call failures, so
            // callers only ever see FormAPICallException.
            throw new FormAPICallException(e);
        }
    }

}
