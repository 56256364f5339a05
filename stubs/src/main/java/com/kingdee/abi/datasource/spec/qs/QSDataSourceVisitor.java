// Stand-in for the host platform's QS data file reader (format of QSDataSourceWriter).
package com.kingdee.abi.datasource.spec.qs;

import com.kingdee.abi.datasource.exception.AbstractDataSourceException;
import com.kingdee.abi.datasource.exception.DataSourcePersistenceException;
import com.kingdee.abi.datasource.meta.DSFieldKey;
import com.kingdee.abi.datasource.model.filter.IPushdownFilter;
import com.kingdee.abi.datasource.spec.IDataIterator;
import com.kingdee.abi.filesystem.manager.api.IFileVisitor;
import com.kingdee.abi.util.JsonUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class QSDataSourceVisitor {

    private final IFileVisitor file;

    public QSDataSourceVisitor(IFileVisitor file) {
        this.file = file;
    }

    public IDataIterator iterator() {
        return new IDataIterator() {

            private BufferedReader reader;
            private String[] fields;
            private Set<DSFieldKey> selectedFields;
            private Set<IPushdownFilter> filters;
            private Integer limit;
            private int returned;
            private Map<String, Object> nextRow;

            @Override
            public void init(Set<DSFieldKey> fields, Set<IPushdownFilter> filters, Integer limit)
                    throws AbstractDataSourceException {
                this.selectedFields = fields;
                this.filters = filters;
                this.limit = limit;
                try {
                    reader = new BufferedReader(new InputStreamReader(file.getInputStream(), StandardCharsets.UTF_8));
                    String header = reader.readLine();
                    this.fields = header == null ? new String[0] : JsonUtil.decodeFromString(header, String[].class);
                } catch (IOException e) {
                    throw new DataSourcePersistenceException("cannot read QS file", e);
                }
            }

            @Override
            public boolean hasNextRow() throws AbstractDataSourceException, InterruptedException {
                if (nextRow != null) {
                    return true;
                }
                if (reader == null || (limit != null && returned >= limit)) {
                    return false;
                }
                try {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        if (Thread.currentThread().isInterrupted()) {
                            throw new InterruptedException();
                        }
                        Object[] values = JsonUtil.decodeFromString(line, Object[].class);
                        Map<String, Object> row = new HashMap<String, Object>(fields.length);
                        for (int i = 0; i < fields.length && i < values.length; i++) {
                            row.put(fields[i], values[i]);
                        }
                        if (matches(row)) {
                            nextRow = project(row);
                            return true;
                        }
                    }
                    return false;
                } catch (IOException e) {
                    throw new DataSourcePersistenceException("cannot read QS file", e);
                }
            }

            @Override
            public Map<String, Object> nextRow() throws AbstractDataSourceException, InterruptedException {
                if (!hasNextRow()) {
                    return null;
                }
                Map<String, Object> row = nextRow;
                nextRow = null;
                returned++;
                return row;
            }

            @Override
            public void close() {
                try {
                    if (reader != null) {
                        reader.close();
                    }
                } catch (IOException e) {
                    // nothing left to read
                }
                reader = null;
            }

            private boolean matches(Map<String, Object> row) {
                if (filters != null) {
                    for (IPushdownFilter filter : filters) {
                        if (!filter.match(row)) {
                            return false;
                        }
                    }
                }
                return true;
            }

            private Map<String, Object> project(Map<String, Object> row) {
                if (selectedFields == null) {
                    return row;
                }
                Map<String, Object> result = new HashMap<String, Object>(selectedFields.size());
                for (DSFieldKey key : selectedFields) {
                    result.put(key.toFullName(), row.get(key.toFullName()));
                }
                return result;
            }
        };
    }
}
