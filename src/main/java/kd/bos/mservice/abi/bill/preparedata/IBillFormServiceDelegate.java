/*
 * A single call point that invokes a named method of an app service with varargs parameters.
 */
package kd.bos.mservice.abi.bill.preparedata;

import kd.bos.mservice.abi.bill.exception.FormAPICallException;

/**
 * 客户自定义的BOS服务调用方
 */
public interface IBillFormServiceDelegate {

    Object invokeBOSService(String appId, String serviceName, String methodName, Object... paras) throws FormAPICallException;
}
