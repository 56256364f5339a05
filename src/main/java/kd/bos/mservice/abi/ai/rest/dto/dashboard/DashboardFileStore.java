/*
 * Keeps AI dashboards as JSON files in the ABI file service, with a per-session index file beside
 * them so that a whole session can be cleaned up at once. createDashboard writes the dashboard
 * file and then appends its id to the session index. saveQueries reads the whole dashboard,
 * patches its queries map in memory and rewrites the file once. deleteBySessionId reads the index,
 * deletes each listed dashboard and then the index itself. Every read and write goes through
 * readFile and writeFile, which turn a map into UTF-8 JSON and back.
 */
package kd.bos.mservice.abi.ai.rest.dto.dashboard;

import com.kingdee.abi.filesystem.manager.FileFactory;
import com.kingdee.abi.filesystem.manager.api.IFile;
import com.kingdee.abi.filesystem.manager.api.IFileUpdater;
import com.kingdee.abi.filesystem.manager.api.IFileVisitor;
import com.kingdee.abi.filesystem.manager.api.IWriteCall;
import com.kingdee.abi.filesystem.manager.model.PersistentFileType;
import com.kingdee.abi.filesystem.stream.ABIInputStream;
import com.kingdee.abi.util.CloseUtil;
import com.kingdee.abi.util.JsonUtil;
import com.kingdee.abi.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 仪表板文件存储：使用 ABI 平台文件服务。
 * <p>
 * 主文件 fileId = dashboardId，内容为完整仪表板 JSON。<br/>
 * 索引文件 fileId = "sidx_" + sessionId，内容为 { "dashboardIds": [...] }，
 * 用于按 sessionId 清理。
 */
public class DashboardFileStore {

    /**
     * Dashboards and session indexes share this one file type, so they are told apart only by
     * their ids.
     */
    private static final PersistentFileType FILE_TYPE = PersistentFileType.AI_DASHBOARD;
    /**
     * A UUID string holds only hex digits and hyphens, so a generated dashboardId can never begin
     * with this prefix and clash with an index name.
     */
    private static final String SESSION_INDEX_PREFIX = "sidx_";

    /**
     * patchMode 取值：
     * <ul>
     *   <li>{@code replace}（默认）— 以本次传入的 queryData 覆盖原有同 queryKey 条目。</li>
     *   <li>{@code mergeFilterParams} — 仅更新 filterParams，按 paramName 去重后与已有 filterParams 合并；
     *       linkageDimensions 显式给出时亦覆盖，其余字段保持原值不变。</li>
     * </ul>
     */
    public static final String PATCH_MODE_REPLACE = "replace";
    /**
     * patchMode is matched with equals, so the case must be exact. Null and any unrecognised value
     * take the replace path.
     */
    public static final String PATCH_MODE_MERGE_FILTER_PARAMS = "mergeFilterParams";

    /**
     * 创建仪表板并持久化创建信息。
     *
     * @return 新生成的 dashboardId
     */
    public String createDashboard(String subjectId, String sessionId, String name) throws IOException {
        String dashboardId = UUID.randomUUID().toString();

        Map<String, Object> data = new HashMap<String, Object>();
        data.put("dashboardId", dashboardId);
        data.put("subjectId", subjectId);
        data.put("sessionId", sessionId);
        // A null name is stored as an empty string, so readers always find a string here.
        data.put("name", name != null ? name : "");
        // Date.toString gives readable text in the default time zone, not epoch milliseconds.
        data.put("createdAt", new Date().toString());
        // saveQueries later fills this map, keyed by queryKey.
        data.put("queries", new HashMap<String, Object>());

        this.writeFile(dashboardId, data);
        // addToSessionIndex logs its own failures and does not throw them, so the dashboard file
        // and its returned id stand even when the index could not be updated.
        this.addToSessionIndex(sessionId, dashboardId);

        return dashboardId;
    }

    /**
     * 加载仪表板完整数据（包含 queries，若文件不存在返回 null）。
     */
    public Map<String, Object> load(String dashboardId) throws IOException {
        return this.readFile(dashboardId);
    }

    /**
     * 检查仪表板是否存在
     */
    public boolean exists(String dashboardId) {
        IFileVisitor visitor = FileFactory.newFileVisitor(FILE_TYPE, dashboardId);
        return visitor.exists();
    }

    /**
     * 更新仪表板的查询列表（覆盖写）。
     * <p>每个 queryData 须含 {@code queryKey}，缺失或为空的条目被跳过；可选 {@code patchMode} 控制合并策略：
     * <ul>
     *   <li>不传 / {@code replace}：整段覆盖原有同 queryKey 条目。</li>
     *   <li>{@code mergeFilterParams}：原有条目不存在则抛错；按 paramName 去重合并 filterParams，
     *       其余字段保持原值不变。</li>
     * </ul>
     */
    public void saveQueries(String dashboardId, List<Map<String, Object>> queryList) throws IOException {
        // The whole document is loaded and changed in memory, then written once at the end.
        // Queries that are not named in queryList keep their stored values.
        Map<String, Object> data = this.readFile(dashboardId);
        if (data == null) {
            throw new IOException("仪表板不存在: " + dashboardId);
        }

        @SuppressWarnings("unchecked")
        Map<String, Object> queries = (Map<String, Object>) data.get("queries");
        // This covers a file written without a queries map.
        if (queries == null) {
            queries = new HashMap<String, Object>();
            data.put("queries", queries);
        }

        for (Map<String, Object> queryData : queryList) {
            // The value is cast to String, so a non-string queryKey throws ClassCastException
            // instead of being skipped.
            String queryKey = (String) queryData.get("queryKey");
            if (queryKey == null || queryKey.trim().isEmpty()) {
                continue;
            }

            String patchMode = (String) queryData.get("patchMode");
            if (PATCH_MODE_MERGE_FILTER_PARAMS.equals(patchMode)) {
                Object existing = queries.get(queryKey);
                // This throw happens before writeFile, so earlier entries already patched in
                // memory are never saved and the file keeps its old content.
                if (!(existing instanceof Map)) {
                    throw new IOException("mergeFilterParams 要求 queryKey 已存在: " + queryKey);
                }

                @SuppressWarnings("unchecked")
                Map<String, Object> existingEntry = (Map<String, Object>) existing;

                @SuppressWarnings("unchecked")
                List<Map<String, Object>> incomingParams = (List<Map<String, Object>>) queryData.get("filterParams");
                Object oldParamsObj = existingEntry.get("filterParams");
                @SuppressWarnings("unchecked")
                List<Map<String, Object>> oldParams = oldParamsObj instanceof List
                        ? (List<Map<String, Object>>) oldParamsObj
                        : new ArrayList<Map<String, Object>>();
                // Example: old [{paramName:a,v:1},{paramName:b}] and incoming
                // [{paramName:a,v:2},{paramName:c}] give [a with v:2, b, c].
                List<Map<String, Object>> merged = mergeFilterParamsByName(oldParams, incomingParams);
                // existingEntry is the map inside data itself, so this change reaches the file
                // when data is written.
                existingEntry.put("filterParams", merged);

                // linkageDimensions 若本次显式给出亦覆盖，其他字段保持不变
                if (queryData.containsKey("linkageDimensions") && queryData.get("linkageDimensions") != null) {
                    existingEntry.put("linkageDimensions", queryData.get("linkageDimensions"));
                }

                queries.put(queryKey, existingEntry);
                continue;
            }

            // replace：整段覆盖（去掉 patchMode 字段，不落盘）
            Map<String, Object> clean = new HashMap<String, Object>(queryData);
            // The entry is copied before patchMode is removed, so the caller's map is not changed.
            clean.remove("patchMode");
            // Replace drops every stored field that the new data does not carry.
            queries.put(queryKey, clean);
        }

        // 写回（覆盖写，失败时原文件仍在）
        this.writeFile(dashboardId, data);
    }

    /**
     * 按 paramName 去重合并两组筛选参数。
     * <p>incoming 中同名条目整体覆盖 base 中对应条目；{@code base} 中本次未提到的条目原样保留。</p>
     */
    private static List<Map<String, Object>> mergeFilterParamsByName(List<Map<String, Object>> base,
            List<Map<String, Object>> incoming) {
        // With nothing incoming, base comes back as the same list object, not a copy. Only a null
        // base becomes a new empty list.
        if (incoming == null || incoming.isEmpty()) {
            return base == null ? new ArrayList<Map<String, Object>>() : base;
        }
        // LinkedHashMap keeps base order. A name that is overridden keeps its old position, and
        // new names are appended at the end.
        Map<String, Map<String, Object>> byName = new LinkedHashMap<String, Map<String, Object>>();
        if (base != null) {
            for (Map<String, Object> p : base) {
                if (p == null) {
                    continue;
                }
                Object name = p.get("paramName");
                // When incoming is non-empty, null entries and entries without a paramName are
                // left out of the result.
                if (name != null) {
                    // String.valueOf makes the keys 1 and "1" the same name.
                    byName.put(String.valueOf(name), p);
                }
            }
        }
        for (Map<String, Object> p : incoming) {
            if (p == null) {
                continue;
            }
            Object name = p.get("paramName");
            if (name != null) {
                byName.put(String.valueOf(name), p);
            }
        }
        return new ArrayList<Map<String, Object>>(byName.values());
    }

    /**
     * 按 sessionId 删除所有关联的仪表板文件
     */
    @SuppressWarnings("unchecked")
    public void deleteBySessionId(String sessionId) {
        try {
            String indexFileName = SESSION_INDEX_PREFIX + sessionId;
            Map<String, Object> indexData = this.readFile(indexFileName);
            // A session with no index file has nothing to clean up.
            if (indexData == null) {
                return;
            }

            List<String> dashboardIds = (List<String>) indexData.get("dashboardIds");
            if (dashboardIds != null) {
                for (String dashboardId : dashboardIds) {
                    // deleteFileQuietly logs each failure and moves on, so one bad file does not
                    // stop the rest.
                    this.deleteFileQuietly(dashboardId);
                }
            }

            // 删除索引文件自身
            this.deleteFileQuietly(indexFileName);
        } catch (Exception e) {
            // Failures are logged and never thrown, so callers see no exception from this cleanup.
            LogUtil.warn("按 sessionId 删除仪表板失败: " + sessionId + ", " + e.getMessage());
        }
    }

    /**
     * 将 dashboardId 追加到 session 索引文件中
     */
    @SuppressWarnings("unchecked")
    private void addToSessionIndex(String sessionId, String dashboardId) {
        try {
            String indexFileName = SESSION_INDEX_PREFIX + sessionId;
            Map<String, Object> indexData = this.readFile(indexFileName);

            List<String> ids;
            if (indexData != null) {
                // The decoded list is copied into a new ArrayList before appending. If an index
                // has no dashboardIds key, this copy throws NullPointerException, which the catch
                // below logs.
                ids = new ArrayList<String>((List<String>) indexData.get("dashboardIds"));
            } else {
                indexData = new HashMap<String, Object>();
                ids = new ArrayList<String>();
            }

            // Re-adding an id that is already listed leaves the list unchanged.
            if (!ids.contains(dashboardId)) {
                ids.add(dashboardId);
            }

            indexData.put("dashboardIds", ids);
            // The whole index is rewritten, not appended to.
            this.writeFile(indexFileName, indexData);
        } catch (Exception e) {
            LogUtil.warn("更新 session 索引失败: sessionId=" + sessionId + ", " + e.getMessage());
        }
    }

    // ---- 底层文件读写 ----

    private void writeFile(String dashboardId, Object data) throws IOException {
        String json = JsonUtil.encodeToString(data);
        final byte[] bytes = json.getBytes(StandardCharsets.UTF_8);

        // The same id lookup serves both dashboard files and session index files.
        IFile file = (IFile) FileFactory.newPersistentFile(FILE_TYPE).findFile(FILE_TYPE, dashboardId);
        file.write(new IWriteCall() {
            @Override
            public void call(OutputStream os) throws IOException {
                // The full JSON payload is written in a single call.
                os.write(bytes);
                os.flush();
            }
        }, true);
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> readFile(String dashboardId) throws IOException {
        IFileVisitor visitor = FileFactory.newFileVisitor(FILE_TYPE, dashboardId);
        // A missing file yields null, which callers treat as "not found".
        if (!visitor.exists()) {
            return null;
        }

        ABIInputStream is = null;
        try {
            is = visitor.getInputStream();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            // The file is read in 4 KB chunks until read returns -1.
            while ((len = is.read(buf)) != -1) {
                baos.write(buf, 0, len);
            }
            // The bytes are decoded as UTF-8, matching the encoding used in writeFile.
            String json = baos.toString("UTF-8");
            return (Map<String, Object>) JsonUtil.decodeFromString(json, Map.class);
        } finally {
            // The stream is closed whether decoding succeeds or throws.
            CloseUtil.close(new Closeable[]{is});
        }
    }

    private void deleteFileQuietly(String dashboardId) {
        try {
            IFileUpdater updater = FileFactory.newPersistentFile(FILE_TYPE).findFile(FILE_TYPE, dashboardId);
            // A file that is already gone is ignored.
            if (updater.exists()) {
                updater.delete();
            }
        } catch (Exception e) {
            LogUtil.warn("删除文件失败: " + dashboardId + ", " + e.getMessage());
        }
    }
}
