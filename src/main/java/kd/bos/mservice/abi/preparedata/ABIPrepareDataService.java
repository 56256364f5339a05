/*
 * Answers prepare-data requests for charts, reports and dashboard references, returning serialized
 * responses as bytes. The user context, transaction manager and DB executor are injected through
 * setters. The two domain objects are built lazily from them on first use, so the setters must run
 * before any request. Each endpoint catches every exception and returns it through
 * ResponseUtil.output instead of throwing, so callers always get a response body.
 */
package kd.bos.mservice.abi.preparedata;

import com.kingdee.abi.common.context.IUserContextable;
import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBAccessable;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.newdashboard.handler.dsbref.DsbRefPrepareDataContext;
import com.kingdee.abi.newdashboard.model.ReferenceMap;
import com.kingdee.abi.newdashboard.model.ReferenceTypeEnum;
import com.kingdee.abi.preparedata.preparedatacontext.ChartPrepareDataContext;
import com.kingdee.abi.reference.domain.ReferenceDomain;
import com.kingdee.abi.reference.model.ReferenceVO;
import com.kingdee.abi.response.ResponseSuccessWrap;
import com.kingdee.abi.response.ResponseUtil;
import com.kingdee.abi.table.domain.SourceTableDomain;
import com.kingdee.abi.util.JsonUtil;

import java.util.List;
import java.util.Map;

public class ABIPrepareDataService implements IUserContextable, IDBAccessable {

    private UserContext userContext;
    private ITransactionManagement tx;
    private IDBExecutor dbExecutor;
    private ReferenceDomain referenceDomain;
    private SourceTableDomain sourceTableDomain;

    public void setUserContext(UserContext userContext) {
        this.userContext = userContext;
    }

    public void setDBExecutor(IDBExecutor dbExecutor) {
        this.dbExecutor = dbExecutor;
    }

    public void setTx(ITransactionManagement tx) {
        this.tx = tx;
    }

    /**
     * Built once with the executor present at first call; a later setDBExecutor does not reach an
     * existing instance.
     */
    public ReferenceDomain getReferenceDomain() {
        if (this.referenceDomain == null) {
            referenceDomain = new ReferenceDomain(this.dbExecutor);
        }
        return referenceDomain;
    }

    /**
     * Same lazy rule: the executor, transaction and context set at first use stay bound to this
     * instance.
     */
    public SourceTableDomain getSourceTableDomain() {
        if (this.sourceTableDomain == null) {
            this.sourceTableDomain = new SourceTableDomain(this.dbExecutor, this.tx, this.userContext);
        }
        return this.sourceTableDomain;
    }

    /**
     * 通过参数tableId判断数据是否已取数完成
     */
    public byte[] chartPrepareData(Map<String, String> params) {
        try {
            // params is not null-checked here; a null map throws inside the try and comes back as
            // an error response.
            String tableId = params.get("tableId");
            ChartPrepareDataContext context = new ChartPrepareDataContext();
            boolean isFinish = this.getSourceTableDomain().isDataFetchCompleted(tableId);
            context.setTableId(tableId);
            context.setFinish(isFinish);
            ResponseSuccessWrap wrap = new ResponseSuccessWrap(context);
            return ResponseUtil.output(wrap);
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    /**
     * 通过参数tableId判断数据是否已取数完成，tableId为空时返回未完成
     *
     * @param params tableId为数据表id
     */
    public byte[] reportPrepareData(Map<String, String> params) {
        try {
            // A null map or a blank tableId answers success=false with no tableId and skips the
            // data-fetch query.
            String tableId = (params != null) ? params.get("tableId") : null;
            ReportPrepareDataContext context = new ReportPrepareDataContext();
            if (tableId == null || tableId.trim().isEmpty()) {
                context.setSuccess(false);
                return ResponseUtil.output(new ResponseSuccessWrap(context));
            }
            // The id is trimmed before lookup and echoed back, e.g. " t1 " is queried and returned
            // as "t1".
            boolean completed = this.getSourceTableDomain().isDataFetchCompleted(tableId.trim());
            context.setSuccess(completed);
            context.setTableId(tableId.trim());
            return ResponseUtil.output(new ResponseSuccessWrap(context));
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    /**
     * 根据图表id，查询出数据集id
     *
     * @param params ref为对应ReferenceMap的json string
     */
    public byte[] dsbRefPrepareData(Map<String, String> params) {
        try {
            String refJson = params.get("ref");
            // ref holds a ReferenceMap whose refToId is the chart's resource id.
            ReferenceMap referenceMap = JsonUtil.decodeFromString(refJson, ReferenceMap.class);
            String chartResourceId = referenceMap.getRefToId();
            // Finds TABLE-type references whose source is the chart, which point to its data
            // table.
            List<ReferenceVO> referenceVOS = this.getReferenceDomain().queryBySourceIdAndRefType(chartResourceId, ReferenceTypeEnum.TABLE.name());
            DsbRefPrepareDataContext context = new DsbRefPrepareDataContext();
            // Only the first reference is used; with none, the context keeps its defaults and is
            // still returned as a success.
            if (referenceVOS != null && !referenceVOS.isEmpty()) {
                ReferenceVO referenceVO = referenceVOS.get(0);
                context.setTableId(referenceVO.getRefToId());
                context.setFinish(true);
            }
            ResponseSuccessWrap wrap = new ResponseSuccessWrap(context);
            return ResponseUtil.output(wrap);
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }

    }
}
