// Stand-in for the host platform's QS data file writer: one JSON array of field names, then one JSON array per row;
// the close listeners' extra data goes to QS files named <file name><key>.
package com.kingdee.abi.datasource.spec.qs;

import com.kingdee.abi.datasource.exception.DataSourcePersistenceException;
import com.kingdee.abi.datasource.meta.MetaInfo;
import com.kingdee.abi.datasource.spec.IDataSourceCloseListener;
import com.kingdee.abi.datasource.spec.IDataSourceWriter;
import com.kingdee.abi.filesystem.manager.localimpl.LocalTempFile;
import com.kingdee.abi.filesystem.manager.model.TempFileType;
import com.kingdee.abi.util.JsonUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class QSDataSourceWriter implements IDataSourceWriter {

    private final LocalTempFile file;
    private Writer writer;
    private final List<IDataSourceCloseListener> closeListeners = new ArrayList<IDataSourceCloseListener>();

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
    public void addCloseListener(IDataSourceCloseListener listener) {
        closeListeners.add(listener);
    }

    @Override
    public void close(Exception exception) {
        if (exception == null && !closeListeners.isEmpty()) {
            QingStorageWriterWrapper wrapper = new QingStorageWriterWrapper();
            for (IDataSourceCloseListener listener : closeListeners) {
                listener.doCloseBefore(wrapper);
            }
            for (Map.Entry<String, String> extra : wrapper.getExtraDatas().entrySet()) {
                try (OutputStream out = new LocalTempFile(TempFileType.TEMP_QS, file.getName() + extra.getKey()).openOutputStream()) {
                    out.write(extra.getValue().getBytes(StandardCharsets.UTF_8));
                } catch (IOException e) {
                    throw new IllegalStateException("cannot write " + extra.getKey() + " of QS file " + file.getName(), e);
                }
            }
        }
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
