// Stand-in for the cube analysis service of the budget and report applications (another application, reached through
// service dispatch): answers in JSON from the stand-in tables T_MDD_* (databases, cubes, dimensions, measures, members, facts).
package kd.bos.mservice.abishared.launcher;

import com.kingdee.abi.util.JsonUtil;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.mservice.abishared.common.db.DBExecutorImpl;
import kd.bos.servicehelper.DispatchServiceHelper;

public class MDDAnalysisService {

    private static final String SERVICE = "AnalysisService";

    /** Registers the service where the budget (epm/eb), report (epm/emr) and consolidation (fi/bcm) apps offer it. */
    public static void register() {
        MDDAnalysisService service = new MDDAnalysisService();
        DispatchServiceHelper.register("epm", "eb", SERVICE, service);
        DispatchServiceHelper.register("epm", "emr", SERVICE, service);
        DispatchServiceHelper.register("fi", "bcm", SERVICE, service);
    }

    public String getDatabaseList(Map<String, Object> params) {
        return data(query("SELECT FID \"id\", FNUMBER \"number\", FNAME \"name\" FROM T_MDD_DATABASE WHERE FAPPID = ? ORDER BY FNUMBER",
                params.get("appId")));
    }

    public String getCubeList(Map<String, Object> params) {
        return data(query("SELECT FID \"id\", FNUMBER \"number\", FNAME \"name\" FROM T_MDD_CUBE WHERE FDATABASEID = ? ORDER BY FNUMBER",
                params.get("databaseId")));
    }

    public String getDimensionAndMeasureList(Map<String, Object> params) {
        Object cubeId = params.get("cubeId");
        List<Map<String, Object>> dimensions = query("SELECT FID \"id\", FNUMBER \"number\", FNAME \"name\", 'STRING' \"dataType\", FNECESSITY \"necessity\" "
                + "FROM T_MDD_DIMENSION WHERE FCUBEID = ? ORDER BY FSEQ", cubeId);
        List<Map<String, Object>> measures = query("SELECT FID \"id\", FNUMBER \"number\", FNAME \"name\", FDATATYPE \"dataType\" "
                + "FROM T_MDD_MEASURE WHERE FCUBEID = ? ORDER BY FSEQ", cubeId);
        if (dimensions.isEmpty() && measures.isEmpty()) {
            return error("CUBE_NOT_EXIST", "cube not exist: " + cubeId);
        }
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("dimensions", dimensions);
        data.put("measures", measures);
        return data(data);
    }

    /** The members of one level, one page of them (all when size is not positive), with the level and page counts. */
    public String getDimensionMemberList(Map<String, Object> params) {
        List<Map<String, Object>> members = members(params.get("dimensionId"));
        if (members.isEmpty()) {
            return error("DIMENSION_NOT_EXIST", "dimension not exist: " + params.get("dimensionId"));
        }
        int level = ((Number) params.get("level")).intValue();
        int page = ((Number) params.get("page")).intValue();
        int size = ((Number) params.get("size")).intValue();
        int totalLevel = 0;
        List<Map<String, Object>> levelMembers = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> member : members) {
            int memberLevel = (Integer) member.remove("level");
            totalLevel = Math.max(totalLevel, memberLevel);
            if (memberLevel == level) {
                levelMembers.add(member);
            }
        }
        int totalPage = size <= 0 ? 1 : Math.max(1, (levelMembers.size() + size - 1) / size);
        List<Map<String, Object>> pageMembers = size <= 0 ? levelMembers : levelMembers.subList(
                Math.min(levelMembers.size(), (page - 1) * size), Math.min(levelMembers.size(), page * size));
        Map<String, Object> response = new LinkedHashMap<String, Object>();
        response.put("data", pageMembers);
        response.put("totalLevel", totalLevel);
        response.put("totalPage", totalPage);
        return JsonUtil.encodeToString(response);
    }

    /**
     * One row per combination of the queried dimensions' members (the filter's members, else the roots): the member
     * numbers, then the sums of the measures over the facts below those members and, for filtered dimensions that
     * are not queried, below one of the filter's members. Combinations without facts give no row.
     */
    public String getDataSet(Map<String, Object> params) {
        Object cubeId = params.get("cubeId");
        List<String> dimensionNumbers = Arrays.asList(JsonUtil.decodeFromString((String) params.get("dimensionNumbers"), String[].class));
        List<String> measureNumbers = Arrays.asList(JsonUtil.decodeFromString((String) params.get("measureNumbers"), String[].class));
        Map<String, List<String>> filterMap = new LinkedHashMap<String, List<String>>();
        for (Map<?, ?> filter : JsonUtil.decodeFromString((String) params.get("filters"), Map[].class)) {
            List<String> memberNumbers = new ArrayList<String>();
            for (Object memberNumber : (List<?>) filter.get("memberNumbers")) {
                memberNumbers.add((String) memberNumber);
            }
            filterMap.put((String) filter.get("dimensionNumber"), memberNumbers);
        }
        // dimension number -> member number -> parent number
        Map<String, Map<String, String>> parents = new LinkedHashMap<String, Map<String, String>>();
        for (Map<String, Object> dimension : query("SELECT FID \"id\", FNUMBER \"number\" FROM T_MDD_DIMENSION WHERE FCUBEID = ?", cubeId)) {
            Map<String, String> memberParents = new LinkedHashMap<String, String>();
            for (Map<String, Object> member : members(dimension.get("id"))) {
                memberParents.put((String) member.get("number"), (String) member.get("parentNumber"));
            }
            parents.put((String) dimension.get("number"), memberParents);
        }
        for (String dimensionNumber : dimensionNumbers) {
            if (!parents.containsKey(dimensionNumber)) {
                return error("DIMENSION_NOT_EXIST", "dimension not exist: " + dimensionNumber);
            }
        }
        Map<String, Map<String, String>> facts = new LinkedHashMap<String, Map<String, String>>();
        for (Map<String, Object> cell : query("SELECT FROWID \"rowId\", FKEY \"fkey\", FVALUE \"fvalue\" FROM T_MDD_FACT WHERE FCUBEID = ?", cubeId)) {
            facts.computeIfAbsent((String) cell.get("rowId"), k -> new LinkedHashMap<String, String>())
                    .put((String) cell.get("fkey"), (String) cell.get("fvalue"));
        }
        List<List<String>> combinations = Collections.singletonList(Collections.<String>emptyList());
        for (String dimensionNumber : dimensionNumbers) {
            List<String> candidates = filterMap.get(dimensionNumber);
            if (candidates == null) {
                candidates = new ArrayList<String>();
                for (Map.Entry<String, String> member : parents.get(dimensionNumber).entrySet()) {
                    if (member.getValue() == null) {
                        candidates.add(member.getKey());
                    }
                }
            }
            List<List<String>> expanded = new ArrayList<List<String>>();
            for (List<String> combination : combinations) {
                for (String candidate : candidates) {
                    List<String> next = new ArrayList<String>(combination);
                    next.add(candidate);
                    expanded.add(next);
                }
            }
            combinations = expanded;
        }
        List<String[]> data = new ArrayList<String[]>();
        for (List<String> combination : combinations) {
            BigDecimal[] sums = new BigDecimal[measureNumbers.size()];
            boolean hasFact = false;
            for (Map<String, String> fact : facts.values()) {
                if (matches(fact, parents, dimensionNumbers, combination, filterMap)) {
                    hasFact = true;
                    for (int i = 0; i < sums.length; i++) {
                        String value = fact.get(measureNumbers.get(i));
                        BigDecimal addend = value == null ? BigDecimal.ZERO : new BigDecimal(value);
                        sums[i] = sums[i] == null ? addend : sums[i].add(addend);
                    }
                }
            }
            if (hasFact) {
                String[] row = new String[combination.size() + sums.length];
                for (int i = 0; i < combination.size(); i++) {
                    row[i] = combination.get(i);
                }
                for (int i = 0; i < sums.length; i++) {
                    row[combination.size() + i] = sums[i].toPlainString();
                }
                data.add(row);
            }
        }
        return data(data);
    }

    /** The names of the selected members (numbers, comma separated), comma separated. */
    public String getDimensionFilterText(Map<String, Object> params) {
        List<String> names = new ArrayList<String>();
        for (Map<String, Object> member : selectedMembers(params)) {
            names.add((String) member.get("name"));
        }
        return data(String.join(",", names));
    }

    /** The ids of the selected members (numbers, comma separated) and, for a scope, of all members below them. */
    public String getDimensionFilterMembers(Map<String, Object> params) {
        boolean isScope = Boolean.TRUE.equals(params.get("isScope"));
        List<String> selected = selectedNumbers(params);
        Set<String> ids = new LinkedHashSet<String>();
        for (Map<String, Object> member : members(params.get("dimensionId"))) {
            List<String> path = isScope ? Arrays.asList(((String) member.get("longNumber")).split("!"))
                    : Collections.singletonList((String) member.get("number"));
            if (!Collections.disjoint(path, selected)) {
                ids.add((String) member.get("id"));
            }
        }
        return data(ids);
    }

    private List<Map<String, Object>> selectedMembers(Map<String, Object> params) {
        List<String> selected = selectedNumbers(params);
        List<Map<String, Object>> members = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> member : members(params.get("dimensionId"))) {
            if (selected.contains(member.get("number"))) {
                members.add(member);
            }
        }
        return members;
    }

    private static List<String> selectedNumbers(Map<String, Object> params) {
        String selected = (String) params.get("selected");
        return selected == null ? Collections.<String>emptyList() : Arrays.asList(selected.split(","));
    }

    private static boolean matches(Map<String, String> fact, Map<String, Map<String, String>> parents, List<String> dimensionNumbers,
                                   List<String> combination, Map<String, List<String>> filterMap) {
        for (Map.Entry<String, Map<String, String>> dimension : parents.entrySet()) {
            String leaf = fact.get(dimension.getKey());
            int queried = dimensionNumbers.indexOf(dimension.getKey());
            List<String> allowed = queried >= 0 ? Collections.singletonList(combination.get(queried)) : filterMap.get(dimension.getKey());
            if (allowed == null) {
                continue;
            }
            boolean below = false;
            for (String member = leaf; member != null && !below; member = dimension.getValue().get(member)) {
                below = allowed.contains(member);
            }
            if (!below) {
                return false;
            }
        }
        return true;
    }

    /**
     * The dimension's members in order of level, with their long numbers ("!" between levels), parents and level; the
     * parent id of a root member is "0".
     */
    private static List<Map<String, Object>> members(Object dimensionId) {
        Map<String, Map<String, Object>> byId = new LinkedHashMap<String, Map<String, Object>>();
        for (Map<String, Object> row : query("SELECT FID \"id\", FNUMBER \"number\", FNAME \"name\", FPARENTID \"parentId\" FROM T_MDD_MEMBER "
                + "WHERE FDIMENSIONID = ? ORDER BY FSEQ, FNUMBER", dimensionId)) {
            byId.put((String) row.get("id"), row);
        }
        List<Map<String, Object>> members = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> row : byId.values()) {
            Map<String, Object> parent = byId.get(row.get("parentId"));
            String longNumber = (String) row.get("number");
            int level = 1;
            for (Map<String, Object> up = parent; up != null; up = byId.get(up.get("parentId"))) {
                longNumber = up.get("number") + "!" + longNumber;
                level++;
            }
            Map<String, Object> member = new LinkedHashMap<String, Object>(row);
            member.put("parentId", parent == null ? "0" : parent.get("id"));
            member.put("longNumber", longNumber);
            member.put("parentNumber", parent == null ? null : parent.get("number"));
            member.put("parentLongNumber", parent == null ? null : longNumber.substring(0, longNumber.lastIndexOf('!')));
            member.put("level", level);
            members.add(member);
        }
        members.sort((a, b) -> Integer.compare((Integer) a.get("level"), (Integer) b.get("level")));
        return members;
    }

    /** Rows keyed by the column labels. */
    private static List<Map<String, Object>> query(String sql, Object param) {
        try {
            return DBExecutorImpl.getInstance().query(sql, new Object[]{param}, rs -> {
                List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
                while (rs.next()) {
                    Map<String, Object> row = new LinkedHashMap<String, Object>();
                    for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                        row.put(rs.getMetaData().getColumnLabel(i), rs.getString(i));
                    }
                    rows.add(row);
                }
                return rows;
            });
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String data(Object data) {
        return JsonUtil.encodeToString(Collections.singletonMap("data", data));
    }

    private static String error(String errorCode, String errorMsg) {
        Map<String, Object> response = new LinkedHashMap<String, Object>();
        response.put("errorCode", errorCode);
        response.put("errorMsg", errorMsg);
        return JsonUtil.encodeToString(response);
    }
}
