/*
 * Handler called by the collaboration space feature to check users' licenses and admin rights,
 * find and release the locks held on a space's resources, and delete a space's data. Every domain
 * and the statistics DAO it uses are built lazily from the user context, database handle and
 * transaction supplied at construction, then cached for the handler's lifetime. Lock handling goes
 * through getLockedKeys, which lists all resource details of the space and maps dashboards,
 * subjects and push configs to lock keys. Those keys are then passed to the lock domain either to
 * look up holders or to release locks.
 */
package kd.bos.mservice.abi.space;

import com.kingdee.abi.collaboration.domain.CollaborationLockDomain;
import com.kingdee.abi.collaboration.handler.ICollaborationSpaceAppHandler;
import com.kingdee.abi.collaboration.model.AppType;
import com.kingdee.abi.collaboration.model.CollaborationLock;
import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.manage.domain.ThemeGroupDomain;
import com.kingdee.abi.manage.domain.impl.DashboardManageDomain;
import com.kingdee.abi.manage.domain.impl.SubjectManageDomain;
import com.kingdee.abi.manage.resourcestatistics.dao.StatisticsDao;
import com.kingdee.abi.manage.resourcestatistics.model.ResourceColumnEnum;
import com.kingdee.abi.manage.resourcestatistics.model.ResourceDetailModel;
import com.kingdee.abi.manage.resourcestatistics.model.ResourceQueryParam;
import com.kingdee.abi.manage.resourcestatistics.model.StatisticsField;
import com.kingdee.abi.publish.target.email.domain.EmailConfigManageDomain;
import com.kingdee.abi.publish.target.lapp.LappDomain;
import com.kingdee.abi.push.email.domain.EmailSenderManageDomain;
import com.kingdee.abi.resource.ResourceManagerFactory;
import com.kingdee.abi.resource.domain.ResourceInfoDomain;
import com.kingdee.abi.schedule.domain.ScheduleExecuteDomain;
import com.kingdee.abi.util.IntegratedHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.mservice.abi.common.security.LicenseCheckerUtil;
import kd.bos.mservice.abi.publish.card.CardDomain;
import kd.bos.mservice.abishared.common.schedule.ScheduleEngine;

/**
 * 数据平台 轻.空间会调用的处理器
 */
public class CollaborationSpaceQingHandler implements ICollaborationSpaceAppHandler {

	/**
	 * 当前用户上下文，构造时传入
	 */
	private UserContext userContext;
	/**
	 * 数据库句柄，构造时传入，用于创建各个domain
	 */
	private IDBExecutor dbExecutor;
	/**
	 * 事务句柄，构造时传入，用于创建各个domain
	 */
	private ITransactionManagement tx;

	/**
	 * 资源统计数据dao，用于根据空间id查询资源明细，从而生成锁的key
	 */
	private StatisticsDao statisticsDao;

	/**
	 * The cached domains below start as null and are created by their matching getter on first
	 * call, so code should reach them through the getter rather than the field.
	 */
	private SubjectManageDomain subjectManageDomain;

	private DashboardManageDomain dashboardManageDomain;

	private CollaborationLockDomain collaborationLockDomain;

	private ThemeGroupDomain themeGroupDomain;

	private EmailSenderManageDomain senderManageDomain;

	private CardDomain cardDomain;

	private LappDomain lappDomain;

	private EmailConfigManageDomain emailConfigManageDomain;

	private ResourceInfoDomain resourceInfoDomain;

	private ScheduleExecuteDomain scheduleExecuteDomain;

	/**
	 * @param userContext 用户上下文
	 * @param dbExecutor 数据库句柄
	 * @param tx 事务句柄
	 */
	public CollaborationSpaceQingHandler(UserContext userContext, IDBExecutor dbExecutor,
			ITransactionManagement tx) {
		this.userContext = userContext;
		this.dbExecutor = dbExecutor;
		this.tx = tx;
	}

	/**
	 * Built once and then reused by both hasSpaceData and getLockedKeys.
	 */
	private StatisticsDao getStatisticsDao() {
		if (statisticsDao == null) {
			// A fresh ScheduleEngine is created for each object that needs one; the handler keeps
			// none of its own.
			statisticsDao = new StatisticsDao(dbExecutor, tx, userContext, new ScheduleEngine());
		}
		return statisticsDao;
	}

	private SubjectManageDomain getSubjectManageDomain() {
		if (subjectManageDomain == null) {
			subjectManageDomain = new SubjectManageDomain(userContext, tx, dbExecutor, new ScheduleEngine());
		}
		return subjectManageDomain;
	}

	private DashboardManageDomain getDashboardManageDomain() {
		if (dashboardManageDomain == null) {
			dashboardManageDomain = new DashboardManageDomain(userContext, tx, dbExecutor, new ScheduleEngine());
		}
		return dashboardManageDomain;
	}

	private CollaborationLockDomain getCollaborationLockDomain() {
		if (collaborationLockDomain == null) {
			collaborationLockDomain = new CollaborationLockDomain(tx, dbExecutor, userContext);
		}
		return collaborationLockDomain;
	}

	private ResourceInfoDomain getResourceInfoDomain(){
		if (resourceInfoDomain == null) {
			// The resource manager is created from the user context only on this first call and
			// then lives inside the cached domain.
			resourceInfoDomain = new ResourceInfoDomain(ResourceManagerFactory.createResourceManager(userContext),
					userContext, dbExecutor);
		}
		return resourceInfoDomain;
	}

	private ScheduleExecuteDomain getScheduleExecuteDomain(){
		if(scheduleExecuteDomain == null){
			scheduleExecuteDomain = new ScheduleExecuteDomain(userContext,tx,dbExecutor);
		}
		return scheduleExecuteDomain;
	}

	private ThemeGroupDomain getThemeGroupDomain() {
		if (themeGroupDomain == null) {
			// Unlike the other domains, this one is built empty and then wired through setters
			// with the same engine, transaction, database handle and user context the others get
			// from their constructors.
			themeGroupDomain = new ThemeGroupDomain();
			themeGroupDomain.setScheduleEngine(new ScheduleEngine());
			themeGroupDomain.setTx(tx);
			themeGroupDomain.setDBExecutor(dbExecutor);
			themeGroupDomain.setUserContext(userContext);
		}
		return themeGroupDomain;
	}


	private CardDomain getCardDomain() {
		if (cardDomain == null) {
			cardDomain = new CardDomain(userContext, tx, dbExecutor, new ScheduleEngine());
		}
		return cardDomain;
	}

	private LappDomain getLappDomain() {
		if (lappDomain == null) {
			lappDomain = new LappDomain(userContext, tx, dbExecutor, new ScheduleEngine());
		}
		return lappDomain;
	}

	private EmailConfigManageDomain getEmailConfigManageDomain() {
		if (emailConfigManageDomain == null) {
			emailConfigManageDomain = new EmailConfigManageDomain(userContext, tx, dbExecutor, new ScheduleEngine());
		}
		return emailConfigManageDomain;
	}

	private EmailSenderManageDomain getEmailSenderManageDomain() {
		if (senderManageDomain == null) {
			senderManageDomain = new EmailSenderManageDomain(userContext, tx, dbExecutor);
		}
		return senderManageDomain;
	}


	@Override
	public boolean hasAppLicense(String userId) {
		// A code of 0 from checkAppLicense means licensed; every other code counts as no license.
		return checkAppLicense(userId) == 0;
	}

	@Override
	public int checkAppLicense(String userId) {
		// The result code comes straight from the shared license checker for the given user id.
		return LicenseCheckerUtil.getLicenseChecker().checkLicence(userId);
	}

	/**
	 * 检查用户是否有预设空间权限
	 * @return {@code true}表示拥有
	 */
	@Override
	public boolean checkPresetSpacePermission() throws AbstractIntegratedException {
		// Permission depends only on whether the current user is in the admin role; the space
		// itself is not consulted.
		return IntegratedHelper.isCurrentUserInQingAdminRole();
	}

	/**
	 * 判断指定空间是否有空间数据
	 * @param sourceSpaceId 要检查的空间id
	 * @return {@code true}代表有空间数据，{@code false}表示无空间数据
	 * @throws SQLException 业务sql执行异常
	 */
	@Override
	public boolean hasSpaceData(String sourceSpaceId) throws AbstractIntegratedException, SQLException {
		ResourceQueryParam queryParam = new ResourceQueryParam();
		// The sort order does not affect the answer, since only whether any resource detail exists
		// is used.
		queryParam.setOrder("DESC").setOrderField(StatisticsField.FCREATETIME)
				.getSpaceIds().add(sourceSpaceId);
		List<ResourceDetailModel> resourceDetailModels =
				getStatisticsDao().queryAllTypeDetail(queryParam, null, null);
		// A resource of any type counts as space data, including types that carry no lock.
		return resourceDetailModels.size() > 0;
	}

	/**
	 * 筛选出在指定空间中持有空间数据锁的用户
	 * @param provisionalLockUserIds 初步放入的被锁用户id列表
	 * @param sourceSpaceId 要检查的空间id
	 * @return 实际上抢占到锁的用户id
	 */
	@Override
	public Set<String> filterLockedSpaceDataUser(Set<String> provisionalLockUserIds, String sourceSpaceId)
			throws AbstractIntegratedException, SQLException {
		// Lock keys are recomputed from the space's current resources on every call.
		List<String> lockedKeys = getLockedKeys(sourceSpaceId);
		List<CollaborationLock> lockInfos = getCollaborationLockDomain().getLockInfo(sourceSpaceId, lockedKeys);
		// Holders not in provisionalLockUserIds are dropped, and collecting into a Set merges a
		// user who holds several locks; for example, locks held by u1, u1 and u2 with provisional
		// ids {u1, u3} give {u1}.
		return lockInfos.stream().filter(info -> provisionalLockUserIds.contains(info.getHolderId()))
				.map(CollaborationLock::getHolderId).collect(Collectors.toSet());
	}

	/**
	 * 释放指定用户在指定空间中持有的所有空间数据锁
	 * @param lockedUserIds 要被释放锁的用户id
	 * @param sourceSpaceId 被锁用户所占空间的空间id
	 */
	@Override
	public void releaseSpaceDataLock(Set<String> lockedUserIds, String sourceSpaceId)
			throws AbstractIntegratedException, SQLException {
		// Lock keys are recomputed here rather than taken from an earlier
		// filterLockedSpaceDataUser call, so a resource added in between is covered as well.
		getCollaborationLockDomain().batchReleaseLock(sourceSpaceId, getLockedKeys(sourceSpaceId), lockedUserIds);
	}

	/**
	 * 进行所有空间数据的删除操作
	 * @param sourceSpaceId 被锁用户所占空间的空间id
	 */
	@Override
	public void deleteSpaceData(String sourceSpaceId) throws AbstractIntegratedException, SQLException {
		//删除专题分组和专题分组关联关系
		getThemeGroupDomain().deleteThemeGroupBySpaceId(sourceSpaceId);
		//删除最近访问日志
		getSubjectManageDomain().deleteUserRecentUsedSourceBySpaceId(sourceSpaceId);
		//删除资源信息
		getResourceInfoDomain().deleteInfoBySpaceId(sourceSpaceId);
		//删除card 分组和关联关系
		getCardDomain().deleteGroupBySpaceId(sourceSpaceId);
		//删除邮箱
		getEmailSenderManageDomain().deleteEmailSenderBySpaceId(sourceSpaceId);
		//删除邮件下载配置
		getEmailConfigManageDomain().deleteEmailPushRecordConfigBySpaceId(sourceSpaceId);
		//删除lapp下载配置
		getLappDomain().deleteLappPushRecordConfigBySpaceId(sourceSpaceId);

	}

	@Override
	public AppType getAppType() {
		// Identifies the application this handler serves as AppType.ABI.
		return AppType.ABI;
	}

	/**
	 * 根据资源类型，获得可能会被占用的所有资源的锁key集合<br>
	 * 该方法由{@link #filterLockedSpaceDataUser(Set, String)} 和 {@link #releaseSpaceDataLock(Set, String)}使用
	 * @param sourceSpaceId 要检查的空间id
	 * @return 该空间下资源的锁key集合
	 * @throws SQLException 业务sql执行异常
	 */
	public List<String> getLockedKeys(String sourceSpaceId) throws AbstractIntegratedException, SQLException {
		// Same query as hasSpaceData: every resource detail in the space, whatever its type,
		// newest first.
		ResourceQueryParam queryParam = new ResourceQueryParam();
		queryParam.setOrder("DESC").setOrderField(StatisticsField.FCREATETIME)
				.getSpaceIds().add(sourceSpaceId);
		List<ResourceDetailModel> resourceDetail =
				getStatisticsDao().queryAllTypeDetail(queryParam, null, null);
		// The capacity of 16 is only a starting size; the list grows as keys are added.
		List<String> lockedKeys = new ArrayList<>(16);
		for (ResourceDetailModel resource : resourceDetail) {
			// Types are matched against the enum constant names, so a type string must equal dsb,
			// subject or pushConfig exactly.
			if (ResourceColumnEnum.dsb.name().equals(resource.getType())) {
				// Dashboards and subjects both delegate to getThemeLockedKeys with true, and each
				// resource may contribute several keys.
				lockedKeys.addAll(getDashboardManageDomain().getThemeLockedKeys(resource.getFid(), true));
			} else if (ResourceColumnEnum.subject.name().equals(resource.getType())) {
				lockedKeys.addAll(getSubjectManageDomain().getThemeLockedKeys(resource.getFid(), true));
			} else if (ResourceColumnEnum.pushConfig.name().equals(resource.getType())) {
				// A push config yields two keys from the same fid, one for its email config and
				// one for its lapp config; for example, one push config plus one dashboard give
				// two keys plus the dashboard's keys.
				lockedKeys.add(EmailConfigManageDomain.getConfigLockedKey(resource.getFid()));
				lockedKeys.add(LappDomain.getConfigLockedKey(resource.getFid()));
			}
			//其他类型不需要锁控制
		}
		// The list is empty when the space has no dashboard, subject or push config.
		return lockedKeys;
	}
}
