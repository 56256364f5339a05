/*
 * Holds the id, number and name of an application, database or cube, fixed by the three-argument
 * constructor, plus a comment that can be set later.
 */
package kd.bos.mservice.abi.data.domain.mdd.model;

/**
 * erpcloudanalysis 平台返回的应用、数据库、立方体的基本模型
 */
public class MDDBaseModel {

	private String id;

	private String number;

	private String name;

	// 备注信息，如应用不支持、用户无权限
	private String commentInfo;

	public MDDBaseModel() {
	}

	public MDDBaseModel(String id, String number, String name) {
		this.id = id;
		this.number = number;
		this.name = name;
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

	public String getCommentInfo() {
		return commentInfo;
	}

	public void setCommentInfo(String commentInfo) {
		this.commentInfo = commentInfo;
	}
}
