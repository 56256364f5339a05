/*
 * Fixes BlockingIterator's element type to String and forwards the timeout in milliseconds
 * unchanged.
 */
package kd.bos.mservice.abi.ai.common.sse;

import kd.ai.httpsse.core.BlockingIterator;

public class ABISSEIterator extends BlockingIterator<String> {
    public ABISSEIterator(int timeoutMillis) {
        super(timeoutMillis);
    }
}
