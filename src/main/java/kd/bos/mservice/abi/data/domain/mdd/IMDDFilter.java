package kd.bos.mservice.abi.data.domain.mdd;

import com.kingdee.abi.data.exception.AbstractSourceException;
import com.kingdee.abi.data.model.runtime.IRuntimeFilter;

import java.util.Map;
import java.util.Set;

public interface IMDDFilter extends IRuntimeFilter {

	public void setService(IERPMDDService service);
	
	public boolean isTheSameField();
	
	public String getTheSameField();
	
	/**
	 * Adds this filter's values into maps keyed by field. When a key is already present, its equal
	 * set is intersected with the new values and its not-equal set takes them in.
	 */
	public void collectPushDownFilterlValue(Map<String, Set<Object>> equalValueMap,
			Map<String, Set<Object>> notEqualValueMap)
			throws AbstractSourceException;
	
}
