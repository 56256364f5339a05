// Stand-in for the cube member selector service of the budget and report applications (another application, reached
// through service dispatch): answers which form opens for a dimension's members, from the request and the T_MDD_* tables.
package kd.bos.mservice.abishared.launcher;

import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.mservice.abishared.common.db.DBExecutorImpl;
import kd.bos.servicehelper.DispatchServiceHelper;

public class MDDMemberF7Service {

    private static final String SERVICE = "MemberF7Service";

    /** Registers the service where the analysis service is offered: epm/eb, epm/emr and fi/bcm. */
    public static void register() {
        MDDMemberF7Service service = new MDDMemberF7Service();
        DispatchServiceHelper.register("epm", "eb", SERVICE, service);
        DispatchServiceHelper.register("epm", "emr", SERVICE, service);
        DispatchServiceHelper.register("fi", "bcm", SERVICE, service);
    }

    public Map<String, Object> openSingleF7(Map<String, Object> params) {
        return open("epm_memberf7", params);
    }

    public Map<String, Object> openMultiF7(Map<String, Object> params) {
        return open("epm_multimemberf7", params);
    }

    /**
     * The selector form: the dimension's name as caption, a parameter named after the dimension that carries the
     * selected members, members ordered by number, the request as the form's own parameters. Empty for a dimension
     * the cube does not have.
     */
    private static Map<String, Object> open(String formId, Map<String, Object> params) {
        String dimensionName;
        try {
            dimensionName = DBExecutorImpl.getInstance().query("SELECT FNAME FROM T_MDD_DIMENSION WHERE FID = ? AND FCUBEID = ?",
                    new Object[]{params.get("dimensionId"), params.get("cubeId")}, rs -> rs.next() ? rs.getString(1) : null);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        if (dimensionName == null) {
            return result;
        }
        result.put("formId", formId);
        result.put("caption", dimensionName);
        result.put("paramKey", params.get("dimensionNumber"));
        result.put("paramValue", params.get("selected"));
        result.put("paramOrder", "number");
        result.put("customParams", new LinkedHashMap<String, Object>(params));
        return result;
    }
}
