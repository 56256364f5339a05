// Stand-in for the host's preset import: each theme list file (*.json) in the folder abi.preset.dir is imported once into T_ABI_THEME.
package com.kingdee.abi.preset.domain;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.schedule.IScheduleEngine;
import com.kingdee.abi.util.JsonUtil;
import com.kingdee.abi.util.SystemPropertyUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Map;

public class PresetManageDomain {

    private ITransactionManagement tx;
    private IDBExecutor dbExecutor;
    private IScheduleEngine scheduleEngine;
    private UserContext userContext;

    public void setTx(ITransactionManagement tx) {
        this.tx = tx;
    }

    public void setDBExecutor(IDBExecutor dbExecutor) {
        this.dbExecutor = dbExecutor;
    }

    public void setScheduleEngine(IScheduleEngine scheduleEngine) {
        this.scheduleEngine = scheduleEngine;
    }

    public void setUserContext(UserContext userContext) {
        this.userContext = userContext;
    }

    public void importFiles() throws IOException, SQLException, AbstractIntegratedException {
        String dir = SystemPropertyUtil.getString("abi.preset.dir", null);
        File[] files = dir == null ? null : new File(dir).listFiles((d, name) -> name.endsWith(".json"));
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        Timestamp now = new Timestamp(System.currentTimeMillis());
        for (File file : files) {
            boolean imported = dbExecutor.query("SELECT FFILENAME FROM T_ABI_PRESET_IMPORT WHERE FFILENAME = ?",
                    new Object[] {file.getName()}, rs -> rs.next());
            if (imported) {
                continue;
            }
            Map[] themes = JsonUtil.decodeFromString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), Map[].class);
            for (Map theme : themes) {
                dbExecutor.execute("MERGE INTO T_ABI_THEME (FID, FNAME, FSPACEID, FCREATORID, FCONTENT, FMODIFYTIME) KEY (FID) VALUES (?, ?, ?, ?, ?, ?)",
                        new Object[] {theme.get("FID"), theme.get("FNAME"), userContext.getUserId(), userContext.getUserId(),
                            theme.get("FCONTENT"), now});
            }
            dbExecutor.execute("INSERT INTO T_ABI_PRESET_IMPORT (FFILENAME, FIMPORTTIME) VALUES (?, ?)",
                    new Object[] {file.getName(), now});
        }
    }

    public static class PresetCardIdUpdaterFactory {

        public interface IPresetCardIdUpdater {
        }

        private static volatile IPresetCardIdUpdater updater;

        public static void register(IPresetCardIdUpdater cardIdUpdater) {
            updater = cardIdUpdater;
        }
    }

    public static class PresetFontLibFactory {

        public interface IPresetFontLibTool {
        }

        private static volatile IPresetFontLibTool tool;

        public static void register(IPresetFontLibTool fontLibTool) {
            tool = fontLibTool;
        }
    }
}
