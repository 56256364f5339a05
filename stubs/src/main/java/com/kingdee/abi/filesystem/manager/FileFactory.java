// Stand-in for the host file store: files live under the folder in system property abi.file.root.
package com.kingdee.abi.filesystem.manager;

import com.kingdee.abi.filesystem.manager.api.IFile;
import com.kingdee.abi.filesystem.manager.api.IFileUpdater;
import com.kingdee.abi.filesystem.manager.api.IFileVisitor;
import com.kingdee.abi.filesystem.manager.api.IWriteCall;
import com.kingdee.abi.filesystem.manager.localimpl.LocalTempFile;
import com.kingdee.abi.filesystem.manager.model.PersistentFileType;
import com.kingdee.abi.filesystem.manager.model.TempFileType;
import com.kingdee.abi.filesystem.stream.ABIInputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

public final class FileFactory {

    private FileFactory() {
    }

    public static IFileVisitor newFileVisitor(PersistentFileType type, String fileId) {
        return new LocalFile(type.name(), fileId);
    }

    public static IFileVisitor newFileVisitor(TempFileType type, String fileName) {
        return new LocalTempFile(type, fileName);
    }

    public static IFile newPersistentFile(PersistentFileType type) {
        return new LocalFile(type.name(), null);
    }

    private static File root() {
        return new File(System.getProperty("abi.file.root",
                new File(System.getProperty("java.io.tmpdir"), "abi-files").getPath()));
    }

    private static final class LocalFile implements IFile, IFileVisitor, IFileUpdater {

        private final File file;

        private LocalFile(String folder, String fileId) {
            this.file = fileId == null ? new File(root(), folder) : new File(new File(root(), folder), fileId);
        }

        @Override
        public IFileUpdater findFile(PersistentFileType type, String fileId) {
            return new LocalFile(type.name(), fileId);
        }

        @Override
        public void write(IWriteCall call, boolean overwrite) throws IOException {
            if (file.exists() && !overwrite) {
                throw new IOException("file exists: " + file.getName());
            }
            file.getParentFile().mkdirs();
            try (OutputStream os = new FileOutputStream(file)) {
                call.call(os);
            }
        }

        @Override
        public boolean exists() {
            return file.isFile();
        }

        @Override
        public ABIInputStream getInputStream() throws IOException {
            return new ABIInputStream(new FileInputStream(file));
        }

        @Override
        public void delete() throws IOException {
            Files.deleteIfExists(file.toPath());
        }
    }
}
