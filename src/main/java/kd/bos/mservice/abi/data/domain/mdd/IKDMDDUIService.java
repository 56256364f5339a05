/*
 * Declares UI-side operations for dimension filters on a cube: showing a filter settings dialog,
 * and parsing a stored selection into members or into display text.
 */
package kd.bos.mservice.abi.data.domain.mdd;

import com.kingdee.abi.data.exception.mdd.AbstractMDDException;
import com.kingdee.abi.data.model.runtime.mdd.Member;

import java.util.List;

public interface IKDMDDUIService {

	public void showDimesionFilterSettingDialog(String appId, String databaseId, String cubeId, String dimensionNumber, String displayType, String selected) throws AbstractMDDException;
	
	public List<Member> parseDimesionFilter(String cubeId, String dimensionNumber, String displayType, String selected) throws AbstractMDDException;
	
	public String parseDimesionFilterText(String cubeId, String dimensionNumber, String displayType, String selected) throws AbstractMDDException;
	
}
