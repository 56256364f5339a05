/*
 * A single AND/OR node in a tree of filters. It decides whether its subtree can be pushed down to
 * the multidimensional service, and it gathers "=" and "!=" values per field for that service.
 * Every access to a child casts it to IMDDFilter and hands it this node's service, so setService
 * must be called first and the service then spreads down the tree lazily. isUnPushdownableFilter
 * and isTheSameField recurse through both children. collectPushDownFilterlValue merges the
 * children's values under this node's operator when both sides filter one field; otherwise each
 * child writes straight into the caller's maps.
 */
package kd.bos.mservice.abi.data.domain.mdd;

import com.kingdee.abi.data.exception.AbstractSourceException;
import com.kingdee.abi.data.model.designtime.FilterItem;
import com.kingdee.abi.data.model.runtime.LogicalFilter;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MDDLogicFilter extends LogicalFilter implements IMDDFilter {

	private IERPMDDService service;

	@Override
	public void setService(IERPMDDService service) {
		this.service = service;
	}

	/**
	 * The child from the parent class must implement IMDDFilter, or the cast throws. The service
	 * is re-set on every call, so a nested node gets it just before it is used.
	 */
	private IMDDFilter getLeftSub() {
		IMDDFilter left = (IMDDFilter) super.getLeft();
		left.setService(service);
		return left;
	}

	private IMDDFilter getRightSub() {
		IMDDFilter right = (IMDDFilter) super.getRight();
		right.setService(service);
		return right;
	}

	@Override
	public boolean isUnPushdownableFilter() {
		// If either child cannot be pushed down, the whole subtree cannot.
		if (getLeftSub().isUnPushdownableFilter() || getRightSub().isUnPushdownableFilter()) {
			return true;
		} else {
			// “或”语义切不为同一字段，不能下推，
			if (FilterItem.LogicOp.OR == this.getOp()) {
				if (isTheSameField())
					return false;
				else
					return true;
			}
		}
		// Reached for AND with two pushdownable children, and such a node stays pushdownable even
		// across different fields.
		return false;
	}

	/**
	 * 左右子节点，是否是属于同一个字段的过滤条件
	 */
	@Override
	public boolean isTheSameField() {
		// Both children must first be single-field themselves; only then are their field names
		// compared.
		if (getLeftSub().isTheSameField() && getRightSub().isTheSameField()) {
			String leftTheSameFieldName = getLeftSub().getTheSameField();
			String rightTheSameFieldName = getRightSub().getTheSameField();
			return leftTheSameFieldName.equals(rightTheSameFieldName);
		} else
			return false;
	}

	@Override
	public String getTheSameField() {
		// This only means something once isTheSameField is true, and then the left name equals the
		// right one.
		return getLeftSub().getTheSameField();
	}

	@Override
	public void collectPushDownFilterlValue(Map<String, Set<Object>> equalValueMap,
			Map<String, Set<Object>> notEqualValueMap) throws AbstractSourceException {
		// Each child fills fresh maps, so its values can be combined under this node's operator
		// before the caller's maps are touched.
		if (isTheSameField()) {
			String theSameFieldName = getTheSameField();

			// 左右子节点
			Map<String, Set<Object>> newLeftEqualValueMap = new HashMap<String, Set<Object>>();
			Map<String, Set<Object>> newLeftNotEqualValueMap = new HashMap<String, Set<Object>>();
			getLeftSub().collectPushDownFilterlValue(newLeftEqualValueMap, newLeftNotEqualValueMap);

			Map<String, Set<Object>> newRightEqualValueMap = new HashMap<String, Set<Object>>();
			Map<String, Set<Object>> newRightNotEqualValueMap = new HashMap<String, Set<Object>>();
			getRightSub().collectPushDownFilterlValue(newRightEqualValueMap, newRightNotEqualValueMap);

			Set<Object> leftEqualValueSet = newLeftEqualValueMap.get(theSameFieldName);
			Set<Object> leftNotequalValueSet = newLeftNotEqualValueMap.get(theSameFieldName);

			Set<Object> rightEqualValueSet = newRightEqualValueMap.get(theSameFieldName);
			Set<Object> rightNotequalValueSet = newRightNotEqualValueMap.get(theSameFieldName);

			// 合并左右子节点的值
			Set<Object> newEqualValueSet = null;
			Set<Object> newNotequalValueSet = null;
			// Under OR, "=" values are unioned. "!=" values are kept only if both sides exclude
			// them: left excludes {A,B} and right excludes {B,C}, so the result excludes {B}.
			if (FilterItem.LogicOp.OR == this.getOp()) {
				// 并集
				if (leftEqualValueSet != null) {
					if (newEqualValueSet == null) {
						newEqualValueSet = new HashSet<Object>();
					}
					newEqualValueSet.addAll(leftEqualValueSet);
				}

				if (rightEqualValueSet != null) {
					if (newEqualValueSet == null) {
						newEqualValueSet = new HashSet<Object>();
					}
					newEqualValueSet.addAll(rightEqualValueSet);
				}

				if (leftNotequalValueSet != null) {
					if (newNotequalValueSet == null) {
						newNotequalValueSet = new HashSet<Object>();
					}
					newNotequalValueSet.addAll(leftNotequalValueSet);
				}

				if (rightNotequalValueSet != null) {
					if (newNotequalValueSet == null) {
						newNotequalValueSet = new HashSet<Object>();
					}
					newNotequalValueSet.retainAll(rightNotequalValueSet);
				}
			} else {
				// Under AND, "=" values are intersected: left {A,B} and right {B,C} give {B}. "!="
				// values are unioned.
				if (leftEqualValueSet != null) {
					if (newEqualValueSet == null) {
						newEqualValueSet = new HashSet<Object>();
					}
					newEqualValueSet.addAll(leftEqualValueSet);
				}

				if (rightEqualValueSet != null) {
					if (newEqualValueSet == null) {
						// With no left "=" set, right's set is copied, so the retainAll below
						// leaves it unchanged.
						newEqualValueSet = new HashSet<Object>(rightEqualValueSet);
					}
					newEqualValueSet.retainAll(rightEqualValueSet);
				}

				if (rightNotequalValueSet != null) {
					if (newNotequalValueSet == null) {
						newNotequalValueSet = new HashSet<Object>();
					}
					newNotequalValueSet.addAll(rightNotequalValueSet);
				}

				if (leftNotequalValueSet != null) {
					if (newNotequalValueSet == null) {
						newNotequalValueSet = new HashSet<Object>();
					}
					newNotequalValueSet.addAll(leftNotequalValueSet);
				}
			}

			// Merged values meet what the caller's maps already hold for this field as under AND:
			// equal values are intersected, not-equal values added. A null set means neither side
			// had that kind of condition, so no key is created.
			if (newEqualValueSet != null) {
				Set<Object> equalValueSet = equalValueMap.get(theSameFieldName);
				if (equalValueSet == null) {
					// The first set for a field is seeded with the merged values, so the retainAll
					// that follows keeps all of them.
					equalValueSet = new HashSet<Object>(newEqualValueSet);
					equalValueMap.put(theSameFieldName, equalValueSet);
				}
				equalValueSet.retainAll(newEqualValueSet);
			}

			if (newNotequalValueSet != null) {
				Set<Object> notequalValueSet = notEqualValueMap.get(theSameFieldName);
				if (notequalValueSet == null) {
					notequalValueSet = new HashSet<Object>();
					notEqualValueMap.put(theSameFieldName, notequalValueSet);
				}
				notequalValueSet.addAll(newNotequalValueSet);
			}
		} else {
			// Children on different fields write into the same maps, and each child combines its
			// values with what is already stored the way its own code does.
			getLeftSub().collectPushDownFilterlValue(equalValueMap, notEqualValueMap);
			getRightSub().collectPushDownFilterlValue(equalValueMap, notEqualValueMap);
		}

	}

}
