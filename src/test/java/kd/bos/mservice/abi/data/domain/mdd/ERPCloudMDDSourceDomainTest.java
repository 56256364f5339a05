/*
 * Exercises the cube source domain, with the MDD analysis and member-selector services registered
 * on top of startup. The tests cover database and cube listing, the cube's designtime columns,
 * preview, pushing filters down into cube reads, and the rules that turn filter items into
 * per-field sets of equal and not-equal values. Setup seeds one database with two cubes,
 * dimensions Org and Year, measure Amount, a member tree per dimension, and three facts. Tests
 * read the designtime object again because they change filters and selections in place. collect
 * and read reach the pushdown filter and the direct-model iterator without going through preview.
 */
package kd.bos.mservice.abi.data.domain.mdd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.kingdee.abi.common.init.InitializeHelper;
import com.kingdee.abi.common.xml.XmlUtil;
import com.kingdee.abi.data.domain.source.bizmeta.BizMetaSourceDomainFactory;
import com.kingdee.abi.data.model.designtime.Entity;
import com.kingdee.abi.data.model.designtime.FilterItem;
import com.kingdee.abi.data.model.designtime.FilterItem.CompareOp;
import com.kingdee.abi.data.model.designtime.FilterItem.LogicOp;
import com.kingdee.abi.data.model.runtime.RuntimeEntity;
import com.kingdee.abi.datasource.meta.DSFieldKey;
import com.kingdee.abi.datasource.meta.DSMetaEntity;
import com.kingdee.abi.datasource.model.filter.IPushdownFilter;
import com.kingdee.abi.datasource.model.filter.UnderDSDiscreteFilter;
import com.kingdee.abi.datasource.spec.IDataIterator;
import com.kingdee.abi.util.JsonUtil;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import kd.bos.form.FormShowParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.mservice.abi.data.exception.ERPCloudMDDAPIException;
import kd.bos.mservice.abi.data.model.ERPMDDSource;
import kd.bos.mservice.abishared.common.context.IntegratedUserContext;
import kd.bos.mservice.abishared.common.db.DBExecutorImpl;
import kd.bos.mservice.abishared.launcher.MDDAnalysisService;
import kd.bos.mservice.abishared.launcher.MDDMemberF7Service;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The cube source as the host calls it: the domain registered at start, the analysis service of the budget app. */
class ERPCloudMDDSourceDomainTest {

    private static final IntegratedUserContext CONTEXT = new IntegratedUserContext();

    /**
     * Cast to the concrete type, since the tests call cube-specific methods such as
     * getMDDDatabaseList and initRuntimeFilter.
     */
    private static ERPCloudMDDSourceDomain domain;

    @BeforeAll
    static void createCube() throws Exception {
        InitializeHelper.initializeOnStart();
        // Registered after startup initialisation and before any domain call. The domain reads
        // through the analysis service, and the member selector is answered by the F7 service.
        MDDAnalysisService.register();
        MDDMemberF7Service.register();
        sql("INSERT INTO T_MDD_DATABASE VALUES ('i6db', 'bgmd', 'DB1', 'Budget DB')");
        sql("INSERT INTO T_MDD_CUBE VALUES ('i6cube', 'i6db', 'C1', 'Cost cube'), ('i6cube2', 'i6db', 'C2', 'No members')");
        // The last column orders the dimensions, so Org's columns come before Year's. Cube i6cube2
        // gets a dimension E but, in the rows below, no members.
        sql("INSERT INTO T_MDD_DIMENSION VALUES ('i6dOrg', 'i6cube', 'Org', 'Organisation', 'Indispensable', 1),"
                + " ('i6dYear', 'i6cube', 'Year', 'Year', 'RootRepresented', 2), ('i6dE', 'i6cube2', 'E', 'E', 'Indispensable', 1)");
        sql("INSERT INTO T_MDD_MEASURE VALUES ('i6mAmt', 'i6cube', 'Amount', 'Amount', 'NUMBER', 1)");
        // ORG is the root over N (children N1 and N2) and S (child S1). Y is the root over 2024
        // and 2025. A null parent marks a root.
        sql("INSERT INTO T_MDD_MEMBER VALUES ('i6o0', 'i6dOrg', 'ORG', 'All orgs', NULL, 0), ('i6o1', 'i6dOrg', 'N', 'North', 'i6o0', 1),"
                + " ('i6o2', 'i6dOrg', 'S', 'South', 'i6o0', 2), ('i6o11', 'i6dOrg', 'N1', 'North 1', 'i6o1', 1),"
                + " ('i6o12', 'i6dOrg', 'N2', 'North 2', 'i6o1', 2), ('i6o21', 'i6dOrg', 'S1', 'South 1', 'i6o2', 1),"
                + " ('i6y0', 'i6dYear', 'Y', 'All years', NULL, 0), ('i6y1', 'i6dYear', '2024', '2024', 'i6y0', 1),"
                + " ('i6y2', 'i6dYear', '2025', '2025', 'i6y0', 2)");
        // Each fact is split into one row per dimension or measure: f1 is N1/2024/100, f2 is
        // N2/2024/50 and f3 is S1/2025/30. So N totals 150, S 30 and ORG 180.
        sql("INSERT INTO T_MDD_FACT VALUES ('i6cube', 'f1', 'Org', 'N1'), ('i6cube', 'f1', 'Year', '2024'), ('i6cube', 'f1', 'Amount', '100'),"
                + " ('i6cube', 'f2', 'Org', 'N2'), ('i6cube', 'f2', 'Year', '2024'), ('i6cube', 'f2', 'Amount', '50'),"
                + " ('i6cube', 'f3', 'Org', 'S1'), ('i6cube', 'f3', 'Year', '2025'), ('i6cube', 'f3', 'Amount', '30')");
        domain = (ERPCloudMDDSourceDomain) BizMetaSourceDomainFactory.newDomain(ERPMDDSource.BIZ_META_TYPE);
    }

    @Test
    void databasesCubesDimensionsAndPreview() throws Exception {
        ERPMDDSource source = source("bgmd", null, null);
        // Listing databases needs only the app id, so the database and cube are left null here.
        assertTrue(JsonUtil.encodeToString(domain.getMDDDatabaseList(CONTEXT, source)).contains("\"id\":\"i6db\",\"name\":\"DB1\",\"displayName\":\"Budget DB\""));
        source = source("bgmd", "i6db", "i6cube");
        assertTrue(JsonUtil.encodeToString(domain.getUsableEntities(CONTEXT, source)).contains("\"id\":\"i6cube\",\"name\":\"C1\""));

        Entity cube = domain.getDesigntimeDataObject(CONTEXT, source, "i6cube").getEntities().get(0);
        // Each dimension yields Id, ParentId and Name columns grouped under the dimension, in
        // dimension order. The measure comes last and has no group.
        assertEquals("[OrgId/Org, OrgParentId/Org, OrgName/Org, YearId/Year, YearParentId/Year, YearName/Year, Amount/null]",
                cube.getProperties().stream().map(p -> p.getName() + "/" + p.getGroup()).collect(java.util.stream.Collectors.toList()).toString());

        List<Object[]> rows = domain.getPreviewData(CONTEXT, runtimeEntity(cube, source), 10).getDatas();
        // The count of 10 caps the rows. The first row pairs both roots and sums every fact: 100 +
        // 50 + 30 = 180.
        assertEquals(10, rows.size());
        assertEquals("[ORG, null, All orgs, Y, null, All years, 180]", Arrays.toString(rows.get(0)));

        assertThrows(ERPCloudMDDAPIException.class, () -> domain.getDesigntimeDataObject(CONTEXT, source("bgmd", "i6db", "nocube"), "nocube"));
    }

    /** Direct-model reading pushes the IN filter (and the entity's own filter) down into the cube query. */
    @Test
    void filtersArePushedDownIntoTheCubeQuery() throws Exception {
        ERPMDDSource source = source("bgmd", "i6db", "i6cube");
        Entity cube = domain.getDesigntimeDataObject(CONTEXT, source, "i6cube").getEntities().get(0);
        // Selecting N for OrgParentId keeps members whose parent is N: N1 with 100 and N2 with 50.
        UnderDSDiscreteFilter underNorth = new UnderDSDiscreteFilter(new DSFieldKey("OrgParentId"));
        underNorth.setSelected(Collections.singletonList("N"));
        assertEquals("[N1=100, N2=50]", read(cube, source, Collections.singleton(underNorth)).toString());
        // Exclude turns the selection around, keeping every other Org member. Sorted as strings,
        // "S1=30" comes before "S=30" because '1' sorts before '='.
        underNorth.setExclude(true);
        assertEquals("[N=150, ORG=180, S1=30, S=30]", read(cube, source, Collections.singleton(underNorth)).toString());

        cube.setFilterItems(Collections.singletonList(new FilterItem("OrgId", CompareOp.NOT_EQUAL, "N1")));
        // The entity's own filter is pushed down as well. Only the N1 row drops, while N and ORG
        // keep the totals 150 and 180 that include N1.
        assertEquals("[N2=50, N=150, ORG=180, S1=30, S=30]", read(cube, source, null).toString());
    }

    @Test
    void filterRules() throws Exception {
        ERPMDDSource source = source("bgmd", "i6db", "i6cube");
        FilterItem northChildren = new FilterItem("OrgParentId", CompareOp.EQUAL, "N");
        FilterItem southChildren = new FilterItem("OrgParentId", CompareOp.IN, "[\"S\"]");
        // OR of parent N and parent IN [S] becomes the equal list N1, N2, S1. AND of OrgId N and
        // OrgId S has no common value, which gives an empty equal set.
        assertEquals("[{OrgId=[N1, N2, S1]}, {}]", collect(source, northChildren, southChildren, LogicOp.OR));
        assertEquals("[{OrgId=[]}, {}]", collect(source, new FilterItem("OrgId", CompareOp.EQUAL, "N"),
                new FilterItem("OrgId", CompareOp.EQUAL, "S"), LogicOp.AND));

        FilterItem notNorth = new FilterItem("OrgId", CompareOp.NOT_EQUAL, "N");
        FilterItem notSouth = new FilterItem("OrgId", CompareOp.NOT_IN, "[\"S\"]");
        // Under AND, exclusions collect into not-equal {N, S}. Under OR they leave an empty
        // not-equal set.
        assertEquals("[{}, {OrgId=[N, S]}]", collect(source, notNorth, notSouth, LogicOp.AND));
        assertEquals("[{}, {OrgId=[]}]", collect(source, notNorth, notSouth, LogicOp.OR));

        // null means the filter is not pushed down: an OR that spans two dimensions, or a
        // condition on the measure.
        assertNull(collect(source, northChildren, new FilterItem("YearId", CompareOp.EQUAL, "2024"), LogicOp.OR));
        assertNull(collect(source, new FilterItem("Amount", CompareOp.EQUAL, "5"), null, null));
    }

    /** Conditions joined by AND: equal values meet, exclusions add up, whatever the order or nesting. */
    @Test
    void andCombinations() throws Exception {
        ERPMDDSource source = source("bgmd", "i6db", "i6cube");
        // An exclusion and an equal value on the same field are both kept, S as equal and N as
        // not-equal.
        assertEquals("[{OrgId=[S]}, {OrgId=[N]}]", collect(source, new FilterItem("OrgId", CompareOp.NOT_EQUAL, "N"),
                new FilterItem("OrgId", CompareOp.EQUAL, "S"), LogicOp.AND));
        // a sibling condition OrgId = N1 collected first
        Map<String, Set<Object>> equal = new HashMap<>(Collections.singletonMap("OrgId", new HashSet<>(Collections.singleton("N1"))));
        // The children N1, N2 and S1 meet the equal set {N1} that is already present, leaving N1.
        assertEquals("[{OrgId=[N1]}, {}]", collect(source, new FilterItem("OrgParentId", CompareOp.EQUAL, "N"),
                new FilterItem("OrgParentId", CompareOp.EQUAL, "S"), LogicOp.OR, equal));

        Entity cube = domain.getDesigntimeDataObject(CONTEXT, source, "i6cube").getEntities().get(0);
        // Three top-level conditions joined by AND. Year 2024 drops f3, so ORG is 150, and the
        // exclusions remove the N1 and N2 rows while N keeps its total of 150.
        cube.setFilterItems(Arrays.asList(new FilterItem("OrgId", CompareOp.NOT_EQUAL, "N1"),
                new FilterItem("YearId", CompareOp.EQUAL, "2024"), new FilterItem("OrgId", CompareOp.NOT_EQUAL, "N2")));
        assertEquals("[N=150, ORG=150]", read(cube, source, null).toString());
    }

    /** Members come from the dimension's cache: by long number in the report app (two dimensions, no measure, a filter on one). */
    @Test
    void membersFromTheCache() throws Exception {
        // In the report app emr, members are identified by long number, which joins the ancestors
        // with '!'.
        ERPMDDSource source = source("emr", "i6db", "i6cube");
        Entity cube = domain.getDesigntimeDataObject(CONTEXT, source, "i6cube").getEntities().get(0);
        // Index 6 is Amount, after the six dimension columns. Deselecting it leaves two dimensions
        // and no measure.
        cube.getProperties().get(6).setSelected(false); // Amount
        cube.setFilterItems(Collections.singletonList(new FilterItem("OrgId", CompareOp.EQUAL, "ORG!N!N1")));
        assertEquals("[[ORG!N!N1, ORG!N, North 1, Y, null, All years]]", domain.getPreviewData(CONTEXT, runtimeEntity(cube, source), 10)
                .getDatas().stream().map(Arrays::toString).collect(Collectors.toList()).toString());

        // members that cannot be read fail the filter rather than leave it to a cache never written
        assertThrows(ERPCloudMDDAPIException.class, () -> collect(source("bgmd", "i6db", "i6cube2"),
                new FilterItem("EParentId", CompareOp.EQUAL, "x"), null, null));
    }

    /** A source saved before the fixed dimension members existed still loads. */
    @Test
    void oldSavedSource() throws Exception {
        // An anonymous subclass's instance initializer calls detailFromXml on XML that holds only
        // appId and systemId. systemId is then read back as the database id.
        ERPMDDSource old = new ERPMDDSource() {{
            detailFromXml(XmlUtil.loadRootElement(new ByteArrayInputStream("<source appId=\"bgmd\" systemId=\"i6db\"/>".getBytes(StandardCharsets.UTF_8))));
        }};
        assertEquals("i6db", old.getDatabaseId());
    }

    /** The selector service names the form: a list for a single select in the budget app; the offline app opens none. */
    @Test
    void memberSelector() throws Exception {
        // The arguments are app, database id, database number, cube id, cube number, dimension, a
        // multi-select flag, and the selected members. A single select in bgmd gives a list form
        // captioned with the dimension's display name, with "N,S" under key Org.
        FormShowParameter single = domain.openMDDCubeDimensionMemberSelector("bgmd", "i6db", "DB1", "i6cube", "C1", "Org", false, "N,S");
        String json = JsonUtil.encodeToString(single);
        assertTrue(single instanceof ListShowParameter && json.contains("\"caption\":\"Organisation\"") && json.contains("\"Org\":\"N,S\""), json);
        FormShowParameter multi = domain.openMDDCubeDimensionMemberSelector("bgmd", "i6db", "DB1", "i6cube", "C1", "Year", true, "2024");
        // A multi-select gives a form that is not a list form.
        assertFalse(multi instanceof ListShowParameter);
        assertTrue(JsonUtil.encodeToString(multi).contains("\"caption\":\"Year\""));
        // The offline app opens no selector and returns null.
        assertNull(domain.openMDDCubeDimensionMemberSelector("test", "test_db", "test_db", "test_cube", "test_cube", "Entity", false, null));
    }

    /** The app "test" answers offline: one database and one cube of two dimensions. */
    @Test
    void offlineTestApp() throws Exception {
        // The app test needs no seeded rows; its database, cube and rows are the offline ones.
        ERPMDDSource source = source("test", "test_db", "test_cube");
        assertTrue(JsonUtil.encodeToString(domain.getMDDDatabaseList(CONTEXT, source)).contains("\"id\":\"test_db\""));
        assertTrue(JsonUtil.encodeToString(domain.getUsableEntities(CONTEXT, source)).contains("\"id\":\"test_cube\""));
        Entity cube = domain.getDesigntimeDataObject(CONTEXT, source, "test_cube").getEntities().get(0);
        List<String> rows = new ArrayList<>();
        for (Object[] row : domain.getPreviewData(CONTEXT, runtimeEntity(cube, source), 10).getDatas()) {
            rows.add(Arrays.toString(row));
        }
        assertTrue(rows.contains("[Entity, null, 全部组织, Period, null, 全部期间, 19800, 198]"), rows.toString());
    }

    /**
     * Starts from an empty equal map.
     */
    private static String collect(ERPMDDSource source, FilterItem first, FilterItem second, LogicOp logicOp) throws Exception {
        return collect(source, first, second, logicOp, new HashMap<>());
    }

    /** Equal and not-equal values per field, starting from the given equal values, or null when the filter is not pushed down. */
    private static String collect(ERPMDDSource source, FilterItem first, FilterItem second, LogicOp logicOp,
            Map<String, Set<Object>> equal) throws Exception {
        // The cube id also serves as the entity name.
        Entity cube = domain.getDesigntimeDataObject(CONTEXT, source, source.getCubeId()).getEntities().get(0);
        cube.setFilterItems(FilterItem.appendFilterItem(Collections.singletonList(first),
                second == null ? null : Collections.singletonList(second), logicOp));
        RuntimeEntity runtimeEntity = runtimeEntity(cube, source);
        // initRuntimeFilter builds the pushdownable filter from the entity's filter items. When it
        // does not, getPushdownableFilter stays null and this helper returns null.
        domain.initRuntimeFilter(runtimeEntity);
        IMDDFilter filter = (IMDDFilter) runtimeEntity.getPushdownableFilter();
        if (filter == null) {
            return null;
        }
        // The service is set before collecting because collection can read members. For cube
        // i6cube2, which has no members, that read throws ERPCloudMDDAPIException.
        filter.setService(MDDServiceHelper.getService(CONTEXT, source));
        Map<String, Set<Object>> notEqual = new HashMap<>();
        // Fills both maps in place. Values already in equal narrow the result, as the sibling case
        // in andCombinations shows.
        filter.collectPushDownFilterlValue(equal, notEqual);
        return Arrays.asList(sorted(equal), sorted(notEqual)).toString();
    }

    private static Map<String, Set<Object>> sorted(Map<String, Set<Object>> values) {
        // Converts each set to a TreeSet so toString gives a stable, sorted order.
        values.replaceAll((field, set) -> new TreeSet<>(set));
        return values;
    }

    /** OrgId=Amount of the rows read straight from the cube, sorted. */
    private static List<String> read(Entity cube, ERPMDDSource source, Set<IPushdownFilter> filters) throws Exception {
        // Uses a direct-model visitor with an empty DSMetaEntity. init asks only for OrgId and
        // Amount and accepts null filters.
        IDataIterator iterator = domain.createDirectModelDataSourceVisitor(CONTEXT, source, cube, new DSMetaEntity(), null, null).iterator();
        iterator.init(new LinkedHashSet<>(Arrays.asList(new DSFieldKey("OrgId"), new DSFieldKey("Amount"))), filters, null);
        List<String> rows = new ArrayList<>();
        while (iterator.hasNextRow()) {
            Map<String, Object> row = iterator.nextRow();
            rows.add(row.get("OrgId") + "=" + row.get("Amount"));
        }
        iterator.close();
        // Sorted because the order in which the cube returns rows is not checked.
        Collections.sort(rows);
        return rows;
    }

    private static RuntimeEntity runtimeEntity(Entity cube, ERPMDDSource source) {
        RuntimeEntity runtimeEntity = domain.newRuntimeEntity(cube, null, null, source, CONTEXT, null);
        runtimeEntity.init(null);
        return runtimeEntity;
    }

    /**
     * The database and cube numbers and the cube name all reuse the ids.
     */
    private static ERPMDDSource source(String appId, String databaseId, String cubeId) {
        ERPMDDSource source = new ERPMDDSource();
        source.setName("i6mdd");
        source.setAppId(appId);
        source.setDatabaseId(databaseId);
        source.setDatabaseNumber(databaseId);
        source.setCubeId(cubeId);
        source.setCubeNumber(cubeId);
        source.setCubeName(cubeId);
        return source;
    }

    private static void sql(String sql) throws Exception {
        // Runs DDL or DML through the shared executor without parameters.
        DBExecutorImpl.getInstance().execute(sql, null);
    }
}
