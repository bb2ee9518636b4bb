/*
 * Static helpers for packing and unpacking 64-bit session and user IDs, converting IPv4 strings to
 * ints, finding front and back cameras, reading screen orientation and rotation, and building
 * paths under external storage. The ID helpers work in pairs. setID builds a user ID from two
 * 32-bit halves, and getHighID and getLowID split it again. setSessionID packs those halves with a
 * type and an index. getBusiID, getUserID, getSessionType and getSessionIndex read those fields
 * back out. getFilePath and getPath return null when external storage is not mounted, so callers
 * must check for null.
 */
package com.base.msfoundation;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Environment;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import java.io.File;
import java.net.InetSocketAddress;

public class WHGlobalFunc 
{
	public static int ipStringToInt(String ip)
	{
		// Only the resolved address is used and the port is ignored; a literal address is parsed
		// and a host name is looked up.
		InetSocketAddress sockAddr = new InetSocketAddress(ip,0);
		byte[] addrBytes = sockAddr.getAddress().getAddress(); 
		
		int iip = (addrBytes[3] & 0xff) << 24| (addrBytes[2] & 0xff) << 16
                | (addrBytes[1] & 0xff) << 8 | addrBytes[0] & 0xff;

		return iip;
	}
	
	public static long getID(long sessionID)
	{
		int h = getBusiID(sessionID);
		int l = getUserID(sessionID);
		// The business ID goes into the high 32 bits and the user ID into the low 32 bits, the
		// same layout that setID builds.
		long id = ((long)h << 32) | l;
		return id;
	}
	

	public static int getUserID(long sessionID)
	{
		// The mask covers bits 28 to 43, so the user ID read back is 16 bits wide, from 0 to
		// 65535.
		int iUserID = (int)((sessionID&0xffff0000000L) >> 28);
		return iUserID;
	}
	
	public static int getBusiID(long sessionID)
	{
		// Clears the low 44 bits and shifts the rest down, giving the business ID stored from bit
		// 44 upward.
		int iBusiID = (int)((sessionID&~0xfffffffffffL)>>44);
		return iBusiID;
	}
	
	public static byte getSessionType(long sessionID)
	{
		// The type occupies the four bits 24 to 27.
		byte type = (byte)((sessionID&0xf000000L)>>24);
		return type;
	}
	
	public static int getSessionIndex(long sessionID)
	{
		// Takes the low 24 bits, of which setSessionID fills only the bottom 8.
		int index = (int)(sessionID&0xffffffL);
		return index;
	}
	
	// high id from bit 44, low id from bit 28, type from bit 24, index in the low bits
	public static long setSessionID(long id,byte type,byte index)
	{
		int hid = getHighID(id);
		int lid = getLowID(id);
		// Masking index with 0xff keeps a negative byte from sign-extending over the type and ID
		// bits, so an index of -1 becomes 255.
		long sessionID = ((long)hid<<44) | ((long)lid<<28) | (long)(type<<24) | (index & 0xffL);
		return sessionID;
	}
	
	public static int getHighID(long userid)
	{
		int h = (int)(userid>>32);
		return h;
	}
	
	public static int getLowID(long userid)
	{
		int l =(int)(userid & 0xffffffffL);
		return l;
	}
	
	public static long setID(int busiID ,int userID)
	{
		long l = ((long)busiID<<32) | userID;
		return l;
	}

	public static int getVideoNum(int vMask)
	{
		int iNum = 0;
		// Counts set bits from bit 0 up to the first clear bit, so 0b0111 gives 3 but 0b0101 gives
		// 1.
		for(int i=0;((1<<i)&vMask)>0;i++)
			iNum++;
		return iNum;
	}
	
	public static float getStringWidth(String str)
	{
		Paint paint = new Paint();
		return paint.measureText(str);
	}
	
	public static Rect getStringRect(String str)
	{
		 Paint paint = new Paint();
		 Rect rect= new Rect();
		 // Only the first character is measured, so str must have at least one character.
		 paint.getTextBounds(str, 0, 1, rect);
		 return rect;
	}
	
	
	@SuppressWarnings("deprecation")
	public static int FindFrontCamera()
	{
	    Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
	    int cameraCount = Camera.getNumberOfCameras(); 
	    // Returns the index of the first front-facing camera, or -1 when there is none;
	    // FindBackCamera does the same for the back.
	    for (int camIdx = 0; camIdx < cameraCount; camIdx++) 
	    {
	        Camera.getCameraInfo(camIdx, cameraInfo);
	        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) 
	        {
	            return camIdx;
	        }
	    }

	    return -1;
	}

	@SuppressWarnings("deprecation")
	public static int FindBackCamera()
	{
	    Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
	    int cameraCount = Camera.getNumberOfCameras(); 
	    for (int camIdx = 0; camIdx < cameraCount; camIdx++) 
	    {
	        Camera.getCameraInfo(camIdx, cameraInfo);
	        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) 
	        {
	            return camIdx;
	        }
	    }

	    return -1;
	}
	
	public static int ScreenOrient(Activity activity)
	{  
		int orient = activity.getRequestedOrientation();
		// A fixed landscape or portrait request is returned as is. Any other request is replaced
		// by a guess from the display size, where equal width and height count as landscape.
		if (orient != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
				&& orient != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			WindowManager windowManager = activity.getWindowManager();
			Display display = windowManager.getDefaultDisplay();
			int screenWidth = display.getWidth();
			int screenHeight = display.getHeight();
			if (screenWidth < screenHeight) 
			{
				orient = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			} 
			else 
			{
				orient = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			}
		}
		return orient;
	}
	
	public static int getDisplayRotation(Activity activity) 
	{     
		 int rotation =activity.getWindowManager().getDefaultDisplay()
				 .getRotation();     
		 // Maps the Surface rotation constants to degrees, and any other value falls back to 0.
		 switch (rotation) 
		 {         
		 case Surface.ROTATION_0: return 0;         
		 case Surface.ROTATION_90: return 90;         
		 case Surface.ROTATION_180: return 180;         
		 case Surface.ROTATION_270: return 270;     
		 }     
		 return 0; 
	}
	
	
	public static String getSDPath()
	{
		File sdDir= null;
		boolean sdCardExist = Environment.getExternalStorageState()
								.equals(Environment.MEDIA_MOUNTED);
		// Without mounted storage, sdDir stays null and the method returns null.
		if(sdCardExist)   
		{                               
			sdDir= Environment.getExternalStorageDirectory();
		} 
		return sdDir != null? sdDir.toString() : null;   
	}
	
	public static boolean isFileExists(String file)
	{
		try
		{
			File f = new File(file);
			if(!f.exists())
			return false;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return true;
	}
	
	public static boolean createFile(String file)
	{
		try
		{
			File f = new File(file);
			// An existing file counts as success; otherwise the result of createNewFile is
			// returned, and an exception gives false.
			if(!f.exists())
				return f.createNewFile();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	public static boolean createPath(String path)
	{
		try
		{
			File file = new File(path);
			// An existing path returns true; otherwise mkdirs also builds every missing parent
			// directory.
			if(!file.exists())
				return file.mkdirs();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return true;
	}
	
	public static boolean isPathExists(String path)
	{
		try
		{
			File file = new File(path);
			if(file.exists())
				return true;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}
	
	public static boolean isSdCardExist()
	{
		boolean isexist=Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		return isexist;
	}
	
	public static String getFilePath(String subDir,String fileName)
	{
		String strPath = getSDPath();
		if(strPath == null || strPath.isEmpty())
			return null;
		// A slash is added only if it is missing, so "/sdcard" with "log" and "a.txt" gives
		// "/sdcard/log/a.txt".
		if(strPath.charAt(strPath.length()-1) != '/')
			strPath += '/';
		return strPath + subDir + '/' + fileName;  
	}
	
	public static String getPath(String subDir)
	{
		String strPath = getSDPath();
		if(strPath == null || strPath.isEmpty())
			return null;
		if(strPath.charAt(strPath.length()-1) != '/')
			strPath += '/';
		return strPath + subDir +  '/';
	}
	
	public static String shortToStr(short s)
	{
		// String.format here uses the default locale for digits.
		return String.format("%d", s);
	}
	
	public static String intToStr(int s)
	{
		return String.format("%d", s);
	}
	
}
