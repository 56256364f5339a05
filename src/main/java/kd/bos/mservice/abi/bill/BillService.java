/*
 * Maps /abi/bill.do to BillService through ServiceFactory; nothing is mapped until regist is
 * called.
 */
package kd.bos.mservice.abi.bill;

import com.kingdee.abi.common.framework.server.dependency.ServiceFactory;

/**
 * 单据请求处理类
 */
public class BillService {

    private static final String PATH = "/abi/bill.do";

    public static void regist() {
        ServiceFactory.regist(PATH, BillService.class);
    }
}
