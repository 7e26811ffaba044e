/*
 * Reads, writes, checks and deletes text files by name under one base directory, either the app's
 * internal files directory or external storage as chosen by _useInternal. Every method builds its
 * path as basePath plus the filename. Failures are logged through MyLog and turned into false or
 * an empty string rather than thrown.
 */
package au.com.miritra.biopad.bp800.Util;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class Files {

	public static boolean _useInternal = true;
	
	/**
	 * Empty means not yet resolved; the first basePath call fills it and later calls reuse it.
	 */
	public static String basePathName = "";
	
	public static String basePath(Context ctx) {
		
		if (basePathName.equals(""))
		{
			// Read only on the first resolution, so changing _useInternal afterwards has no effect
			// unless basePathName is reset to empty.
			if (_useInternal)
				basePathName = ctx.getFilesDir().getPath() + "/";
			else
				basePathName = Environment.getExternalStorageDirectory() + "/";
		}
		return basePathName;
	}
	
	public static boolean SaveFile(Context ctx, String filename, String data) {

		boolean saved = false;

		String fullPath = basePath(ctx) + filename;		
		File f = new File(fullPath);

		// Create file if it does not exist
		if (!f.exists()){
			try {
				// A failure here is only logged; the write below still runs and alone decides the
				// return value.
				f.createNewFile();
			} catch (IOException e) {
				MyLog.Debug("Can't create file - Create New File Exception: " + fullPath);
				e.printStackTrace();
			}
		}

		// Write contents to file
		try {
			// FileWriter without append truncates, so existing contents are replaced.
			FileWriter fw = new FileWriter(f.getAbsoluteFile());
			BufferedWriter bw = new BufferedWriter(fw);
			bw.write(data);
			bw.close();
			saved = true;
		} catch (IOException e) {
			MyLog.Debug("Can't create file - FileWriter Exception: " + fullPath);
			e.printStackTrace();
		}

		return saved;
	}

	public static String ReadFile(Context ctx, String filename) {

		String data = "";

		BufferedReader br = null;
		String sCurrentLine;
		StringBuffer output = new StringBuffer();

		String fullPath = basePath(ctx) + filename;		

		try {
			br = new BufferedReader(new FileReader(fullPath));
		} catch (FileNotFoundException e) {
			MyLog.Debug("Can't read file - BufferedReader Exception: " + fullPath);
			e.printStackTrace();
		}	

		// A missing file yields the empty string, the same result as an empty file.
		if (br == null)
			return data;

		try {
			// readLine drops line terminators, so lines are joined with nothing between them:
			// "a\nb" reads back as "ab".
			while ((sCurrentLine = br.readLine()) != null)
				output.append(sCurrentLine);
			data = output.toString();	
		} catch (IOException e) {
			MyLog.Debug("Can't read file - ReadLine Exception: " + fullPath);
			e.printStackTrace();
		} finally {
			try {
				br.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}		

		return data;
	}

	public static Boolean Exists(Context ctx, String filename) {
		String fullPath = basePath(ctx) + filename;		
		File f = new File(fullPath);
		return f.exists();			
	}

	public static void DeleteFile(Context ctx, String filename) {
		String fullPath = basePath(ctx) + filename;		
		File f = new File(fullPath);
		f.delete();			
	}


}
