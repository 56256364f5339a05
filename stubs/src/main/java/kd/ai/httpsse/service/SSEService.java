// Stand-in for the SSE framework's service interface.
package kd.ai.httpsse.service;

import kd.ai.httpsse.core.KIterator;

public interface SSEService {

    KIterator<String> call(String params);
}
