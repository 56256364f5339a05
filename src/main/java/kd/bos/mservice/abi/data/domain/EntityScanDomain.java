/*
 * Scans every usable entity of one data source and exports a spreadsheet that lists the entities
 * that failed to load. scanEntities fetches the entity tree and writes a header row. It then walks
 * the tree depth-first, passing each node the list of display names above it. For each leaf it
 * loads the design-time object and runs a ten-row preview query per entity. Only failures produce
 * rows, appended below the header through the shared sheet and currentRowIndex, and the finished
 * workbook is then streamed into the target file.
 */
package kd.bos.mservice.abi.data.domain;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.common.i18n.Messages;
import com.kingdee.abi.data.domain.source.AbstractDataSourceDomain;
import com.kingdee.abi.data.exception.SubjectDataModelingException;
import com.kingdee.abi.data.model.designtime.AbstractEntity;
import com.kingdee.abi.data.model.designtime.AbstractSource;
import com.kingdee.abi.data.model.designtime.Entity;
import com.kingdee.abi.data.model.runtime.RuntimeEntity;
import com.kingdee.abi.data.model.runtime.process.FixProcesser;
import com.kingdee.abi.data.model.vo.AbstractNode;
import com.kingdee.abi.data.model.vo.DesigntimeDataObject;
import com.kingdee.abi.data.model.vo.FolderNode;
import com.kingdee.abi.data.model.vo.LeafNode;
import com.kingdee.abi.export.common.util.UnitUtil;
import com.kingdee.abi.filesystem.manager.api.IFile;
import com.kingdee.abi.filesystem.manager.api.IWriteCall;
import com.kingdee.abi.util.CloseUtil;
import com.kingdee.abi.util.StackTraceUtil;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import kd.bos.mservice.abi.data.model.ERPCloudEntityAssociateName;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

/**
 * Keeps per-scan state in sheet and currentRowIndex, so an instance runs one scan at a time; the
 * protected methods let subclasses change error labels and act on each tree node.
 */
public class EntityScanDomain {
	
	/**
	 * Header row height in pixels, converted to twips when applied.
	 */
	private static final int ROWHEIGHT = 24;

	/**
	 * Width in pixels applied to every column that receives a cell.
	 */
	private static final int COLWIDTH = 100;
	
	private AbstractDataSourceDomain sourceDomain;
	
	private UserContext userContext;
	
	private AbstractSource source;
	
	private Sheet sheet;
	
	/**
	 * Index of the last written row. It starts at 0, the header, and each error row increments it
	 * before creating its row, so the first error lands in row 1.
	 */
	private int currentRowIndex = 0;
	
	public EntityScanDomain(AbstractDataSourceDomain sourceDomain,UserContext userContext,AbstractSource source) {
		this.sourceDomain = sourceDomain;
		this.userContext = userContext;
		this.source = source;
	}

	/**
	 * Null until scanEntities has created the sheet.
	 */
	public Sheet getSheet() {
		return this.sheet;
	}
	
	/**
	 * Checked exceptions from the tree lookup propagate unchanged. An IOException while writing is
	 * wrapped in SubjectDataModelingException, and in every case the finally block releases the
	 * workbook.
	 */
	public void scanEntities(IFile exportFile) throws SubjectDataModelingException, AbstractIntegratedException {
		final String DEFAULT_SHEET_NAME = "ABI";
		// A 50-row window bounds memory; older rows are flushed to temporary storage, which
		// dispose removes afterwards.
		final SXSSFWorkbook wb = new SXSSFWorkbook(50);   // 创建SXSSFWorkbook对象，默认缓存多少行，其它的写到磁盘上
		try {
			AbstractNode node = this.sourceDomain.getUsableEntities(userContext,source);
			List<String> nodePaths = new ArrayList<String>();
			sheet = wb.createSheet(DEFAULT_SHEET_NAME);
			// The header must take row 0 before the walk adds any error row.
			this.createHeader();
			// The root's own name is not put in the path; paths start with its children.
			this.getDesigntimeDataObject(node,nodePaths);
			// The workbook is serialized only after the walk, so every error row is already in the
			// sheet.
			exportFile.write(new IWriteCall() {
				@Override
				public void call(OutputStream outputStream) throws IOException {
					wb.write(outputStream);
					outputStream.flush();
				}
			}, true);
		} catch (IOException e) {
			throw new SubjectDataModelingException(e);
		} finally {
			// Closing alone leaves the SXSSF temporary files in place; dispose deletes them.
			CloseUtil.close(new Closeable[]{wb});
			wb.dispose();
		}
		
	}
	
	/**
	 * Each child of a folder gets its own copy of the path, extended with its display name, so
	 * siblings never see each other's entries. For example, a leaf three levels below the root
	 * receives [level1, level2, level3], which the error rows read as cloud, application and bill
	 * name. Any exception at a leaf becomes a design-time error row, including one thrown while a
	 * preview failure is being recorded. Nodes that are neither folders nor leaves are ignored.
	 */
	private void getDesigntimeDataObject(AbstractNode node,List<String> nodePaths) {
		if (node instanceof FolderNode) {
			FolderNode folderNode = (FolderNode) node;
			for (AbstractNode abstractNode : folderNode.getChildren()) {
				List<String> newNodePaths= new ArrayList<String>();
				newNodePaths.addAll(nodePaths);
				newNodePaths.add(abstractNode.getDisplayName());
				this.addExtraNode(newNodePaths,abstractNode);
				this.getDesigntimeDataObject(abstractNode,newNodePaths);
			}
		} else if (node instanceof LeafNode) {
			LeafNode leafNode = (LeafNode) node;
			DesigntimeDataObject designtimeDataObject = null;
			try {
				designtimeDataObject = this.sourceDomain.getDesigntimeDataObject(this.userContext,this.source,leafNode.getName());
				this.getPreviewData(designtimeDataObject,nodePaths);
			} catch (Exception e) {
				this.createGetDesigntimeDataObjectException(leafNode,nodePaths,e);
			}	
		} 
	}
	
	/**
	 * Called for every child with the path already extended by that child's name, before the child
	 * is visited; it is empty here and may be overridden.
	 */
	protected void addExtraNode(List<String> nodePaths,AbstractNode abstractNode) {
	
	}
	
	/**
	 * Each entity is fixed, turned into a runtime entity and queried for at most 10 preview rows.
	 * The preview result is discarded, so the call only checks that the query succeeds. A failure
	 * is recorded and the loop moves on to the next entity.
	 */
	private void getPreviewData(DesigntimeDataObject designtimeDataObject,List<String> nodePaths) {
		List<Entity> entities = designtimeDataObject.getEntities();
		List<AbstractEntity> allEntities = new ArrayList<>();
        // Keeps only Entity instances, and null elements fail instanceof. The filtered list is
        // also handed to FixProcesser with each entity.
        for (AbstractEntity entity : entities) {
            if (entity instanceof Entity) {
                allEntities.add(entity);
            }
        }

        for (AbstractEntity entity : allEntities) {
        	// 没有字段的实体丢弃掉
        	if (entity.getProperties().isEmpty()) {
				continue;
			}
            try {
                FixProcesser.fixEntityForPreview(this.userContext, entity, this.source, allEntities);
                RuntimeEntity runtimeEntity = this.sourceDomain.newRuntimeEntity(entity, null, null, this.source,
                        this.userContext, null);
                runtimeEntity.init(null);
                this.sourceDomain.getPreviewData(this.userContext, runtimeEntity, 10);
            } catch (Exception e) {
                this.createGetPreviewDataException(e,nodePaths,entity);
            }
        }
	}
	
	/**
	 * Writes eight localized column titles in row 0, each 100 pixels wide. The error-row methods
	 * fill the same column order: type, cloud, application, bill name, bill code, entity name,
	 * entity number and exception info.
	 */
	private void createHeader() {
		Row head = sheet.createRow(0);
		head.setHeight((short) UnitUtil.pixelToTwip(ROWHEIGHT));
		// 创建标列头
		int columnIndex = 0;
		Cell cell = head.createCell(columnIndex);
		sheet.setColumnWidth(columnIndex, (int) UnitUtil.pixelToExcelWidth(this.COLWIDTH));
		cell.setCellValue(Messages.getMLS(this.userContext, "类型", "type", Messages.ProjectName.MSERVICE_ABI));
		
		columnIndex++;
		cell = head.createCell(columnIndex);
		sheet.setColumnWidth(columnIndex, (int) UnitUtil.pixelToExcelWidth(this.COLWIDTH));
		cell.setCellValue(Messages.getMLS(this.userContext, "云", "cloud", Messages.ProjectName.MSERVICE_ABI));
		
		columnIndex++;
		cell = head.createCell(columnIndex);
		sheet.setColumnWidth(columnIndex, (int) UnitUtil.pixelToExcelWidth(this.COLWIDTH));
		cell.setCellValue(Messages.getMLS(this.userContext, "应用", "application", Messages.ProjectName.MSERVICE_ABI));
		
		columnIndex++;
		cell = head.createCell(columnIndex);
		sheet.setColumnWidth(columnIndex, (int) UnitUtil.pixelToExcelWidth(this.COLWIDTH));
		cell.setCellValue(Messages.getMLS(this.userContext, "单据名称", "billname", Messages.ProjectName.MSERVICE_ABI));
		
		columnIndex++;
		cell = head.createCell(columnIndex);
		sheet.setColumnWidth(columnIndex, (int) UnitUtil.pixelToExcelWidth(this.COLWIDTH));
		cell.setCellValue(Messages.getMLS(this.userContext, "单据编码", "billcode", Messages.ProjectName.MSERVICE_ABI));
		
		columnIndex++;
		cell = head.createCell(columnIndex);
		sheet.setColumnWidth(columnIndex, (int) UnitUtil.pixelToExcelWidth(this.COLWIDTH));
		cell.setCellValue(Messages.getMLS(this.userContext, "实体名称", "entityname", Messages.ProjectName.MSERVICE_ABI));
		
		columnIndex++;
		cell = head.createCell(columnIndex);
		sheet.setColumnWidth(columnIndex, (int) UnitUtil.pixelToExcelWidth(this.COLWIDTH));
		cell.setCellValue(Messages.getMLS(this.userContext, "实体编码", "entitynumber", Messages.ProjectName.MSERVICE_ABI));
		
		columnIndex++;
		cell = head.createCell(columnIndex);
		sheet.setColumnWidth(columnIndex, (int) UnitUtil.pixelToExcelWidth(this.COLWIDTH));
		cell.setCellValue(Messages.getMLS(this.userContext, "异常信息", "exceptionInfo", Messages.ProjectName.MSERVICE_ABI));
	}
	
	/**
	 * Fills one row for a leaf whose design-time object could not be loaded: the error label, the
	 * first three path entries, the leaf name in column 4 and the stack trace in column 7.
	 * nodePaths needs at least three entries; otherwise get throws IndexOutOfBoundsException.
	 */
	protected void createGetDesigntimeDataObjectException(LeafNode leafNode,List<String> nodePaths,Exception e) {
		this.currentRowIndex++;
		Row rowData = sheet.createRow(this.currentRowIndex);
		int columnIndex = 0;
		Cell cell = rowData.createCell(columnIndex);
		sheet.setColumnWidth(columnIndex, (int) UnitUtil.pixelToExcelWidth(this.COLWIDTH));
		cell.setCellValue(this.getEntityError());
		
		columnIndex++;
		cell = rowData.createCell(columnIndex);
		sheet.setColumnWidth(columnIndex, (int) UnitUtil.pixelToExcelWidth(this.COLWIDTH));
		cell.setCellValue(nodePaths.get(0));
		
		columnIndex++;
		cell = rowData.createCell(columnIndex);
		sheet.setColumnWidth(columnIndex, (int) UnitUtil.pixelToExcelWidth(this.COLWIDTH));
		cell.setCellValue(nodePaths.get(1));
		
		columnIndex++;
		cell = rowData.createCell(columnIndex);
		sheet.setColumnWidth(columnIndex, (int) UnitUtil.pixelToExcelWidth(this.COLWIDTH));
		cell.setCellValue(nodePaths.get(2));
		
		columnIndex++;
		cell = rowData.createCell(columnIndex);
		sheet.setColumnWidth(columnIndex, (int) UnitUtil.pixelToExcelWidth(this.COLWIDTH));
		cell.setCellValue(leafNode.getName());
		
		// Columns 5 and 6 are skipped without cells because no entity is known at this point.
		columnIndex++;
		
		columnIndex++;
		
		columnIndex++;
		
		cell = rowData.createCell(columnIndex);
		sheet.setColumnWidth(columnIndex, (int) UnitUtil.pixelToExcelWidth(this.COLWIDTH));
		String exception = StackTraceUtil.getStackTrace(e);
		// A 40000-character trace keeps only its first 32760 characters, and a shorter trace is
		// kept whole.
		int length = exception.length();
		// 单元格可支持的最大字符为32767
		if (exception.length() > 32760) {
			length = 32760;
		}
		cell.setCellValue(exception.substring(0, length));
		
	}
	
	/**
	 * Label for column 0 of design-time failures; subclasses may return their own text.
	 */
	protected String getEntityError() {
		return Messages.getMLS(this.userContext, "获取实体结构失败", "getEntityError", Messages.ProjectName.MSERVICE_ABI);
	}
	
	/**
	 * Row for an entity whose preview failed. The entity number is decoded from the entity's
	 * associate name as JSON and written to both column 4 and column 6, with the alias in column
	 * 5. The same three-entry path requirement and trace truncation apply as in the design-time
	 * row.
	 */
	protected void createGetPreviewDataException(Exception e,List<String> nodePaths,AbstractEntity entity) {
		ERPCloudEntityAssociateName associateName = ERPCloudEntityAssociateName.decodeFormJson(entity.getAssociateName());
		this.currentRowIndex++;
		Row rowData = sheet.createRow(this.currentRowIndex);
		int columnIndex = 0;
		Cell cell = rowData.createCell(columnIndex);
		sheet.setColumnWidth(columnIndex, (int) UnitUtil.pixelToExcelWidth(this.COLWIDTH));
		cell.setCellValue(this.queryEntityDataError());
		
		columnIndex++;
		cell = rowData.createCell(columnIndex);
		sheet.setColumnWidth(columnIndex, (int) UnitUtil.pixelToExcelWidth(this.COLWIDTH));
		cell.setCellValue(nodePaths.get(0));
		
		columnIndex++;
		cell = rowData.createCell(columnIndex);
		sheet.setColumnWidth(columnIndex, (int) UnitUtil.pixelToExcelWidth(this.COLWIDTH));
		cell.setCellValue(nodePaths.get(1));
		
		columnIndex++;
		cell = rowData.createCell(columnIndex);
		sheet.setColumnWidth(columnIndex, (int) UnitUtil.pixelToExcelWidth(this.COLWIDTH));
		cell.setCellValue(nodePaths.get(2));
		
		columnIndex++;
		cell = rowData.createCell(columnIndex);
		sheet.setColumnWidth(columnIndex, (int) UnitUtil.pixelToExcelWidth(this.COLWIDTH));
		cell.setCellValue(associateName.getEntityNumber());
		
		columnIndex++;
		cell = rowData.createCell(columnIndex);
		sheet.setColumnWidth(columnIndex, (int) UnitUtil.pixelToExcelWidth(this.COLWIDTH));
		cell.setCellValue(entity.getAlias());
		
		columnIndex++;
		cell = rowData.createCell(columnIndex);
		sheet.setColumnWidth(columnIndex, (int) UnitUtil.pixelToExcelWidth(this.COLWIDTH));
		cell.setCellValue(associateName.getEntityNumber());
		
		columnIndex++;
		cell = rowData.createCell(columnIndex);
		sheet.setColumnWidth(columnIndex, (int) UnitUtil.pixelToExcelWidth(this.COLWIDTH));
		String exception = StackTraceUtil.getStackTrace(e);
		int length = exception.length();
		// 单元格可支持的最大字符为32767
		if (exception.length() > 32760) {
			length = 32760;
		}
		cell.setCellValue(exception.substring(0, length));
	}
	
	/**
	 * Label for column 0 of preview failures, overridable like getEntityError.
	 */
	protected String queryEntityDataError() {
		return Messages.getMLS(this.userContext, "查询实体数据失败", "queryEntityDataError", Messages.ProjectName.MSERVICE_ABI);
	}
}
