// Stand-in for the host platform's QS data file writer: one JSON array of field names, then one JSON array per row.
package com.kingdee.abi.datasource.spec.qs;

import com.kingdee.abi.datasource.exception.DataSourcePersistenceException;
import com.kingdee.abi.datasource.meta.MetaInfo;
import com.kingdee.abi.datasource.spec.IDataSourceWriter;
import com.kingdee.abi.filesystem.manager.localimpl.LocalTempFile;
import com.kingdee.abi.util.JsonUtil;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

public class QSDataSourceWriter implements IDataSourceWriter {

    private final LocalTempFile file;
    private Writer writer;

    public QSDataSourceWriter(LocalTempFile file) {
        this.file = file;
    }

    public void start(MetaInfo metaInfo) {
        try {
            writer = new OutputStreamWriter(file.openOutputStream(), StandardCharsets.UTF_8);
            writer.write(JsonUtil.encodeToString(metaInfo.getFields()));
            writer.write('\n');
        } catch (IOException e) {
            throw new IllegalStateException("cannot start QS file " + file.getName(), e);
        }
    }

    @Override
    public void writeData(Object[] row) throws DataSourcePersistenceException, InterruptedException {
        if (Thread.currentThread().isInterrupted()) {
            throw new InterruptedException();
        }
        try {
            writer.write(JsonUtil.encodeToString(row));
            writer.write('\n');
        } catch (IOException e) {
            throw new DataSourcePersistenceException("cannot write QS file " + file.getName(), e);
        }
    }

    @Override
    public void finishWriteData() throws DataSourcePersistenceException {
        try {
            writer.flush();
        } catch (IOException e) {
            throw new DataSourcePersistenceException("cannot write QS file " + file.getName(), e);
        }
    }

    @Override
    public void close(Exception exception) {
        try {
            if (writer != null) {
                writer.close();
            }
        } catch (IOException e) {
            // the file is dropped below or stays as written
        }
        if (exception != null) {
            file.delete();
        }
    }
}
