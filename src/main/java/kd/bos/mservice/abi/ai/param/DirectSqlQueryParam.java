/*
 * Holds four validated integer limits, named for SQL limit, selected columns and fetched rows. The
 * constructor checks them once, and the getters only read them. DEFAULT bundles the package
 * constants.
 */
package kd.bos.mservice.abi.ai.param;

public class DirectSqlQueryParam {

	public static final int DEFAULT_MAX_LIMIT_IN_SQL = 1000;

	public static final int DEFAULT_MAX_SELECT_COLUMNS = 10;

	public static final int DEFAULT_FETCH_MAX_ROWS = 10000;

	public static final int DEFAULT_ABSOLUTE_FETCH_MAX_ROWS = 100000;

	public static final int DEFAULT_APPEND_LIMIT = 30;

	/**
	 * Built from the constants, and it passes the constructor checks since 10000 <= 100000.
	 */
	public static final DirectSqlQueryParam DEFAULT = new DirectSqlQueryParam(
			DEFAULT_MAX_LIMIT_IN_SQL,
			DEFAULT_MAX_SELECT_COLUMNS,
			DEFAULT_FETCH_MAX_ROWS,
			DEFAULT_ABSOLUTE_FETCH_MAX_ROWS);

	private final int maxLimitInSql;

	private final int maxSelectColumns;

	private final int defaultFetchMaxRows;

	private final int absoluteFetchMaxRows;

	/**
	 * Rejects a bad combination at construction, so the getters need no checks. The first three
	 * limits must be at least 1, and absoluteFetchMaxRows may not fall below defaultFetchMaxRows,
	 * which also keeps it at least 1. For example, (1000, 10, 500, 200) throws.
	 */
	public DirectSqlQueryParam(int maxLimitInSql, int maxSelectColumns, int defaultFetchMaxRows, int absoluteFetchMaxRows) {
		if (maxLimitInSql < 1) {
			throw new IllegalArgumentException("maxLimitInSql must be >= 1");
		}
		if (maxSelectColumns < 1) {
			throw new IllegalArgumentException("maxSelectColumns must be >= 1");
		}
		if (defaultFetchMaxRows < 1) {
			throw new IllegalArgumentException("defaultFetchMaxRows must be >= 1");
		}
		if (absoluteFetchMaxRows < defaultFetchMaxRows) {
			throw new IllegalArgumentException("absoluteFetchMaxRows must be >= defaultFetchMaxRows");
		}
		this.maxLimitInSql = maxLimitInSql;
		this.maxSelectColumns = maxSelectColumns;
		this.defaultFetchMaxRows = defaultFetchMaxRows;
		this.absoluteFetchMaxRows = absoluteFetchMaxRows;
	}

	public int getMaxLimitInSql() {
		return maxLimitInSql;
	}

	public int getMaxSelectColumns() {
		return maxSelectColumns;
	}

	public int getDefaultFetchMaxRows() {
		return defaultFetchMaxRows;
	}

	public int getAbsoluteFetchMaxRows() {
		return absoluteFetchMaxRows;
	}

}
