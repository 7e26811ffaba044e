/*
 * Lazily opens and caches one serial port on /dev/ttyS4 at 9600 baud; closing it clears the cache,
 * so the next get opens it again.
 */
package au.com.miritra.biopad.bp800.M2;

import android_serialport_api.SerialPort;

import java.io.File;
import java.io.IOException;
import java.security.InvalidParameterException;

public class SerialPortDetector {

	private SerialPort mSerialPort = null;
	
	public SerialPort getSerialPort() throws SecurityException, IOException, InvalidParameterException
	{
		if(mSerialPort == null)
		{
			/* Open the serial port */
			
			String path = "/dev/ttyS4";
			int baudrate = 9600;
			
			// If the constructor throws, mSerialPort stays null and the exception propagates, so a
			// later call retries the open.
			mSerialPort = new SerialPort(new File(path), baudrate, 0);
		}
		return mSerialPort;
	}
	
	public void closeSerialPort()
	{
		if(mSerialPort != null)
		{
			mSerialPort.close();
			mSerialPort = null;
		}
	}
	
}
