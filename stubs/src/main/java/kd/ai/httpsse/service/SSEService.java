// Stand-in for the host SSE framework's service contract: a streaming request's params in, an iterator of frames out.
package kd.ai.httpsse.service;

import kd.ai.httpsse.core.KIterator;

public interface SSEService {

    KIterator<String> call(String params);
}
