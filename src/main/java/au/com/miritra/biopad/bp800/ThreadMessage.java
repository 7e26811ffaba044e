package au.com.miritra.biopad.bp800;

/**
 * Callback that takes a message code and its payload from ThreadTemplate.
 */
public interface ThreadMessage {
    void Payload(int msgCode, Object data);
}
