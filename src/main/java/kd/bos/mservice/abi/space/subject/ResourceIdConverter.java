/*
 * Maps resource ids to the id of their owning space in two steps: resource to subject, then
 * subject to the subject's space id. Both DAOs share the single DBExecutorImpl instance. The
 * single-id form turns either missing row into a not-exist entry. The batch form simply leaves
 * such ids out.
 */
package kd.bos.mservice.abi.space.subject;

import com.kingdee.abi.collaboration.access.ISpaceIdConverter;
import com.kingdee.abi.collaboration.access.SpaceResourceEntry;
import com.kingdee.abi.collaboration.access.SpaceResourceEnum;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.resource.dao.IResourceDao;
import com.kingdee.abi.resource.dao.impl.ResourceDaoImpl;
import com.kingdee.abi.resource.model.ResourcePO;
import com.kingdee.abi.subject.dao.newabi.ISubjectDao;
import com.kingdee.abi.subject.dao.newabi.impl.SubjectDaoImpl;
import com.kingdee.abi.subject.model.SubjectPO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.mservice.abishared.common.db.DBExecutorImpl;

public class ResourceIdConverter implements ISpaceIdConverter {
  private IResourceDao resourceDao = new ResourceDaoImpl(DBExecutorImpl.getInstance());
  private ISubjectDao subjectDao = new SubjectDaoImpl(DBExecutorImpl.getInstance());
  
  public SpaceResourceEntry convert(String resourceId) throws AbstractIntegratedException, SQLException {
    ResourcePO resourcePO = this.resourceDao.getById(resourceId);
    if (resourcePO == null)
      return SpaceResourceEntry.notExist(SpaceResourceEnum.RESOURCE, resourceId); 
    // Failing to find the subject is reported exactly like failing to find the resource.
    SubjectPO subjectPO = this.subjectDao.getById(resourcePO.getSubjectId());
    if (subjectPO == null)
      return SpaceResourceEntry.notExist(SpaceResourceEnum.RESOURCE, resourceId); 
    return SpaceResourceEntry.exist(subjectPO.getSpaceId(), SpaceResourceEnum.RESOURCE, resourceId);
  }
  
  /**
   * Batches the work into two queries, one for the resources and one for the distinct subjects
   * they reference.
   */
  public List<SpaceResourceEntry> convert(List<String> resourceIds) throws AbstractIntegratedException, SQLException {
    List<SpaceResourceEntry> entries = new ArrayList<>(resourceIds.size());
    List<ResourcePO> resources = this.resourceDao.listByIds(resourceIds);
    if (resources.isEmpty())
      return entries; 
    List<String> subjectIds = resources.stream().map(ResourcePO::getSubjectId).distinct().collect(Collectors.toList());
    // Builds a subject-to-space lookup. Duplicate subject ids make toMap throw
    // IllegalStateException, and a null space id makes it throw NullPointerException.
    Map<String, String> subjectSpaceMap = this.subjectDao.listByIds(subjectIds).stream().collect(Collectors.toMap(SubjectPO::getId, SubjectPO::getSpaceId));
    // Output keeps the DAO's row order. A resource whose subject did not come back is skipped
    // rather than marked notExist.
    for (ResourcePO resource : resources) {
      String spaceId = subjectSpaceMap.get(resource.getSubjectId());
      if (spaceId != null)
        entries.add(SpaceResourceEntry.exist(spaceId, SpaceResourceEnum.RESOURCE, resource.getId())); 
    } 
    return entries;
  }
}
