/*
 * Builds LinkageFormInfo records that describe a form for linkage: a JSON form key, a display
 * name, a primary key and optional layout entries. Names and keys come from IntegratedHelperImpl,
 * and a null result means the entity lacks a display name, a primary key or a list view. The
 * private four-argument createLinkageFormInfo is the shared builder. Public entry points wrap it
 * and get layout form numbers either from the caller or from getLayoutInfoMap, which runs one
 * parameterised query on the meta database and groups form designs by entity number.
 */
package kd.bos.mservice.abi.util;

import com.google.gson.JsonSyntaxException;
import com.kingdee.abi.common.cache.LinkageFormInfo;
import com.kingdee.abi.util.CollectionUtils;
import com.kingdee.abi.util.JsonUtil;
import com.kingdee.abi.util.LogUtil;
import com.kingdee.abi.util.StringUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.mservice.abi.bill.data.FormMserviceUtil;
import kd.bos.mservice.abi.bill.exception.FormAPICallException;

public class LinkageFormInfoHelper {
  /**
   * These are the key names used in the form-key JSON and in the entity-name JSON. FORM_ID's value
   * is the same "FormId" literal that getDisplayNameByBizUiId reads.
   */
  private static String APP_ID = "AppId";
  
  private static String SYSTEM = "System";
  
  public static String FORM_ID = "FormId";
  
  private static String PRIMARY_KEY_HEAD = "PrimaryKeyHead";
  
  private static String FORM_NAME = "FormName";
  
  private static String UNION_FORM_NAME = "UnionFormName";
  
  private static String CTR_KEY = "CtrKey";
  
  /**
   * Callers append a placeholder list after IN. Only BaseFormModel and BillFormModel designs whose
   * ftype is not '2' are selected.
   */
  private static final String LOAD_LAYOUT_BY_ENTITY_NUMBER_SQL = "SELECT b.FNUMBER AS entityNumber,a.FNUMBER AS formNumber,a.FENTITYID AS fEntityId,a.FID AS fid FROM t_meta_formdesign a LEFT JOIN t_meta_entitydesign b ON a.FENTITYID = b.fid WHERE a.fmodeltype IN ( 'BaseFormModel', 'BillFormModel' ) AND a.ftype <> '2' AND b.fnumber IN ";
  
  /**
   * Shorthand that always loads layouts from the database.
   */
  public static LinkageFormInfo createLinkageFormInfoBySql(String appId, String entityNumber, String entityName, boolean isFormPrimaryKeyFullName) {
    return createLinkageFormInfoBySql(appId, entityNumber, entityName, true, isFormPrimaryKeyFullName);
  }
  
  /**
   * Returns null both for a null pageId and, after logging, when the form service call fails, so
   * callers cannot tell the two cases apart.
   */
  public static List<LinkageFormInfo> createLinkageInfoForDynamicForm(String appId, String pageId, String ctrKey) {
    if (pageId == null)
      return null; 
    try {
      return FormMserviceUtil.getLinkageData(appId, pageId, ctrKey);
    } catch (FormAPICallException e) {
      LogUtil.error("get dynamic form linkage data failed.", e);
      return null;
    } 
  }
  
  /**
   * Each caller-given form number is built with the same entityName JSON and skipped if its
   * builder returns null. Layouts are set only when the main info exists and the list is
   * non-empty, so an empty or null list leaves them unset.
   */
  public static LinkageFormInfo createLinkageFormInfo(String appId, String entityNumber, String entityName, List<String> formNumberList, boolean isFormPrimaryKeyFullName) {
    LinkageFormInfo linkageFormInfo = createLinkageFormInfo(appId, entityNumber, entityName, isFormPrimaryKeyFullName);
    List<LinkageFormInfo> layouts = new ArrayList<>();
    if (linkageFormInfo != null && CollectionUtils.isNotEmpty(formNumberList)) {
      LinkageFormInfo linkFormInfo;
      for (String formNumber : formNumberList) {
        linkFormInfo = createLinkageFormInfo(appId, formNumber, entityName, isFormPrimaryKeyFullName);
        if (linkFormInfo != null)
          layouts.add(linkFormInfo); 
      } 
      linkageFormInfo.setLayouts(layouts);
    } 
    return linkageFormInfo;
  }
  
  /**
   * entityNameInfo is either JSON holding PrimaryKeyHead, FormName and an optional UnionFormName,
   * or plain text.
   */
  private static LinkageFormInfo createLinkageFormInfo(String appId, String entityNumber, String entityNameInfo, boolean isFormPrimaryKeyFullName) {
    LinkageFormInfo linkFormInfo = new LinkageFormInfo();
    Map<String, String> formKey = new HashMap<>();
    String primaryKeyHead = null;
    String unoinFormName = null;
    String formName = null;
    try {
      // If the JSON lacks a key, that value stays null. A null formName is still written into the
      // form key.
      Map<String, String> entityNameMap = JsonUtil.decodeFromString(entityNameInfo, HashMap.class);
      primaryKeyHead = entityNameMap.get(PRIMARY_KEY_HEAD);
      unoinFormName = entityNameMap.get(UNION_FORM_NAME);
      formName = entityNameMap.get(FORM_NAME);
    } catch (JsonSyntaxException e) {
      // plain (non-JSON) entity name serves as both key head and form name
      primaryKeyHead = entityNameInfo;
      formName = entityNameInfo;
    } 
    // System is always "IERP", so form keys differ only by appId, entity number and names.
    formKey.put(SYSTEM, "IERP");
    formKey.put(APP_ID, appId);
    formKey.put(FORM_ID, entityNumber);
    formKey.put(FORM_NAME, formName);
    if (unoinFormName != null)
      formKey.put(UNION_FORM_NAME, unoinFormName); 
    linkFormInfo.setFormKey(JsonUtil.encodeToString(formKey));
    String formDisplayName = IntegratedHelperImpl.getEntityDisplayName(entityNumber);
    String formPrimaryKey = IntegratedHelperImpl.getEntityPrimaryKeyName(entityNumber);
    // Example: head "bill" and key "id" give "bill.id". A null head is concatenated as the text
    // "null"; a null key stays null.
    formPrimaryKey = isFormPrimaryKeyFullName && formPrimaryKey != null ? (primaryKeyHead + "." + formPrimaryKey) : formPrimaryKey;
    // All three checks must pass or nothing is returned. The list-view lookup runs only when both
    // the name and the key exist.
    if (formDisplayName == null || formPrimaryKey == null || !IntegratedHelperImpl.checkEntityHasListView(entityNumber))
      return null; 
    linkFormInfo.setFormDisplayName(formDisplayName);
    linkFormInfo.setFormPrimaryKey(formPrimaryKey);
    return linkFormInfo;
  }
  
  /**
   * With isNeedLayout false, the main info is returned with no layouts set.
   */
  public static LinkageFormInfo createLinkageFormInfoBySql(String appId, String entityNumber, String entityName, boolean isNeedLayout, boolean isFormPrimaryKeyFullName) {
    LinkageFormInfo linkageFormInfo = createLinkageFormInfo(appId, entityNumber, entityName, isFormPrimaryKeyFullName);
    if (linkageFormInfo != null && isNeedLayout)
      addLayoutByEntityNumber(linkageFormInfo, entityNumber, appId, entityName, isFormPrimaryKeyFullName); 
    return linkageFormInfo;
  }
  
  /**
   * Maps each entity number to its form numbers using a single query for the whole set. A null or
   * empty set returns an empty map without querying.
   */
  public static Map<String, List<String>> getLayoutInfoMap(Set<String> entityNumberSet) {
    final Map<String, List<String>> resultMap = new HashMap<>();
    if (CollectionUtils.isEmpty(entityNumberSet))
      return resultMap; 
    ResultSetHandler<Object> callBackHandler = new ResultSetHandler<Object>() {
        public Object handle(ResultSet rs) {
          // iRet never changes, so the handler always returns 0. The result that matters is
          // resultMap, which this anonymous class fills.
          int iRet = 0;
          try {
            while (rs.next()) {
              String formNumber = rs.getString("formNumber");
              String fEntityId = rs.getString("fEntityId");
              String fid = rs.getString("fid");
              String entityNumber = rs.getString("entityNumber");
              List<String> formNumberList = resultMap.get(entityNumber);
              if (CollectionUtils.isEmpty(formNumberList)) {
                formNumberList = new ArrayList<>();
                resultMap.put(entityNumber, formNumberList);
              } 
              // the entity's own form design goes first
              if (StringUtils.isNotBlank(fEntityId) && fEntityId.equals(fid)) {
                // Example: rows B, A, C in which A is the entity's own design give [A, B, C]. If
                // two rows match, the later one ends up first.
                formNumberList.add(0, formNumber);
                continue;
              } 
              formNumberList.add(formNumber);
            } 
          } catch (SQLException e) {
            // SQL failures while reading rows surface as a KDException carrying the SQL error
            // code.
            throw new KDException(e, BosErrorCode.sQL, String.format("Error:%s", e.getMessage()));
          } 
          return Integer.valueOf(iRet);
        }
      };
    String querySql = createQuerySql(entityNumberSet);
    // Parameters come from the same set in the same iteration order that createQuerySql used to
    // count its placeholders.
    Object[] queryParam = entityNumberSet.toArray();
    DB.query(DBRoute.meta, querySql, queryParam, callBackHandler);
    return resultMap;
  }
  
  /**
   * Example: a set of three entity numbers gives the base SQL followed by "(?,?,?)". An empty set
   * would give "()", but getLayoutInfoMap returns before calling this.
   */
  private static String createQuerySql(Set<String> entityNumberSet) {
    StringBuilder stringBuffer = new StringBuilder(LOAD_LAYOUT_BY_ENTITY_NUMBER_SQL);
    stringBuffer.append('(');
    int size = entityNumberSet.size();
    for (int i = 0; i < size; i++) {
      stringBuffer.append('?');
      if (i != size - 1)
        stringBuffer.append(','); 
    } 
    stringBuffer.append(')');
    return stringBuffer.toString();
  }
  
  /**
   * When the query finds no designs for the entity, the single layout is a copy of the main info's
   * form key, display name and primary key. When designs are found but every builder returns null,
   * layouts is set to an empty list.
   */
  private static void addLayoutByEntityNumber(LinkageFormInfo linkFormInfo, String entityNumber, String appId, String entityName, boolean isFormPrimaryKeyFullName) {
    Set<String> entityNumberSet = new HashSet<>();
    entityNumberSet.add(entityNumber);
    Map<String, List<String>> layoutInfoMap = getLayoutInfoMap(entityNumberSet);
    List<String> formNumberList = layoutInfoMap.get(entityNumber);
    List<LinkageFormInfo> layouts = new ArrayList<>();
    LinkageFormInfo linkageFormInfo;
    if (CollectionUtils.isNotEmpty(formNumberList)) {
      for (String formNumber : formNumberList) {
        // Every layout reuses entityName, so all layouts share the main form's names and primary
        // key head.
        linkageFormInfo = createLinkageFormInfo(appId, formNumber, entityName, isFormPrimaryKeyFullName);
        if (linkageFormInfo != null)
          layouts.add(linkageFormInfo); 
      } 
    } else {
      linkageFormInfo = new LinkageFormInfo();
      linkageFormInfo.setFormPrimaryKey(linkFormInfo.getFormPrimaryKey());
      linkageFormInfo.setFormKey(linkFormInfo.getFormKey());
      linkageFormInfo.setFormDisplayName(linkFormInfo.getFormDisplayName());
      layouts.add(linkageFormInfo);
    } 
    linkFormInfo.setLayouts(layouts);
  }
  
  /**
   * Decodes each id as JSON and looks up the display name for its FormId, adding it even when that
   * name is null. Any entry carrying a CtrKey discards every name collected so far and returns an
   * empty list. A null or empty input also gives an empty list.
   */
  public static List<String> getDisplayNameByBizUiId(List<String> bizUiIdList, String tag) {
    List<String> bizUiDisplayNameList = new LinkedList<>();
    if (null != bizUiIdList && bizUiIdList.size() > 0) {
      HashMap<String, String> bizUiIdMap = null;
      String bizUiDisplayName = "";
      int len = bizUiIdList.size();
      for (int i = 0; i < len; i++) {
        bizUiIdMap = JsonUtil.decodeFromString(bizUiIdList.get(i), HashMap.class);
        if (bizUiIdMap.get(CTR_KEY) != null)
          return new LinkedList<>(); 
        String formId = bizUiIdMap.get("FormId");
        bizUiDisplayName = IntegratedHelperImpl.getEntityDisplayName(formId);
        bizUiDisplayNameList.add(bizUiDisplayName);
      } 
    } 
    return bizUiDisplayNameList;
  }
}
