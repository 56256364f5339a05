/*
 * Groups the MDD response types as nested classes, each binding MDDBaseResponse to its payload.
 * The payloads are model lists for databases, cubes and members, a DimensionMeasure pair for cube
 * structure, rows of strings for data sets, and a string or a set of strings for filter text and
 * selected members. MDDTestServiceHelper fills the first five directly through setData and the
 * error setters.
 */
package kd.bos.mservice.abi.data.domain.mdd.model;

import java.util.List;
import java.util.Set;

/**
 * erpcloudanalysis 上各MDD接口的返回类型，由JSON解码得到
 */
public class MDDResponse {

	/**
	 * 数据库列表
	 */
	public static class MDDGetDatabaseListResponse extends MDDBaseResponse<List<MDDBaseModel>> {
	}

	/**
	 * 立方体列表
	 */
	public static class MDDGetCubeListResponse extends MDDBaseResponse<List<MDDBaseModel>> {
	}

	/**
	 * 立方体的维度和度量
	 */
	public static class MDDGetDimensionMeasureListResponse extends MDDBaseResponse<MDDGetDimensionMeasureListResponse.DimensionMeasure> {

		/**
		 * Pairs a cube's dimension list with its measure list; the no-argument constructor leaves
		 * both null.
		 */
		public static class DimensionMeasure {

			private List<Dimension> dimensions;

			private List<Measure> measures;

			public DimensionMeasure() {
			}

			/**
			 * Keeps the given lists by reference; MDDTestServiceHelper passes fresh copies so its
			 * static constants stay unchanged.
			 */
			public DimensionMeasure(List<Dimension> dimensions, List<Measure> measures) {
				this.dimensions = dimensions;
				this.measures = measures;
			}

			public List<Dimension> getDimensions() {
				return dimensions;
			}

			public List<Measure> getMeasures() {
				return measures;
			}
		}

		/**
		 * Describes one cube dimension; MDDTestServiceHelper resolves member requests against
		 * either its id or its number.
		 */
		public static class Dimension {

			private String id;

			private String number;

			private String name;

			private String dataType;

			// 是否必填：Indispensable-必填，RootRepresented-取根成员
			private String necessity;

			public Dimension() {
			}

			public Dimension(String id, String number, String name, String dataType, String necessity) {
				this.id = id;
				this.number = number;
				this.name = name;
				this.dataType = dataType;
				this.necessity = necessity;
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

			public String getDataType() {
				return dataType;
			}

			public String getNecessity() {
				return necessity;
			}
		}

		/**
		 * Describes one measure; in MDDTestServiceHelper the number selects the measure and its
		 * list position selects the fact column.
		 */
		public static class Measure {

			private String id;

			private String number;

			private String name;

			private String dataType;

			public Measure() {
			}

			public Measure(String id, String number, String name, String dataType) {
				this.id = id;
				this.number = number;
				this.name = name;
				this.dataType = dataType;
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

			public String getDataType() {
				return dataType;
			}
		}
	}

	/**
	 * 维度成员列表，带总层级数和当前层级的总页数
	 */
	public static class MDDGetDimensionMemberListResponse extends MDDBaseResponse<List<MDDMemberModel>> {
	}

	/**
	 * 数据集，每行先是各维度成员编码，后是各度量值
	 */
	public static class MDDGetDataSetResponse extends MDDBaseResponse<List<String[]>> {
	}

	/**
	 * 维度过滤的显示文本
	 */
	public static class MDDGetDimensionFilterTextResponse extends MDDBaseResponse<String> {
	}

	/**
	 * 维度过滤选中的成员
	 */
	public static class MDDGetDimensionFilterMembersResponse extends MDDBaseResponse<Set<String>> {
	}
}
