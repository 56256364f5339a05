/*
 * Serves SSE requests in the background and returns the iterator at once. call builds an
 * ABISSEIterator with a configurable timeout, submits run to a shared thread pool along with the
 * caller's request context, and returns the iterator before run completes. Subclasses implement
 * run, which receives the raw parameters and that iterator.
 */
package kd.bos.mservice.abi.ai.common.sse;

import com.kingdee.abi.util.LogUtil;
import com.kingdee.abi.util.ThreadPoolManage;

import kd.ai.httpsse.core.KIterator;
import kd.ai.httpsse.service.SSEService;
import kd.bos.context.RequestContext;
import kd.bos.mservice.abishared.common.context.IntegratedUserContext;

/**
 * ABI SSEService抽象类，借助于线程池实现
 */
public abstract class AbstractABISSEService implements SSEService {
    /**
     * Three minutes in milliseconds: 3 × 60 × 1000 = 180000.
     */
    private final static int DEFAULT_SSE_TIMEOUT = 3 * 60 * 1000;
    @Override
	public KIterator<String> call(String params) {
		LogUtil.info("ABI sse start:" + params);
		ABISSEIterator iterator = newSSEIterator();
        // Read on the calling thread and set again inside the task, so run on the pool thread
        // works with the same context object.
        RequestContext requestContext = RequestContext.get();
		ThreadPoolManage.executeThreadWithContext(ThreadPoolManage.ABIThreadPoolName.ABI_AI_SSE_TASK_HANDLER,
				() -> {
		            try {
                        RequestContext.set(requestContext);
		                this.run(params, iterator);
		            } catch (Throwable e) {
						LogUtil.error("ABI sse run error", e);
                        // The iterator is finished only when run throws. On a normal return this
                        // method leaves finishing to run.
                        iterator.finish();
		            }
					LogUtil.info("ABI sse end:" + params);
					return null;
				}, new IntegratedUserContext());
		return iterator;
	}
	
	protected abstract void run(String params, ABISSEIterator iterator);

	protected ABISSEIterator newSSEIterator() {
		return new ABISSEIterator(getSSETimeout());
	}

    protected int getSSETimeout() {
        String timeout = System.getProperty("abi_sse_service_timeout");
        if (timeout != null && !timeout.isEmpty()) {
            // The property is read in milliseconds on every call. A non-numeric value throws
            // NumberFormatException from call before any task is submitted.
            return Integer.parseInt(timeout);
        }
        return DEFAULT_SSE_TIMEOUT;
    }
}
