/*
 * Callback delivering a finished task's result as an untyped Object.
 */
package au.com.miritra.biopad.bp800.Interfaces;

public interface TaskCompleted {
    public abstract void Callback(Object result);
}
