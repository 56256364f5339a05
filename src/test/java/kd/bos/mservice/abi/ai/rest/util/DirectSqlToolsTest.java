/*
 * Covers the direct-SQL helpers: the validator that accepts only bounded single SELECT statements,
 * the appender that adds a default outer LIMIT, and the parser that reads the subject prefix from
 * the first qualified table after FROM. Refusals are checked through the exception message that
 * refusal() returns.
 */
package kd.bos.mservice.abi.ai.rest.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.kingdee.abi.ai.recall.domain.support.DirectSqlValidationException;

import org.junit.jupiter.api.Test;

class DirectSqlToolsTest {

    @Test
    void validSelectWithLimitPasses() {
        // Only a LIMIT on the outermost query counts. In WITH and UNION forms, the trailing LIMIT
        // is taken as that outer one.
        DirectSqlQueryValidator.validate("SELECT a, b FROM t WHERE a > 1 LIMIT 100");
        DirectSqlQueryValidator.validate("WITH w AS (SELECT a FROM t LIMIT 3) SELECT a FROM w LIMIT 3");
        DirectSqlQueryValidator.validate("SELECT a FROM t UNION SELECT b FROM u LIMIT 5");
    }

    private static String refusal(String sql) {
        return assertThrows(DirectSqlValidationException.class, () -> DirectSqlQueryValidator.validate(sql)).getMessage();
    }

    @Test
    void unsafeOrUnboundedSqlIsRefused() {
        // Each refusal message names its rule: a non-SELECT statement, SELECT *, no LIMIT, a LIMIT
        // above 1000, more than ten selected columns, several statements, or SELECT INTO.
        assertTrue(refusal("DELETE FROM t").contains("仅允许 SELECT"));
        assertTrue(refusal("SELECT * FROM t LIMIT 10").contains("SELECT *"));
        assertTrue(refusal("SELECT a FROM t").contains("LIMIT"));
        assertTrue(refusal("SELECT a FROM t LIMIT 5000").contains("1000"));
        assertTrue(refusal("SELECT c1,c2,c3,c4,c5,c6,c7,c8,c9,c10,c11 FROM t LIMIT 5").contains("11"));
        assertTrue(refusal("SELECT a FROM t LIMIT 1; SELECT b FROM t LIMIT 1").contains("多条"));
        assertTrue(refusal("SELECT a INTO t2 FROM t LIMIT 5").contains("非 SELECT"));
    }

    @Test
    void aLimitOnlyInsideIsNoOuterLimit() {
        // A LIMIT inside a CTE or inside a parenthesised UNION branch does not count as the outer
        // one.
        assertTrue(refusal("WITH w AS (SELECT a FROM t LIMIT 3) SELECT a FROM w").contains("LIMIT"));
        assertTrue(refusal("SELECT a FROM t UNION (SELECT a FROM u LIMIT 5)").contains("LIMIT"));
    }

    @Test
    void outerLimitIsAddedOnlyWhereTheOuterSelectHasNone() {
        // The default 30 is appended in upper case only when the outer select has no limit. An
        // existing lower-case limit is kept as it is, and a limit inside a subquery does not
        // prevent the append.
        assertEquals("select a from t LIMIT 30", DirectSqlOuterLimitAppender.ensureDefaultOuterLimit("select a from t"));
        assertEquals("select a from t limit 5", DirectSqlOuterLimitAppender.ensureDefaultOuterLimit("select a from t limit 5"));
        assertEquals("select a from (select a from t limit 5) x LIMIT 30",
                DirectSqlOuterLimitAppender.ensureDefaultOuterLimit("select a from (select a from t limit 5) x"));
        assertEquals("select a from t union select b from u limit 5",
                DirectSqlOuterLimitAppender.ensureDefaultOuterLimit("select a from t union select b from u limit 5"));
    }

    @Test
    void subjectAndTableComeFromTheQualifiedFrom() {
        // The first schema-qualified table gives subject s1 and table orders, and stripping
        // removes only that prefix. SQL without FROM gives null, and a trailing semicolon is not
        // taken as part of the table name.
        DirectSqlSubjectTableParser.QualifiedTableRef ref =
                DirectSqlSubjectTableParser.parseFirstQualifiedTableAfterFrom("SELECT a FROM s1.orders WHERE x = 1 LIMIT 5");
        assertEquals("s1", ref.getSubjectId());
        assertEquals("orders", ref.getTableName());
        assertEquals("SELECT a FROM orders WHERE x = 1 LIMIT 5",
                DirectSqlSubjectTableParser.stripSubjectIdPrefix("SELECT a FROM s1.orders WHERE x = 1 LIMIT 5", "s1"));
        assertNull(DirectSqlSubjectTableParser.parseFirstQualifiedTableAfterFrom("SELECT 1"));
        assertEquals("orders", DirectSqlSubjectTableParser.parseFirstQualifiedTableAfterFrom("SELECT a FROM s1.orders;").getTableName());
    }
}
