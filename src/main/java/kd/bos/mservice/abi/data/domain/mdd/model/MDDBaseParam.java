/*
 * Carries the values shared by MDD calls: data version, application ID and user ID from the
 * constructor, then a database pair and a cube pair set later through setDatabase and setCube.
 * Until those setters run, the four database and cube getters return null. The nested
 * MDDFilterItem pairs a dimension code with a list of member codes.
 */
package kd.bos.mservice.abi.data.domain.mdd.model;

import java.util.List;

/**
 * erpcloudanalysis 平台的MDD接口 通常数据库ID、数据库编码、立方体编码，这三个参数是共同存在并且互相匹配的
 * 此类用于通用性参数的共通保存
 */
public class MDDBaseParam {

	// 数据最新版本号
	private String lastUpdateVersion;

	// ERPCloudAnalyis应用ID
	private String appId;

	// 用户ID
	private String userId;

	// 数据库ID
	private String databaseId;

	// 数据库编码
	private String databaseNumber;

	// 立方体ID
	private String cubeId;

	// 立方体编码
	private String cubeNumber;

	public MDDBaseParam(String lastUpdateVersion, String appId, String userId) {
		this.lastUpdateVersion = lastUpdateVersion;
		this.appId = appId;
		this.userId = userId;
	}

	/**
	 * ID and number are set in one call so they stay a matching pair. A second call replaces both.
	 */
	public void setDatabase(String databaseId, String databaseNumber) {
		this.databaseId = databaseId;
		this.databaseNumber = databaseNumber;
	}

	public void setCube(String cubeId, String cubeNumber) {
		this.cubeId = cubeId;
		this.cubeNumber = cubeNumber;
	}

	public String getLastUpdateVersion() {
		return lastUpdateVersion;
	}

	public String getAppId() {
		return appId;
	}

	public String getUserId() {
		return userId;
	}

	public String getDatabaseId() {
		return databaseId;
	}

	public String getDatabaseNumber() {
		return databaseNumber;
	}

	public String getCubeId() {
		return cubeId;
	}

	public String getCubeNumber() {
		return cubeNumber;
	}

	public static class MDDFilterItem {

		// 维度编码
		private String dimensionNumber;

		// 维度成员编码
		private List<String> memberNumbers;

		// 维度ID
		private String dimensionId;

		// 成员ID
		private List<String> memberIds;

		/**
		 * The number arguments are also copied into the ID fields, so dimensionId equals
		 * dimensionNumber and memberIds is the same list object as memberNumbers. The setters
		 * below change only the number fields.
		 */
		public MDDFilterItem(String dimensionNumber, List<String> memberNumbers) {
			this.dimensionNumber = dimensionNumber;
			this.memberNumbers = memberNumbers;
			this.dimensionId = dimensionNumber;
			this.memberIds = memberNumbers;
		}

		public String getDimensionNumber() {
			return dimensionNumber;
		}

		public void setDimensionNumber(String dimensionNumber) {
			this.dimensionNumber = dimensionNumber;
		}

		public List<String> getMemberNumbers() {
			return memberNumbers;
		}

		public void setMemberNumbers(List<String> memberNumbers) {
			this.memberNumbers = memberNumbers;
		}
	}
}
