// Stand-in for the SSE framework's iterator: the items a service streams.
package kd.ai.httpsse.core;

import java.util.Iterator;

public interface KIterator<T> extends Iterator<T> {
}
