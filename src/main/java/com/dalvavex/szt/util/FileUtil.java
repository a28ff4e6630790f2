/*
 * Static file helpers for the external storage root, byte and text copies, recursive directory
 * copy, recursive delete and rename-based move. Each reports failure in its own way: the byte copy
 * throws a RuntimeException, the directory and text copies return false, del ignores failures, and
 * Move returns the result of renameTo.
 */
package com.dalvavex.szt.util;

import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * 文件的操作工具类
 */

public class FileUtil {
	
	/*应用程序的名称定义*/
	public static final String APP_NAME = "DrivingFatigue";

	/**
	 * 取得系统SDCARD卡根的路径
	 * @return
	 */
	public static final String getSDCardRootPath(){
		String SDCardPath=null;
		// Returns null unless external storage is mounted, so callers must check before building
		// paths.
		boolean blnExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if(blnExist){
			SDCardPath = Environment.getExternalStorageDirectory().getPath();
		}
		
		if(!blnExist){
			return null;
		}
		return SDCardPath;
	}

	/**
	 * 拷贝文件
	 * @param srcFileName
	 * @param destFileName
	 */
	public static final void copyFile(String srcFileName,String destFileName)
	{
		copyFile(new File(srcFileName), new File(destFileName));

	}

	
	
	/**
	 * 拷贝文件
	 * @param srcFile
	 * @param destFile
	 */
	public static final void copyFile(File srcFile, File destFile)
	{
		BufferedInputStream isBuff = null;
		BufferedOutputStream osBuff = null;
		try {

			isBuff = new BufferedInputStream(new FileInputStream(srcFile));
			osBuff = new BufferedOutputStream(new FileOutputStream(destFile));
			
			// Copies in 5 KB blocks, writing only len bytes each time, so the last short block is
			// not padded.
			byte[] b = new byte[5 * 1024];
		    int len;
		    while ((len = isBuff.read(b)) != -1) {
			    osBuff.write(b, 0, len);
		    }
		    osBuff.flush();
		}
		catch(Exception ex)
		{
			// 拷贝失败时交给调用者
			throw new RuntimeException(ex);
		}
		finally
		{
			// Each close gets its own try, so a failure closing the input still lets the output be
			// closed and flushed.
			try {
				if( (isBuff!=null) ) isBuff.close();
			}
			catch(Exception ex)
			{
			}
			try {
				if( (osBuff!=null) ) osBuff.close();
			}
			catch(Exception ex)
			{
			}
		}
	}
	
/*拷贝整个文件夹中的内容到指定的文件夹中
 * 
 * */
	public static final boolean copyDirectiory(String sourceDir, String targetDir){
		//新建目标目录
        (new File(targetDir)).mkdirs();
        
        //获取源文件夹当前下的文件或目录
        File[] file = (new File(sourceDir)).listFiles();
        // 源目录不存在或不是目录
        if (file == null) {
            return false;
        }
        // Stops at the first failure, leaving files copied so far in place. Example: /a holding
        // x.txt and sub gives /b/x.txt, then a recursive call with "/a/sub" and "/b/sub".
        for (int i = 0; i < file.length; i++) {
            if (file[i].isFile()) {
                //源文件
                File sourceFile=file[i];
                //目标文件
                File targetFile=new File(new File(targetDir).getAbsolutePath()	+File.separator+sourceFile.getName());
                // Catches the RuntimeException that copyFile throws, turning it into a false
                // result.
                try {
					copyFile(sourceFile,targetFile);
				} catch (Exception ex) {
					return false;
				}
            }
            if (file[i].isDirectory()) {
                //准备复制的源文件夹
                String dir1=sourceDir + "/" + file[i].getName();
                //准备复制的目标文件夹
                String dir2=targetDir + "/"+ file[i].getName();
                if (!copyDirectiory(dir1, dir2)) {
                    return false;
                }
            }
        }
        return true;		
	}
	
	
	/**
	 * 拷贝文件	字符类型
	 * @param srcFileName
	 * @param destFileName
	 * @param srcCoding 	原文件编码
	 * @param destCoding 	新文件编码
	 * @return
	 */
	public static final boolean copyFile(File srcFileName, File destFileName, String srcCoding, String destCoding)
	{
		// Stays false unless the whole copy and the flush finish; any exception, including an
		// unknown charset name, is swallowed and gives false.
		boolean myIsCopy= false;
		BufferedReader myBR= null;
		BufferedWriter myBW= null;
		try {
			// 打开原文件
			myBR= new BufferedReader(new InputStreamReader(new FileInputStream(srcFileName), srcCoding));
			// 打开目标文件
			myBW= new BufferedWriter(new OutputStreamWriter(new FileOutputStream(destFileName), destCoding));
		    // 定义变量
		    final int myBufList= 1024 * 5;
		    char [] myBuf= new char[myBufList];
		    int myBufLen= myBuf.length;
		    int myRet= 0;
		    // 按块读取并写入，直至文件结束
		    while( true ){
		    	myRet= myBR.read(myBuf, 0, myBufLen);
		    	// read returns -1 at end of stream; the characters are decoded with srcCoding and
		    	// re-encoded with destCoding.
		    	if( myRet <= 0 ){
		    		break;
		    	}
		    	myBW.write(myBuf, 0, myRet);
		    }
		    myBW.flush();		    
		    myIsCopy= true;
		}
		catch(Exception ex)
		{

		}
		finally
		{
			try {
				if( (myBR!=null) ) myBR.close();
			}catch(Exception ex1){	}
			try {
				if( (myBW!=null) ) myBW.close();
			}catch(Exception ex1){	}
		}
		return myIsCopy;		
	}
	
	/**
	 * 删除文件或文件夹
	 * @param filepath
	 */
	public static final void del(String filepath) {
		File f = new File(filepath);
		// Subdirectories are emptied recursively before each entry is deleted, since a directory
		// can only be deleted when empty.
		if (f.exists() && f.isDirectory()) {
			int fileLength = f.listFiles().length;
			if (fileLength == 0) {
				f.delete();
			} else {
				File delFile[] = f.listFiles();
				for (int j = 0; j < fileLength; j++) {
					if (delFile[j].isDirectory()) {
						del(delFile[j].getAbsolutePath());
					}
					delFile[j].delete();
				}
			}

		}
		// Deletes the path itself whether it was a file or the directory just emptied; every
		// delete result is ignored.
		f.delete();
	}

	
	/**
	 * 文件移动
	 * @param srcFile
	 * @param destFile
	 * @return
	 */
	public static final boolean Move(String srcFile,String destFile)
	{
		// Success depends only on File.renameTo; there is no copy fallback when the rename fails.
		return new File(srcFile).renameTo(new File(destFile));
	}
}
