// Stand-in for the host SSE framework's iterator: the items a streaming service hands to the client.
package kd.ai.httpsse.core;

import java.util.Iterator;

public interface KIterator<T> extends Iterator<T> {
}
