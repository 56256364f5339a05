/*
 * Extends IMDDService with lookups of applications and databases, a dimension-member selector
 * form, text and member resolution for dimension filters, and accessors that read a Member's
 * display id, parent id and value.
 */
package kd.bos.mservice.abi.data.domain.mdd;

import com.kingdee.abi.data.domain.source.mdd.IMDDService;
import com.kingdee.abi.data.exception.mdd.AbstractMDDException;
import com.kingdee.abi.data.model.runtime.mdd.Member;
import com.kingdee.abi.data.model.vo.AbstractNode;

import java.util.Set;

import kd.bos.form.FormShowParameter;

public interface IERPMDDService extends IMDDService {

	//mdd,维度是否必填
	public final static String ERP_MDD_DIMENSION_NECESSITY_INDISPENSABLE = "Indispensable";//必填
	public final static String ERP_MDD_DIMENSION_NECESSITY_ROOTREPRESENTED = "RootRepresented";//取根成员
	
	
	public AbstractNode getUsableApps() throws AbstractMDDException;
	
	public AbstractNode getUsableDatabases() throws AbstractMDDException;
	
	public FormShowParameter openCubeDimensionMemberSelector(String dimensionNumber, Boolean multiSelect, String selected) throws AbstractMDDException;
	
	public String getDimensionFilterText(String dimensionNumber, String displayType, String selected, boolean isScope) throws AbstractMDDException;
	
	/**
	 * The isScope flag goes with the selection; getCustomSystemVarValue always passes true.
	 */
	public Set<String> getDimensionFilterMembers(String dimensionNumber, String selected, boolean isScope) throws AbstractMDDException;
	
	/**
	 * MDDCompareFilter uses this value to turn a child member into a pushed-down filter value.
	 */
	public Object getDisplayIdValueFromMember(Member member);
	
	public Object getDisplayParentIdValueFromMember(Member member);
	
	public Object getDisplayValueFromMember(Member member);
	
}
