/*
 * Drives the business-entity source domain from BizMetaSourceDomainFactory through the same calls
 * the host makes. It covers the folder tree of clouds, apps and bills, the designtime object of a
 * bill and its entry, preview, count, iteration, extraction to a QS file, filters, and the entity
 * scan report. Setup seeds metadata rows for a cloud, an app, entity designs, fields and combo
 * items, then creates the bill, entry and color tables under quoted lower-case names. All tests
 * share the static domain, SOURCE and CONTEXT. Each test reads the designtime object again because
 * tests change the Entity in place through filters, extension data or fixEntityForExtract.
 */
package kd.bos.mservice.abi.data.domain;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.kingdee.abi.common.init.InitializeHelper;
import com.kingdee.abi.data.domain.source.AbstractDataSourceDomain;
import com.kingdee.abi.data.domain.source.IDataSourceIterator;
import com.kingdee.abi.data.domain.source.bizmeta.BizMetaSourceDomainFactory;
import com.kingdee.abi.data.model.designtime.Entity;
import com.kingdee.abi.data.model.designtime.FilterItem;
import com.kingdee.abi.data.model.designtime.FilterItem.CompareOp;
import com.kingdee.abi.data.model.designtime.FilterItem.LogicOp;
import com.kingdee.abi.data.model.designtime.Property;
import com.kingdee.abi.data.model.runtime.RuntimeEntity;
import com.kingdee.abi.data.model.runtime.process.FixProcesser;
import com.kingdee.abi.data.model.vo.AbstractNode;
import com.kingdee.abi.data.model.vo.DesigntimeDataObject;
import com.kingdee.abi.data.model.vo.FolderNode;
import com.kingdee.abi.datasource.meta.DSMetaEntity;
import com.kingdee.abi.datasource.meta.DSMetaProperty;
import com.kingdee.abi.datasource.spec.IDataSourceCloseListener;
import com.kingdee.abi.datasource.spec.IDataSourceWriter;
import com.kingdee.abi.datasource.spec.qs.QSDataSourceWriter;
import com.kingdee.abi.filesystem.manager.api.IFile;
import com.kingdee.abi.filesystem.manager.api.IFileUpdater;
import com.kingdee.abi.filesystem.manager.api.IWriteCall;
import com.kingdee.abi.filesystem.manager.localimpl.LocalTempFile;
import com.kingdee.abi.filesystem.manager.model.PersistentFileType;
import com.kingdee.abi.filesystem.manager.model.TempFileType;
import com.kingdee.abi.util.JsonUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.qing.EntryEntity;
import kd.bos.entity.qing.Field;
import kd.bos.entity.qing.QingFieldType;
import kd.bos.entity.qing.QingMeta;
import kd.bos.mservice.abi.data.model.ERPCloudEntitySource;
import kd.bos.mservice.abishared.common.context.IntegratedUserContext;
import kd.bos.mservice.abishared.common.db.DBExecutorImpl;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The business-entity source as the host calls it: through the domain registered at start. */
class ERPCloudEntitySourceDomainTest {

    /**
     * The cloud, app and entity numbers joined by '/', which is how the tree names its nodes: i6c,
     * then i6c/i6app, then i6c/i6app/i6_order.
     */
    private static final String BILL_PATH = "i6c/i6app/i6_order";

    /**
     * Assigned once in createBills after startup initialisation and shared by every test.
     */
    private static AbstractDataSourceDomain domain;

    private static final ERPCloudEntitySource SOURCE = new ERPCloudEntitySource();

    /**
     * Used with no user id set.
     */
    private static final IntegratedUserContext CONTEXT = new IntegratedUserContext();

    @BeforeAll
    static void createBills() throws Exception {
        InitializeHelper.initializeOnStart();
        // The cloud links to the app through FBIZCLOUDID, and the app links to entities through
        // FBIZAPPID. The color entity is attached to 'bd' instead of i6app and is the base data
        // the flex color field refers to.
        sql("INSERT INTO T_META_BIZCLOUD (FID, FNUMBER, FNAME) VALUES ('i6c', 'i6c', 'Supply chain')");
        sql("INSERT INTO T_META_BIZAPP (FID, FNUMBER, FNAME, FBIZCLOUDID) VALUES ('i6app', 'i6app', 'Sales', 'i6c')");
        sql("INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FNAME, FBIZAPPID) VALUES ('i6e1', 'i6_order', 'Sales order', 'i6app'),"
                + " ('i6e2', 'i6_broken', 'Broken bill', 'i6app'), ('i6e3', 'i6_color', 'Color', 'bd')");
        // Field rows are keyed by entity number. i6_order has text, combo, flex and entry fields.
        // The entry's own fields sit under i6_order_entryentity. bd_flexproperty defines the flex
        // properties: color as a ref to i6_color and batch as text. i6_broken declares a field but
        // gets no table, and it is the bill the scan is expected to report.
        sql("INSERT INTO T_META_FIELD VALUES ('i6_order', 'billno', 'Bill no', 'text', NULL), ('i6_order', 'status', 'Status', 'combo', NULL),"
                + " ('i6_order', 'auxpty', 'Aux', 'flex', NULL), ('i6_order', 'entryentity', 'Lines', 'entry', NULL),"
                + " ('i6_order_entryentity', 'qty', 'Qty', 'integer', NULL), ('i6_broken', 'title', 'Title', 'text', NULL),"
                + " ('bd_flexproperty', 'color', 'Color', 'ref', 'i6_color'), ('bd_flexproperty', 'batch', 'Batch', 'text', NULL)");
        // The combo items map stored values to labels, so A shows as Draft and C as Approved in
        // both preview and extraction.
        sql("INSERT INTO T_META_COMBO_ITEM VALUES ('i6_order', 'status', 'A', 'Draft', 1), ('i6_order', 'status', 'C', 'Approved', 2)");
        sql("CREATE TABLE \"i6_color\" (\"id\" BIGINT, \"number\" VARCHAR(10), \"name\" VARCHAR(20))");
        sql("INSERT INTO \"i6_color\" VALUES (7, 'R', 'Red')");
        sql("CREATE TABLE \"i6_order\" (\"id\" BIGINT, \"billno\" VARCHAR(20), \"status\" VARCHAR(2), \"auxpty\" VARCHAR(200))");
        // auxpty holds a flex value as JSON from property key to value. Row 1 has color 7 and a
        // batch, row 2 only a batch, row 3 color 99, for which no color record exists, and row 4
        // only a color.
        sql("INSERT INTO \"i6_order\" VALUES (1, 'SO-1', 'C', '{\"color\":7,\"batch\":\"B1\"}'), (2, 'SO-2', 'A', '{\"batch\":\"B2\"}'),"
                + " (3, 'SO-3', 'A', '{\"color\":99,\"batch\":\"B3\"}'), (4, 'SO-4', 'C', '{\"color\":7}')");
        sql("CREATE TABLE \"i6_order_entryentity\" (\"id\" BIGINT, \"parent_id\" BIGINT, \"qty\" INT)");
        sql("INSERT INTO \"i6_order_entryentity\" VALUES (11, 1, 5), (12, 1, 6), (21, 2, 9)");
        // The same factory the host uses, keyed by the source's BIZ_META_TYPE.
        domain = BizMetaSourceDomainFactory.newDomain(ERPCloudEntitySource.BIZ_META_TYPE);
        SOURCE.setName("i6source");
    }

    @Test
    void usableEntitiesAndDesigntimeObject() throws Exception {
        FolderNode root = (FolderNode) domain.getUsableEntities(CONTEXT, SOURCE);
        FolderNode cloud = (FolderNode) child(root, "i6c");
        FolderNode app = (FolderNode) child(cloud, "i6c/i6app");
        // child throws AssertionError when a level of the tree is missing, so a broken path fails
        // here rather than with a null.
        assertEquals("Sales order", child(app, BILL_PATH).getDisplayName());

        DesigntimeDataObject dataObject = domain.getDesigntimeDataObject(CONTEXT, SOURCE, BILL_PATH);
        Entity bill = dataObject.getEntities().get(0);
        Entity entry = dataObject.getEntities().get(1);
        // id comes first and the other fields follow in name order (auxpty, billno, status), not
        // in the order they were inserted. The entry field becomes a second entity rather than a
        // property.
        assertEquals(Arrays.asList("id", "auxpty", "billno", "status"), names(bill));
        // Entry columns are prefixed with the entry key. The plain id here holds the bill id, the
        // one the relation below joins on.
        assertEquals(Arrays.asList("entryentity_id", "id", "entryentity_qty"), names(entry));
        // The associate name stores the node path and the entry key as JSON.
        assertEquals("{\"nodePath\":\"i6c/i6app/i6_order\",\"entityKey\":\"entryentity\"}", entry.getAssociateName());
        String relations = JsonUtil.encodeToString(dataObject.getRelations());
        // The relation joins the bill's id to the entry's id.
        assertTrue(relations.contains("\"fromEntity\":\"i6_order\",\"fromProperty\":\"id\"")
                && relations.contains("\"toEntity\":\"entryentity\",\"toProperty\":\"id\""), relations);
    }

    /** A column on an entity that is not among the entry entities is left out. */
    @Test
    void columnOfAnUnknownEntity() {
        // Built by hand and passed straight to DesignObjectBuilder: one entry entity, i6_bill, and
        // two columns, the second of which sits on i6_gone, which has no entry entity.
        QingMeta qingMeta = new QingMeta();
        qingMeta.getEntryEntities().add(new EntryEntity("i6_bill", new LocaleString("Bill"), null, "id"));
        qingMeta.getColumns().add(new Field("i6_bill", "id", new LocaleString("id"), QingFieldType.Int.toNumber(), null));
        qingMeta.getColumns().add(new Field("i6_gone", "qty", new LocaleString("Qty"), QingFieldType.Int.toNumber(), null));
        Entity bill = new DesignObjectBuilder().buildDesigntimeDataObject(qingMeta, SOURCE, BILL_PATH, "i6_bill").getEntities().get(0);
        assertEquals(Collections.singletonList("id"), names(bill));
    }

    /** Flex values show their properties' display names; a missing color record blanks only its own row's color. */
    @Test
    void previewShowsEnumLabelsAndFlexValues() throws Exception {
        // Preview rows follow the property order, so index 0 is id and indexes 1 to 3 are auxpty,
        // billno and status.
        DesigntimeDataObject dataObject = domain.getDesigntimeDataObject(CONTEXT, SOURCE, BILL_PATH);
        RuntimeEntity bill = runtimeEntity(dataObject.getEntities().get(0));
        List<Object[]> rows = domain.getPreviewData(CONTEXT, bill, 10).getDatas();
        assertEquals(4, rows.size());
        // Flex JSON is rewritten with display names (color becomes Color, batch becomes Batch),
        // and ref value 7 is replaced with the color's name, Red. Status C shows as Approved.
        assertArrayEquals(new Object[]{"{\"Color\":\"Red\",\"Batch\":\"B1\"}", "SO-1", "Approved"}, Arrays.copyOfRange(rows.get(0), 1, 4));
        assertArrayEquals(new Object[]{"{\"Batch\":\"B2\"}", "SO-2", "Draft"}, Arrays.copyOfRange(rows.get(1), 1, 4));
        // Color 99 has no record, so row 3 loses only its Color, and Batch B3 remains.
        assertEquals("{\"Batch\":\"B3\"}", rows.get(2)[1]);
        assertEquals("{\"Color\":\"Red\"}", rows.get(3)[1]);
        // The count argument caps the rows, so a count of 1 returns one row.
        assertEquals(1, domain.getPreviewData(CONTEXT, bill, 1).getDatas().size());

        RuntimeEntity entry = runtimeEntity(dataObject.getEntities().get(1));
        // The entry count covers all 3 entry rows across bills. The first preview row is entry id,
        // bill id and qty: 11, 1, 5.
        assertEquals(3, domain.getDataCount(CONTEXT, entry));
        assertEquals("[11, 1, 5]", Arrays.toString(domain.getPreviewData(CONTEXT, entry, 10).getDatas().get(0)));
    }

    /** The host fixes the entity for extraction, extracts it into a QS file and reads it back through the source's visitor. */
    @Test
    void extractionSplitsFlexFieldsAndRewritesTheMetadata() throws Exception {
        Entity bill = domain.getDesigntimeDataObject(CONTEXT, SOURCE, BILL_PATH).getEntities().get(0);
        // fixEntityForExtract changes bill in place. The runtime entity is built afterwards, so
        // its meta info carries the split flex columns that the header below expects.
        FixProcesser.fixEntityForExtract(CONTEXT, bill, SOURCE, new ArrayList<>());
        RuntimeEntity runtimeEntity = runtimeEntity(bill);
        LocalTempFile file = new LocalTempFile(TempFileType.TEMP_QS);
        QSDataSourceWriter writer = new QSDataSourceWriter(file);
        // The writer receives the meta info before extractData writes rows into it. close(null)
        // ends the write before the file is read back.
        writer.start(runtimeEntity.getMetaInfo());
        assertNull(domain.extractData(CONTEXT, writer, runtimeEntity, null));
        writer.close(null);

        String[] lines = read(file).split("\n");
        // The header splits auxpty into batch, then color into number and name. This order differs
        // from the key order in the stored JSON.
        assertEquals("[\"id\",\"auxpty_batch\",\"auxpty_color_number\",\"auxpty_color_name\",\"billno\",\"status\"]", lines[0]);
        assertEquals("[1,\"B1\",\"R\",\"Red\",\"SO-1\",\"Approved\"]", lines[1]);
        // Row 2 has no color, so both color columns are null. Combo labels appear as in preview.
        assertEquals("[2,\"B2\",null,null,\"SO-2\",\"Draft\"]", lines[2]);
        // The metadata is a sibling temp file named after the data file plus ".metadata.". It
        // records auxpty as a sub view with alias Aux that groups the three split columns.
        String metadata = read(new LocalTempFile(TempFileType.TEMP_QS, file.getName() + ".metadata."));
        assertTrue(metadata.contains("\"subViews\":[{\"name\":\"auxpty\",\"alias\":\"Aux\",\"subViewType\":1,\"viewItems\":"
                + "[{\"name\":\"auxpty_batch\"},{\"name\":\"auxpty_color_number\"},{\"name\":\"auxpty_color_name\"}]}]"), metadata);

        DSMetaEntity metaEntity = new DSMetaEntity();
        Entity reread = domain.getDesigntimeDataObject(CONTEXT, SOURCE, BILL_PATH).getEntities().get(0);
        // An entity read again, not the one changed by fixEntityForExtract, is passed in. The
        // visitor fills the empty metaEntity with exactly the three split columns.
        domain.createEntityDataSourceVisitor(reread, metaEntity, null);
        List<String> added = new ArrayList<>();
        for (DSMetaProperty property : metaEntity.getProperties()) {
            added.add(property.getName());
        }
        assertEquals(Arrays.asList("auxpty_batch", "auxpty_color_number", "auxpty_color_name"), added);
    }

    /** Equal, not-equal, IN and an AND / OR of two conditions reach the ORM query; a condition on an entry field keeps only its rows. */
    @Test
    void filtersGiveOnlyTheMatchingRows() throws Exception {
        // Data: SO-1 C, SO-2 A, SO-3 A, SO-4 C. Status C keeps SO-1 and SO-4; adding AND billno
        // not SO-1 leaves SO-4.
        assertEquals("[SO-1, SO-4]", billnos(new FilterItem("status", CompareOp.EQUAL, "C"), null, null));
        assertEquals("[SO-1, SO-3, SO-4]", billnos(new FilterItem("billno", CompareOp.NOT_EQUAL, "SO-2"), null, null));
        // The IN value is given as a JSON array string.
        assertEquals("[SO-2, SO-3]", billnos(new FilterItem("billno", CompareOp.IN, "[\"SO-2\",\"SO-3\"]"), null, null));
        assertEquals("[SO-4]", billnos(new FilterItem("status", CompareOp.EQUAL, "C"),
                new FilterItem("billno", CompareOp.NOT_EQUAL, "SO-1"), LogicOp.AND));
        assertEquals("[SO-1, SO-3]", billnos(new FilterItem("billno", CompareOp.EQUAL, "SO-1"),
                new FilterItem("billno", CompareOp.EQUAL, "SO-3"), LogicOp.OR));

        Entity entry = domain.getDesigntimeDataObject(CONTEXT, SOURCE, BILL_PATH).getEntities().get(1);
        entry.setFilterItems(Collections.singletonList(new FilterItem("entryentity_qty", CompareOp.EQUAL, "5")));
        assertEquals("[[11, 1, 5]]", Arrays.deepToString(domain.getPreviewData(CONTEXT, runtimeEntity(entry), 10).getDatas().toArray()));
    }

    /** Empty cells of the platform's admin division and multi-select combo fields stay empty. */
    @Test
    void previewKeepsEmptyAdminDivisionAndMultiComboCells() throws Exception {
        // A new bill, i6_site, with one row whose two fields are null. Both fields are plain text;
        // admin-division and multi-combo handling is turned on by extension data below.
        sql("INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FNAME, FBIZAPPID) VALUES ('i6e4', 'i6_site', 'Site', 'i6app')");
        sql("INSERT INTO T_META_FIELD VALUES ('i6_site', 'area', 'Area', 'text', NULL), ('i6_site', 'tags', 'Tags', 'text', NULL)");
        sql("CREATE TABLE \"i6_site\" (\"id\" BIGINT, \"area\" VARCHAR(20), \"tags\" VARCHAR(20))");
        sql("INSERT INTO \"i6_site\" VALUES (1, NULL, NULL)");
        Entity site = domain.getDesigntimeDataObject(CONTEXT, SOURCE, "i6c/i6app/i6_site").getEntities().get(0);
        // Index 0 is id, so index 1 is area and index 2 is tags.
        site.getProperties().get(1).addExtensionData("isAdminDivision", true);
        site.getProperties().get(2).addExtensionData("isMulCombo", true);
        Object[] row = domain.getPreviewData(CONTEXT, runtimeEntity(site), 10).getDatas().get(0);
        assertArrayEquals(new Object[]{null, null}, Arrays.copyOfRange(row, 1, 3));
    }

    @Test
    void entityScanReportsOnlyTheFailingBill() throws Exception {
        ByteArrayOutputStream report = new ByteArrayOutputStream();
        // A stub file: findFile returns null, and write hands the call the in-memory stream, so
        // the scan's workbook ends up in report.
        IFile exportFile = new IFile() {
            @Override
            public IFileUpdater findFile(PersistentFileType type, String fileId) {
                return null;
            }

            @Override
            public void write(IWriteCall call, boolean overwrite) throws java.io.IOException {
                call.call(report);
            }
        };
        ((ERPCloudEntitySourceDomain) domain).scanEntities(CONTEXT, SOURCE, exportFile);

        // Row 0 is the header, so data runs from row 1 to getLastRowNum inclusive. Column 2 holds
        // the app name and column 4 the entity number, for example Sales/i6_broken.
        Sheet sheet = new XSSFWorkbook(new ByteArrayInputStream(report.toByteArray())).getSheetAt(0);
        List<String> failed = new ArrayList<>();
        for (int i = 1; i <= sheet.getLastRowNum(); i++) {
            failed.add(sheet.getRow(i).getCell(2).getStringCellValue() + "/" + sheet.getRow(i).getCell(4).getStringCellValue());
        }
        assertTrue(failed.contains("Sales/i6_broken"), failed.toString());
        // i6_order reads without error, so it appears nowhere in the report.
        assertTrue(!failed.toString().contains("i6_order"), failed.toString());
    }

    /** The bill numbers of the filtered bill's rows, the same in preview, count, iteration and extraction. */
    private static String billnos(FilterItem first, FilterItem second, LogicOp logicOp) throws Exception {
        Entity bill = domain.getDesigntimeDataObject(CONTEXT, SOURCE, BILL_PATH).getEntities().get(0);
        // appendFilterItem joins the first and the optional second condition with logicOp. When
        // there is no second condition, only the first applies.
        bill.setFilterItems(FilterItem.appendFilterItem(Collections.singletonList(first),
                second == null ? null : Collections.singletonList(second), logicOp));
        RuntimeEntity runtimeEntity = runtimeEntity(bill);
        List<Object> previewed = new ArrayList<>();
        for (Object[] row : domain.getPreviewData(CONTEXT, runtimeEntity, 10).getDatas()) {
            // Column 2 is billno, after id and auxpty.
            previewed.add(row[2]);
        }
        List<Object> iterated = new ArrayList<>();
        // The iterator returns rows as maps by property name, unlike the array rows of preview and
        // extraction.
        IDataSourceIterator iterator = domain.createDataSourceIterator(CONTEXT, runtimeEntity);
        while (iterator.hasNext()) {
            iterated.add(iterator.next().get("billno"));
        }
        List<Object> extracted = new ArrayList<>();
        // A writer that keeps only the billno column. Its other callbacks do nothing.
        domain.extractData(CONTEXT, new IDataSourceWriter() {
            @Override
            public void writeData(Object[] row) {
                extracted.add(row[2]);
            }

            @Override
            public void finishWriteData() {
            }

            @Override
            public void close(Exception exception) {
            }

            @Override
            public void addCloseListener(IDataSourceCloseListener listener) {
            }
        }, runtimeEntity, null);
        // Preview, iteration, extraction and count must agree, so a filter that reaches only one
        // of these read paths fails here.
        assertEquals(previewed, iterated);
        assertEquals(previewed, extracted);
        assertEquals(previewed.size(), domain.getDataCount(CONTEXT, runtimeEntity));
        return previewed.toString();
    }

    /**
     * Wraps the entity with SOURCE and CONTEXT, without filters or extra settings, and initialises
     * it.
     */
    private static RuntimeEntity runtimeEntity(Entity entity) {
        RuntimeEntity runtimeEntity = domain.newRuntimeEntity(entity, null, null, SOURCE, CONTEXT, null);
        runtimeEntity.init(null);
        return runtimeEntity;
    }

    /**
     * Matches node names exactly, and those names are the full paths.
     */
    private static AbstractNode child(FolderNode folder, String name) {
        return folder.getChildren().stream().filter(node -> name.equals(node.getName())).findFirst().orElseThrow(AssertionError::new);
    }

    private static List<String> names(Entity entity) {
        List<String> names = new ArrayList<>();
        for (Property property : entity.getProperties()) {
            names.add(property.getName());
        }
        return names;
    }

    private static String read(LocalTempFile file) throws Exception {
        try (InputStream in = file.getInputStream(); Scanner scanner = new Scanner(in, StandardCharsets.UTF_8.name())) {
            // The "\\A" delimiter makes the whole stream one token. Scanner throws
            // NoSuchElementException if the file is empty.
            return scanner.useDelimiter("\\A").next();
        }
    }

    /**
     * Runs DDL or DML through the shared executor without parameters.
     */
    private static void sql(String sql) throws Exception {
        DBExecutorImpl.getInstance().execute(sql, null);
    }
}
