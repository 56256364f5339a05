/*
 * A PrintWriter subtype that carries a blocking string iterator, fixed at construction and
 * returned unchanged by getBlockingIterator.
 */
package kd.bos.mservice.abi.ai.common.sse;

import java.io.BufferedOutputStream;
import java.io.PrintWriter;

import kd.ai.httpsse.core.BlockingIterator;

public class SSEPrintWriter extends PrintWriter {

    private final BlockingIterator<String> blockingIterator;

    public SSEPrintWriter(BlockingIterator<String> blockingIterator) {
        super(new BufferedOutputStream(null));
        this.blockingIterator = blockingIterator;
    }

    public BlockingIterator<String> getBlockingIterator() {
        return blockingIterator;
    }
}
