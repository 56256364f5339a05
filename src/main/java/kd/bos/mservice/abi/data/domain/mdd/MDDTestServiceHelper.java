/*
 * Serves fixed answers for the MDD calls from in-memory constants. The database, cube,
 * dimension-and-measure and member lists come back as fresh copies of static data, while
 * invokeGetDataSet sums the nine leaf fact rows on each call. The static block must fill MEMBERS
 * first, because both the data-set query and the ancestor walk read parent links from it. A
 * data-set request checks dimensions, maps measures to fact columns, crosses candidate members
 * into combinations and sums the facts that matchFact accepts, rolling leaves up through
 * isSelfOrDescendant. Errors set a code and message and return with no data.
 */
package kd.bos.mservice.abi.data.domain.mdd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.mservice.abi.data.domain.mdd.model.MDDBaseModel;
import kd.bos.mservice.abi.data.domain.mdd.model.MDDBaseParam;
import kd.bos.mservice.abi.data.domain.mdd.model.MDDMemberModel;
import kd.bos.mservice.abi.data.domain.mdd.model.MDDResponse;

/**
 * appId为"test"时使用的离线MDD服务：一个数据库、一个立方体（组织、期间两个维度，金额、数量两个度量），
 * 明细数据在类加载时生成，上级成员的值由下级明细汇总得到。成员一次返回，总层级数和总页数均为1。
 */
public class MDDTestServiceHelper {

    private static final MDDBaseModel DATABASE = new MDDBaseModel("test_db", "TESTDB", "测试数据库");
    private static final MDDBaseModel CUBE = new MDDBaseModel("test_cube", "TESTCUBE", "测试立方体");

    /**
     * Order matters: each fact row stores its members in this order, and matchFact reads fact[d]
     * by the position of each dimension here.
     */
    private static final List<MDDResponse.MDDGetDimensionMeasureListResponse.Dimension> DIMENSIONS = Arrays.asList(
            new MDDResponse.MDDGetDimensionMeasureListResponse.Dimension("dim_entity", "Entity", "组织", "STRING",
                    MDDServiceHelper.ERP_MDD_DIMENSION_NECESSITY_INDISPENSABLE),
            new MDDResponse.MDDGetDimensionMeasureListResponse.Dimension("dim_period", "Period", "期间", "STRING",
                    MDDServiceHelper.ERP_MDD_DIMENSION_NECESSITY_ROOTREPRESENTED));

    /**
     * Measure position i maps to fact column DIMENSIONS.size() + i, so Amount is fact[2] and
     * Quantity is fact[3].
     */
    private static final List<MDDResponse.MDDGetDimensionMeasureListResponse.Measure> MEASURES = Arrays.asList(
            new MDDResponse.MDDGetDimensionMeasureListResponse.Measure("msr_amount", "Amount", "金额", "NUMBER"),
            new MDDResponse.MDDGetDimensionMeasureListResponse.Measure("msr_quantity", "Quantity", "数量", "NUMBER"));

    // key-维度编码，value-成员（按层级顺序，第一个是根成员）
    private static final Map<String, List<MDDMemberModel>> MEMBERS = new LinkedHashMap<>(4);

    // 明细数据：每行为各维度的明细成员编码（维度顺序同DIMENSIONS）和各度量值（度量顺序同MEASURES）
    private static final List<Object[]> FACTS = new ArrayList<>(16);

    static {
        List<MDDMemberModel> entities = new ArrayList<>(8);
        addMember(entities, "Entity", "全部组织", null);
        addMember(entities, "E01", "华东", "Entity");
        addMember(entities, "E02", "华南", "Entity");
        addMember(entities, "E0101", "上海", "E01");
        addMember(entities, "E0102", "杭州", "E01");
        addMember(entities, "E0201", "广州", "E02");
        MEMBERS.put("Entity", entities);

        List<MDDMemberModel> periods = new ArrayList<>(8);
        addMember(periods, "Period", "全部期间", null);
        addMember(periods, "2024", "2024年", "Period");
        addMember(periods, "202401", "2024年1月", "2024");
        addMember(periods, "202402", "2024年2月", "2024");
        addMember(periods, "202403", "2024年3月", "2024");
        MEMBERS.put("Period", periods);

        List<String> leafEntities = Arrays.asList("E0101", "E0102", "E0201");
        List<String> leafPeriods = Arrays.asList("202401", "202402", "202403");
        // Builds a 3x3 grid of leaf facts. For entity index i and period index j, amount is
        // 1000(i+1)+100(j+1) and quantity is 10(i+1)+(j+1), so E0101/202401 gives 1100 and 11.
        // Only leaves carry facts, so every higher member's value is a sum.
        for (int i = 0; i < leafEntities.size(); i++) {
            for (int j = 0; j < leafPeriods.size(); j++) {
                long amount = 1000L * (i + 1) + 100L * (j + 1);
                long quantity = 10L * (i + 1) + (j + 1);
                FACTS.add(new Object[]{leafEntities.get(i), leafPeriods.get(j), amount, quantity});
            }
        }
    }

    /**
     * Looks the parent up by number among members already in the list, so a parent must be added
     * before its children. A null or unknown parentNumber makes a root with no parent numbers. The
     * id equals the number, and the long number chains ancestors with "!", e.g. Entity!E01!E0101.
     */
    private static void addMember(List<MDDMemberModel> members, String number, String name, String parentNumber) {
        MDDMemberModel parent = null;
        for (MDDMemberModel member : members) {
            if (member.getNumber().equals(parentNumber)) {
                parent = member;
            }
        }
        String longNumber = parent == null ? number : parent.getLongNumber() + "!" + number;
        // 根成员的parentId为"0"
        members.add(new MDDMemberModel(number, number, name, longNumber, parent == null ? "0" : parent.getId(),
                parent == null ? null : parent.getNumber(), parent == null ? null : parent.getLongNumber()));
    }

    public static MDDResponse.MDDGetDatabaseListResponse invokeGetDatabaseList() {
        MDDResponse.MDDGetDatabaseListResponse response = new MDDResponse.MDDGetDatabaseListResponse();
        // Copied so the caller gets its own modifiable list; the DATABASE object itself is shared
        // between calls.
        response.setData(new ArrayList<>(Collections.singletonList(DATABASE)));
        return response;
    }

    public static MDDResponse.MDDGetCubeListResponse invokeGetCubeList() {
        MDDResponse.MDDGetCubeListResponse response = new MDDResponse.MDDGetCubeListResponse();
        response.setData(new ArrayList<>(Collections.singletonList(CUBE)));
        return response;
    }

    public static MDDResponse.MDDGetDimensionMeasureListResponse invokeGetDimensionMeasureList() {
        MDDResponse.MDDGetDimensionMeasureListResponse response = new MDDResponse.MDDGetDimensionMeasureListResponse();
        // Both lists are copied so callers cannot reorder the static lists that the fact columns
        // depend on.
        response.setData(new MDDResponse.MDDGetDimensionMeasureListResponse.DimensionMeasure(
                new ArrayList<>(DIMENSIONS), new ArrayList<>(MEASURES)));
        return response;
    }

    public static MDDResponse.MDDGetDimensionMemberListResponse invokeGetDimensionMemberList(String dimensionId) {
        MDDResponse.MDDGetDimensionMemberListResponse response = new MDDResponse.MDDGetDimensionMemberListResponse();
        // Accepts either the id or the number, so "dim_entity" and "Entity" both resolve to
        // Entity.
        String dimensionNumber = getDimensionNumber(dimensionId);
        if (dimensionNumber == null) {
            response.setErrorCode("DIMENSION_NOT_EXIST");
            response.setErrorMsg("dimension not exist: " + dimensionId);
            return response;
        }
        // Returns the whole hierarchy, root first, in a single page; the list is copied but the
        // member objects are shared.
        response.setData(new ArrayList<>(MEMBERS.get(dimensionNumber)));
        response.setTotalLevel(1);
        response.setTotalPage(1);
        return response;
    }

    /**
     * 查询维度上的成员组合及度量值。查询的维度取过滤器中的成员，没有过滤器时取根成员；
     * 未查询但有过滤器的维度限定参与汇总的明细。没有明细数据的组合不返回。
     */
    public static MDDResponse.MDDGetDataSetResponse invokeGetDataSet(List<String> dimensionNumbers, List<String> measureNumbers,
                                                                     List<MDDBaseParam.MDDFilterItem> filters) {
        MDDResponse.MDDGetDataSetResponse response = new MDDResponse.MDDGetDataSetResponse();
        // A second filter for the same dimension replaces the first; filters on dimensions the
        // cube lacks are stored but never read.
        Map<String, List<String>> filterMap = new HashMap<>(8);
        if (filters != null) {
            for (MDDBaseParam.MDDFilterItem filter : filters) {
                filterMap.put(filter.getDimensionNumber(), filter.getMemberNumbers());
            }
        }
        // Only numbers are accepted here, not ids, because MEMBERS is keyed by number.
        for (String dimensionNumber : dimensionNumbers) {
            if (!MEMBERS.containsKey(dimensionNumber)) {
                response.setErrorCode("DIMENSION_NOT_EXIST");
                response.setErrorMsg("dimension not exist: " + dimensionNumber);
                return response;
            }
        }
        List<Integer> measureIndexes = new ArrayList<>(measureNumbers.size());
        // A repeated measure yields a repeated column; the first unknown measure aborts the
        // request.
        for (String measureNumber : measureNumbers) {
            int index = -1;
            for (int i = 0; i < MEASURES.size(); i++) {
                if (MEASURES.get(i).getNumber().equals(measureNumber)) {
                    index = i;
                }
            }
            if (index < 0) {
                response.setErrorCode("MEASURE_NOT_EXIST");
                response.setErrorMsg("measure not exist: " + measureNumber);
                return response;
            }
            measureIndexes.add(index);
        }

        List<List<String>> candidates = new ArrayList<>(dimensionNumbers.size());
        // An unfiltered queried dimension contributes only its root, giving one grand-total value
        // for it. Filter members are not checked; one outside the hierarchy matches no fact, so
        // its combinations are dropped.
        for (String dimensionNumber : dimensionNumbers) {
            List<String> selected = filterMap.get(dimensionNumber);
            candidates.add(selected != null ? selected : Collections.singletonList(MEMBERS.get(dimensionNumber).get(0).getNumber()));
        }

        List<String[]> data = new ArrayList<>(16);
        // Each combination must list members in dimensionNumbers order, because both the row and
        // matchFact index it that way.
        for (List<String> combination : MDDServiceHelper.computeCartesianProduct(candidates, 1000)) {
            long[] sums = new long[measureIndexes.size()];
            boolean hasFact = false;
            // Every combination scans all facts. For example, Entity=E01 with no Period filter
            // sums E0101 and E0102 over three months: 3600 + 6600 = 10200 amount.
            for (Object[] fact : FACTS) {
                if (matchFact(fact, dimensionNumbers, combination, filterMap)) {
                    hasFact = true;
                    for (int i = 0; i < measureIndexes.size(); i++) {
                        // Facts hold boxed longs, so the cast unboxes the value; the measure index
                        // is offset past the dimension columns.
                        sums[i] += (Long) fact[DIMENSIONS.size() + measureIndexes.get(i)];
                    }
                }
            }
            // Combinations that no fact rolls up into are left out rather than returned as zeros.
            if (!hasFact) {
                continue;
            }
            // A row holds the member numbers in request order, then the sums as decimal strings in
            // request order.
            String[] row = new String[dimensionNumbers.size() + measureIndexes.size()];
            for (int i = 0; i < dimensionNumbers.size(); i++) {
                row[i] = combination.get(i);
            }
            for (int i = 0; i < sums.length; i++) {
                row[dimensionNumbers.size() + i] = String.valueOf(sums[i]);
            }
            data.add(row);
        }
        response.setData(data);
        return response;
    }

    /**
     * Accepts a fact when, for each cube dimension, its leaf lies under the combination member if
     * that dimension is queried, or under any filter member if it is only filtered. A dimension
     * neither queried nor filtered places no limit, which amounts to summing over its whole
     * hierarchy. For a queried dimension the filter only picked the candidates and is not checked
     * again.
     */
    private static boolean matchFact(Object[] fact, List<String> dimensionNumbers, List<String> combination,
                                     Map<String, List<String>> filterMap) {
        for (int d = 0; d < DIMENSIONS.size(); d++) {
            String dimensionNumber = DIMENSIONS.get(d).getNumber();
            String leaf = (String) fact[d];
            int queryIndex = dimensionNumbers.indexOf(dimensionNumber);
            if (queryIndex >= 0) {
                if (!isSelfOrDescendant(dimensionNumber, leaf, combination.get(queryIndex))) {
                    return false;
                }
            } else if (filterMap.containsKey(dimensionNumber)) {
                boolean inFilter = false;
                for (String memberNumber : filterMap.get(dimensionNumber)) {
                    if (isSelfOrDescendant(dimensionNumber, leaf, memberNumber)) {
                        inFilter = true;
                    }
                }
                if (!inFilter) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Climbs parentNumber links until it meets ancestorNumber or passes the root, whose parent
     * number is null; E0101 visits E0101, E01 and Entity. A number missing from the dimension is
     * compared only with itself.
     */
    private static boolean isSelfOrDescendant(String dimensionNumber, String memberNumber, String ancestorNumber) {
        String current = memberNumber;
        while (current != null) {
            if (current.equals(ancestorNumber)) {
                return true;
            }
            String parent = null;
            for (MDDMemberModel member : MEMBERS.get(dimensionNumber)) {
                if (member.getNumber().equals(current)) {
                    parent = member.getParentNumber();
                }
            }
            current = parent;
        }
        return false;
    }

    /**
     * Returns null when neither the id nor the number matches.
     */
    private static String getDimensionNumber(String dimensionIdOrNumber) {
        for (MDDResponse.MDDGetDimensionMeasureListResponse.Dimension dimension : DIMENSIONS) {
            if (dimension.getId().equals(dimensionIdOrNumber) || dimension.getNumber().equals(dimensionIdOrNumber)) {
                return dimension.getNumber();
            }
        }
        return null;
    }
}
