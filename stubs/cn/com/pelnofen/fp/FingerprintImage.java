/*
 * Stand-in for the fingerprint image of the pelnofen fingerprint SDK, which no registry serves.
 * Only the scanner's native capture creates one, so none exists without the device.
 */
package cn.com.pelnofen.fp;

public class FingerprintImage {

    /**
     * The stand-in holds no pixels, so there is no BMP to make; callers treat null as a failed
     * conversion.
     */
    public byte[] convert2Bmp() {
        return null;
    }
}
