/*
 * Compare filter for multidimensional sources that can be pushed down as per-field value sets. It
 * is pushdownable only when it is not calculational, compares with the raw type, uses one of eight
 * equality-style operators, and targets a parent-child dimension's id or parent-id field.
 * collectPushDownFilterlValue puts the compared value into an equal or a not-equal set and merges
 * it under the same key getTheSameField reports. Values on a parent-id field are first expanded
 * into their children's display ids through the service, which must be set through setService
 * beforehand.
 */
package kd.bos.mservice.abi.data.domain.mdd;

import com.kingdee.abi.data.exception.AbstractSourceException;
import com.kingdee.abi.data.exception.mdd.AbstractMDDException;
import com.kingdee.abi.data.model.runtime.CompareFilter;
import com.kingdee.abi.data.model.runtime.RuntimeEntity;
import com.kingdee.abi.data.model.runtime.RuntimeParild;
import com.kingdee.abi.data.model.runtime.mdd.Member;
import com.kingdee.abi.util.CollectionUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.mservice.abi.data.exception.AbstractERPCloudMDDException;
import kd.bos.mservice.abi.data.exception.ERPCloudMDDAPIException;

public class MDDCompareFilter extends CompareFilter implements IMDDFilter {

	/**
	 * Stays null until setService is called, and is used only when a value is compared against a
	 * parent-id field.
	 */
	private IERPMDDService service;
	
	@Override
	public void setService(IERPMDDService service) {
		this.service = service;
	}
	
	/**
	 * True as soon as any condition fails; a comparison on a field outside any parent-child
	 * dimension, for example, is never pushed down.
	 */
	@Override
	public boolean isUnPushdownableFilter() {
		return isCalculationalFilter() || !isCompareWithRawType() || !supportOP() || !isPCDID();
	}

	@Override
	public boolean isTheSameField() {
		return true;
	}
	
	@Override
	public String getTheSameField() {
		// The key collectPushDownFilterlValue stores the values under: parent-id values become ids.
		RuntimeParild runtimeParild = getRuntimeEntity().getAllParildMap().get(getRuntimeProperty().getGroup());
		return runtimeParild != null && runtimeParild.getParentIdField().equals(getFieldName()) ? runtimeParild.getIdField() : _associateName;
	}

	/**
	 * A Set value is added element by element. On a parent-id field, each parent value is replaced
	 * by the display ids of its direct children, so parent = P becomes id in children(P); a parent
	 * with no children adds nothing.
	 */
	private void addValueToSet(Object value, Set<Object> valueSet) throws AbstractERPCloudMDDException {
		String pcdName = getRuntimeProperty().getGroup();
		Map<String, RuntimeParild> allParildMap = getRuntimeEntity().getAllParildMap();
		RuntimeParild runtimeParild = allParildMap.get(pcdName);
		if (runtimeParild != null && runtimeParild.getParentIdField().equals(getFieldName())) {
			Set<Object> pidValueSet = new HashSet<Object>();
			if (value instanceof Set) {
				pidValueSet.addAll((Set)value);
			} else {
				pidValueSet.add(value);
			}
			RuntimeEntity runtimeEntity = this.getRuntimeEntity();
			Set<Member.TreeOp> treeOps = new HashSet<Member.TreeOp>();
			treeOps.add(Member.TreeOp.CHILDREN);
			for (Object pidValue : pidValueSet) {
				try {
					// Arguments are the entity's associate name, the dimension's associate name,
					// null, the parent id as a string (null stays null) and the CHILDREN tree
					// operation.
					List<Member> members = service.getMembers(runtimeEntity.getAssociateName(), runtimeParild.getAssociateName(), null, pidValue == null ? null : pidValue.toString(), treeOps);
					if (CollectionUtils.isNotEmpty(members)) {
						for (Member member : members) {
							valueSet.add(service.getDisplayIdValueFromMember(member));
						}
					}
				} catch (AbstractMDDException e) {
					// The first parent whose lookup fails stops the whole collection.
					throw new ERPCloudMDDAPIException("failed to call getMembers method, cause by " + e.getMessage(), e);
				}
			}
		} else {
			if (value instanceof Set) {
				valueSet.addAll((Set)value);
			} else {
				valueSet.add(value);
			}
		}
	}
	
	@Override
	public void collectPushDownFilterlValue(Map<String, Set<Object>> equalValueMap,
			Map<String, Set<Object>> notEqualValueMap)
			throws AbstractSourceException {
		// An operator outside both groups leaves isEqual false and the sets empty, so an empty
		// exclusion set is registered or merged under the key.
		Set<Object> newEqualValues = new HashSet<Object>();
		Set<Object> newNotEqualValues = new HashSet<Object>();
		boolean isEqual = false;
		switch (this.getCompareOp()) {
		   case EQUAL: 
		   case NULL:
		   case IN:
		   case VARIABALE_MATCH:
		   case CUSTOM_VARIABALE_MATCH:
			   isEqual = true;
			   addValueToSet(getRuntimeComparedValue(), newEqualValues);
			   break;
		   case NOT_EQUAL:
		   case NOT_NULL:
		   case NOT_IN:
			   isEqual = false;
			   addValueToSet(getRuntimeComparedValue(), newNotEqualValues);
			   break;
		   default:
			   break;
		}
		String associateName = null;
		String pcdName = getRuntimeProperty().getGroup();
		Map<String, RuntimeParild> allParildMap = getRuntimeEntity().getAllParildMap();
		RuntimeParild runtimeParild = allParildMap.get(pcdName);
		// Works out the same key as getTheSameField: the id field for parent-id comparisons,
		// otherwise the filter's associate name.
		if (runtimeParild != null) {
			if (runtimeParild.getParentIdField().equals(getFieldName())) {
				associateName = runtimeParild.getIdField();
			} else {
				associateName = this._associateName;
			}
		} else {
			associateName = this._associateName;
		}
		if (isEqual) {
			Set<Object> equalValues = equalValueMap.get(associateName);
			if (equalValues == null) {
				// The first filter on a key stores its own set object, and later equal filters on
				// that key narrow that object in place.
				equalValueMap.put(associateName, newEqualValues);
			} else {
				// A second filter on the same key intersects: {A,B} then {B,C} leaves {B}. In the
				// not-equal map below the exclusions add up instead.
				equalValues.retainAll(newEqualValues);
			}
		} else {
			Set<Object> notEqualValues = notEqualValueMap.get(associateName);
			if (notEqualValues == null) {
				notEqualValueMap.put(associateName, newNotEqualValues);
			} else {
				// Exclusions add up: {A} then {B} leaves {A,B}.
				notEqualValues.addAll(newNotEqualValues);
			}
		}
	}

	/**
	 * Lists the same eight operators collectPushDownFilterlValue handles; any other operator makes
	 * the filter unpushdownable.
	 */
	private boolean supportOP() {
		switch (this.getCompareOp()) {
		   case EQUAL: 
		   case NULL:
		   case IN:
		   case VARIABALE_MATCH:
		   case CUSTOM_VARIABALE_MATCH:
		   case NOT_EQUAL:
		   case NOT_NULL:
		   case NOT_IN:
			   return true;
		   default:
			   return false;
		}
	}

	/**
	 * True only when the property's group maps to a parent-child entry and the field is that
	 * entry's id or parent-id field.
	 */
	private boolean isPCDID() {
		String pcdName = getRuntimeProperty().getGroup();
		Map<String, RuntimeParild> allParildMap = getRuntimeEntity().getAllParildMap();
		RuntimeParild runtimeParild = allParildMap.get(pcdName);
		if (runtimeParild != null) {
			return runtimeParild.getIdField().equals(getFieldName()) || runtimeParild.getParentIdField().equals(getFieldName());
		}
		return false;
	}
	
}
