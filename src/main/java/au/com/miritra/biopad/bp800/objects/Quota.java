/*
 * Declares no fields or methods, so an instance holds no data of its own.
 */
package au.com.miritra.biopad.bp800.objects;

public class Quota
{
}
