// Stand-in for the host platform's image library: images in T_ABI_IMAGE_LIBRARY.
package com.kingdee.abi.imagelibrary.domain;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.common.exception.AbstractIntegratedException;

import java.sql.SQLException;

public class QingImageLibraryDomain {

    private IDBExecutor dbExecutor;

    private ITransactionManagement tx;

    private UserContext userContext;

    public void setDBExecutor(IDBExecutor dbExecutor) {
        this.dbExecutor = dbExecutor;
    }

    public void setTx(ITransactionManagement tx) {
        this.tx = tx;
    }

    public void setUserContext(UserContext userContext) {
        this.userContext = userContext;
    }

    public String getImageFileNameByFullPath(String fullPath) throws AbstractIntegratedException, SQLException {
        return dbExecutor.query("SELECT FFILENAME FROM T_ABI_IMAGE_LIBRARY WHERE FFULLPATH = ?", new Object[]{fullPath},
                rs -> rs.next() ? rs.getString(1) : null);
    }

    /** The image bytes, or null when no image has that file name. */
    public byte[] loadImage(String fileName) throws AbstractIntegratedException, SQLException {
        return dbExecutor.query("SELECT FCONTENT FROM T_ABI_IMAGE_LIBRARY WHERE FFILENAME = ?", new Object[]{fileName},
                rs -> rs.next() ? rs.getBytes(1) : null);
    }
}
