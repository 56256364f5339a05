// Stand-in for the shared module's DB executor: runs SQL on the one H2 database (system property abi.db.url).
package kd.bos.mservice.abishared.common.db;

import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ResultHandler;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Scanner;

public class DBExecutorImpl implements IDBExecutor {

    /** Host tables (stubs) first, then the module's own tables. */
    private static final String[] SCHEMA_SCRIPTS = {"/abi-host-schema.sql", "/abi-schema.sql"};

    private static volatile DBExecutorImpl instance;

    public static DBExecutorImpl getInstance() {
        if (instance == null) {
            synchronized (DBExecutorImpl.class) {
                if (instance == null) {
                    DBExecutorImpl executor = new DBExecutorImpl();
                    executor.runSchemaScripts();
                    instance = executor;
                }
            }
        }
        return instance;
    }

    /** A new connection to the stand-in database; the caller closes it. */
    public Connection getConnection() throws SQLException {
        return DriverManager.getConnection(System.getProperty("abi.db.url", "jdbc:h2:mem:abi;DB_CLOSE_DELAY=-1"));
    }

    @Override
    public void execute(String sql, Object[] params) throws SQLException {
        try (Connection conn = getConnection(); PreparedStatement ps = prepare(conn, sql, params)) {
            ps.execute();
        }
    }

    @Override
    public <T> T query(String sql, Object[] params, ResultHandler<T> handler) throws SQLException {
        try (Connection conn = getConnection(); PreparedStatement ps = prepare(conn, sql, params);
             ResultSet rs = ps.executeQuery()) {
            return handler.handle(rs);
        }
    }

    private static PreparedStatement prepare(Connection conn, String sql, Object[] params) throws SQLException {
        PreparedStatement ps = conn.prepareStatement(sql);
        for (int i = 0; params != null && i < params.length; i++) {
            ps.setObject(i + 1, params[i]);
        }
        return ps;
    }

    private void runSchemaScripts() {
        try (Connection conn = getConnection(); Statement st = conn.createStatement()) {
            for (String script : SCHEMA_SCRIPTS) {
                InputStream in = DBExecutorImpl.class.getResourceAsStream(script);
                if (in == null) {
                    continue;
                }
                try (Scanner scanner = new Scanner(in, StandardCharsets.UTF_8.name())) {
                    for (String sql : scanner.useDelimiter("\\A").next().split(";")) {
                        if (!sql.trim().isEmpty()) {
                            st.execute(sql);
                        }
                    }
                } finally {
                    in.close();
                }
            }
        } catch (SQLException | IOException e) {
            throw new IllegalStateException("stand-in database init failed", e);
        }
    }
}
