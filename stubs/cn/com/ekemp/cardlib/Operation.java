/*
 * Stand-in for the operation callbacks of the ekemp card reader SDK, which no registry serves.
 */
package cn.com.ekemp.cardlib;

public interface Operation {

    /**
     * Outcome of one reader operation: exactly one method is called.
     */
    interface Callback {
        void onSuccess(byte[] data);

        void onFailure(byte[] data);

        void onTimeout();
    }
}
