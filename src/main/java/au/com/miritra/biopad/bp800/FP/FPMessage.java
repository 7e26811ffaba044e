package au.com.miritra.biopad.bp800.FP;

/**
 * FP3Controller calls Payload with "Device Detached" and a null payload when the reader detaches,
 * and with "FP3 Message" and the Constants value of each reader event.
 */
public interface FPMessage {

    /**
     * Callback that returns responses from the fingerprint reader.
     * @param m field specifying what message is being sent back.
     * @param payload actual data being passed.
     */
    void Payload(String m, Object payload);

}
