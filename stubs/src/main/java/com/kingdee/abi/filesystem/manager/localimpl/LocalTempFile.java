// Stand-in for the host file store's local temporary file: a new file with a generated name under abi.file.root/temp/<type>.
package com.kingdee.abi.filesystem.manager.localimpl;

import com.kingdee.abi.filesystem.manager.api.IFileVisitor;
import com.kingdee.abi.filesystem.manager.model.TempFileType;
import com.kingdee.abi.filesystem.stream.ABIInputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

public class LocalTempFile implements IFileVisitor {

    private final String name;
    private final File file;

    public LocalTempFile(TempFileType type) {
        this(type, UUID.randomUUID().toString().replace("-", ""));
    }

    public LocalTempFile(TempFileType type, String name) {
        this.name = name;
        File root = new File(System.getProperty("abi.file.root",
                new File(System.getProperty("java.io.tmpdir"), "abi-files").getPath()));
        File folder = new File(new File(root, "temp"), type.name());
        this.file = name == null ? null : new File(folder, name);
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean exists() {
        return file != null && file.isFile();
    }

    @Override
    public ABIInputStream getInputStream() throws IOException {
        return new ABIInputStream(new FileInputStream(file));
    }

    public OutputStream openOutputStream() throws IOException {
        file.getParentFile().mkdirs();
        return new FileOutputStream(file);
    }

    public void delete() {
        if (file != null) {
            file.delete();
        }
    }
}
