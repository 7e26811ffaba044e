/*
 * Stand-in for the result holder of the pelnofen fingerprint/reader SDK, which no registry serves.
 */
package cn.com.pelnofen.util;

/**
 * error 0 means success; data holds the payload, such as a FingerprintImage or a feature byte[].
 */
public class Result {
    public int error;
    public Object data;

    public Result() {
    }
}
