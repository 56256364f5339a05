// Stand-in for the host's theme (subject) management service: themes and dashboards in T_ABI_THEME / T_ABI_DASHBOARD.
package com.kingdee.abi.manage;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.filesystem.manager.FileFactory;
import com.kingdee.abi.filesystem.manager.api.IFileVisitor;
import com.kingdee.abi.filesystem.manager.model.PersistentFileType;
import com.kingdee.abi.filesystem.stream.ABIInputStream;
import com.kingdee.abi.response.ResponseSuccessWrap;
import com.kingdee.abi.response.ResponseUtil;
import com.kingdee.abi.util.CloseUtil;
import com.kingdee.abi.util.JsonUtil;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ThemeService {

    private static final String THEME_COLUMNS = "FID, FNAME, FSPACEID, FCREATORID, FMODIFYTIME";

    private UserContext userContext;
    private IDBExecutor dbExecutor;
    private ITransactionManagement tx;

    public void setUserContext(UserContext userContext) {
        this.userContext = userContext;
    }

    public void setDBExecutor(IDBExecutor dbExecutor) {
        this.dbExecutor = dbExecutor;
    }

    public void setTx(ITransactionManagement tx) {
        this.tx = tx;
    }

    /** A theme may be used by its creator and within its own space (the user's space id is the user id). */
    public byte[] checkThemePermission(String themeId) {
        try {
            List<Map<String, Object>> rows = dbExecutor.query(
                    "SELECT FID FROM T_ABI_THEME WHERE FID = ? AND (FCREATORID = ? OR FSPACEID = ?)",
                    new Object[] {themeId, userContext.getUserId(), userContext.getUserId()}, ThemeService::rows);
            return ResponseUtil.output(new ResponseSuccessWrap(!rows.isEmpty()));
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    public byte[] checkDashboardPermission(String dsbId) {
        try {
            List<Map<String, Object>> rows = dbExecutor.query(
                    "SELECT FID FROM T_ABI_DASHBOARD WHERE FID = ? AND FCREATORID = ?",
                    new Object[] {dsbId, userContext.getUserId()}, ThemeService::rows);
            return ResponseUtil.output(new ResponseSuccessWrap(!rows.isEmpty()));
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    /** One page of the themes of a space; "keyword" narrows by name. */
    public byte[] loadSubject(Map<String, String> params) {
        try {
            String spaceId = params.get("spaceId");
            int page = Math.max(1, Integer.parseInt(params.get("page")));
            int size = Math.max(1, Integer.parseInt(params.get("size")));
            String keyword = params.get("keyword");
            String like = "%" + (keyword == null ? "" : keyword) + "%";
            List<Map<String, Object>> all = dbExecutor.query("SELECT " + THEME_COLUMNS
                    + " FROM T_ABI_THEME WHERE FSPACEID = ? AND FNAME LIKE ? ORDER BY FMODIFYTIME DESC, FID",
                    new Object[] {spaceId, like}, ThemeService::rows);
            int from = Math.min(all.size(), (page - 1) * size);
            int to = Math.min(all.size(), from + size);
            Map<String, Object> data = new LinkedHashMap<String, Object>();
            data.put("total", all.size());
            data.put("page", page);
            data.put("size", size);
            data.put("list", new ArrayList<Map<String, Object>>(all.subList(from, to)));
            return ResponseUtil.output(new ResponseSuccessWrap(data));
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    /** The named themes of the space with their content, as the import reads them back. */
    public byte[] exportSubject(Map<String, String> params) {
        try {
            String spaceId = params.get("spaceId");
            String[] themeIds = JsonUtil.decodeFromString(params.get("themeIds"), String[].class);
            List<Map<String, Object>> exported = new ArrayList<Map<String, Object>>();
            for (String themeId : themeIds) {
                exported.addAll(dbExecutor.query("SELECT FID, FNAME, FCONTENT FROM T_ABI_THEME WHERE FID = ? AND FSPACEID = ?",
                        new Object[] {themeId, spaceId}, ThemeService::rows));
            }
            return ResponseUtil.output(new ResponseSuccessWrap(exported));
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    /** Reads an exported theme list from the uploaded file and writes it into the space. */
    public byte[] importSelectedTheme(Map<String, String> params) {
        ABIInputStream in = null;
        try {
            String spaceId = params.get("spaceId");
            boolean overwrite = "overwrite".equals(params.get("sourceStrategy"));
            IFileVisitor file = FileFactory.newFileVisitor(PersistentFileType.TEMP, params.get("fileName"));
            if (!file.exists()) {
                throw new IllegalArgumentException("file not found: " + params.get("fileName"));
            }
            in = file.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n = in.read(buf); n >= 0; n = in.read(buf)) {
                bos.write(buf, 0, n);
            }
            Map[] themes = JsonUtil.decodeFromString(new String(bos.toByteArray(), StandardCharsets.UTF_8), Map[].class);
            List<String> imported = new ArrayList<String>();
            Timestamp now = new Timestamp(System.currentTimeMillis());
            for (Map theme : themes) {
                String id = (String) theme.get("FID");
                boolean exists = !dbExecutor.query("SELECT FID FROM T_ABI_THEME WHERE FID = ?", new Object[] {id},
                        ThemeService::rows).isEmpty();
                if (exists && !overwrite) {
                    continue;
                }
                if (exists) {
                    dbExecutor.execute("UPDATE T_ABI_THEME SET FNAME = ?, FCONTENT = ?, FSPACEID = ?, FMODIFYTIME = ? WHERE FID = ?",
                            new Object[] {theme.get("FNAME"), theme.get("FCONTENT"), spaceId, now, id});
                } else {
                    dbExecutor.execute("INSERT INTO T_ABI_THEME (FID, FNAME, FSPACEID, FCREATORID, FCONTENT, FMODIFYTIME) VALUES (?, ?, ?, ?, ?, ?)",
                            new Object[] {id, theme.get("FNAME"), spaceId, userContext.getUserId(), theme.get("FCONTENT"), now});
                }
                imported.add(id);
            }
            return ResponseUtil.output(new ResponseSuccessWrap(imported));
        } catch (Exception e) {
            return ResponseUtil.output(e);
        } finally {
            CloseUtil.close(in);
        }
    }

    /** Every theme the user created or that lies in the user's space. */
    public byte[] loadAllSubjects(Map<String, Object> params) {
        try {
            return ResponseUtil.output(new ResponseSuccessWrap(dbExecutor.query("SELECT " + THEME_COLUMNS
                    + " FROM T_ABI_THEME WHERE FCREATORID = ? OR FSPACEID = ? ORDER BY FNAME",
                    new Object[] {userContext.getUserId(), userContext.getUserId()}, ThemeService::rows)));
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    /** The theme named by "subjectId" with its content and its dashboards. */
    public byte[] loadSubjectMeta(Map<String, Object> params) {
        try {
            Object subjectId = params.get("subjectId");
            List<Map<String, Object>> themes = dbExecutor.query("SELECT " + THEME_COLUMNS + ", FCONTENT FROM T_ABI_THEME WHERE FID = ?",
                    new Object[] {subjectId}, ThemeService::rows);
            if (themes.isEmpty()) {
                throw new IllegalArgumentException("subject not found: " + subjectId);
            }
            Map<String, Object> meta = themes.get(0);
            meta.put("dashboards", dbExecutor.query("SELECT FID, FNAME FROM T_ABI_DASHBOARD WHERE FTHEMEID = ?",
                    new Object[] {subjectId}, ThemeService::rows));
            return ResponseUtil.output(new ResponseSuccessWrap(meta));
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    private static List<Map<String, Object>> rows(ResultSet rs) throws SQLException {
        ResultSetMetaData meta = rs.getMetaData();
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        while (rs.next()) {
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            for (int i = 1; i <= meta.getColumnCount(); i++) {
                Object value = rs.getObject(i);
                row.put(meta.getColumnLabel(i), value instanceof java.sql.Clob ? rs.getString(i) : value);
            }
            rows.add(row);
        }
        return rows;
    }
}
