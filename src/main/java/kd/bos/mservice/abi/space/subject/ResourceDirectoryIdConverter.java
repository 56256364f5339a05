/*
 * Maps resource-directory ids to the id of the space that owns them, going through each
 * directory's subject, because the subject row carries the space id. Both DAOs share the single
 * DBExecutorImpl instance. The single-id form returns a not-exist entry when a link is missing.
 * The batch form drops such ids, so its result can be shorter than its input.
 */
package kd.bos.mservice.abi.space.subject;

import com.kingdee.abi.collaboration.access.ISpaceIdConverter;
import com.kingdee.abi.collaboration.access.SpaceResourceEntry;
import com.kingdee.abi.collaboration.access.SpaceResourceEnum;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.resource.dao.IResourceDirectoryDao;
import com.kingdee.abi.resource.dao.impl.ResourceDirectoryDaoImpl;
import com.kingdee.abi.resource.model.ResourceDirectoryVO;
import com.kingdee.abi.subject.dao.newabi.ISubjectDao;
import com.kingdee.abi.subject.dao.newabi.impl.SubjectDaoImpl;
import com.kingdee.abi.subject.model.SubjectPO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.mservice.abishared.common.db.DBExecutorImpl;

public class ResourceDirectoryIdConverter implements ISpaceIdConverter {
  private IResourceDirectoryDao resourceDirectoryDao = new ResourceDirectoryDaoImpl(DBExecutorImpl.getInstance());
  private ISubjectDao subjectDao = new SubjectDaoImpl(DBExecutorImpl.getInstance());
  
  public SpaceResourceEntry convert(String resourceId) throws AbstractIntegratedException, SQLException {
    ResourceDirectoryVO directoryVO = this.resourceDirectoryDao.findById(resourceId);
    if (directoryVO == null)
      return SpaceResourceEntry.notExist(SpaceResourceEnum.RESOURCE_DIRECTORY, resourceId); 
    // A directory whose subject row is missing gets the same notExist entry as an unknown
    // directory, so callers cannot tell the two cases apart.
    SubjectPO subjectPO = this.subjectDao.getById(directoryVO.getSubjectId());
    if (subjectPO == null)
      return SpaceResourceEntry.notExist(SpaceResourceEnum.RESOURCE_DIRECTORY, resourceId); 
    return SpaceResourceEntry.exist(subjectPO.getSpaceId(), SpaceResourceEnum.RESOURCE_DIRECTORY, resourceId);
  }
  
  /**
   * Uses one query for all directories and one for their subjects, instead of two lookups per id.
   */
  public List<SpaceResourceEntry> convert(List<String> resourceIds) throws AbstractIntegratedException, SQLException {
    List<SpaceResourceEntry> entries = new ArrayList<>(resourceIds.size());
    List<ResourceDirectoryVO> directories = this.resourceDirectoryDao.listByIds(resourceIds);
    if (directories.isEmpty())
      return entries; 
    // distinct() keeps the subject query small. For example, five directories under two subjects
    // ask for just two subject ids.
    List<String> subjectIds = directories.stream().map(ResourceDirectoryVO::getSubjectId).distinct().collect(Collectors.toList());
    // Collectors.toMap throws IllegalStateException if two returned subjects share an id. It
    // throws NullPointerException if a subject's space id is null.
    Map<String, String> subjectSpaceMap = this.subjectDao.listByIds(subjectIds).stream().collect(Collectors.toMap(SubjectPO::getId, SubjectPO::getSpaceId));
    // Entries follow the order that listByIds returned, which need not match resourceIds.
    // Directories whose subject is absent from the map get no entry.
    for (ResourceDirectoryVO dir : directories) {
      String spaceId = subjectSpaceMap.get(dir.getSubjectId());
      if (spaceId != null)
        entries.add(SpaceResourceEntry.exist(spaceId, SpaceResourceEnum.RESOURCE_DIRECTORY, dir.getId())); 
    } 
    return entries;
  }
}
