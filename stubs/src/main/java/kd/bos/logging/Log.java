// Stand-in for the host platform's logger: messages with {} placeholders; a trailing Throwable is logged with its stack.
package kd.bos.logging;

public interface Log {

    void info(String msg);

    void info(String format, Object... args);

    void warn(String format, Object... args);

    void error(String msg);

    void error(String format, Object... args);
}
