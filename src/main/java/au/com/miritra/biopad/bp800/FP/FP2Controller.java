/*
 * Drives a USB fingerprint sensor through a static OTG_KEY object: it captures images, builds two
 * captures into a template stored on the sensor, and searches a capture against stored templates.
 * FPRegistration (started by Register, stopped by StopRegister) and FP2Listener are AsyncTasks
 * that poll the sensor on a background thread. fpListenHandler and mGetFingerThread form a
 * separate enrolment cycle that passes control back and forth through messages. Each capture path
 * fills the shared fingerBuf and writes it through WriteBmp to the private file finger.bmp; the
 * UI-side code reads that file back as a Bitmap. fingerCnt picks the sensor slot for the next
 * template, and thread_i and thread_sum hold the handler cycle's step.
 */
package au.com.miritra.biopad.bp800.FP;

import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.widget.ImageView;

import au.com.miritra.biopad.bp800.FP.fp2.OTG_KEY;
import au.com.miritra.biopad.bp800.Util.MyLog;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class FP2Controller {
    private static final String ACTION_USB_PERMISSION = "com.synochip.demo.OTG_DEMO";
    /**
     * Passed as the device address to every OTG_KEY call.
     */
    private static final int DEV_ADDR = 0xFFFFFFFF;
    private static final int PS_OK = 0x00;
    /**
     * PSGetImage returns this while no finger is on the sensor; every wait loop polls until the
     * result is something else.
     */
    private static final int PS_NO_FINGER = 0x02;

    private static OTG_KEY msyUsbKey;
    private static UsbDevice mDevice;
    private static UsbManager mUsbManager;
    private static PendingIntent mPermissionIntent;

    /**
     * Held weakly so the controller does not keep the context alive; every file read and write
     * goes through ctx.get().
     */
    private static WeakReference<Context> ctx;
    private static FP2Listener fp2Listener;
    private static FPRegistration fpRegistration;

    /**
     * Step number and percent total of the handler-driven enrolment cycle; both are set back to 0
     * when that cycle finishes or fails.
     */
    private static int thread_i=0, thread_sum=0;
    private static int CHAR_BUFFER_A          =0x01;
    private static int CHAR_BUFFER_B		  =0x02;
    /**
     * Sensor slot for the next stored template, starting at 1; both enrolment paths store buffer A
     * in this slot and then advance it.
     */
    private static int fingerCnt=1;

    private static int mhKey =0;
    private static String imagePath ="finger.bmp";

    private static int IMAGE_X = 256;
    private static int IMAGE_Y = 288;
    private static final int MAX_LINES = 12;
    private static final int CNT_LINES = MAX_LINES -1;

    /**
     * Shared raw image buffer of 256 × 288 = 73728 bytes, one grey byte per pixel; every upload
     * overwrites it, and WriteBmp reads exactly this many bytes from it.
     */
    private static byte fingerBuf[] = new byte[IMAGE_X * IMAGE_Y];


    public static void OpenDevice() {

    }

    public static void Init(Context c) {
    }

    public static void Listen() {
    }

    public static void StopListening() {
    }

    /**
     * Needs at least two views, because the task shows the first capture in fingerViews[0] and the
     * second in fingerViews[1]. Each call starts a new task and replaces the reference that
     * StopRegister cancels.
     */
    public static void Register(ImageView... fingerViews) {
        MyLog.Debug("Now in Registration Mode");
        fpRegistration = new FPRegistration();
        fpRegistration.execute(fingerViews);
    }

    /**
     * Must come after Register, since fpRegistration is only set there. cancel(true) interrupts
     * the background thread, which ends the task's sleep loops.
     */
    public static void StopRegister() {
        fpRegistration.cancel(true);
    }

    // Writes the raw 8-bit grey image as an uncompressed BMP with a grey palette
    public static int WriteBmp(byte[] image)
    {

        // Returns 0 on success, -100 if the file cannot be opened, -101 on write failure and -102
        // on close failure. image must hold at least IMAGE_X*IMAGE_Y bytes. MODE_PRIVATE replaces
        // any earlier finger.bmp, which the readers below open by the same name.
        String fileName="finger.bmp";

        FileOutputStream fout;
        try{
            fout=ctx.get().openFileOutput(fileName, Context.MODE_PRIVATE);
        }
        catch (FileNotFoundException e){
            return(-100);
        }

        // Fixed leading header bytes; the size fields are written below, and the rest of the
        // 1078-byte header starts as zeros.
        byte[] temp_head = new byte[] {
                0x42, 0x4D, 0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x36, 0x04,0x00,0x00,0x28,0x00,
                0x00,0x00,0x00, 0x00 ,0x00 ,0x00 ,0x00 ,0x00,0x00,0x00, 0x01,0x00,0x08,0x00,0x00,
                0x00,0x00, 0x00 ,0x00 ,0x00 ,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00, 0x00,0x00,
                0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,
        };

        // 1078 = 54 header bytes + 256 palette entries × 4 bytes, which is also where the pixel
        // data starts in newbmp.
        byte[] head=new byte[1078];

        byte[] newbmp = new byte[1078+(IMAGE_X*IMAGE_Y)];

        System.arraycopy(temp_head,0,head,0,temp_head.length);

        // Width goes into head[18..21] and height into head[22..25], least significant byte first:
        // 256 becomes 00 01 00 00, and 288 (0x120) becomes 20 01 00 00.
        long num;
        num=IMAGE_X;
        head[18]=(byte)(num & 0x00ff);
        num = num >> 8;
        head[19]=(byte)(num & 0x00ff);
        num = num >> 8;
        head[20]=(byte)(num & 0x00ff);
        num = num >> 8;
        head[21]=(byte)(num & 0x00ff);

        num=IMAGE_Y;
        head[22]=(byte)(num & 0x00ff);
        num = num >> 8;
        head[23]=(byte)(num & 0x00ff);
        num = num >> 8;
        head[24]=(byte)(num & 0x00ff);
        num = num >> 8;
        head[25]=(byte)(num & 0x00ff);

        // Builds a 256-entry palette in which entry k is (k, k, k, 0), so a pixel byte of value k
        // shows as that grey level; i runs from 54 to 1074 in steps of 4.
        int s=0;
        for ( int i = 54; i < 1078; i = i + 4)
        {
            head[i+2] = head[i+1] = head[i] = (byte)s;
            head[i+3]=0;
            s++;
        }
        System.arraycopy(head,0,newbmp,0,head.length);
        // Pixel bytes are copied unchanged after the palette, at offset 1078.
        System.arraycopy(image,0,newbmp,1078,IMAGE_X* IMAGE_Y);
        try{
            fout.write(newbmp);
        }
        catch(IOException e){
            return(-101);
        }

        try{
            fout.close();
        }
        catch (IOException e){
            return(-102);
        }

        return (0);

    }

    /**
     * The no-argument Handler binds to the Looper of the thread that initialises this class, and
     * messages and posts run there. It reacts to the value in arg1: 0 runs the next capture step,
     * 50 saves the first capture as finger.bmp and runs step 2, and 100 only logs.
     */
    private static Handler fpListenHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            MyLog.Debug("Progress: " + String.valueOf(msg.arg1));
            // Step 0 of mGetFingerThread sends 0, and posting the runnable again runs step 1.
            if (msg.arg1 == 0) {
                fpListenHandler.post(mGetFingerThread);
            } else if (50 == msg.arg1) {
                int Ret;
                if (0 != (Ret = msyUsbKey.PSUpImage(DEV_ADDR, fingerBuf))) {
                    MyLog.Debug("Failed to upload images: "+Ret);
                }

                // A failed upload is only logged, so WriteBmp still writes whatever fingerBuf
                // already holds.
                Ret = WriteBmp(fingerBuf);

                if(Ret != 0)
                {
                    MyLog.Debug("Failed to generate bmp file: "+Ret);
                }

                String fileName = "finger.bmp";
                FileInputStream bmpStream;

                try {
                    bmpStream = ctx.get().openFileInput(fileName);
                } catch (FileNotFoundException e) {
                    // If the file cannot be opened, step 2 is never posted and the cycle stops
                    // here.
                    return;
                }

                Bitmap bitmap = BitmapFactory.decodeStream(bmpStream);

                fpListenHandler.post(mGetFingerThread);
            } else if (100 == msg.arg1) {
                MyLog.Debug("The second finger to get success");
                MyLog.Debug("Fingerprint storage is successful");
            }
        }
    };

    /**
     * Each run does the step chosen by thread_i and then increments it. Because it is posted to
     * fpListenHandler, it runs on that handler's thread, so its wait loops block that thread.
     * Trace: step 0 sends 0, the handler posts step 1, step 1 captures and sends 50, the handler
     * posts step 2, and step 2 enrols.
     */
    private static Runnable mGetFingerThread = new Runnable() {
        @Override
        public void run() {
            int Ret;
            Message msg = fpListenHandler.obtainMessage();
            if (thread_i == 0) {
                msg.arg1 = 0;
                fpListenHandler.sendMessage(msg);
            } else if (thread_i==1) {//1st
                // Polls every 100 ms until the sensor reports something other than no finger, then
                // waits another 30 ms before building features.
                while (msyUsbKey.PSGetImage(DEV_ADDR) == PS_NO_FINGER){
                    try{
                        Thread.sleep(100);
                    } catch (Exception ex) {

                    }
                }
                try{
                    Thread.sleep(30);
                }
                catch (Exception ex) {

                }
                // A failed feature build is only logged; the step still sends 50 and the cycle
                // moves on to step 2.
                if (0 != (Ret = msyUsbKey.PSGenChar(DEV_ADDR, CHAR_BUFFER_A))) {
                    MyLog.Debug("Fingerprint 1 generated feature failed: "+Ret);
                } else {
                    MyLog.Debug("Fingerprint 1 generated feature successfully");
                }
                // thread_sum goes from 0 to 50 here, and the handler's branch for 50 relies on it
                // starting at 0.
                thread_sum += 50;
                msg.arg1 = thread_sum;
                fpListenHandler.sendMessage(msg);

            } else if (thread_i==2) { //2nd
                // Two back-to-back waits, and neither waits for the finger to be lifted, so if the
                // finger from step 1 is still down, both end at once.
                while (msyUsbKey.PSGetImage(DEV_ADDR) == PS_NO_FINGER) {
                    try {
                        Thread.sleep(30);
                    }
                    catch (Exception ex) {

                    }
                }

                MyLog.Debug("Please put the same finger for the second time");
                while (msyUsbKey.PSGetImage(DEV_ADDR) == PS_NO_FINGER) {
                    try {
                        Thread.sleep(30);
                    }
                    catch (Exception ex) {

                    }
                }

                MyLog.Debug("Get the second fingerprint successfully");

                try{
                    Thread.sleep(100);
                }
                catch (Exception ex) {

                }
                // Each failure below resets both counters and removes any pending posts of this
                // runnable, then returns before thread_i++. The cycle then stays at step 0 until
                // something posts it again.
                if (0 != msyUsbKey.PSGenChar(DEV_ADDR, CHAR_BUFFER_B)) {
                    MyLog.Debug("Progress: 0%");
                    thread_i = 0;
                    thread_sum = 0;
                    MyLog.Debug("The second fingerprint acquisition feature failed, please re-enter");
                    fpListenHandler.removeCallbacks(mGetFingerThread);
                    return;
                }

                MyLog.Debug("The second fingerprint acquisition feature is successful");
                thread_sum += 50;
                msg.arg1 = thread_sum;

                if (0 != msyUsbKey.PSRegModule(DEV_ADDR)) {
                    MyLog.Debug("Progress: 0%;");
                    thread_i = 0;
                    thread_sum = 0;
                    MyLog.Debug("Generate template failed, please re-enter");
                    fpListenHandler.removeCallbacks(mGetFingerThread);
                    return;
                }

                // At 256 or more this only logs; the store into slot fingerCnt is still attempted.
                if (256 <= fingerCnt) {
                    MyLog.Debug("The template is full, please delete some fingerprint information");
                }

                // Buffer A is stored, and only after PSRegModule has returned 0.
                if (0 != msyUsbKey.PSStoreChar(DEV_ADDR, CHAR_BUFFER_A, fingerCnt)) {
                    MyLog.Debug("Progress: 0%");
                    thread_i=0;
                    thread_sum = 0;
                    MyLog.Debug("Storage feature failed, please re-enter");
                    fpListenHandler.removeCallbacks(mGetFingerThread);
                    return;
                }

                MyLog.Debug("Fingerprint entered successfully,ID: " + fingerCnt);
                fingerCnt++;

                MyLog.Debug("Progress: " + String.valueOf(thread_sum) +"%");
                // On success the counters go back to 0, and the final thread_i++ leaves the cycle
                // at step 1. The failure returns above leave it at 0 instead.
                thread_i = 0;
                thread_sum = 0;
                fpListenHandler.removeCallbacks(mGetFingerThread);
            }
            thread_i++;
        }
    };

    /**
     * Background enrolment: captures the same finger twice, shows each capture in one of two image
     * views, builds features into buffers A and B, then stores a template in slot fingerCnt.
     * Progress counts "OK" updates on the UI thread and decides which view gets each image.
     */
    public static class FPRegistration extends AsyncTask<ImageView, String, Integer> {
        ImageView finger1, finger2;
        byte[][] fingerFeature = new byte[6][512];
        int Progress = 0;

        @Override
        protected void onPreExecute() {
            MyLog.Debug("Enter the fingerprint => start, please put your finger");
        }

        @Override
        protected Integer doInBackground(ImageView... input) {
            int Ret=0;
            int cnt=1;
            finger1 = input[0];
            finger2 = input[1];
            while (true) {
                // Wait until no finger is on the sensor, then until one is placed. StopRegister's
                // cancel interrupts these sleeps, which ends the task.
                if (msyUsbKey.PSGetImage(DEV_ADDR) != PS_NO_FINGER) {
                    try {
                        Thread.sleep(10);
                    }
                    catch (Exception ex) {
                        return 0;
                    }
                } else {
                    while (msyUsbKey.PSGetImage(DEV_ADDR) == PS_NO_FINGER) {
                        try {
                            Thread.sleep(10);
                        } catch (Exception ex) {
                            return 0;
                        }
                    }

                    // Upload or file failures restart the outer loop with cnt unchanged, so the
                    // same capture is taken again; the next pass first waits for the finger to be
                    // lifted.
                    if((Ret = msyUsbKey.PSUpImage(DEV_ADDR, fingerBuf)) != PS_OK){
                        continue;
                    }

                    Ret = WriteBmp(fingerBuf);
                    if(Ret != PS_OK)
                    {
                        continue;
                    }

                    // The UI thread reads finger.bmp when this update arrives, so the file must be
                    // written before it is sent.
                    publishProgress("OK");

                    // A failed build repeats this same capture. On success with cnt 1, the code
                    // skips the cnt==2 block and reaches cnt++. Trace: first capture → buffer A,
                    // cnt becomes 2; second capture → buffer B, then register and store.
                    if (cnt==1) {
                        if(((Ret = msyUsbKey.PSGenChar(DEV_ADDR, CHAR_BUFFER_A)) != PS_OK)){
                            publishProgress("Fingerprint 1 generated feature failed:" + Ret);
                            continue;
                        } else {
                            publishProgress("Please put your finger again");
                        }
                    }
                    if (cnt==2) {
                        if(((Ret = msyUsbKey.PSGenChar(DEV_ADDR, CHAR_BUFFER_B)) != PS_OK))
                        {
                            publishProgress("Fingerprint 2 generated SignatureFragment failed:" + Ret);
                            continue;
                        }
                        else
                        {
                            publishProgress("Failed to generate the template");
                        }

                        // A failure here leaves cnt at 2, so only the second capture is taken
                        // again; it also resets the handler cycle's counters and removes that
                        // cycle's pending posts.
                        if(0 != msyUsbKey.PSRegModule(DEV_ADDR)) {
                            MyLog.Debug("Progress: 0%");
                            thread_i = 0;
                            thread_sum = 0;
                            publishProgress("Generate template failed, please re-enter");
                            fpListenHandler.removeCallbacks(mGetFingerThread);
                            continue;
                        } else {
                            publishProgress("Generate template success");
                        }

                        // A full count is only reported; PSStoreChar is still called with
                        // fingerCnt.
                        if(256 <= fingerCnt) {
                            publishProgress("The template is full, please delete some fingerprint information");
                        }

                        if(msyUsbKey.PSStoreChar(DEV_ADDR, CHAR_BUFFER_A, fingerCnt) != PS_OK) {
                            MyLog.Debug("Progress: 0%");
                            thread_i = 0;
                            thread_sum = 0;
                            publishProgress("Storage feature failed, please re-enter");
                            fpListenHandler.removeCallbacks(mGetFingerThread);
                            continue;
                        }  else {
                            publishProgress("Fingerprint entered successfully, ID: "+fingerCnt);
                        }
                        // Reached only after a successful store; every failure loops again, so the
                        // task ends on success or when a cancel interrupts a sleep, which also
                        // returns 0.
                        return 0;
                    }
                    cnt++;
                }
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            // AsyncTask calls this only when the task was not cancelled. Above 256 it logs and
            // returns; otherwise it moves fingerCnt on to the next slot and calls Listen.
            if(fingerCnt>256) {
                MyLog.Debug("Fingerprint storage 256 fingers are full, please delete the fingerprint data");
                return;
            }
            fingerCnt+=1;
            MyLog.Debug("Progress: 100%");
            MyLog.Debug(Base64.encodeToString(fingerFeature[0],Base64.DEFAULT));
            Listen();
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            // Progress grows by 50 on every "OK", including captures that are later retaken: first
            // OK → finger1 and 50, second → finger2 and 100, and any later one shows nothing.
            if (progress[0].equals("OK")) {
                String fileName = "finger.bmp";
                FileInputStream bmpStream;
                try {
                    bmpStream = ctx.get().openFileInput(fileName);
                } catch (FileNotFoundException e) {
                    return;
                }

                Bitmap bitmap = BitmapFactory.decodeStream(bmpStream);
                if (Progress == 0) {
                    finger1.setImageBitmap(bitmap);
                } else if (Progress == 50) {
                    finger2.setImageBitmap(bitmap);
                }
                Progress += 50;
                MyLog.Debug("Progress: " + String.valueOf(Progress));
            } else {
                MyLog.Debug(progress[0]);
            }
        }
    }

    /**
     * One identification attempt: waits for a finger, uploads and saves the image, builds features
     * into buffer A, and calls PSSearch with 0 and 256. It returns 1 on a match with the ID in
     * fingerId[0], and 0 otherwise.
     */
    public static class FP2Listener extends AsyncTask<Integer, String, Integer> {
        /**
         * One-element array passed to PSSearch; its first element is read afterwards as the
         * matched template ID.
         */
        int[] fingerId = new int[1];
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Integer doInBackground(Integer... param) {
            int Ret=0;
            // Interrupts are caught and the loop keeps polling, so cancelling the task does not
            // end this wait.
            while (msyUsbKey.PSGetImage(DEV_ADDR) == PS_NO_FINGER) {
                try{
                    Thread.sleep(10);
                } catch (Exception ex) {

                }
            }


            if((Ret = msyUsbKey.PSUpImage(DEV_ADDR, fingerBuf)) != PS_OK){
                MyLog.Debug("Failed to upload images:"+Ret);
                return 0;
            }

            // A failed write is only logged; the openFileInput check below lets the attempt go on
            // if any finger.bmp exists, including one from an earlier capture.
            Ret = WriteBmp(fingerBuf);
            if(Ret != PS_OK) {
                MyLog.Debug("Failed to generate bmp file:"+Ret);
            }

            String fileName = "finger.bmp";

            try{
                ctx.get().openFileInput(fileName);
            } catch (FileNotFoundException e) {
                return 0;
            }

            if(msyUsbKey.PSGenChar(DEV_ADDR, CHAR_BUFFER_A) != PS_OK) {
                MyLog.Debug("Generate SignatureFragment failed");
                return 0;
            }

            // Any result other than PS_OK counts as no match.
            if(msyUsbKey.PSSearch(DEV_ADDR, CHAR_BUFFER_A, 0, 256, fingerId) != PS_OK) {
                MyLog.Debug("Did not find this fingerprint");
                return 0;
            }

            MyLog.Debug("This fingerprint was successfully searched,ID===>" + fingerId[0]);

            return 1;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
        }

        /**
         * result is the value doInBackground returned, where 1 means a match; both outcomes end by
         * calling Listen.
         */
        @Override
        protected void onPostExecute(Integer result) {
            if (result == 1) {
                MyLog.Debug("Finger ID was: " + fingerId[0]);
            } else {
                MyLog.Debug("Failed to match fingerprint");
            }
            Listen();
        }
    }
}
