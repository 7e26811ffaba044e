/*
 * Stand-in for the packet tables and byte helpers of the BioMini fingerprint SDK (com.norlezo),
 * which no registry serves. Only the USB transport code uses it, and no reader is driven through
 * it: the real protocol codes are not known, so the codes here only keep the constants distinct.
 */
package com.norlezo.device;

/**
 * Packets carry a 16-bit parameter at offset 3, written big-endian by writeInt. readInt reads
 * four bytes big-endian, so a parameter with 0x4000 set reads back with bit 30 set.
 */
public final class DeviceBuffer {

    private DeviceBuffer() {
    }

    public enum PacketSize {
        USB_PACKET_64(64);

        public final int size;

        PacketSize(int size) {
            this.size = size;
        }
    }

    public enum Header {
        PAC_GET(0x01),
        PAC_DATA_OUT(0x02);

        public final int code;

        Header(int code) {
            this.code = code;
        }
    }

    public enum Command {
        VAT_USB_TYPE(0x01);

        public final int value;

        Command(int value) {
            this.value = value;
        }
    }

    public enum Payload {
        UVT_USB_FULLSPEED(0x01);

        public final int value;

        Payload(int value) {
            this.value = value;
        }
    }

    public static void writeInt(byte[] buf, int off, int v) {
        buf[off] = (byte) (v >> 8);
        buf[off + 1] = (byte) v;
    }

    public static int readInt(byte[] buf, int off) {
        return (buf[off] & 0xFF) << 24 | (buf[off + 1] & 0xFF) << 16 | (buf[off + 2] & 0xFF) << 8 | (buf[off + 3] & 0xFF);
    }
}
