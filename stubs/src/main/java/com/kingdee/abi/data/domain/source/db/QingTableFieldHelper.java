// Stand-in for the host platform's table field helper of the analysis application.
package com.kingdee.abi.data.domain.source.db;

public class QingTableFieldHelper extends TableFieldHelper {
}
