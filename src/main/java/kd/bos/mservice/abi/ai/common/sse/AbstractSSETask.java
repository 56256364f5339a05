/*
 * Adapts an SSE job to Runnable: run passes whatever setJsonParams and setIterator stored, null if
 * they were not called, to the subclass's execute. An Exception from execute is logged and, when
 * an iterator is present, finishes it. An Error is not caught here.
 */
package kd.bos.mservice.abi.ai.common.sse;

import com.kingdee.abi.util.LogUtil;

/**
 * sse任务抽象
 */
public abstract class AbstractSSETask implements Runnable {

    private String jsonParams;

    /**
     * Package-private, so classes in this package can assign it without the setter.
     */
    ABISSEIterator iterator;

    public String getJsonParams() {
        return jsonParams;
    }

    public void setJsonParams(String jsonParams) {
        this.jsonParams = jsonParams;
    }

    public ABISSEIterator getIterator() {
        return iterator;
    }

    public void setIterator(ABISSEIterator iterator) {
        this.iterator = iterator;
    }

    public abstract void execute(String params, ABISSEIterator iterator);

    @Override
    public void run() {
        try {
            execute(jsonParams, iterator);
        } catch (Exception e) {
            LogUtil.error("SSETask execute error", e);
            if (iterator != null) {
                this.iterator.finish();
            }
        }
    }
}
