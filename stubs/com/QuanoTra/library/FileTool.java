/*
 * Stand-in for FileTool of the QuanoTra sensor library, which no registry serves. Its CRC is a
 * plain computation and is written for real.
 */
package com.QuanoTra.library;

public class FileTool {

    /**
     * CRC-16/CCITT (polynomial 0x1021, most significant bit first) over data[0 .. length), starting
     * from init.
     */
    public static int CRC16(byte[] data, int length, int init) {
        int crc = init & 0xFFFF;
        for (int i = 0; i < length; i++) {
            crc ^= (data[i] & 0xFF) << 8;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
            crc &= 0xFFFF;
        }
        return crc;
    }
}
