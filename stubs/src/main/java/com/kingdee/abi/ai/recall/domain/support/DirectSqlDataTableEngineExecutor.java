// Stand-in for the host's subject data engine: runs the SQL in the H2 schema named after the subject.
package com.kingdee.abi.ai.recall.domain.support;

import com.kingdee.abi.ai.recall.model.dto.DirectSqlQueryResultDTO;
import com.kingdee.abi.common.dao.IDBExecutor;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.mservice.abishared.common.db.DBExecutorImpl;

public final class DirectSqlDataTableEngineExecutor {

    private DirectSqlDataTableEngineExecutor() {
    }

    public static DirectSqlQueryResultDTO query(IDBExecutor dbExecutor, String subjectId, String sql) throws SQLException {
        try (Connection conn = DBExecutorImpl.getInstance().getConnection()) {
            conn.setSchema(subjectId);
            try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(sql)) {
                ResultSetMetaData meta = rs.getMetaData();
                List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
                while (rs.next()) {
                    Map<String, Object> row = new LinkedHashMap<String, Object>();
                    for (int i = 1; i <= meta.getColumnCount(); i++) {
                        row.put(meta.getColumnLabel(i), rs.getObject(i));
                    }
                    rows.add(row);
                }
                DirectSqlQueryResultDTO dto = new DirectSqlQueryResultDTO();
                dto.setRows(rows);
                return dto;
            }
        }
    }

    /** Turns java.time values of the rows into java.util.Date. */
    public static void convertTemporalToDate(DirectSqlQueryResultDTO dto) {
        for (Map<String, Object> row : dto.getRows()) {
            for (Map.Entry<String, Object> e : row.entrySet()) {
                Object v = e.getValue();
                Instant instant = null;
                if (v instanceof LocalDateTime) {
                    instant = ((LocalDateTime) v).atZone(ZoneId.systemDefault()).toInstant();
                } else if (v instanceof LocalDate) {
                    instant = ((LocalDate) v).atStartOfDay(ZoneId.systemDefault()).toInstant();
                } else if (v instanceof OffsetDateTime) {
                    instant = ((OffsetDateTime) v).toInstant();
                }
                if (instant != null) {
                    e.setValue(Date.from(instant));
                }
            }
        }
    }
}
