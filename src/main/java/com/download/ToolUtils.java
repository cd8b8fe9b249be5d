/*
 * File, date and network helpers for the download code: creating parent directories, deleting a
 * directory's contents recursively, moving a file by copying then deleting, building zero-padded
 * date stamps from the current local time, and checking for mounted external storage and an active
 * Wi-Fi network. Every method is static except delFolder.
 */
package com.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 工具类
 */
public class ToolUtils {
	/**
	 * 日志标签
	 */
	private static String TAG = ToolUtils.class.getSimpleName();
	 /**
	  * 创建路径
	  * @param outFileName
	  */
	public static void makeSupDir(String outFileName){
        // Matches '/' and the platform separator. Only prefixes ending before a separator are
        // created, so "/mnt/x/prisavan" creates "/mnt" and "/mnt/x" but not the last component.
        Pattern p=Pattern.compile("[/\\"+File.separator+"]");  
        Matcher m=p.matcher(outFileName);  
        while(m.find()){  
            int index=m.start();  
            String subDir=outFileName.substring(0, index);  
            File subDirFile=new File(subDir);  
            if(!subDirFile.exists()){  
                // Prefixes are made in order from shortest to longest, so each parent exists
                // before its child; a failed mkdir is not reported.
                subDirFile.mkdir();   
            }  
            
        }  
    }  
	
	/**
	 * 删除文件及路径
	 * @param fileName
	 * @return
	 */
	public static boolean deleteFile(String fileName)
	{
		 // A path that does not exist counts as deleted and returns true.
		 boolean flag = true;
		 File f = new File(fileName); 
		 if (f.exists()) { 
			 if (f.isFile()) { 
				 flag = f.delete();
				 Log.d(TAG,"-->flag ="+flag+";deleteFile fileName="+fileName);
				 
			 }else if(f.isDirectory()){ 
				  // Only the contents are deleted, and the directory itself stays. flag is false if
				  // the directory cannot be listed or any child is left.
				  String[] filelist = f.list(); //列出该目录下全部内容（包括隐藏）
				  if (filelist == null) {
					  return false;
				  }
				  for (int i = 0; i < filelist.length; i++) { 
					  	// The recursive call comes first in the expression, so every child is
					  	// still tried after an earlier failure.
					  	flag = deleteFile(fileName+"/"+filelist[i]) && flag;
				 } 
			}
		
		} 
		return flag;
	}
	
	
	/**
	 * 删除指定的文件夹(包含文件夹下的子文件)
	 * @param folderPath 文件夹完整绝对路径
	 */
	public void delFolder(String folderPath) {
	 try {
	  deleteFile(folderPath);//删除完里面所有内容
	  File myFilePath = new File(folderPath);
	  // This removes the now-empty folder; if some contents remained, the delete fails and the
	  // result is ignored.
	  myFilePath.delete(); //删除空文件夹
	 } catch (Exception e) {
	  Log.d(TAG,"删除文件夹操作出错");
	  e.printStackTrace();
	 }
	}
	/**
	 * 拷贝文件
	 * @param srcfile
	 * @param destfile
	 * @return
	 */
	public static boolean copyFile(File srcfile, File destfile)
	 { 
	     FileInputStream in = null;
	     FileOutputStream out = null;
	     FileChannel srcChannel = null;
	     FileChannel dstChannel = null;
	      
	     try {
	         in = new FileInputStream(srcfile);
	         srcChannel = in.getChannel();
	         // Opening the output stream truncates an existing destination before any bytes are
	         // copied.
	         out = new FileOutputStream(destfile);
	         dstChannel = out.getChannel();
	         // The whole source is transferred from position 0 in a single call.
	         dstChannel.transferFrom(srcChannel, 0, srcChannel.size());
	     } catch(Exception e) {
	         Log.e(TAG,"copyFile 1 e="+e.toString());
	         e.printStackTrace();
	         return false;
	     }finally {
	         try {
	             if (in != null)
	                 in.close();
	             if (out != null)
	                 out.close();
	             if (srcChannel != null)
	                 srcChannel.close();
	             if (dstChannel != null)
	                 dstChannel.close();
	         } catch(Exception e) {
	             Log.e(TAG,"copyFile 2 e="+e.toString());
	             e.printStackTrace();
	         }
	     }
	     // Still returns true when closing a stream failed, because that exception is only logged.
	     return true; 
	 }
	
	/**
	 * 移动文件
	 * @param oldPath
	 * @param newPath
	 */
	public static void moveFile(String oldPath, String newPath)
	{
		File srcfile = new File(oldPath);
		File destfile = new File(newPath);
		// The source is deleted only after copyFile returns true, so a failed copy leaves the
		// original in place.
		if (copyFile(srcfile,destfile)) {
			deleteFile(oldPath);
		}
		
	}
	
	
	
	/**
	 * 将数字不足int位，前面补0
	 * @param number 数字
	 * @param total  不足int位，前面补0
	 * @return
	 */
	public static  String buildZero(int number,int total){
		// buildZero(7, 2) gives "07"; a longer number is not cut, so buildZero(123, 2) gives
		// "123", and buildZero(-5, 3) gives "-05".
		return  String.format("%0"+total+"d", number);
		
	}
	
	/**
	 * 获取date时间
	 * @return
	 */
	public static  String getDate(){
		Calendar calendar = new GregorianCalendar();
		StringBuffer buffer = new StringBuffer();
		// Calendar months start at 0, hence the +1; the result is eight digits, year then month
		// then day.
		buffer.append(buildZero(calendar.get(Calendar.YEAR),4))
		.append(buildZero(calendar.get(Calendar.MONTH)+1, 2))
		.append(buildZero(calendar.get(Calendar.DAY_OF_MONTH), 2));
		return buffer.toString();
		
	}
	
	
	/**
	 * 获取date 时间
	 * @return
	 */
	public static  String getDateTimeString(){
		Calendar calendar = new GregorianCalendar();
		StringBuffer buffer = new StringBuffer();
		// Fourteen digits in year, month, day, hour, minute, second order, using the 24-hour
		// clock.
		buffer.append(buildZero(calendar.get(Calendar.YEAR),4))
		.append(buildZero(calendar.get(Calendar.MONTH)+1, 2))
		.append(buildZero(calendar.get(Calendar.DAY_OF_MONTH), 2))
		.append(buildZero(calendar.get(Calendar.HOUR_OF_DAY), 2))
		.append(buildZero(calendar.get(Calendar.MINUTE), 2))
		.append(buildZero(calendar.get(Calendar.SECOND), 2));
		return buffer.toString();
		
	}

	
	/*判断SDcard是否存在*/
	public static boolean isSDcardExist(){
      String strorageState = Environment.getExternalStorageState();
      return Environment.MEDIA_MOUNTED.equals(strorageState);
	}
	
	/**
	 * 是否是wifi
	 * @param context
	 * @return
	 */
	public static boolean isWifi(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network means no connection and returns false; only the network type is
		// checked, not whether it is connected.
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetInfo != null
				&& activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			return true;
		}
		return false;

	}
}
