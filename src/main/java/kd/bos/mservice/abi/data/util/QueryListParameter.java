/*
 * Holds the inputs of a list query: entity name, selected fields, filters, order-by text, row
 * limit and primary key, plus an algorithm key, app id, organisation-isolation flag and the time
 * and user services to use. Only the constructor sets the key, app id, services, entity, select
 * string and top; filters, ordering, pk, isolation and the field collections are changed through
 * setters afterwards.
 */
package kd.bos.mservice.abi.data.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.bos.service.ITimeService;
import kd.bos.service.IUserService;
import kd.bos.service.TimeService;
import kd.bos.servicehelper.user.UserService;

public class QueryListParameter {

	private String algoKey;
	private boolean isIsolationOrg;

	private String appId;
	/**
	 * The constructor always assigns both services from its arguments, so these defaults are
	 * replaced on every instance, even by null.
	 */
	private ITimeService timeService = new TimeService();
	private IUserService userService = new UserService();

	private String entityName;
	private List<String> mulBasedataSelectFields = new ArrayList<>(10);
	/**
	 * Package-private, unlike the other fields; it is the single select string from the
	 * constructor, kept apart from the allSelectFields array, which only its setter fills.
	 */
	String selectFields;
	private String[] allSelectFields;
	/**
	 * An empty array and an empty order string by default, so their getters return empty values
	 * rather than null unless a setter passes null.
	 */
	private QFilter[] filters = new QFilter[0];
	private String orderBys = "";
	private int top;
	private String pk;

	public String getPk() {
		return pk;
	}

	public void setPk(String pk) {
		this.pk = pk;
	}

	public boolean isIsolationOrg() {
		return isIsolationOrg;
	}

	public void setIsolationOrg(boolean isolationOrg) {
		isIsolationOrg = isolationOrg;
	}

	public QFilter[] getFilters() {
		return filters;
	}

	public void setFilters(QFilter[] filters) {
		this.filters = filters;
	}

	public String getOrderBys() {
		return orderBys;
	}

	public void setOrderBys(String orderBys) {
		this.orderBys = orderBys;
	}

	public String getAlgoKey() {
		return algoKey;
	}

	public String getAppId() {
		return appId;
	}

	public ITimeService getTimeService() {
		return timeService;
	}

	public IUserService getUserService() {
		return userService;
	}

	public String getEntityName() {
		return entityName;
	}

	public String getSelectFields() {
		return selectFields;
	}

	public String[] getAllSelectFields() {
		return this.allSelectFields;
	}

	public void setAllSelectFields(String[] selectFields) {
		this.allSelectFields = selectFields;
	}

	/**
	 * Returns the live list, so a caller adding to it changes this parameter object.
	 */
	public List<String> getMulBasedataSelectFields() {
		return mulBasedataSelectFields;
	}

	public void setMulBasedataSelectFields(List<String> mulBasedataSelectFields) {
		this.mulBasedataSelectFields = mulBasedataSelectFields;
	}

	public int getTop() {
		return top;
	}

	public QueryListParameter(String algoKey, String appId, ITimeService timeService, IUserService userService,
			String entityName, String selectFields, int top) {
		this.algoKey = algoKey;
		this.appId = appId;
		this.timeService = timeService;
		this.userService = userService;
		this.entityName = entityName;
		this.selectFields = selectFields;
		this.top = top;
	}

}
