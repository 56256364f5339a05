// Stand-in for the host platform's service over one multidimensional (MDD) source.
package com.kingdee.abi.data.domain.source.mdd;

import com.kingdee.abi.data.exception.mdd.AbstractMDDException;
import com.kingdee.abi.data.model.runtime.mdd.AbstractFilter;
import com.kingdee.abi.data.model.runtime.mdd.Cube;
import com.kingdee.abi.data.model.runtime.mdd.Member;
import com.kingdee.abi.data.model.vo.AbstractNode;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface IMDDService {

    AbstractNode getCubes() throws AbstractMDDException;

    Cube getCubeMeta(String cubeId) throws AbstractMDDException;

    List<Member> getMembers(String cubeId, String dimensionNumber, String level, String memberId,
            Set<Member.TreeOp> treeOps) throws AbstractMDDException;

    ICellIterator<Map<String, Member>> query(String cubeId, List<String> dimensionNumbers, List<String> measureNumbers,
            Set<AbstractFilter> filters, boolean distinct) throws AbstractMDDException;
}
