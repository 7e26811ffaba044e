/*
 * Exposes one query for whether the implementing object is in the middle of being destroyed.
 */
package au.com.miritra.biopad.bp800.norlezo;

public interface IBioMiniInterops {
   boolean isOnDestroying();
}
