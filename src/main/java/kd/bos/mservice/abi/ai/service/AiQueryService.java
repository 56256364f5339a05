/*
 * Exposes query endpoints that take a string parameter map, check the required keys, and hand the
 * work to AiServiceDelegate or read a bundled SVG resource. Every public method returns bytes
 * built by ResponseUtil: either a success wrapper around a result map or an error output. Missing
 * or blank required keys short-circuit with a message before any delegate call. Exceptions thrown
 * inside a method are caught, logged and turned into an error response, so failures come back in
 * the returned bytes rather than being thrown.
 */
package kd.bos.mservice.abi.ai.service;

import com.kingdee.abi.common.context.IUserContextable;
import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.response.ResponseSuccessWrap;
import com.kingdee.abi.response.ResponseUtil;
import com.kingdee.abi.util.LogUtil;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import kd.bos.mservice.abi.ai.delegate.AiServiceDelegate;

/**
 * AI 服务通用查询入口。
 */
public class AiQueryService implements IUserContextable {

  private UserContext userContext;

  @Override
  public void setUserContext(UserContext userContext) {
    this.userContext = userContext;
  }

  /**
   * Requires a non-blank subjectId and sql, and the map returned by the delegate becomes the
   * success payload unchanged.
   */
  public byte[] sqlExecute(Map<String, String> params) {
    try {
      String subjectId = params.get("subjectId");
      String sql = params.get("sql");

      if (isEmpty(subjectId) || isEmpty(sql)) {
        return error("subjectId 和 sql 不能为空");
      }

      Map<String, Object> result = AiServiceDelegate.sqlExecute(subjectId, sql);
      return ok(result);
    } catch (Exception e) {
      return error(e);
    }
  }

  /**
   * dashboardId and queryKey are required, while filters and linkage may be absent and are then
   * passed on as null.
   */
  public byte[] executeRegisteredQuery(Map<String, String> params) {
    try {
      String dashboardId = params.get("dashboardId");
      String queryKey = params.get("queryKey");
      String filters = params.get("filters");
      String linkage = params.get("linkage");

      if (isEmpty(dashboardId) || isEmpty(queryKey)) {
        return error("dashboardId 和 queryKey 不能为空");
      }

      Map<String, Object> result = AiServiceDelegate.executeRegisteredQuery(dashboardId, queryKey, filters, linkage);
      return ok(result);
    } catch (Exception e) {
      return error(e);
    }
  }

  /**
   * Differs from executeRegisteredQuery only in the delegate method it calls; validation and
   * response shaping are the same.
   */
  public byte[] previewRegisteredQuery(Map<String, String> params) {
    try {
      String dashboardId = params.get("dashboardId");
      String queryKey = params.get("queryKey");
      String filters = params.get("filters");
      String linkage = params.get("linkage");

      if (isEmpty(dashboardId) || isEmpty(queryKey)) {
        return error("dashboardId 和 queryKey 不能为空");
      }

      Map<String, Object> result = AiServiceDelegate.previewRegisteredQuery(dashboardId, queryKey, filters, linkage);
      return ok(result);
    } catch (Exception e) {
      return error(e);
    }
  }

  public byte[] getDashboardIconSprite(Map<String, String> params) {
    try {
      // The leading slash resolves the path from the classpath root, not relative to this class's
      // package.
      InputStream is = getClass().getResourceAsStream("/dashboard/icon-sprite.svg");
      if (is == null) return error("图标文件不存在");
      try {
        // available() 可能小于资源全长，缓冲区满则扩容，读到流结束为止
        byte[] bytes = new byte[Math.max(is.available(), 4096)];
        int offset = 0, read;
        while ((read = is.read(bytes, offset, bytes.length - offset)) != -1) {
          offset += read;
          // A read that fills the buffer exactly doubles it before the next read. For example, a
          // 5000-byte resource with available() at 0 starts at 4096, fills it, grows to 8192, then
          // reads the last 904 bytes and stops on -1 with offset 5000.
          if (offset == bytes.length) {
            bytes = Arrays.copyOf(bytes, bytes.length * 2);
          }
        }
        // Only the first offset bytes are decoded, so the unused tail of a grown buffer never
        // enters the SVG text.
        String svgContent = new String(bytes, 0, offset, StandardCharsets.UTF_8);
        Map<String, Object> result = new HashMap<>();
        result.put("svg", svgContent);
        return ok(result);
      } finally {
        is.close();
      }
    } catch (Exception e) {
      return error(e);
    }
  }

  /**
   * Whitespace-only values such as "  " count as empty and fail validation just like null.
   */
  private static boolean isEmpty(String s) {
    return s == null || s.trim().isEmpty();
  }

  private static byte[] ok(Object data) {
    return ResponseUtil.output(new ResponseSuccessWrap(data));
  }

  /**
   * Validation messages are wrapped in a RuntimeException for output without logging, unlike
   * caught exceptions.
   */
  private static byte[] error(String msg) {
    return ResponseUtil.output(new RuntimeException(msg));
  }

  private static byte[] error(Exception e) {
    LogUtil.error("AiQueryService error: " + e.getMessage(), e);
    return ResponseUtil.output(e);
  }
}
