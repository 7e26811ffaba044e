/*
 * Drives a USB device through one shared BaseDevice: finds it by vendor and product ID, checks
 * permission, opens a connection, then exchanges command packets built by CMD_G2010. Most replies
 * are judged by byte 8, with success reported as 1 and failure as a negative code or a raw
 * transfer count. captureImage reads the connection straight from BaseDevice, so createConnection
 * must have succeeded first. Bulk operations (image capture, firmware and key writes, gain and key
 * reads) move data in 4096-byte blocks, either as 64-byte packets or as 4096-byte transfers. Their
 * integrity is checked with FileTool.CRC16 against little-endian size and CRC fields.
 */
package com.QuanoTra.library;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;

class Oxi_G2010 {
	
	String TAG = "Oxi_G2010";
	

    /**
     * The single BaseDevice used by every USB call here; findDevice, createConnection and
     * disConnect change its state, and setDevice replaces it, so one instance must carry a session
     * from discovery to the last command.
     */
    BaseDevice myDevice;
	
	/**
	 * Size of each control transfer in captureImage; 11 full units plus a 0x400 tail make one
	 * 46080-byte half image.
	 */
	int TRANS_UNIT_LENGTH = 4096;
	

    /**
     * captureImage fills a frame of 360 rows of 256 bytes, 256*360 = 92160 bytes in all.
     */
    int image_width = 256;
	int image_height = 360;
	int imagePixels = image_width*image_height;
	

	/**
	 * Creates its own BaseDevice from the context; no USB search happens until findDevice.
	 */
	public Oxi_G2010(Context context){
		myDevice = new BaseDevice(context);
	}
	
	public BaseDevice getDevice(){
		return myDevice;
	}
	
	public void setDevice(BaseDevice device){
		this.myDevice = device;
	}

	/**
	 * Clears the current device, then scans every attached device against three accepted
	 * vendor/product ID pairs. The loop keeps going after a match, so if several accepted devices
	 * are attached the last one visited wins, and HashMap iteration order decides which that is.
	 * Returns null when nothing matches.
	 */
	public UsbDevice findDevice(){
		myDevice.setUsbDevice(null);

		HashMap<String, UsbDevice> deviceList = myDevice.getDeviceList();

		for (UsbDevice usbDevice : deviceList.values()) {

			int vendorId = usbDevice.getVendorId();
			int productId = usbDevice.getProductId();
			Log.d(TAG, "vId:" + vendorId + " productId: " + productId);

			if (vendorId == 10015 && productId == 3075) {
				myDevice.setUsbDevice(usbDevice);
            } else if (vendorId == 1921 && productId == 21904) {
                myDevice.setUsbDevice(usbDevice);
            } else if(vendorId == 11576 && productId == 2010){
                myDevice.setUsbDevice(usbDevice);
            }
		}
		return myDevice.getUsbDevice();
	}

    /**
     * Requests permission only when BaseDevice reports it missing; testPermission can check the
     * outcome later.
     */
    public void checkPermission(){
        if(!myDevice.checkPermission()){
            myDevice.applyPermission();
        }
    }
	
	/**
	 * Returns false both when no device was found and when permission is missing, so the two cases
	 * look the same to callers.
	 */
	public boolean testPermission(){
		if(myDevice.getUsbDevice() == null){
			return false;
		}else if(myDevice.checkPermission()){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * -1 means findDevice found nothing and -2 means permission is missing; otherwise the code
	 * comes straight from BaseDevice.createConnection.
	 */
	public int createConnection(){
		if(myDevice.getUsbDevice() == null){
		    return -1;
        }else if(!myDevice.checkPermission()){
		    return -2;
        }else{
            int result = myDevice.createConnection();
            return result;
        }
	}
	
	/**
	 * Always returns 1; since the device is cleared too, findDevice must run again before
	 * reconnecting.
	 */
	public int disConnect(){
		myDevice.disConnect();
        myDevice.setUsbDevice(null);
        return 1;
	}

    /**
     * Selects control value 0x2500 and tries to read a reply over the second control path without
     * sending a command first; only when that read returns -1 is the chip ID command sent and read
     * over bulk. The first 6 reply bytes are then written into the static CMD_G2010.array_cmd, the
     * buffer wakeupDevice later logs as its command.
     */
    public byte[] getChipId(){
        byte[] responseBuff = new byte[CMD_G2010.len_total];
        myDevice.switchControl(0x2500);
        if(myDevice.rcvFromUsbByControl2(responseBuff, CMD_G2010.len_total) == -1){
            myDevice.sendToUsbByBulk(CMD_G2010.getChipId(), CMD_G2010.len_total);
            myDevice.rcvFromUsbByBulk(responseBuff, CMD_G2010.len_total);
        }
        for (int i = 0 ; i < 6 ; i++) {
            CMD_G2010.array_cmd[i] = responseBuff[i];
        }
        return responseBuff;
    }

    /**
     * Returns 1 when reply byte 8 is 0xFF and -9 when bytes 8 and 9 are 0x00 and 0x5A. Otherwise
     * it returns the raw send count: 64 if the send worked but the reply matched neither pattern,
     * or whatever else the send gave.
     */
    public int wakeupDevice(){
        int result = 0;
        byte[] responseBuff = new byte[CMD_G2010.len_total];
        StringBuffer str_resString;
        StringBuffer str_cmdString;

        result = myDevice.sendToUsbByControl(CMD_G2010.wakeupDevice(), CMD_G2010.len_total);
        str_cmdString = new StringBuffer();
        for(int i =0 ; i < CMD_G2010.len_total; i ++){
            str_cmdString.append(CMD_G2010.array_cmd[i]);
            str_cmdString.append(" ");
        }
        OxiLog.Log(TAG, "wakeup cmd: "+str_cmdString);
        if( result == 64 ){
            myDevice.rcvFromUsbByControl(responseBuff, CMD_G2010.len_total);
            str_resString = new StringBuffer();
            for(int i =0 ; i < CMD_G2010.len_total; i ++){
                str_resString.append(responseBuff[i]);
                str_resString.append(" ");
            }
            OxiLog.Log(TAG, "wakeup response: "+str_resString);
            if(responseBuff[8] == (byte)0xFF){
                result = 1;
            }else if(responseBuff[8] == 0x00 && responseBuff[9] == 0x5A){
                result = -9;
            }
        }
        return result;
    }

    /**
     * Returns 1 when send and receive both return 64, -8 when only the receive falls short, and -7
     * when the send does not return 64.
     */
    public int sleepDevice(){
        int result = 0;
        byte[] responseBuff = new byte[CMD_G2010.len_total];
        StringBuffer str_resString;

        if(myDevice.sendToUsbByControl(CMD_G2010.sleepDevice(), CMD_G2010.len_total) == 64){
            result = myDevice.rcvFromUsbByControl(responseBuff, CMD_G2010.len_total);
            str_resString = new StringBuffer();
            for(int i =0 ; i < CMD_G2010.len_total; i ++){
                str_resString.append(responseBuff[i]);
                str_resString.append(" ");
            }
            OxiLog.Log(TAG, "sleepDevice response: "+str_resString);
            if(result == 64){
                result = 1;
            }else{
                result = -8;
            }
        }else{
            result = -7;
        }
        return result;
    }

    /**
     * The reply is returned whether or not the exchange worked; after a failed send the buffer
     * stays all zeros, and the return value alone does not show the failure.
     */
    public byte[] readSN3(){
        byte[] responseBuff = new byte[CMD_G2010.len_total];
        StringBuffer str_resString;

        if(myDevice.sendToUsbByControl(CMD_G2010.readSN3(), CMD_G2010.len_total) == 64){
            myDevice.rcvFromUsbByControl(responseBuff, CMD_G2010.len_total);
        }


        str_resString = new StringBuffer();
        for(int i =0 ; i < CMD_G2010.len_total; i ++){
            str_resString.append(responseBuff[i]);
            str_resString.append(" ");
        }
        OxiLog.Log(TAG, "readSN3 response: "+str_resString);
        return responseBuff;
    }

    /**
     * Returns 1 only when send and receive both return 64 and byte 8 is 0xFF. Otherwise it returns
     * the last transfer count, for example 64 when the device answered without 0xFF at byte 8.
     */
    public int writeSN3(byte[] str_sn3){
        int result = 0;
        byte[] responseBuff = new byte[CMD_G2010.len_total];
        StringBuffer str_resString;

        result = myDevice.sendToUsbByControl(CMD_G2010.writeSN3(str_sn3), CMD_G2010.len_total);
        if(result == 64){
            result = myDevice.rcvFromUsbByControl(responseBuff, CMD_G2010.len_total);
            if(result == 64){
                if(responseBuff[8] == (byte)0xFF){
                    result = 1;
                }
            }
        }

        str_resString = new StringBuffer();
        for(int i =0 ; i < CMD_G2010.len_total; i ++){
            str_resString.append(responseBuff[i]);
            str_resString.append(" ");
        }
        OxiLog.Log(TAG, "writeSN3 response: "+str_resString);

        return result;
    }

    /**
     * Transfer results are ignored and reply byte 8 alone decides: 0xFF gives 1, and anything
     * else, including an untouched zero buffer, gives -10.
     */
    public int checkTouch(){
        byte[] responseBuff = new byte[CMD_G2010.len_total];
        myDevice.sendToUsbByControl(CMD_G2010.checkTouch(), CMD_G2010.len_total);
        myDevice.rcvFromUsbByControl(responseBuff, CMD_G2010.len_total);
        if(responseBuff[8] == (byte)0xFF){
            return 1;
        }else{
            return -10;
        }
    }
	
	/**
	 * Sends the capture command, then pulls 24 control transfers of up to 4096 bytes (request type
	 * 0x81, request 0x06, value 0x2300, 18000 ms timeout) over the open connection. Transfers 0–11
	 * fill the left half and 12–23 the right half, and rawData must hold at least 92160 bytes.
	 * Transfer results are not checked, and the method always returns 1.
	 */
	public int captureImage(byte[] rawData){
		UsbDeviceConnection myConnection = myDevice.getConnection();


        //capture image
		myDevice.sendToUsbByControl(CMD_G2010.captureImage(), CMD_G2010.len_total);


        //read left and right image
		int loops = 24;
		int length;
		byte[] tempBuff = new byte[TRANS_UNIT_LENGTH];
		byte[] leftBuff = new byte[512*90];
		byte[] rightBuff = new byte[512*90];
		int unit;
		for(int i = 0; i<loops; i++){
			length = TRANS_UNIT_LENGTH;
            myConnection.controlTransfer(0x81, 0x06, 0x2300, 0x00, tempBuff, length, 18000);
            // Each half is 512*90 = 46080 bytes: 11 full units cover 45056 bytes, and the twelfth
            // transfer adds only the last 0x400 = 1024 bytes, at offset 11*4096 = 45056.
            if(i<11){
				unit = TRANS_UNIT_LENGTH;
        		System.arraycopy(tempBuff, 0, leftBuff,i*unit, unit);
        	}else if(i==11){
        		System.arraycopy(tempBuff, 0, leftBuff,i*TRANS_UNIT_LENGTH, 0x400);
        	}else if(i>11 && i<23){
        		unit = TRANS_UNIT_LENGTH;
        		System.arraycopy(tempBuff, 0, rightBuff,(i-12)*unit, unit);
        	}else{
        		System.arraycopy(tempBuff, 0, rightBuff,(i-12)*TRANS_UNIT_LENGTH,0x400);
        	}
        }

        //merge image
		for(int i=0;i<image_height;i++){
        	System.arraycopy(rightBuff, i*image_width/2, rawData, i*image_width, image_width/2);
        	System.arraycopy(leftBuff, i*image_width/2, rawData, i*image_width+image_width/2, image_width/2);
        }

		return 1;
	}
	

	/**
	 * Returns the whole raw reply; readProdctSN uses only bytes 8–15 of it.
	 */
	private byte[] readSN1(){
		byte[] responseBuff = new byte[CMD_G2010.len_total];
		
		myDevice.sendToUsbByControl(CMD_G2010.readSN1(), CMD_G2010.len_total);
		myDevice.rcvFromUsbByControl(responseBuff, CMD_G2010.len_total);
		
		return responseBuff;
	}
	
	/**
	 * Same exchange as readSN1; readProdctSN uses bytes 8–19 of this reply.
	 */
	private byte[] readSN2(){
		byte[] responseBuff = new byte[CMD_G2010.len_total];
		myDevice.sendToUsbByControl(CMD_G2010.readSN2(), CMD_G2010.len_total);
		myDevice.rcvFromUsbByControl(responseBuff, CMD_G2010.len_total);
		
		return responseBuff;
	}

    /**
     * Builds a 20-byte serial: bytes 8–15 of the first reply become bytes 0–7, and bytes 8–19 of
     * the second become bytes 8–19. The rest of the len_total-sized result stays zero, and
     * transfer failures are not detected.
     */
    public byte[] readProdctSN(){
        byte[] responseBuff = new byte[CMD_G2010.len_total];
        byte		temp1[];
        byte		temp2[];

        temp1 = readSN1();
        temp2 = readSN2();

        System.arraycopy(temp1, 8, responseBuff, 0, 8);
        System.arraycopy(temp2, 8, responseBuff, 8, 12);

        return responseBuff;
    }
	
	/**
	 * Starts at -11 and becomes 1 only when reply byte 8 is 0xFF; transfer results are not
	 * checked.
	 */
	public int checkStatus(){
		byte[] responseBuff = new byte[CMD_G2010.len_total];
		int result = -11;
		
		myDevice.sendToUsbByControl(CMD_G2010.checkStatus(), CMD_G2010.len_total);
		myDevice.rcvFromUsbByControl(responseBuff, CMD_G2010.len_total);
		
		if(responseBuff[8] == (byte)0xFF){
			result = 1;
		}
		return result;
	}


	
	/**
	 * The send result is never checked; only a read result of -1 makes it resend the command and
	 * read over bulk.
	 */
	public byte[] readFmVersion(){
		byte[] responseBuff = new byte[CMD_G2010.len_total];
        OxiLog.Log(TAG, "readFmVersion by control");
        myDevice.sendToUsbByControl2(CMD_G2010.readFirmwareVersion(), CMD_G2010.len_total);
        if(myDevice.rcvFromUsbByControl2(responseBuff, CMD_G2010.len_total) == -1){
            OxiLog.Log(TAG, "readFmVersion by bulk");
            myDevice.sendToUsbByBulk(CMD_G2010.readFirmwareVersion(),CMD_G2010.len_total);
            myDevice.rcvFromUsbByBulk(responseBuff,CMD_G2010.len_total);
        }

		return responseBuff;
	}

	/**
	 * Reads the firmware version to choose a transport, pads the image with 0xFF to a 4096-byte
	 * multiple, and computes FileTool.CRC16 over the padded image. It sends a header with the
	 * padded size and CRC as little-endian 32-bit values, streams 64-byte packets if the header
	 * send returned 64, then reads one reply: byte 8 of 0x55 gives 1, anything else -1.
	 */
	public int updateFirmware(byte[] fileBuffer){

		byte[] byteVersion = readFmVersion();
        // Version byte 3 is taken as a signed byte, so values 0x80–0xFF read as negative, fall
        // below 19 and select bulk.
        String current_version = String.valueOf(byteVersion[3]);
        StringBuffer str_version = new StringBuffer();
        for(int i = 0 ; i<4 ; i++){
            str_version.append(byteVersion[i]);
            str_version.append(" ");
        }
        OxiLog.Log(TAG, "str_version: "+str_version);

        int currentVersion=Integer.valueOf(current_version);

        OxiLog.Log(TAG, "currentVersion: "+currentVersion);
        int flag;
        // Below 19, the header, packets and reply all go over bulk (flag 1); otherwise they all go
        // over control (flag 2).
        if(currentVersion < 19){
            flag = 1;
        }else {
            flag = 2;
        }


		long StartTime = System.currentTimeMillis();
		
		
		short buffUnit = 4096;
		byte[] codeSizeBuff = new byte[4];
		byte[] codeCrcBuff = new byte[4];
		byte[] updatacodedata = new byte[fileBuffer.length];

		byte[] responsBuff = new byte[CMD_G2010.len_total];
		int CodeSize = fileBuffer.length;
		int codeCrc;
        // copy file to updatacodedata
		System.arraycopy(fileBuffer, 0, updatacodedata, 0, fileBuffer.length);

        OxiLog.Log(TAG, "CodeSize: "+CodeSize);
		// fill 0xff in the end for crc calculation
		if( (CodeSize % buffUnit) != 0 ){
			CodeSize = (CodeSize/buffUnit + 1)* buffUnit;
		}
        OxiLog.Log(TAG, "CodeSize: "+CodeSize);

		// Every byte starts as 0xFF, so the tail beyond the file is 0xFF both in the CRC and in
		// what is sent.
		byte[] pcode = new byte[CodeSize];
		for(int i=0 ; i < CodeSize ; i++){
			pcode[i] = (byte)0xff;
		}
		// fill the code part
		System.arraycopy(updatacodedata, 0, pcode, 0, updatacodedata .length);


		// calculate crc
		codeCrc = FileTool.CRC16(pcode, CodeSize, 0);

        OxiLog.Log(TAG, "codeCrc: "+codeCrc);

		// int to byte[]
		ByteArrayOutputStream boutput = new ByteArrayOutputStream();
		DataOutputStream doutput = new DataOutputStream(boutput);
		try {
			doutput.writeInt(CodeSize);
		} catch (IOException e) {
			e.printStackTrace();
		}
		byte[] codeSizeBuffTemp = boutput.toByteArray();
		// inverse the sequence
		for(int i = 0 ; i < 4 ; i++){
			codeSizeBuff[i] = codeSizeBuffTemp[3-i];
		}


		// int to byte[]
		ByteArrayOutputStream bao = new ByteArrayOutputStream();
		DataOutputStream crcOutput = new DataOutputStream(bao);
		try {
			crcOutput.writeInt(codeCrc);
		} catch (IOException e) {
			e.printStackTrace();
		}
		byte[] codeCrcBuffTemp = bao.toByteArray();
		// inverse the sequence
        for(int i = 0 ; i < 4 ; i++){
			codeCrcBuff[i] = codeCrcBuffTemp[3-i];
		}



		for(int i = 0 ; i < 4 ; i++){
			Log.d(TAG,"update codesize byte: "+codeSizeBuff[i]);
		}
		for(int i = 0 ; i < 4 ; i++){
			Log.d(TAG,"update codecrc byte: "+codeCrcBuff[i]);
		}


        // Only the first 64 bytes of this 4096-byte buffer are used for each packet.
        byte[] tempFile = new byte[4096];
        int result;
        if(flag==1) {
            result = myDevice.sendToUsbByBulk(CMD_G2010.updateFirmware(codeSizeBuff, codeCrcBuff), CMD_G2010.len_total);
        } else {
            result = myDevice.sendToUsbByControl(CMD_G2010.updateFirmware(codeSizeBuff, codeCrcBuff), CMD_G2010.len_total);
        }
		// Each 4096-byte block goes out as 64 packets of 64 bytes, so 12288 bytes make 3 blocks
		// and 192 packets. Packet results are not checked.
		if (result == 64) {
			for (int block = 0; block < CodeSize / buffUnit; block++) {
				for (int i = 0; i < 64; i++) {
					System.arraycopy(pcode, block * buffUnit + i * 64, tempFile, 0, 64);
                    if(flag==1) {
			    		myDevice.sendToUsbByBulk(tempFile, 64);
                    } else {
			    		myDevice.sendToUsbByControl(tempFile, 64);
                    }
				}
			}
		}

        // The reply is read even when the header send did not return 64.
        if(flag==1) {
            myDevice.rcvFromUsbByBulk(responsBuff, CMD_G2010.len_total);
        } else {
            myDevice.rcvFromUsbByControl(responsBuff, CMD_G2010.len_total);
        }
        StringBuffer log_sb = new StringBuffer();
        for(int i = 0;  i < responsBuff.length; i++) {
            log_sb.append(responsBuff[i]);
            log_sb.append(" ");
        }
        OxiLog.Log(TAG, "update response: "+log_sb);


		int updateResult;
		// Success here is 0x55 at byte 8, not the 0xFF used by the status-style commands.
		if(responsBuff[8] == (byte)0x55 ){
			updateResult = 1;
		}else{
			updateResult = -1;
		}
		
		long EndTime = System.currentTimeMillis();
		
		OxiLog.Log(TAG, "update time: "+(EndTime - StartTime));
		return updateResult;
	}

	/**
	 * After the read command, 2880 packets of 64 bytes go straight into gainFile, which must hold
	 * at least 2880 * 64 = 184320 bytes. A trailing reply carries a little-endian CRC in bytes
	 * 8–11, compared with FileTool.CRC16 over all of gainFile. Returns 1 on a match and otherwise
	 * the original send result, such as 64.
	 */
	public int readGain(byte[] gainFile){

        int gainResult = myDevice.sendToUsbByControl(CMD_G2010.readGain(), 64 );

        OxiLog.Log(TAG, "gainResult: "+gainResult);

		for(int j = 0 ; j < 2880 ; j++){
			byte[] tempFile = new byte[64];
	        myDevice.rcvFromUsbByControl(tempFile, 64);

            // Logs the leading 6 bytes of the first packet only.
            if(j==0)
            for(int i = 0 ; i < 6 ; i++){
                OxiLog.Log("gaintest", "" + " " +i+": "+(int)tempFile[i] );
            }

			System.arraycopy(tempFile, 0, gainFile, j*64, 64);
            OxiLog.Log(TAG, "num: "+j);
		}

		byte[] responseBuff = new byte[CMD_G2010.len_total];
		myDevice.rcvFromUsbByControl(responseBuff, CMD_G2010.len_total);

        StringBuffer log_sb = new StringBuffer();
        for(int i = 0;  i < responseBuff.length; i++) {
            log_sb.append(responseBuff[i]);
            log_sb.append(" ");
        }
        OxiLog.Log(TAG, "readGain response: "+log_sb);



        // The CRC covers gainFile.length, so a buffer longer than 184320 bytes adds its untouched
        // tail to the sum.
        int gainCrc = FileTool.CRC16(gainFile, gainFile.length, 0);
        OxiLog.Log(TAG, "gainCrc: "+gainCrc);

        int rcvCrc = 0;
        int temp;
        // Builds the value from bytes 8–11 little-endian: byte 11 is shifted by 24 and byte 8 by
        // 0. Each byte is masked with 0xff first, so a negative byte cannot sign-extend over the
        // higher bits.
        for(int i = 0; i < 4 ; i++){
        	temp = responseBuff[11-i];
            temp &= 0xff;
        	temp <<= (8*(3-i));
        	rcvCrc |= temp;
        }
        OxiLog.Log(TAG, "rcvCrc: "+rcvCrc);


        if(gainCrc == rcvCrc){
        	gainResult = 1;
        }
        return gainResult;
	}

	/**
	 * The header carries the unpadded key length and a CRC over only the unpadded key, both
	 * little-endian, with index passed to CMD_G2010.writeKey. The data sent is padded with 0xFF to
	 * whole 4096-byte blocks, so a 1200-byte key declares size 1200 but sends 64 packets covering
	 * 4096 bytes. Returns 1 when reply byte 8 is 0x55, else -1.
	 */
	public int writeKey(int index, byte[] keyBuffer){
		// data size buff
        byte[] sizeBuff = new byte[4];
        // crc buff
        byte[] crcBuff = new byte[4];
        // response buff
        byte[] responseBuff = new byte[CMD_G2010.len_total];

		int result;

		short buffUnit = 4096;
		int codeSize = keyBuffer.length;
		// fill 0xff in the end for crc calculation
		if( (codeSize % buffUnit) != 0 ){
			codeSize = (codeSize/buffUnit + 1) * buffUnit;
		}
		byte[] pcode = new byte[codeSize];
		for(int i = 0 ; i < codeSize ; i++){
			pcode[i] = (byte)0xff;
		}
		// fill the code part
		System.arraycopy(keyBuffer, 0, pcode, 0, keyBuffer.length);
		// calculate crc
		int codeCrc = FileTool.CRC16(keyBuffer, keyBuffer.length, 0);


        OxiLog.Log(TAG, "writekey codesize: "+codeSize);
        OxiLog.Log(TAG, "writekey crc: "+codeCrc);

		// int to byte[]
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream doutput = new DataOutputStream(baos);
		try {
			// The size field is keyBuffer.length, not the padded codeSize.
			doutput.writeInt(keyBuffer.length);
		} catch (IOException e) {
			e.printStackTrace();
		}
		byte[] codeSizeBuffTemp = baos.toByteArray();
		// inverse the sequence
		for(int i = 0 ; i < 4 ; i++){
			sizeBuff[i] = codeSizeBuffTemp[3-i];
		}
		ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
		DataOutputStream doutput2 = new DataOutputStream(baos2);
		try {
			doutput2.writeInt(codeCrc);
		} catch (IOException e) {
			e.printStackTrace();
		}
		byte[] codeCrcBuffTemp = baos2.toByteArray();
		// inverse the sequence
		for(int i = 0 ; i < 4 ; i++){
			crcBuff[i] = codeCrcBuffTemp[3-i];
		}

        for(int i = 0 ; i < 4 ; i++){
            OxiLog.Log(TAG, "writekey codesize: "+sizeBuff[i]);
            OxiLog.Log(TAG, "writekey crc: "+crcBuff[i]);
        }


		result = myDevice.sendToUsbByControl(CMD_G2010.writeKey(index, sizeBuff, crcBuff), 64);
		byte[] tempFile = new byte[64];

		// Same 64-byte packet stream as updateFirmware but always over control; packet results are
		// unchecked, and the reply is read even if the header failed.
		if (result == 64) {
			for (int block = 0; block < codeSize / buffUnit; block++) {
				for (int i = 0; i < 64; i++) {
					System.arraycopy(pcode, block * buffUnit + i * 64, tempFile, 0, 64);
			    		myDevice.sendToUsbByControl(tempFile, 64);
				}
			}
		}


        myDevice.rcvFromUsbByControl(responseBuff, CMD_G2010.len_total);

        StringBuffer log_sb = new StringBuffer();
        for(int i = 0;  i < responseBuff.length; i++) {
            log_sb.append(responseBuff[i]);
            log_sb.append(" ");
        }
        OxiLog.Log(TAG, "writeKey response: "+log_sb);


        int writeResult;
        if(responseBuff[8] == (byte)0x55 ){
            writeResult = 1;
        }else{
            writeResult = -1;
        }

		return writeResult;
	}

	/**
	 * Reads 64 packets of 64 bytes (4096 bytes) into a scratch buffer, then a reply whose bytes
	 * 8–11 give the real size and bytes 12–15 the CRC, both little-endian. realSize bytes are
	 * copied into keyBuffer, which must hold that many, and checked with FileTool.CRC16. Returns
	 * the size on a match and -1 otherwise.
	 */
	public int readKey(int index, byte[] keyBuffer){
        byte[] tempBuffer = new byte[4096];
        byte[] responsBuff = new byte[CMD_G2010.len_total];
        int readResult;
        readResult = myDevice.sendToUsbByControl(CMD_G2010.readKey(index), 64 );
		
        OxiLog.Log(TAG, "readResult: "+readResult);

		// If the read command fails the scratch buffer stays zero, but the reply is still read and
		// its size field used.
		if (readResult == 64) {
			for (int j = 0; j < 64; j++) {
				byte[] tempFile = new byte[64];
		        myDevice.rcvFromUsbByControl(tempFile, 64);
				System.arraycopy(tempFile, 0, tempBuffer, j*64, 64);
			}
		}

		myDevice.rcvFromUsbByControl(responsBuff, CMD_G2010.len_total);

        StringBuffer log_sb = new StringBuffer();
        for(int i = 0;  i < responsBuff.length; i++) {
            log_sb.append(responsBuff[i]);
            log_sb.append(" ");
        }
        OxiLog.Log(TAG, "readKey response: "+log_sb);


		int temp;
		int realSize = 0;
		// Bytes 11 down to 8 combine as in readGain, with byte 11 highest and byte 8 lowest.
		for(int i = 0; i < 4 ; i++){
			temp = responsBuff[11-i];
            temp &= 0xff;
            temp <<= (8*(3-i));
            realSize |= temp;
		}

        OxiLog.Log(TAG, "real size: "+realSize);

		System.arraycopy(tempBuffer, 0, keyBuffer, 0, realSize);
		int keyCrc = FileTool.CRC16(keyBuffer, realSize, 0);



		int rcvCrc = 0;
        // The CRC sits in bytes 12–15, with byte 15 highest.
        for(int i = 0; i < 4 ; i++){
			temp = responsBuff[15-i];
            temp &= 0xff;
			temp <<= (8*(3-i));
			rcvCrc |= temp;
		}

        OxiLog.Log(TAG, "   keyCrc: "+keyCrc);
        OxiLog.Log(TAG, "rcvCrc  : "+rcvCrc);

		if(rcvCrc == keyCrc){
			return realSize;
		}else {
			return -1;
		}
	}
		
}
