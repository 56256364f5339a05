/*
 * Connects the data-source domain layer to a multidimensional data service. Most metadata methods
 * cast the source to ERPMDDSource, get an IERPMDDService from MDDServiceHelper and make one call
 * to it; any exception from that call, including a failed cast, comes back as
 * ERPCloudMDDAPIException carrying the method name and the cause's message. Design-time metadata
 * comes from a cube fetched by id, whose id, number and names are replaced by the source's values
 * before it becomes an Entity titled by initEntityTitle. Preview rebuilds the runtime filters as
 * MDD filter classes, returns nothing when they can never match, and otherwise reads rows through
 * ERPCloudMDDDataSourceIterator.
 */
package kd.bos.mservice.abi.data.domain.mdd;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.common.i18n.Messages;
import com.kingdee.abi.data.domain.source.AbstractDataSourceDomain;
import com.kingdee.abi.data.domain.source.IDataSourceIterator;
import com.kingdee.abi.data.domain.source.bizmeta.AbstractBizMetaSourceDomain;
import com.kingdee.abi.data.domain.visitor.SingleEntityDirectModelDataSourceVisitor;
import com.kingdee.abi.data.exception.AbstractSourceException;
import com.kingdee.abi.data.model.designtime.AbstractSource;
import com.kingdee.abi.data.model.designtime.CustomSystemVarValue;
import com.kingdee.abi.data.model.designtime.Entity;
import com.kingdee.abi.data.model.runtime.ProgressProcessor;
import com.kingdee.abi.data.model.runtime.RuntimeEntity;
import com.kingdee.abi.data.model.runtime.RuntimeFilterUtil;
import com.kingdee.abi.data.model.runtime.RuntimeParild;
import com.kingdee.abi.data.model.runtime.RuntimeProperty;
import com.kingdee.abi.data.model.runtime.mdd.Cube;
import com.kingdee.abi.data.model.vo.AbstractNode;
import com.kingdee.abi.data.model.vo.DesigntimeDataObject;
import com.kingdee.abi.data.model.vo.PreviewDataModel;
import com.kingdee.abi.datasource.exception.AbstractDataSourceException;
import com.kingdee.abi.datasource.exception.DataSourcePersistenceException;
import com.kingdee.abi.datasource.meta.DSMetaEntity;
import com.kingdee.abi.datasource.spec.IDataSourceWriter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.form.FormShowParameter;
import kd.bos.mservice.abi.data.exception.ERPCloudMDDAPIException;
import kd.bos.mservice.abi.data.model.ERPMDDSource;
import kd.bos.mservice.abishared.common.context.IntegratedUserContext;

public class ERPCloudMDDSourceDomain extends AbstractBizMetaSourceDomain {

	/**
	 * Returns the service's usable applications as a node tree; any failure is rethrown as
	 * ERPCloudMDDAPIException.
	 */
	public AbstractNode getMDDAppList(UserContext userContext, AbstractSource source) throws AbstractSourceException {
		try {
			ERPMDDSource mddSource = (ERPMDDSource) source;
			IERPMDDService service = MDDServiceHelper.getService(userContext, mddSource);
			return service.getUsableApps();
		} catch (Exception e) {
			throw new ERPCloudMDDAPIException("failed to call getMDDAppList method, cause by " + e.getMessage(), e);
		}
	}
	
	/**
	 * Failures here carry the text "getMDDSystemList" in their message, so that is the string to
	 * search for in logs.
	 */
	public AbstractNode getMDDDatabaseList(UserContext userContext, AbstractSource source)throws AbstractSourceException {
		try {
			ERPMDDSource mddSource = (ERPMDDSource) source;
			IERPMDDService service = MDDServiceHelper.getService(userContext, mddSource);
			return service.getUsableDatabases();
		} catch (Exception e) {
			throw new ERPCloudMDDAPIException("failed to call getMDDSystemList method, cause by " + e.getMessage(), e);
		}
	}
	
	/**
	 * The service's cubes serve as the selectable entities of this source.
	 */
	@Override
	public AbstractNode getUsableEntities(UserContext userContext, AbstractSource source)
			throws AbstractSourceException, AbstractIntegratedException {
		try {
			ERPMDDSource mddSource = (ERPMDDSource) source;
			IERPMDDService service = MDDServiceHelper.getService(userContext, mddSource);
			return service.getCubes();
		} catch (Exception e) {
			throw new ERPCloudMDDAPIException("failed to call getUsableEntities method, cause by " + e.getMessage(), e);
		}
	}
	
	@Override
	public DesigntimeDataObject getDesigntimeDataObject(UserContext userContext, AbstractSource source,
			String associateName) throws AbstractSourceException, AbstractIntegratedException {
		try {
			ERPMDDSource mddSource = (ERPMDDSource) source;
			IERPMDDService service = MDDServiceHelper.getService(userContext, mddSource);
			// The cube is looked up by the source's cube id, and the fields set below then replace
			// the service's own values.
			Cube cube = service.getCubeMeta(mddSource.getCubeId());
			//覆盖原来的编号和名称
			cube.setId(mddSource.getCubeId());
			cube.setNumber(mddSource.getCubeNumber());
			cube.setName(mddSource.getCubeName());
			// The display name is given the same cube name as the name.
			cube.setDisplayName(mddSource.getCubeName());
			// Conversion runs after the overrides, so the Entity carries the source's id, number
			// and names.
			Entity entity = cube.toDM();
			entity.setSource(source.getName());
			// The title is built from the source's app, database and cube fields, not from the
			// cube metadata.
			initEntityTitle(userContext, entity, source);
			return DesigntimeDataObject.createSingleDataObject(entity);
		} catch (Exception e) {
			throw new ERPCloudMDDAPIException("failed to call getDesigntimeDataObject method, cause by " + e.getMessage(), e);
		}
	}
	
	/**
	 * Passes the dimension number, display type, selection and scope flag to the service unchanged
	 * and returns its text.
	 */
	public String getMDDDimensionFilterText(UserContext userContext, AbstractSource source, String dimensionNumber, String displayType, String selected, boolean isScope) throws AbstractSourceException {
		try {
			ERPMDDSource mddSource = (ERPMDDSource) source;
			IERPMDDService service = MDDServiceHelper.getService(userContext, mddSource);
			return service.getDimensionFilterText(dimensionNumber, displayType, selected, isScope);
		} catch (Exception e) {
			throw new ERPCloudMDDAPIException("failed to call getMDDDimensionFilterText method, cause by " + e.getMessage(), e);
		}
	}

	/**
	 * Works without a caller context: it builds a temporary ERPMDDSource holding only the app,
	 * database and cube ids and numbers, and no names.
	 */
	public FormShowParameter openMDDCubeDimensionMemberSelector(String appId, String databaseId, String databaseNumber, String cubeId,  String cubeNumber, String dimensionNumber, Boolean multiSelect, String selected) throws AbstractSourceException {
		try {
			ERPMDDSource source = new ERPMDDSource();
			source.setAppId(appId);
			source.setDatabaseId(databaseId);
			source.setDatabaseNumber(databaseNumber);
			source.setCubeId(cubeId);
			source.setCubeNumber(cubeNumber);
			// A new IntegratedUserContext stands in for the context the caller does not supply.
			IERPMDDService service = MDDServiceHelper.getService(new IntegratedUserContext(), source);
			return service.openCubeDimensionMemberSelector(dimensionNumber, multiSelect, selected);
		} catch (Exception e) {
			throw new ERPCloudMDDAPIException("failed to call openMDDCubeDimensionMemberSelector method, cause by " + e.getMessage(), e);
		}
	}
	
	/**
	 * Performs no checks, so every source and entity list passes.
	 */
	public void checkSourceLegality(UserContext userContext, AbstractSource source, List<Entity> entityArrayList, AbstractDataSourceDomain domain) {
	}

	/**
	 * Always returns -1; no count is computed for this source.
	 */
	public long getDataCount(UserContext userContext, RuntimeEntity runtimeEntity)
			throws AbstractSourceException, AbstractIntegratedException {
		return -1;
	}

	/**
	 * Rebuilds the entity's filters as MDDCompareFilter and MDDLogicFilter and returns the
	 * prediction that initFilter fills in.
	 */
	public RuntimeFilterUtil.Prediction initRuntimeFilter(RuntimeEntity runtimeEntity) {
		RuntimeFilterUtil.Prediction prediction = new RuntimeFilterUtil.Prediction();
		runtimeEntity.initFilter(MDDCompareFilter.class, MDDLogicFilter.class, prediction);
		return prediction;
	}
	
	/**
	 * Returns at most rows rows; zero or a negative rows gives an empty model, because the loop
	 * test fails at once.
	 */
	@Override
	public PreviewDataModel getPreviewData(UserContext userContext, RuntimeEntity runtimeEntity, int rows)
			throws AbstractSourceException, AbstractIntegratedException {
		List<Object[]> datas = new ArrayList<>();
		RuntimeFilterUtil.Prediction prediction = initRuntimeFilter(runtimeEntity);
		// A filter that can never match returns an empty model without opening an iterator.
		if (prediction.isAlwaysFalse()) {
			return new PreviewDataModel(datas);
		}
		IDataSourceIterator dataSourceIterator = createDataSourceIteratorInPreview(userContext, runtimeEntity);
		int limitRow = 0;
		try {
			while (dataSourceIterator.hasNext() && limitRow < rows) {
				Map<String, Object> data = dataSourceIterator.next();
				Object[] oneRowData = getOutputData(data, runtimeEntity, true);
				datas.add(oneRowData);
				limitRow++;
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} finally {
			if (dataSourceIterator != null) {
				dataSourceIterator.close();
			}
		}
		return new PreviewDataModel(datas);
	}

	/**
	 * Differs from the preview variant only in its last argument, false here and true there.
	 */
	public IDataSourceIterator createDataSourceIterator(UserContext userContext, RuntimeEntity runtimeEntity)
			throws AbstractSourceException {
		return new ERPCloudMDDDataSourceIterator(userContext, runtimeEntity, null, false, false);
	}

	public IDataSourceIterator createDataSourceIteratorInPreview(UserContext userContext,
			RuntimeEntity runtimeEntity) throws AbstractSourceException {
		return new ERPCloudMDDDataSourceIterator(userContext, runtimeEntity, null, false, true);
	}

	public SingleEntityDirectModelDataSourceVisitor createDirectModelDataSourceVisitor(UserContext userContext, AbstractSource source, Entity entity,
			DSMetaEntity dsMetaEntity, Set<String> whitePropertySet, String ownerId) throws AbstractDataSourceException {
		return new ERPCloudMDDEntityDirectModelDataSourceVisitor(userContext, source, entity, dsMetaEntity, whitePropertySet, ownerId);
	}

	/**
	 * Callers get an unchecked UnsupportedOperationException rather than one of the declared
	 * source exceptions.
	 */
	protected boolean isDataFieldUnique(UserContext userContext, RuntimeEntity runtimeEntity, RuntimeProperty fieldName)
			throws AbstractSourceException, AbstractIntegratedException {
		throw new UnsupportedOperationException("getSchema not support.");
	}

	/**
	 * Extraction is not available for this source: every call throws
	 * UnsupportedOperationException.
	 */
	public String extractData(UserContext userContext, IDataSourceWriter dataSourceWriter, RuntimeEntity runtimeEntity,
			ProgressProcessor progressProcessor) throws DataSourcePersistenceException, AbstractSourceException,
			AbstractIntegratedException, InterruptedException {
		throw new UnsupportedOperationException("getSchema not support.");
	}

	/**
	 * Turns a custom system variable into a set of dimension members. The property's group must
	 * name a parent-child dimension entry; its associate name and the variable's value then go to
	 * getDimensionFilterMembers with isScope true.
	 */
	public Set<String> getCustomSystemVarValue(UserContext userContext, AbstractSource source,
			RuntimeEntity runtimeEntity, RuntimeProperty runtimeProperty, CustomSystemVarValue customSystemVarValue)
			throws AbstractSourceException {
		String pcdName = runtimeProperty.getGroup();
		Map<String, RuntimeParild> allParildMap = runtimeEntity.getAllParildMap();
		RuntimeParild runtimeParild = allParildMap.get(pcdName);
		if (runtimeParild != null) {
			String selected = customSystemVarValue.getValue();
			String dimensionNumber = runtimeParild.getAssociateName();
			ERPMDDSource erpmddSource = (ERPMDDSource) source;
			// The service is fetched outside the try, so a failure here propagates without the
			// ERPCloudMDDAPIException wrapping.
			IERPMDDService imddService = MDDServiceHelper.getService(userContext,erpmddSource);
			try {
				return imddService.getDimensionFilterMembers(dimensionNumber, selected, true);
			} catch (Exception e) {
				throw new ERPCloudMDDAPIException("failed to call getDimensionFilterMembers method, cause by " + e.getMessage(), e);
			}
		}
		// A property whose group has no parent-child entry yields an empty, mutable set.
		return new HashSet<String>();
	}

	/**
	 * Builds the title as the localized "sourceName" label, a colon, then
	 * app/database(number)/cube(number). For example, app Fin, database DB1 numbered D01 and cube
	 * Sales numbered C01 give "<label>:Fin/DB1(D01)/Sales(C01)"; any null field appears as the
	 * text "null".
	 */
	public void initEntityTitle(UserContext userContext, Entity entity, AbstractSource source) {
		ERPMDDSource erpmddSource = (ERPMDDSource) source;
		String entityTitle = Messages.getMLS(userContext.getIi18nContext(), "sourceName", "来源名称", Messages.ProjectName.MSERVICE_ABI)
				+ ":" + erpmddSource.getAppName() + "/" + erpmddSource.getDatabaseName() + "("
				+ erpmddSource.getDatabaseNumber() + ")" + "/" + erpmddSource.getCubeName() + "("
				+ erpmddSource.getCubeNumber() + ")";
		entity.setTitle(entityTitle);
	}
}
