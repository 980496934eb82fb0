/*
 * Collects file, stream and download helpers built around the cache root returned by
 * StorageUtils.getCacheDir. That root is external storage when the write probe there succeeds and
 * the app's internal cache otherwise. downFile ties the helpers together: it checks whether the
 * target already exists under that root, opens an HTTP stream with getInputStreamFromURL, and
 * copies it through writeCacheFromInput, which creates the directory and then the file. Relative
 * paths are joined to the root by plain string concatenation, so callers must supply any
 * separators themselves. Most helpers catch their exceptions, print the stack trace and signal
 * failure with null, false, an empty string or -1 instead of throwing.
 */
package com.landedor.xue.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.util.EncodingUtils;

public class FileUtils {

	// 判断文件是否存在
	public static boolean checkFileIsExists(String path) {
		File file = new File(path);
		return file.exists();
	}
	
	/**
	 * Writes the bitmap as a JPEG at quality 50 to dirPath/filename.jpg, creating any missing
	 * directories first. createNewFile returns false when the file already exists, so an existing
	 * file with that name is left untouched and only an error is logged.
	 */
	public static void storeJpgInSD(Bitmap bm, String dirPath, String filename) {
		if (bm == null || dirPath == null || filename == null) {
			Log.e("zuoye", "Error: parameter error");
			return;
		}
		File file = new File(dirPath);
		if (!file.exists()) {
			file.mkdirs();
		}
		
		File imageFile = new File(file, filename + ".jpg");
		try {
			boolean created = imageFile.createNewFile();
			Log.i("zuoye", "created = " + created);
			if (created) {
				FileOutputStream fos = new FileOutputStream(imageFile);
				bm.compress(Bitmap.CompressFormat.JPEG, 50, fos);
				Log.i("zuoye", "save image to sd sucess"); 
				Log.i("zuoye", "image path =" + imageFile.getPath());
				fos.flush();
				fos.close();
			}
			else {
				Log.e("zuoye", "Error: createNewFile errir");
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Log.e("zuoye", "save image to sd fail");
		} catch (IOException e) {
			e.printStackTrace();
			Log.e("zuoye", "save image to sd fail");
		}
	}
	
	/**
	 * Produces fourteen digits: year, month, day, hours, minutes and seconds. Two calls within the
	 * same second return the same string, so names from getFileName can repeat.
	 */
	public static String getCharacterAndNumber() {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		return format.format(new Date(System.currentTimeMillis()));
	}
	
	public static String getFileName() {
		return getCharacterAndNumber();
	}
	
	/**
	 * 删除文件，或递归删除目录下面的文件
	 * @param file
	 * @return
	 */
	public static boolean deleteFile(File file) {
		boolean done = false;
		if (file.exists()) {
			if (file.isFile()) { // 如果是文件删除
				done = file.delete();
			} else if (file.isDirectory()) {
				File[] files = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					deleteFile(files[i]);
				}
			}
		} else {
			// A path that does not exist counts as already deleted and returns true.
			Log.w("zuoye", "waring: file not exist");
			done = true;
		}
		return done;
	}
	
	/**
	 * 从输入流中获取字节数组
	 * @param inputStream
	 * @return
	 * @throws Exception
	 */
	public static byte[] readInputStream(InputStream inputStream) throws Exception{
		// Reads to the end of the stream in 1 KB chunks and holds all of it in memory. It closes
		// the stream afterwards, so the caller cannot reuse it.
		ByteArrayOutputStream bos=new ByteArrayOutputStream();
		byte[] buffer=new byte[1024];
		int len=0;
		while((len=inputStream.read(buffer))!=-1){
			bos.write(buffer, 0, len);
		}
		inputStream.close();
		return bos.toByteArray();
	}
	
	/**
	 * The cache root already ends with a slash, so relativePathName is appended as is. The
	 * directory is returned if it exists or if mkdirs succeeds; otherwise the method returns null.
	 */
	public static File createCacheDir(Context context, String relativePathName) {
		// 创建sd卡上相对路径文件
		final String absolutePathName = StorageUtils.getCacheDir(context) + relativePathName;
		File file = new File(absolutePathName);
		if (file.exists() || file.mkdirs()) {
			return file;
		}
		return null;
	}
	
	/**
	 * 
	 * @param context
	 * @param relativePathName 相对路径
	 * @return
	 * @throws IOException 
	 */
	public static File createCacheFile(Context context, String relativePathName) throws IOException {
		// 创建sd卡上相对路径文件
		File file = new File(StorageUtils.getCacheDir(context) + relativePathName);
		// The boolean result is ignored, so an existing file is returned as is. The parent
		// directory must already exist, or createNewFile throws an IOException.
		file.createNewFile();
		return file;
	}
	
	/**
	 * Writes the whole array to the cache path formed from dirRelativePath + filePath. Opening the
	 * stream truncates any earlier content. When a step fails, the method still returns whatever
	 * File was reached, which may be null.
	 */
	public static File write2SDFromBuffer(Context context, String dirRelativePath, 
			String filePath, byte b[]) {
		OutputStream output = null;
		File file = null;
		try {
			// The directory comes first because createCacheFile does not create parent
			// directories.
			createCacheDir(context, dirRelativePath);
			file = createCacheFile(context, dirRelativePath + filePath);
			output = new FileOutputStream(file);
			output.write(b);
			output.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (output != null) {
					output.close();
				}
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		return file;
	}
	
	public static File writeCacheFromInput(Context context, String dirRelativePath,
			String relativeFilePath, InputStream input) {
		OutputStream output = null;
		File file = null;
		try {
			createCacheDir(context, dirRelativePath);
			file = createCacheFile(context, dirRelativePath + relativeFilePath);
			output = new FileOutputStream(file);
			// Copies in bufferSize() chunks and leaves the input stream open for the caller to
			// close.
			byte[] buffer = new byte[bufferSize()];
			int readBytes = 0;
			while ((readBytes = input.read(buffer)) != -1) {
				output.write(buffer, 0, readBytes);
			}
			output.flush();
		} catch (Exception e) {
			e.printStackTrace();
			// A broken write leaves no partial file behind and gives null.
			if (file != null) {
				file.delete();
				file = null;
			}
		} finally {
			try {
				if (output != null) {
					output.close();
				}
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		return file;
	}
	
	/**
	 * Unlike the other helpers, this is an instance method. It reads the body line by line with
	 * the platform default charset and joins the lines without their line breaks. On failure it
	 * returns whatever was read so far, possibly an empty string.
	 */
	public String download(String url) {
		StringBuffer pageContent = new StringBuffer();
		BufferedReader br = null;
		try {
			HttpURLConnection uc = (HttpURLConnection) new URL(url).openConnection();
			br = new BufferedReader(new InputStreamReader(uc.getInputStream()));
			String line = null;
			while ((line = br.readLine()) != null) {
				pageContent.append(line);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (br != null) {
					br.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return pageContent.toString();
	}
	
	/**
	 * 向WebServer请求数据，返回输入流
	 * @param urlString
	 * @return
	 */
	public static InputStream getInputStreamFromURL(String urlString) {
		InputStream in = null;
		try {
			URL url = new URL(urlString);
			HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
			// Every request carries a fixed referer header. The method returns the open response
			// stream, or null when the URL is malformed or the connection fails. The caller owns
			// the stream and must close it.
			urlConn.addRequestProperty("referer", "http://app.example");
			in = urlConn.getInputStream();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return in;
	}
	
	/**
	 * 下载文件并保存在文件中
	 * @return
	 */
	public static int downFile(Context context, String urlString, String dirRelativePath, 
			String relativeFilePath) {
		// Return codes: 1 when the file is already cached, in which case no request is made; 0
		// after a successful download; and -1 when the stream could not be opened, the copy failed
		// or an exception occurred.
		InputStream inputStream = null;
		try {
			// 查看本地sdcard中是否存在该文件
			if (checkFileIsExists(StorageUtils.getCacheDir(context) + dirRelativePath + relativeFilePath)) {
				return 1;
			}
			inputStream = getInputStreamFromURL(urlString);
			if (inputStream != null) {
				File file = writeCacheFromInput(context, dirRelativePath, relativeFilePath, inputStream);
				if (file == null) {
					return -1;
				}
				return 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					// writeCacheFromInput leaves the stream open, so it is closed here on every
					// path.
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return -1;
	}
	
	/**
	 * Stores content in the app's private internal storage under filePath and replaces any earlier
	 * content. The bytes use the platform default charset, which is UTF-8 on Android and so
	 * matches the UTF-8 decoding in readFileOnDeviceInternalStorage.
	 */
	public static boolean saveFileOnDeviceInternalStorage(Context context, String filePath, String content) {
		try {
			FileOutputStream fos = context.openFileOutput(filePath, Context.MODE_PRIVATE);
			fos.write(content.getBytes());
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	public static String readFileOnDeviceInternalStorage(Context context, String filePath) {
		try {
			FileInputStream fis = context.openFileInput(filePath);
			// Sizes the buffer from available(), fills it with a single read and decodes it as
			// UTF-8. A null result means the file is missing or could not be read.
			byte[] buffer = new byte[fis.available()];
			fis.read(buffer);
			String content = EncodingUtils.getString(buffer, "UTF-8");
			fis.close();
			return content;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * 从输入流读取数据，返回字符串
	 * @param in
	 * @return
	 * @throws Exception
	 */
	public static String inputStreamConvertTOString(InputStream in) throws Exception {
		final ByteArrayOutputStream baos = new ByteArrayOutputStream();  
		int total = 0;
	    byte[] b = new byte[bufferSize()];
	    int c = 0;  
	    // Reads in bufferSize() chunks until the end of the stream, then decodes the collected
	    // bytes as UTF-8. The stream is left open, and total is used only in the log line.
	    while ((c = in.read(b, 0, bufferSize())) != -1) {  
	    	Log.i("zuoye", "inputStreamConvertTOString" + " total = " + total);
	    	total = total + c;
	        baos.write(b, 0, c);  
	    }
	    String result = baos.toString("utf-8");
	    return result;

	}
	
	/**
	 * Shared 4096-byte chunk size for the stream copies in this class.
	 */
	public static int bufferSize() {
		return 1024 * 4;
	}
	
	public static String openAssetFile(Context context, String filePath) {
		String res = "";
		try {
			// Reads an asset into a UTF-8 string, with the buffer sized by available(). An empty
			// string means the asset could not be read.
			InputStream in = context.getResources().getAssets().open(filePath);
			int length = in.available();
			byte[] buffer = new byte[length];
			in.read(buffer);
			res = EncodingUtils.getString(buffer, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}
}
