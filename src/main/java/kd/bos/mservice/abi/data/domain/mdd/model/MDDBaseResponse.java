/*
 * Generic envelope for an MDD response: error code and message, data version and modified flag, a
 * payload of type T, and level and page totals. The fields have no access modifier, so code in
 * this package can also read and write them directly.
 */
package kd.bos.mservice.abi.data.domain.mdd.model;

/**
 * erpcloudanalysis 上MDD接口的返回数据基本模型
 */
public class MDDBaseResponse<T> {
	/**
	 * These fields are nullable wrappers. The int and boolean getters give 0 and false for a
	 * field the response left out.
	 */
	String errorCode;
	String errorMsg;
	String lastUpdateVersion;
	Boolean modified;
	T data;
	Integer totalLevel;
	Integer totalPage;

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public String getLastUpdateVersion() {
		return lastUpdateVersion;
	}

	public void setLastUpdateVersion(String lastUpdateVersion) {
		this.lastUpdateVersion = lastUpdateVersion;
	}

	/**
	 * Comparing against Boolean.TRUE avoids unboxing a null field, which would throw
	 * NullPointerException.
	 */
	public boolean isModified() {
		return Boolean.TRUE.equals(modified);
	}

	public void setModified(boolean modified) {
		this.modified = modified;
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}

	/**
	 * The null test must run before unboxing. For example, a response without totalLevel yields 0,
	 * and one with 3 yields 3.
	 */
	public int getTotalLevel() {
		return totalLevel == null ? 0 : totalLevel;
	}

	public void setTotalLevel(int totalLevel) {
		this.totalLevel = totalLevel;
	}

	public int getTotalPage() {
		return totalPage == null ? 0 : totalPage;
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}
}
