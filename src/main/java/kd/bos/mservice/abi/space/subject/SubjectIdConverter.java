/*
 * Resolves subject ids to their space ids with a single DAO, since each subject row holds its
 * space id directly. An unknown id gives a not-exist entry in the single form and is silently
 * absent in the batch form.
 */
package kd.bos.mservice.abi.space.subject;

import com.kingdee.abi.collaboration.access.ISpaceIdConverter;
import com.kingdee.abi.collaboration.access.SpaceResourceEntry;
import com.kingdee.abi.collaboration.access.SpaceResourceEnum;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.subject.dao.newabi.ISubjectDao;
import com.kingdee.abi.subject.dao.newabi.impl.SubjectDaoImpl;
import com.kingdee.abi.subject.model.SubjectPO;

import java.sql.SQLException;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.mservice.abishared.common.db.DBExecutorImpl;

public class SubjectIdConverter implements ISpaceIdConverter {
  private ISubjectDao subjectDao = new SubjectDaoImpl(DBExecutorImpl.getInstance());
  
  public SpaceResourceEntry convert(String resourceId) throws AbstractIntegratedException, SQLException {
    SubjectPO subjectPO = this.subjectDao.getById(resourceId);
    if (subjectPO == null)
      return SpaceResourceEntry.notExist(SpaceResourceEnum.SUBJECT, resourceId); 
    return SpaceResourceEntry.exist(subjectPO.getSpaceId(), SpaceResourceEnum.SUBJECT, resourceId);
  }
  
  /**
   * Entries are built from the returned rows, so each one carries the row's own id. The list's
   * length and order follow listByIds, not resourceIds.
   */
  public List<SpaceResourceEntry> convert(List<String> resourceIds) throws AbstractIntegratedException, SQLException {
    return this.subjectDao.listByIds(resourceIds).stream()
      .map(subjectPO -> SpaceResourceEntry.exist(subjectPO.getSpaceId(), SpaceResourceEnum.SUBJECT, subjectPO.getId()))
      .collect(Collectors.toList());
  }
}
