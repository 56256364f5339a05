/*
 * Holds one dimension member and the id, number and long number of its parent, all fixed at
 * construction and read only through getters.
 */
package kd.bos.mservice.abi.data.domain.mdd.model;

/**
 * erpcloudanalysis 平台返回的维度成员模型，部分服务不返回长编码、父编码和父长编码
 */
public class MDDMemberModel {

	private String id;

	private String number;

	private String name;

	/**
	 * MDDTestServiceHelper builds this by joining ancestor numbers with "!", e.g.
	 * Entity!E01!E0101.
	 */
	private String longNumber;

	private String parentId;

	private String parentNumber;

	private String parentLongNumber;

	public MDDMemberModel() {
	}

	public MDDMemberModel(String id, String number, String name, String longNumber, String parentId,
			String parentNumber, String parentLongNumber) {
		this.id = id;
		this.number = number;
		this.name = name;
		this.longNumber = longNumber;
		this.parentId = parentId;
		this.parentNumber = parentNumber;
		this.parentLongNumber = parentLongNumber;
	}

	public String getId() {
		return id;
	}

	public String getNumber() {
		return number;
	}

	public String getName() {
		return name;
	}

	public String getLongNumber() {
		return longNumber;
	}

	public String getParentId() {
		return parentId;
	}

	public String getParentNumber() {
		return parentNumber;
	}

	public String getParentLongNumber() {
		return parentLongNumber;
	}
}
