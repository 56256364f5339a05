// Stand-in for the host platform's setting names: each constant is the name of a Java system property.
package com.kingdee.abi.common.constants;

public final class SystemProperties {

    /** Apps offered as MDD sources, e.g. "bgmd,cm,rpt,emr". */
    public static final String MDD_QUERY_MEMBER_APP = "abi.mdd.query.member.app";

    /** Page size for reading dimension members from the analysis service. */
    public static final String MDD_QUERY_MEMBER_PAGE_SIZE = "abi.mdd.query.member.page.size";

    private SystemProperties() {
    }
}
