package com.norlezo.usb;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbRequest;
import android.os.SystemClock;
import android.util.Log;

import com.norlezo.DeviceStatus;
import com.norlezo.IBioMiniDevice;
import com.norlezo.device.DeviceBuffer;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Bulk-USB transport over the Android {@link UsbDeviceConnection}.
 *
 * <p>It runs one command at a time: a single output buffer
 * ({@code outPacket}) and a single input buffer ({@code inPacket}). Commands
 * are sent with {@link #sendCommandData} and their status read with
 * {@link #readStatus}; the data that follows is streamed back with
 * {@link #readInto} or {@link #readPayload}.
 *
 * <p>The output packet is laid out as:
 * <pre>
 *   [0]    packet type   (2 for commands, 4 for outgoing data)
 *   [1]    header        ({@link DeviceBuffer.Header})
 *   [2]    command code  ({@link DeviceBuffer.Command})
 *   [3..]  parameter     (written by {@link DeviceBuffer#writeInt})
 *   [6..]  command data
 * </pre>
 * The response packet uses the same offsets: {@code response[1]} is the
 * header with the high bit masked (&amp; 0x7f), {@code response[2]} is the
 * command, {@code response[5]} is the status code, and
 * {@code response[6..]} holds the data length or payload.
 */
public final class UsbDefaultTransport implements UsbPacketTransport {

    // Vendor control-transfer request codes
    private static final int REQUEST_C2 = 194;
    private static final int REQUEST_E2 = 226;
    private static final int REQUEST_EF = 239;
    private static final int REQUEST_READ_SETUP = 214;
    private static final int REQUEST_READ_DATA = 215;
    private static final int REQUEST_REGISTER_SELECT = 222;
    private static final int REQUEST_REGISTER_READ = 223;
    private static final int REQUEST_ACCESS = 201;
    public static final int PACKET_TYPE_CMD = 5;
    public static final int PACKET_TYPE_DATA = 1;
    public static final int PACKET_TYPE_STATUS = 1;
    static final int OUT_OFFSET_COMMAND = 2;
    static final int OUT_OFFSET_PARAM = 3;
    static final int OUT_OFFSET_STATUS = 5;
    static final int OUT_OFFSET_DATA = 6;
    static final int IN_OFFSET_COMMAND = 2;
    static final int IN_OFFSET_PARAM = 3;
    static final int IN_OFFSET_STATUS = 5;
    static final int IN_OFFSET_DATA = 6;
    static final int STEP_FIRST = 1;
    static final int STEP_SECOND = 2;
    static final int STEP_THIRD = 3;
    static final int STEP_FOURTH = 4;
    public static final int CMD_ACK = 0xAE;
    public static int defaultPacketSize = 0x200;
    public static int defaultBufferSize = 0x40;
    /**
     * Copied once at class initialization, so later changes to defaultPacketSize never reach
     * maxPacketSize, maxBufferSize or bufferLimit; all three are 0x200 (512).
     */
    public static final int maxPacketSize = UsbDefaultTransport.defaultPacketSize;
    public static final int maxBufferSize = UsbDefaultTransport.maxPacketSize;
    public static final int bufferLimit = UsbDefaultTransport.maxBufferSize;
    private DeviceStatus device;
    private String TAG = "BioMiniSDK";
    /**
     * Used only by the control transfers; bulk transfers block in requestWait instead.
     */
    private int timeout = 140; // ms, control-transfer timeout
    private UsbRequest[] requests = null;
    private UsbRequest outRequest = null;
    private UsbRequest inRequest = null;
    private ByteBuffer[] buffers = null;
    private int bufferCount = 0;
    private int bufferCapacity = 0;
    private int bufferOffset = 0;
    /**
     * Starting value, kept if the speed probe fails. The constructor sizes outPacket, inPacket,
     * response and payload from it, so changing it afterwards leaves them mismatched.
     */
    public int packetSize = DeviceBuffer.PacketSize.USB_PACKET_64.size;
    private final boolean ready = true;
    /**
     * Staging area for the copy out of the ByteBuffer in readPacket.
     */
    private byte[] readBuffer = new byte[32768];
    private UsbDeviceConnection connection = null;
    private UsbEndpoint outEndpoint = null;
    private UsbEndpoint inEndpoint = null;
    private int activeRequests = 0;
    /**
     * Set while readPacket waits, so close2 can log a close that lands during a read.
     */
    private boolean reading = false;
    public byte[] outPacket;
    private byte[] inPacket;
    public byte[] response;
    public byte[] payload;
    public int maxPayload;
    /**
     * Builds the request pool, initializes the two bulk requests, probes the device speed and
     * sizes the packet buffers from the answer.
     */
    public UsbDefaultTransport(UsbDeviceConnection connection, UsbEndpoint out, UsbEndpoint in) {
        // Ten 16 KB buffers, so the pool starts at 163840 bytes; setTimeout only ever grows it.
        bufferCount = 10;
        bufferCapacity = (bufferCount) * 16384;
        requests = new UsbRequest[bufferCount];
        outRequest = new UsbRequest();
        inRequest = new UsbRequest();
        buffers = new ByteBuffer[bufferCount];

        this.outEndpoint = out;
        this.inEndpoint = in;
        this.connection = connection;

        for (int i = 0; i < activeRequests; i++) requests[i].close();
        activeRequests = 0;
        for (int i = 0; i < bufferCount; i++) { buffers[i] = ByteBuffer.allocate(16384); requests[i] = new UsbRequest(); }

        try
        {
            // A failure here is only logged; construction continues and the probe below still
            // runs.
            outRequest.initialize(this.connection, this.inEndpoint);
            inRequest.initialize(this.connection, this.outEndpoint);
        }
        catch (Exception e)
        {
            Log.e(TAG, "BioMini SDK Device initializing..... "+ e.getCause() + " / " + e.getMessage());
        }


        // The probe is sent before packetSize is known, so it always uses the 64-byte size.
        byte[] probe = new byte[DeviceBuffer.PacketSize.USB_PACKET_64.size];
        byte[] reply = new byte[DeviceBuffer.PacketSize.USB_PACKET_64.size];
        Arrays.fill(probe, 0, DeviceBuffer.PacketSize.USB_PACKET_64.size, ((byte)0));
        probe[0] = 0x02;
        probe[1] = (byte)DeviceBuffer.Header.PAC_GET.code;
        probe[2] = (byte)DeviceBuffer.Command.VAT_USB_TYPE.value;

        // Ask the device for its USB speed to choose the packet size
        if (writeBulk(probe, DeviceBuffer.PacketSize.USB_PACKET_64.size) && writeOut(reply, DeviceBuffer.PacketSize.USB_PACKET_64.size)
                && probe[1] == (reply[1] & 0x7F) && probe[2] == reply[2]
                && reply[5] == IBioMiniDevice.ErrorCode.OK.value())
        {
            // Reached only when the reply echoes header (high bit cleared) and command with status
            // OK. Full speed gets 64-byte packets, anything else 512.
            if (reply[6] == DeviceBuffer.Payload.UVT_USB_FULLSPEED.value)
            {
                packetSize = 64;
            } else {
                packetSize = (64*8);
            }
        }

        // Allocated after the probe because every buffer must match the chosen packet size.
        outPacket = new byte[packetSize];
        inPacket = new byte[packetSize];
        response = new byte[packetSize];
        // Bytes 0..5 are header, leaving 58 data bytes per 64-byte packet and 506 per 512-byte
        // packet.
        payload = new byte[packetSize - 5 - 1];
        // Data per packet times 0x3fff (16383) sequence numbers: 950214 bytes with 64-byte
        // packets, 8289798 with 512-byte packets.
        maxPayload = (packetSize - 5 - 1) * 0x3fff;

    }

    /**
     * Selects the register named by request, then reads it back; only the first byte read is
     * copied to buffer[0]. The 10 ms pause runs either way.
     */
    private boolean requestStatus(int request, byte[] buffer) {
        byte[] buf = new byte[64];
        boolean result = true;
        buf[0] = (byte)request;
        result = writeControl(REQUEST_REGISTER_SELECT, buf, 1) && readControl(REQUEST_REGISTER_READ, buf, 64);
        if (result) {
            buffer[0] = buf[0];
        }

        SystemClock.sleep(10);
        return result;
    }

    /**
     * Where readPacket places received bytes in its destination array.
     */
    private void setBufferOffset(int offset) {
        bufferOffset = offset;
    }

    /**
     * Only requests counted in activeRequests are cancelled.
     */
    private void cancelRequests() {
        for (int i = 0; i < activeRequests; i++) requests[i].cancel();
    }

    /**
     * Reads a response packet into {@code response} and checks it against the sent command.
     *
     * @param packetType header code the response must carry (high bit masked)
     * @param command    command code the response must carry
     * @return the status byte of the response, or {@code -1} if the read failed
     *         or the response does not match
     */
    @Override
    public final synchronized int readStatus(int packetType, int command) {
        boolean success;
        int error = -1;

        // Overwrites the shared response buffer; getResponse, getPayload, getPayloadLength,
        // readInto and readPayload use whatever this call leaves there, even on a mismatch.
        success = writeOut(response, packetSize);
        if (success) {
            // The echoed header is compared with its high bit cleared, the same way as in the
            // constructor's probe.
            if (packetType == (response[1] & 0x7F) &&
                    command == response[2]) {
                // The byte is sign-extended, so status codes 0x80..0xFF come back negative.
                error = response[IN_OFFSET_STATUS];
            }
        }
        return error;
    }
    /**
     * Sends a command with no data.
     * Calls through to {@link #sendCommandData} with {@code data = null}.
     *
     * @param packetType header code
     * @param command    command code
     * @param param      command parameter
     * @return status code from the device, or {@code -1} if the send failed
     */
    @Override
    public final int sendCommand(int packetType, int command, int param) {
        return this.sendCommandData(packetType, command, param, null);
    }

    /**
     * Sends a command whose parameter is built from two bytes.
     * Calls through to {@link #sendCommandData} with {@code data = null}.
     *
     * @param packetType header code
     * @param command    command code
     * @param paramHi    high byte of the parameter
     * @param paramLo    low byte of the parameter
     * @return status code from the device, or {@code -1} if the send failed
     */
    @Override
    public final int sendCommandWord(int packetType, int command, int paramHi, int paramLo) {
        // Shift binds tighter than & and & tighter than |, so hi 0x12 and lo 0x34 give 0x1234;
        // bits above each byte are dropped.
        return this.sendCommandData(packetType, command, paramHi << 8 & 0xFF00 | paramLo & 0xFF, null);
    }

    /**
     * Same two-byte parameter as {@link #sendCommandWord(int, int, int, int)} with additional
     * data placed starting at {@code outPacket[6]}.
     *
     * @param packetType header code
     * @param command    command code
     * @param paramHi    high byte of the parameter
     * @param paramLo    low byte of the parameter
     * @param data       additional bytes written from {@code outPacket[6]}; may be {@code null}
     * @return status code from the device, or {@code -1} if the send failed
     */
    @Override
    public final int sendCommandWordData(int packetType, int command, int paramHi, int paramLo, byte[] data) {
        return this.sendCommandData(packetType, command, paramHi << 8 & 0xFF00 | paramLo & 0xFF, data);
    }

    /**
     * Low-level primitive: builds an output packet of {@code packetSize} bytes, optionally
     * copies {@code data} after the header, calls {@link #writeBulk}, then reads back the
     * status response via {@link #readStatus}.
     *
     * <pre>
     *   [0]     2
     *   [1]     packetType
     *   [2]     command
     *   [3..]   param (via {@link DeviceBuffer#writeInt})
     *   [6..]   data[] (if non-null)
     * </pre>
     *
     * @param packetType header code
     * @param command    command code stored at {@code outPacket[2]}
     * @param param      parameter written at {@code outPacket[3]}
     * @param data       optional data written starting at {@code outPacket[6]}; may be {@code null}
     * @return status code from {@link #readStatus}, or {@code -1} if the bulk write failed
     */
    @Override
    public final synchronized int sendCommandData(int packetType, int command, int param, byte[] data) {
        int result;
        int error = -1;

        // Cleared every time so that bytes from an earlier command or data packet never go out
        // with this one.
        Arrays.fill(outPacket, 0, packetSize, ((byte)0));
        outPacket[0] = 2;
        outPacket[1] = (byte)packetType;
        outPacket[2] = (byte)command;
        DeviceBuffer.writeInt(outPacket, 3, param);

        if (data != null) {
            // Data longer than packetSize - 6 is cut without notice: at most 58 bytes with 64-byte
            // packets.
            System.arraycopy(data, 0, outPacket, 6, Math.min(data.length, (outPacket.length - 6)));
        }
        // The whole packetSize is always written, whatever the data length.
        result = writeBulk(outPacket, packetSize) ? 1 : 0;
        if (result != 0) {
            // The status is read only if the write was queued, and the response must echo this
            // header and command.
            error = readStatus(packetType, command);
        }
        return error;
    }

    /**
     * Overload that takes the header and command as enums and a two-byte parameter.
     *
     * @param header  header enum
     * @param command command enum
     * @param paramHi high byte of the parameter
     * @param paramLo low byte of the parameter
     * @param data    optional data bytes
     * @return status code from the device
     */
    @Override
    public final int sendRequest(DeviceBuffer.Header header, DeviceBuffer.Command command, int paramHi, int paramLo, byte[] data) {
        return this.sendCommandData(header.code, command.value, paramHi << 8 & 0xFF00 | paramLo & 0xFF, data);
    }

    /**
     * Overload that takes a {@link DeviceBuffer.Payload} enum as the parameter.
     *
     * @param header  header enum
     * @param command command enum
     * @param payload payload enum used as the parameter
     * @return status code from the device
     */
    @Override
    public final int sendRequestPayload(DeviceBuffer.Header header, DeviceBuffer.Command command, DeviceBuffer.Payload payload) {
        return this.sendCommandData(header.code, command.value, payload.value, null);
    }

    /**
     * Like {@link #sendRequestPayload} but also sends {@code data} at offset 6.
     *
     * @param header  header enum
     * @param command command enum
     * @param payload payload enum
     * @param data    additional data bytes; may be {@code null}
     * @return status code from the device
     */
    @Override
    public final int sendRequestPayloadData(DeviceBuffer.Header header, DeviceBuffer.Command command, DeviceBuffer.Payload payload, byte[] data) {
        return this.sendCommandData(header.code, command.value, payload.value, data);
    }

    /**
     * Grows the pool of 16 KB buffers and {@link UsbRequest} objects so that {@code size}
     * bytes fit. When the pool grows, the active requests are closed; the connection stays open.
     *
     * @param size desired pool capacity in bytes
     */
    @Override
    public final void setTimeout(int size) {
        // Rounds up to whole 16 KB buffers: 40000 bytes need 3. A smaller size never shrinks the
        // pool.
        int additional = (size + 16383)/16384;
        if (additional > bufferCount) {
            bufferCount = additional;
            bufferCapacity = bufferCount * 16384;
            for (int i = 0; i < activeRequests; i++) requests[i].close();
            activeRequests = 0;
            requests = new UsbRequest[bufferCount];
            buffers = new ByteBuffer[bufferCount];
            for (int i = 0; i < bufferCount; i++) { buffers[i] = ByteBuffer.allocate(16384); requests[i] = new UsbRequest(); }
        }
    }

    @Override
    public final boolean isOpen() {
        return false;
    }

    /**
     * Reads {@code length} bytes from {@code address} through vendor control transfers.
     */
    @Override
    public final boolean transferVendorData(int address, int length, byte[] data) {
        int usize, irequest;
        byte[] buf = new byte[64];

        buf[0] = 1;
        // Order: enable access, send address and length, read the data, then disable access.
        // Request type 0 writes to the device and 128 reads from it.
        irequest = connection.controlTransfer(0, REQUEST_ACCESS, 0, 0, buf, 1, 0);
        if (irequest == -1) return false;
        buf[0] = (byte)CMD_ACK;
        buf[1] = (byte)(address >> 8 & 0xFF);
        buf[2] = (byte)(address & 0xFF);
        // Only the low 8 bits of length go into the setup, while the data read asks for the full
        // length.
        buf[3] = (byte)length;
        usize = connection.controlTransfer(0, REQUEST_READ_SETUP, 0, 0, buf, 4, 0);
        // The data read runs only if the setup transfer did not fail.
        if (usize != -1) usize = connection.controlTransfer(128, REQUEST_READ_DATA, 0, 0, data, length, 0);
        if (usize == -1) return false;
        buf[0] = 0;
        irequest = connection.controlTransfer(0, REQUEST_ACCESS, 0, 0, buf, 1, 0);
        return irequest != -1;
    }

    /**
     * Recreates and initializes the {@link UsbRequest} objects needed for {@code size}
     * bytes (one per 16&#160;KB).
     *
     * @param size  number of bytes the requests must cover
     * @param reset when true, recreate the requests even if their count is unchanged
     * @return false if more requests are needed than the pool holds or one fails to initialize
     */
    @Override
    public final boolean resizeRequests(int size, boolean reset) {
        boolean ok = true;

        // Rounds up to whole 16 KB requests: 0 bytes give 0, 16384 give 1, 16385 give 2. The
        // trailing -0 has no effect.
        int newRequests = (size + 16383)/16384 -0;
        // Requests are rebuilt only when reset is set or the count changes.
        if (reset || activeRequests != newRequests) {
            // The old requests are closed before the size check, so they are closed even when
            // false is returned.
            for (int i = 0; i < activeRequests; i++) requests[i].close();
            if (newRequests > requests.length) {
                ok = false;
            } else {
                for (int i = 0; i < newRequests; i++) {
                    requests[i] = new UsbRequest();
                    if (!requests[i].initialize(connection, outEndpoint)) {
                        ok = false;
                        break;
                    }
                    activeRequests = i + 1;
                }
            }
        }
        return ok;
    }

    @Override
    public final boolean readControl(int request, byte[] data, int size) {
        // Success needs exactly size bytes back; a short read counts as failure.
        return connection.controlTransfer(0x80, request, 0, 0, data, size, timeout) == size;
    }

    /**
     * Streams the response data into {@code data}, packet by packet, until a packet
     * with the last-packet bit ({@code 0x40000000}) in its sequence word arrives,
     * a packet carries a non-zero status, or the announced length has been read.
     *
     * @param data destination buffer, at least as long as the announced length
     * @return {@code true} if the last packet arrived and the whole length was read
     */
    @Override
    public final synchronized boolean readInto(byte[] data) {
        // Announced length from the last status response, so readStatus must have run first.
        int size = DeviceBuffer.readInt(response, IN_OFFSET_DATA);
        boolean last;
        int dataPerPacket;

        // 58 for 64-byte packets, 506 for 512-byte packets.
        dataPerPacket = packetSize - 5 - 1; // data bytes per packet
        // A length of zero or less, or a destination shorter than the length, returns false
        // without reading.
        if (data.length >= size && dataPerPacket > 0 && size > 0) {
            int offset = 0;

            do {
                writeOut(inPacket, packetSize);
                // The copy is capped by the remaining length. Example: 100 bytes with 64-byte
                // packets arrive as 58 then 42, and size goes 100, 42, -16.
                System.arraycopy(inPacket, IN_OFFSET_DATA, data, offset, Math.min(dataPerPacket, size));
                offset += dataPerPacket;
                // The last-packet flag is bit 30 of the sequence word.
                last = (DeviceBuffer.readInt(inPacket, IN_OFFSET_PARAM) & 0x40000000) != 0;
                size -= dataPerPacket;
            } while (inPacket[IN_OFFSET_STATUS] == 0 && !last && size > 0);
            // A non-zero status ends the loop, but the result depends only on the last flag and
            // the remaining count.
            return last && size <= 0;
        }
        return false;
    }

    /**
     * Queues one 64-byte bulk read on the first request, waits for it and copies the
     * received bytes into {@code data} at the current buffer offset.
     *
     * @param data destination buffer
     * @param fill fill byte (the filled range is empty)
     * @return {@code false} if the request could not be queued, else {@code true}
     */
    @Override
    public final synchronized boolean readPacket(byte[] data, byte fill) {
        boolean ok;
        int i, j;
        long t0;
        // Held for the whole read so close2 can warn; cleared on both return paths.
        reading = true;
        t0 = System.currentTimeMillis();
        for (i = 0; i <= 0; i++) {
            requests[i].setClientData(this);
            buffers[i].position(0);
            ok = requests[i].queue(buffers[i], 64);
            if (!ok) {
                Log.e(TAG, "UsbHandlerAndroid result of USB request  : " + ok);
                reading = false;
                return false;
            }
        }
        for (j = 0; j <= 0; ++j) {
            if (connection != null)
            {
                try {
                    // Exceptions are only printed, and the copy below runs anyway.
                    connection.requestWait();
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        for (i = 0; i < 64; i+=0x4000) {
            // Copies as many bytes as the buffer position shows, landing at bufferOffset in data.
            int pos = buffers[i].position();
            buffers[i].position(0);
            buffers[i].get(readBuffer, 0, pos);
            System.arraycopy(readBuffer, 0, data, i + bufferOffset, pos);
        }
        Arrays.fill(data, 64, 64, fill);
        reading = false;
        return true;
    }

    /**
     * Bulk-writes {@code size} bytes from {@code data} and waits for the transfer.
     *
     * @param data source buffer
     * @param size number of bytes to write
     * @return {@code true} if the transfer was queued
     */
    @Override
    public final boolean writeBulk(byte[] data, int size) {
        boolean ok = false;
        // ByteBuffer.wrap does not copy, so data must stay unchanged until requestWait returns.
        outRequest.setClientData(this);
        ok = outRequest.queue(ByteBuffer.wrap(data), size);
        if (!ok) return false;
        connection.requestWait();
        return true;
    }

    /**
     * Always returns {@code 0} on this transport.
     *
     * @return 0 always
     */
    @Override
    public final int getError() {
        return 0;
    }

    /**
     * Reads the status response for the given header and command via {@link #readStatus}.
     * The payload is not sent.
     *
     * @param header  header enum
     * @param command command enum
     * @param payload payload enum
     * @return status code from the device, or {@code -1} if the read failed
     */
    @Override
    public final int queryStatus(DeviceBuffer.Header header, DeviceBuffer.Command command, DeviceBuffer.Payload payload) {
        // No packet is written first, so this matches the next response against header and
        // command.
        return readStatus(header.code, command.value);
    }

    /**
     * Reads {@code count} consecutive bytes, starting at index {@code size}, through vendor
     * control transfers into {@code data[]}.
     *
     * @param size  first index
     * @param count number of bytes to read
     * @param data  buffer to receive one byte per index
     * @return {@code true} if all bytes were read
     */
    @Override
    public final boolean readPackets(int size, int count, byte[] data) {
        boolean result;
        boolean ok = false;
        byte[] buf = new byte[2];
        int i;
        i = 0;
        while (i < count) {
            byte[] buffer = new byte[64];
            // The index is cut to a byte, so indexes past 255 wrap around.
            buffer[0] = (byte)(size + i);
            result = writeControl(REQUEST_REGISTER_SELECT, buffer, 1) && readControl(REQUEST_REGISTER_READ, buffer, 64);
            if (result) {
                buf[0] = buffer[0];
            }

            // A 10 ms pause follows every byte: reading 16 bytes takes at least 160 ms.
            SystemClock.sleep(10);
            if (!result) return false;
            data[i] = buf[0];
            ++i;
            ok = true;
        }
        // A count of zero or less reads nothing and returns false.
        return ok;
    }

    @Override
    public final boolean writeControl(int request, byte[] data, int size) {
        // Any result other than -1 counts as success.
        return connection.controlTransfer(0x0, request, 0, 0, data, size, timeout) != -1;
    }

    @Override
    public final boolean writeOut(byte[] data, int size) {
        boolean ok = false;
        // Same wrap-and-wait as writeBulk on the other request; readStatus, readInto and
        // readPayload receive their packets through it.
        inRequest.setClientData(this);
        ok = inRequest.queue(ByteBuffer.wrap(data), size);
        if (!ok) return ok;
        connection.requestWait();
        return true;
    }

    /**
     * Does nothing on this transport.
     */
    @Override
    public final void flush() {
    }

    /**
     * Sends {@code length} bytes to the device as a sequence of PAC_DATA_OUT packets.
     *
     * <p>Each packet header written to {@code outPacket}:
     * <pre>
     *   [0]     4
     *   [1]     PAC_DATA_OUT
     *   [2]     0
     *   [3..]   packet sequence number; 0x4000 marks the last packet
     * </pre>
     *
     * @param data   bytes to send
     * @param length total byte count
     * @return {@code true} if all bytes were sent and the last packet was marked
     */
    @Override
    public final boolean writeData(byte[] data, int length) {
        // 58 data bytes per packet with 64-byte packets, 506 with 512-byte packets.
        int dataPerPacket = packetSize - 5 - 1;
        int szdt = dataPerPacket;
        int counter = 0, ntot = 0;
        boolean result = false;

        if (dataPerPacket > 0 && length > 0) {
            do {
                // Only the header and the copied range are written; outPacket is not cleared, so
                // bytes past szdt in the last packet remain from earlier packets.
                outPacket[0] = 4;
                outPacket[1] = (byte) DeviceBuffer.Header.PAC_DATA_OUT.code;
                outPacket[2] = 0;
                if (ntot + dataPerPacket >= length) {
                    // Sequence numbers run from 0x0000 to 0x3FFF. The last packet also gets
                    // 0x4000, which pushes counter past the loop bound and ends the loop.
                    counter |= 0x4000; // last packet
                    szdt = length - ntot;
                    result = true;
                }
                DeviceBuffer.writeInt(outPacket, OUT_OFFSET_PARAM, counter); // 0x0000 ~0x3FFF / 0x4000
                System.arraycopy(data,ntot,outPacket,OUT_OFFSET_DATA,szdt);
                // A failed write stops at once. Because ntot is not advanced, a failure on the
                // last packet still returns false.
                if (!writeBulk(outPacket, packetSize)) break;

                // Example: 100 bytes with 64-byte packets go out as sequence 0 with 58 bytes, then
                // 0x4001 with 42 bytes; counter becomes 0x4002 and the loop exits.
                ++counter;
                ntot += szdt;
            } while (counter < 0x4000);
            // If the data needs more packets than the sequence range holds, no packet is flagged
            // last and false is returned.
            result = result && length == ntot;
        }
        return result;
    }

    /**
     * @return {@code false} always
     */
    @Override
    public final boolean isConnected() {
        return false;
    }

    /**
     * 1. Closes all active {@link UsbRequest} handles in {@code requests}.
     * 2. Closes {@link #connection} and clears it.
     * 3. Resets {@link #activeRequests} to 0.
     */
    @Override
    public final void close2() {
        // This only logs; the requests are still closed while readPacket is waiting.
        if (reading) {
            Log.e(TAG, "Ooops!! Some reading thread would be corrupted!!");
        }

        for (int i = 0; i < activeRequests; i++) requests[i].close();
        // After this call, no method that uses connection may run.
        connection.close();
        connection = null;
        activeRequests = 0;
    }

    /**
     * @return {@code null} always
     */
    @Override
    public final String getDescription() {
        return null;
    }

    /**
     * @return {@code false} always
     */
    @Override
    public final boolean isSecure() {
        return false;
    }

    /**
     * @return {@code false} always
     */
    @Override
    public final boolean isBusy() {
        return false;
    }

    /**
     * Returns the response buffer from the last status read.
     *
     * @return the internal {@code byte[]} response buffer
     */
    @Override
    public final byte[] getResponse() {
        return response;
    }

    /**
     * Copies the bytes from {@code response[6..]} into the payload array of size
     * {@code payload.length} and returns it.
     *
     * @return the {@code payload} byte array (same reference on every call)
     */
    @Override
    public final byte[] getPayload() {
        byte[] retb = payload;
        // Both sizes add up, 6 + (packetSize - 6) = packetSize, so the copy always fits. The same
        // array comes back on every call, so copy it before the next call.
        System.arraycopy(response,IN_OFFSET_DATA,retb,0,retb.length);
        return payload;
    }

    /**
     * Reads the data length at {@code response[6]} and returns it clamped to
     * {@code [0, maxPayload]}.
     *
     * @return data length, clamped to {@code [0, maxPayload]}
     */
    @Override
    public final int getPayloadLength() {
        // Example: 1000 is returned as is, -5 becomes 0, and anything above maxPayload (950214
        // with 64-byte packets) is capped.
        int ival = DeviceBuffer.readInt(response,IN_OFFSET_DATA);
        ival = ival < 0 ? 0 : ival;
        ival = ival > maxPayload ? maxPayload : ival;
        return ival;
    }

    /**
     * Reads the data that follows the command response, packet by packet, until a
     * packet with the last-packet bit ({@code 0x40000000}) in its sequence word arrives,
     * a packet carries a non-zero status, or the announced length has been read.
     *
     * @return the data, or {@code null} if it was not read completely
     */
    @Override
    public final synchronized byte[] readPayload() {
        boolean loop, last;
        int offset, remaining;
        int dataPerPacket;

        byte[] data;
        int ival;

        // Announced length from the last status response; a value of zero or less, or one above
        // maxPayload, returns null without reading.
        remaining = DeviceBuffer.readInt(response,IN_OFFSET_DATA);

        dataPerPacket = (packetSize - 5 - 1);

        if (dataPerPacket > 0 && remaining > 0 && remaining <= maxPayload) {
            // Sized to exactly the announced length; each copy is capped by the remaining length
            // so the short last packet fits.
            data = new byte[remaining];
            loop = true;
            last = false;
            offset = 0;
            do {
                writeOut(inPacket, packetSize);
                System.arraycopy(inPacket, IN_OFFSET_DATA, data, offset, Math.min(dataPerPacket, remaining));
                offset += dataPerPacket;
                ival = DeviceBuffer.readInt(inPacket, IN_OFFSET_PARAM);
                last = (ival & 0x40000000) != 0 ? true : false; // loop break condition
                remaining -= dataPerPacket; // left length
                // A non-zero status ends the loop after this packet; the result still depends only
                // on the last flag and the remaining count.
                if (inPacket[IN_OFFSET_STATUS] != 0)
                    loop = false;
                if (last) break;
                if (remaining <= 0) break;
            } while (loop);

            // Returns data only if the flagged last packet arrived and no announced bytes remain.
            if (last && remaining <= 0) {
                return data;
            } else {
                return null;
            }
        }
        return null;
    }
}
