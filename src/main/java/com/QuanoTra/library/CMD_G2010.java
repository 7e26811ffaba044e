/*
 * Builds fixed 64-byte command frames for a USB device. Bytes 0–5 hold a chip id, bytes 6–7 the
 * command id (whose high byte each command builder sets to 0), and bytes 8–63 up to 56 parameter
 * bytes. Every builder writes into the one static array_cmd and returns that same array. A frame
 * must therefore be sent before the next builder runs, and the chip id from setChipId carries over
 * between commands. Most builders zero the parameter area first, but wakeupDevice, sleepDevice and
 * writeSN3 do not.
 */
package com.QuanoTra.library;

class CMD_G2010 {
	static String TAG = "CMD_G2010";

	public static int len_total = 64;
	public static int len_chipId = 6;
	public static int len_cmdId = 2;
	static int len_cmdParams = 56;

	public static int len_sn3 = 32;
	public static int len_sn1 = 8;

	public static byte[] array_cmd = new byte[len_total];
	static byte[] array_chipId = new byte[len_chipId];
	static byte[] array_cmdId = new byte[len_cmdId];
	static byte[] array_cmdParams = new byte[len_cmdParams];

	public CMD_G2010() {
	}

	// 清空cmdParams请用本函数，不要直接给array_cmd赋值

	private static void clearCmdParams() {

		// Starts at 8 so the chip id and command id survive. Only the 56 parameter bytes are
		// zeroed.
		for (int i = 8; i < len_total; i++)
			array_cmd[i] = 0;

	}

	public static void setChipId(byte[] chipId) {
		// Copies exactly six bytes. chipId must have at least len_chipId entries, or an
		// ArrayIndexOutOfBoundsException is thrown.
		for (int i = 0; i < len_chipId; i++)
			array_cmd[i] = chipId[i];
	}

	public static byte[] getChipId() {
	
		// Fills the whole frame with 0xFF, chip id included, so setChipId has to run again before
		// any other command frame is built.
		for (int i = 0; i < len_total; i++)
			array_cmd[i] = (byte) 0xFF;

		return array_cmd;
	}
	
	// for command: wakeupDevice
	public static byte[] wakeupDevice() {

		// The parameter bytes are not cleared here, so bytes 8–63 still hold whatever the previous
		// command left.
		array_cmd[6] = 0x00;
		array_cmd[7] = 0x08;

		return array_cmd;
	}

	// for command: sleepdevice
	public static byte[] sleepDevice() {

		array_cmd[6] = 0x00;
		array_cmd[7] = 0x10;
		return array_cmd;
	}

	// for command: 0x1A
	public static byte[] checkStatus() {
		clearCmdParams();

		array_cmd[6] = 0x00;
		array_cmd[7] = 0x1A;

		return array_cmd;
	}

	// for command: 0x21
	public static byte[] readSN3() {
		clearCmdParams();

		array_cmd[6] = 0x00;
		array_cmd[7] = 0x21;

		return array_cmd;
	}

	// for command: 0x20
	public static byte[] writeSN3(byte[] sn3) {
	

		array_cmd[6] = 0x00;
		array_cmd[7] = 0x20;

		// Copies sn3 into bytes 8–39 and pads with 0x30. A 5-byte sn3 fills bytes 8–12 and turns
		// bytes 13–39 into 0x30. Input longer than 32 bytes is cut at 32. Bytes 40–63 are not
		// cleared.
		for (int i = 0; i < len_sn3; i++) {
			if (i < sn3.length)
				array_cmd[len_chipId + len_cmdId + i] = sn3[i];
			else
				array_cmd[len_chipId + len_cmdId + i] = 0x30;
		}

		return array_cmd;
	}

	// for command: 0x0A
	public static byte[] checkTouch() {
		clearCmdParams();

		array_cmd[6] = 0x00;
		array_cmd[7] = 0x0A;

		return array_cmd;
	}

	// for command: 0x1E
	public static byte[] captureImage() {
		clearCmdParams();

		array_cmd[6] = 0x00;
		array_cmd[7] = 0x1E;
    
		//大图captrueImage加上以下参数1，0，0，0

		array_cmd[8] = (byte) 0x01;
		array_cmd[9] = (byte) 0x00;
		array_cmd[10] = (byte) 0x00;
		array_cmd[11] = (byte) 0x00;
		
		// Appends each byte as a signed decimal, so 0xFF shows as -1 in the log.
		StringBuffer stringBuffer = new StringBuffer();
		for (int i = 0; i < array_cmd.length; i++) {
			stringBuffer.append(array_cmd[i]);
			stringBuffer.append(" ");
		}
		
		OxiLog.Log(TAG, "captureImage cmd: "+stringBuffer);
		

		return array_cmd;
	}

	// for command: 0x12
	public static byte[] readSN1() {
		
		clearCmdParams();

		array_cmd[6] = 0x00;
		array_cmd[7] = 0x12;

		return array_cmd;
	}

	// for command: 0x14
	public static byte[] readSN2() {
		clearCmdParams();

		array_cmd[6] = 0x00;
		array_cmd[7] = 0x14;

		return array_cmd;
	}

	// for command: 0x04
	public static byte[] readFirmwareVersion() {
		clearCmdParams();

		array_cmd[6] = 0x00;
		array_cmd[7] = 0x04;

		return array_cmd;
	}

	// for command: updateFirmware
	public static byte[] updateFirmware(byte[] codeSize, byte[] codeCrc) {
		clearCmdParams();

		array_cmd[6] = 0x00;
		array_cmd[7] = 0x0B;

		// codeSize goes to bytes 8–11 and codeCrc to bytes 12–15, four bytes each, in the order
		// the caller supplies. Arrays shorter than four bytes make arraycopy throw.
		System.arraycopy(codeSize, 0, array_cmd, 8, 4);

		System.arraycopy(codeCrc, 0, array_cmd, 12, 4);

		 StringBuffer str_cmdString = new StringBuffer();
		 for (int i = 0; i < 64; i++) {
		 str_cmdString.append(array_cmd[i]);
		 str_cmdString.append(" ");
		 }
		 OxiLog.Log(TAG, "update cmd: "+str_cmdString);

		return array_cmd;
	}

	
	// for command: unlock
	public static byte[] unLock() {
		clearCmdParams();

		array_cmd[6] = 0x00;
		array_cmd[7] = 0x0E;

		// lock and unLock share command id 0x0E and differ only in this byte: 0x55 here and 0xAA
		// in lock.
		array_cmd[8] = 0x55;
	
		return array_cmd;
	}

	// for command: lock
	public static byte[] lock() {
		clearCmdParams();

		array_cmd[6] = 0x00;
		array_cmd[7] = 0x0E;

		array_cmd[8] = (byte) 0xAA;

		return array_cmd;
	}

	// for command: writeKey1,writeKey2,writeKey3
	public static byte[] writeKey(int index, byte[] codeSize, byte[] codeCrc) {
		clearCmdParams();

		array_cmd[6] = 0x00;
		
		// Index 1, 2 or 3 picks 0x47, 0x49 or 0x4B. Any other index leaves byte 7 as the previous
		// command set it, because clearCmdParams starts at byte 8.
		switch (index) {
		case 1:
			array_cmd[7] = 0x47;
			break;
		case 2:
			array_cmd[7] = 0x49;
			break;

		case 3:
			array_cmd[7] = 0x4B;
			break;
		}

		System.arraycopy(codeSize, 0, array_cmd, 8, 4);

		System.arraycopy(codeCrc, 0, array_cmd, 12, 4);

		StringBuffer str_cmdString = new StringBuffer();
		for (int i = 0; i < 64; i++) {
			str_cmdString.append(array_cmd[i]);
			str_cmdString.append(" ");
		}
		OxiLog.Log(TAG, "writeKey1 cmd: " + str_cmdString);

		return array_cmd;
	}

	// for command: readKey1, readKey2 readKey3
	public static byte[] readKey(int index) {
		clearCmdParams();

		array_cmd[6] = 0x00;
		
		// Each read id is one above the matching write id: 1, 2 and 3 give 0x48, 0x4A and 0x4C.
		// Any other index keeps the old byte 7.
		switch (index) {
		case 1:
			array_cmd[7] = 0x48;
			break;
		case 2:
			array_cmd[7] = 0x4A;
			break;

		case 3:
			array_cmd[7] = 0x4C;
			break;
		}

		StringBuffer str_cmdString = new StringBuffer();
		for (int i = 0; i < 64; i++) {
			str_cmdString.append(array_cmd[i]);
			str_cmdString.append(" ");
		}
		OxiLog.Log(TAG, "readKey1 cmd: " + str_cmdString);

		return array_cmd;
	}

	// for command: readGain
	public static byte[] readGain() {
		clearCmdParams();
	
		array_cmd[6] = 0x00;
		array_cmd[7] = 0x05;

		StringBuffer str_cmdString = new StringBuffer();
		for (int i = 0; i < 64; i++) {
			str_cmdString.append(array_cmd[i]);
			str_cmdString.append(" ");
		}
		OxiLog.Log(TAG, "readGain cmd: " + str_cmdString);

		return array_cmd;
	}
}
