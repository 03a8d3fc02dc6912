/*
 * Maps app storage onto folders under external storage at /vk/pcr and reads and writes the files
 * in them: resources named by numeric ID, images named by the MD5 of their URI, and video
 * thumbnails. It also resumes downloads into a cache file and reports folder and storage sizes.
 * Most path methods check that external storage is mounted and throw NotFoundSDCardException when
 * it is not. Image loads decode twice, first for bounds and then at a sample size fitted to the
 * screen width. The inner download listener appends to a per-ID cache file and copies it into the
 * resource file on finish. The inner size helper measures both the folders and the volumes.
 */
package com.fenmenix.phoneclassroom.common.file;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.StatFs;
import android.util.Log;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenmenix.phoneclassroom.common.ContentManagement;
import com.fenmenix.phoneclassroom.common.Tools;
import com.fenmenix.phoneclassroom.common.crypto.MD5;
import com.fenmenix.phoneclassroom.common.network.DownloadHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.NoSuchAlgorithmException;

public class FileManager {
	public static final String TAG = FileManager.class.getName();
	
	/**
	 * Relative to the external storage root; each directory below is appended to it, so the image
	 * folder resolves to <root>/vk/pcr/res/images.
	 */
	public static final String Default_AppRootDirectory = "/vk/pcr";
	public static final String Default_AppUpdateDirectory = "/update";
	public static final String Default_AppResourceDirectory = "/res";
	public static final String Default_AppResourceCenter = "/resource";
	public static final String Default_AppLogDirectory = "/log";
	public static final String Default_AppCacheDirectory = "/cache";
	public static final String Default_AppUniversalImageLoaderCacheDirectory = "/images";
	/**
	 * Images and movie thumbnails sit inside the resource folder, next to resource files that are
	 * named by bare ID.
	 */
	public static final String Default_AppImageDirectory = Default_AppResourceDirectory+"/images";
	public static final String Default_AppMovieImageDirectory = Default_AppResourceDirectory+"/movimg";
	
	/**
	 * Unit selectors for getApplicationDirectoryTotalSize; any other value makes it return 0.
	 */
	public static final int SizeTyoe_KB = 0;
	public static final int SizeTyoe_MB = 1;
	public static final int SizeTyoe_GB = 2;
	
	private static FileManager helper = null;
	
	/**
	 * Created on the first call and reused after that, so every caller shares the one instance and
	 * its MemorySpaceCheck.
	 */
	public static FileManager getFileManager(){
		if(helper == null)
			helper = new FileManager();
		return helper;
	}
	
	private FileManager(){
		
	}
	
	/**
	 * Only the MEDIA_MOUNTED state counts as present, so a card that is mounted read-only is
	 * reported as absent.
	 */
	public boolean existSDCard(){
		return android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
	}
	
	public File getSDCardDirectory(){
		if(existSDCard()){
			return android.os.Environment.getExternalStorageDirectory();
		}
		return null;
	}
	
	public String getDefaultRootDirectoryPath()throws NotFoundSDCardException{
		if(!existSDCard()){
			throw new NotFoundSDCardException();
		}
		return android.os.Environment.getExternalStorageDirectory().getPath() + Default_AppRootDirectory;
	}
	
	public String getDefaultAppUpdateDirectoryPath()throws NotFoundSDCardException{
		if(!existSDCard()){
			throw new NotFoundSDCardException();
		}
		return getDefaultRootDirectoryPath() + Default_AppUpdateDirectory;
	}
	
	/**
	 * Unlike the other path getters, this one does not throw; it returns an empty string when
	 * there is no card.
	 */
	public String getDefaultAppResourceCenterDirectoryPath(){
		if(existSDCard()){
			try {
				return getDefaultRootDirectoryPath()+Default_AppResourceCenter;
			} catch (NotFoundSDCardException e) {
				e.printStackTrace();
			}
		}
		return "";
	}
	/**
	 * Joins two relative constants without the external storage root, giving "/vk/pcr/res/images".
	 */
	public String getDefaultUniversalImageLoaderCacheDirectoryPath(){
		return Default_AppRootDirectory+Default_AppImageDirectory;
	}
	
	public String getDefaultLogDirectoryPath()throws NotFoundSDCardException{
		if(!existSDCard()){
			throw new NotFoundSDCardException();
		}
		return getDefaultRootDirectoryPath() + Default_AppLogDirectory;
	}
	
	public String getDefaultCacheDirectoryPath()throws NotFoundSDCardException{
		if(!existSDCard()){
			throw new NotFoundSDCardException();
		}
		return getDefaultRootDirectoryPath() + Default_AppCacheDirectory;
	}
	
	public String getDefaultResourceDirectoryPath()throws NotFoundSDCardException{
		if(!existSDCard()){
			throw new NotFoundSDCardException();
		}
		return getDefaultRootDirectoryPath() + Default_AppResourceDirectory;
	}
	
	public String getDefaultImageDirectoryPath()throws NotFoundSDCardException{
		if(!existSDCard()){
			throw new NotFoundSDCardException();
		}
		return getDefaultRootDirectoryPath() + Default_AppImageDirectory;
	}
	
	
	public String getDefaultMovieImageDirectoryPath()throws NotFoundSDCardException{
		if(!existSDCard()){
			throw new NotFoundSDCardException();
		}
		return getDefaultRootDirectoryPath() + Default_AppMovieImageDirectory;
	}
	
	/**
	 * Reads a thumbnail that createMovieImageForVideoResource wrote earlier; it returns null when
	 * none has been made for this ID.
	 */
	public Bitmap getMovieImageForVideoResource(long resourceID)throws NotFoundSDCardException{
		if(!existSDCard()){
			throw new NotFoundSDCardException();
		}
		String rootPath = getDefaultMovieImageDirectoryPath();
		File imageFile = new File(rootPath,String.valueOf(resourceID));
		if(imageFile.exists())return getImage(imageFile);
		return null;
	}
	
	/**
	 * Builds the thumbnail from the resource file of the same ID and caches it as a PNG under the
	 * movie-image folder. It returns null when that file is missing or no frame can be made. Any
	 * other exception is caught and turned into a NotFoundSDCardException.
	 */
	public Bitmap createMovieImageForVideoResource(long resourceID)throws NotFoundSDCardException{
		if(!existSDCard()){
			throw new NotFoundSDCardException();
		}
		
		try{
			File resourceFile = FileManager.getFileManager().getFileResource(resourceID);
			if(resourceFile.exists()){
		        Bitmap bitmap = 
		        		ThumbnailUtils.createVideoThumbnail(resourceFile.getAbsolutePath(), 2);
		        if(bitmap == null)return null;
		        
		        OutputStream out = null;
		        try {
		            String fileName = String.format("%s/%d",getDefaultMovieImageDirectoryPath(), resourceID);
		            // The movie-image folder is created on demand, because FileOutputStream does
		            // not create missing parent folders.
		            File f =new File(getDefaultMovieImageDirectoryPath());
		            if(!f.exists())
		            	f.mkdirs();
		            out =new  FileOutputStream(fileName);
		            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		        } catch (FileNotFoundException e) {
		            e.printStackTrace();
		        } finally {
		            try {
		            	out.close();
		            } catch (Exception e) {
		                e.printStackTrace();
		            }
		        }
		        
		        // The bitmap is returned even if writing the PNG failed, so callers still get a
		        // thumbnail for this run.
		        return bitmap;
			}
			return null;
		}catch(Exception e){
			e.printStackTrace();
		}
		
		throw new NotFoundSDCardException();
	}
	
	public Bitmap getImageResource(long resourceID)throws NotFoundSDCardException{
		if(!existSDCard()){
			throw new NotFoundSDCardException();
		}
		String rootPath = getDefaultResourceDirectoryPath();
		File imageFile = new File(rootPath,String.valueOf(resourceID));
		if(imageFile.exists())return getImage(imageFile);
		return null;
	}
	
	public void saveImageResource(long resourceID,Bitmap bitmap){
		if(existSDCard()){
			try {
				saveImage(new File(getDefaultResourceDirectoryPath(),String.valueOf(resourceID)),bitmap);
			} catch (NotFoundSDCardException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Looks up the image cached by saveImage(String, Bitmap) under the MD5 hex of the URI; a miss
	 * or a missing MD5 algorithm gives null.
	 */
	public Bitmap getImage(String uri)throws NotFoundSDCardException{
		if(!existSDCard()){
			throw new NotFoundSDCardException();
		}
		
		try {
			String fileName = MD5.getMD5(uri);
			File imageFile = new File(getDefaultImageDirectoryPath(),fileName);
			if(imageFile.exists())return getImage(imageFile);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * The first decode only fills outWidth and outHeight. The second decode loads the pixels at
	 * the sample size. Passing 9999 as the required height means in practice only the screen width
	 * limits the scale.
	 */
	public Bitmap getImage(File file){
		if(file != null&&file.exists()){
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getPath(), opts);
			ContentManagement cm = ContentManagement.getContentManagement();
			opts.inSampleSize = calculateInSampleSize(opts,cm.getScreenWidth(),9999);
			opts.inJustDecodeBounds = false;
			return BitmapFactory.decodeFile(file.getPath(), opts);
		}else
			return null;
	}
	
	/**
	 * The same URI always maps to the same MD5 file name, so saving twice overwrites the earlier
	 * file.
	 */
	public void saveImage(String uri,Bitmap bitmap){
		
		if(existSDCard()){
			try {
				String fileName = MD5.getMD5(uri);
				File file = new File(getDefaultImageDirectoryPath(),fileName);
				saveImage(file, bitmap);
			}catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Writes the bitmap as it is, then re-reads it scaled down to the screen size and writes it
	 * again over the same file. saveBitmap recycles the bitmap it was given, so the caller's
	 * bitmap must not be used after this call.
	 */
	public void saveImage(File file,Bitmap bitmap){
		if(existSDCard()){
			
			try {
				if(!file.exists()){
					file.getParentFile().mkdirs();
				}
				if(saveBitmap(file, bitmap)){
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(file.getPath(), opts);
					ContentManagement cm = ContentManagement.getContentManagement();
					opts.inSampleSize = calculateInSampleSize(opts,cm.getScreenWidth(),cm.getScreenHeigh());
					opts.inJustDecodeBounds = false;
					saveBitmap(file, BitmapFactory.decodeFile(file.getPath(), opts));
				}
			}catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns the downsampling factor for BitmapFactory: the larger of the rounded height and
	 * width ratios, or 1 when the image already fits. For a 3000x2000 image with a required size
	 * of 1080x9999, the height ratio is round(0.2)=0 and the width ratio is round(2.78)=3, so the
	 * result is 3.
	 */
	private int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// 源图片的高度和宽度
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			// 计算出实际宽高和目标宽高的比率
			final int heightRatio = Math.round((float) height / (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			// 选择宽和高中较大的比率作为inSampleSize的值
			inSampleSize = heightRatio >= widthRatio ? heightRatio : widthRatio;
		}
		return inSampleSize;
	}
	
	/**
	 * Writes a PNG at quality 100 and recycles the bitmap only on success. It returns false on any
	 * exception, after closing the stream if it was opened.
	 */
	public boolean saveBitmap(File saveFile,Bitmap bitmap){
		Log.e( TAG, "开始保存图片:"+saveFile.getPath());
		FileOutputStream out = null;
		try {
		 out =new  FileOutputStream(saveFile);
	     bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
	     out.flush();
	     out.close();
	     bitmap.recycle();
	     Log.e( TAG, "图片保存成功");
	     return true;
		}catch(Exception e){
			Log.e( TAG, "图片保存失败:"+e.getMessage());
			e.printStackTrace();
			if(out != null){
				try {
					out.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
		return false;
	}
	
	/**
	 * Only builds the path <root>/res/<id>; it does not create the file or check that it exists.
	 */
	public File getFileResource(long resourceID)throws NotFoundSDCardException{
		if(!existSDCard()){
			throw new NotFoundSDCardException();
		}
		String rootPath = getDefaultResourceDirectoryPath();
		File resoureFile = new File(rootPath,String.valueOf(resourceID));
		return resoureFile;
	}
	
	public void deleteFileResource(long resourceID) throws NotFoundSDCardException {
		File file = getFileResource(resourceID);
		if(file.exists())file.delete();
	}
	
	/**
	 * Deletes the file that Universal Image Loader's disk cache holds for this URI; a null URI
	 * does nothing.
	 */
	public void deleteImageResource(String imageUri){
		if(imageUri!= null){
			ImageLoader loader = ImageLoader.getInstance();
			File file = loader.getDiskCache().get(imageUri);
			if(file.exists())
				file.delete();
		}
	}
	
	/**
	 * The appending flag selects FileOutputStream append mode. The text is encoded with the
	 * platform default charset. The result is false when there is no card or writing fails.
	 */
	public boolean write(File file,String data,boolean appending){
		if(existSDCard()){
			try {
				if(!file.exists()){
					file.getParentFile().mkdirs();
				}
				FileOutputStream fw = new FileOutputStream(file,appending);
				try {
					fw.write(data.getBytes());
				} finally {
					fw.close();
				}
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	/**
	 * 根据资源ID获取缓存文件夹中的资源文件，并确保其所在目录存在
	 */
	public File getFileCacheResource(long resourceID){
		if(existSDCard()){
			try {
				File file = new File(getDefaultCacheDirectoryPath(),String.valueOf(resourceID));
				if(!file.exists())file.getParentFile().mkdirs();
				return file;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * Names the file with the current time string. If that name is taken, "e" is appended until it
	 * is free, so ".../123" becomes ".../123e" and then ".../123ee". The file itself is not
	 * created, only its folder.
	 */
	public File createNewCacheFile(){
		try {
			File file = new File(getDefaultCacheDirectoryPath(),Tools.getTools().getLongTimeStringByNow());
			while(file.exists()){
				file = new File(file.getPath()+"e");
			}
			file.getParentFile().mkdirs();
			return file;
		} catch (NotFoundSDCardException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Copies in 1 KB chunks and creates the destination folder when it is missing. It returns true
	 * even when srcFile does not exist, in which case nothing is copied.
	 */
	public boolean copyFile(File srcFile,File descFile){
		try{
			if(srcFile.exists()){
				InputStream instream = new FileInputStream(srcFile);
				FileOutputStream fs = null;
				try{
					if(!descFile.exists()){
						descFile.getParentFile().mkdirs();
					}
					fs = new FileOutputStream(descFile);
					int byteread = 0;
					byte[] buffer = new byte[1024];
					while((byteread = instream.read(buffer)) != -1){
						fs.write(buffer, 0, byteread);
					}
				}finally{
					try{
						instream.close();
					}finally{
						if(fs != null)
							fs.close();
					}
				}
			}
			return true;
		}catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Bridges DownloadHelper callbacks to the per-ID cache file and an optional Handler. fileSize
	 * must arrive first, since it opens the stream; until then receiveData only counts bytes.
	 * Setting stopDownload via stop() is the only way this listener asks the download to halt.
	 */
	public class ResourceFileDownloadListener implements DownloadHelper.IDownloadListener{
		public static final int Handler_Action_DownloadStart = 0;
		public static final int Handler_Action_UpdateProgress = 1;
		public static final int Handler_Action_DownloadFinish = 2;
		public static final int Handler_Action_DownloadError = 3;
		
		/**
		 * Sent as arg1 of the start message and used as the percentage scale.
		 */
		private static final int ProgressMax = 100;
		
		private File resourceFile;
		private File cacheFile;
		private FileOutputStream outStream;
		private boolean stopDownload = false;
		private Handler handler;
		private int currProgress = 0;
		/**
		 * Bytes counted toward progress; a resumed download starts from the length already in the
		 * cache file.
		 */
		private int cachesize = 0;
		private int filesize = 0;
		
		public ResourceFileDownloadListener(File file ,long resID){
			resourceFile = file;
			
			// Without a card or a cache file the listener is stopped at once, so the download
			// should end before any data arrives.
			if(existSDCard()){
				cacheFile = getFileCacheResource(resID);
				if(cacheFile == null){
					stop();
				}
			}else
				stop();
		}
		
		public ResourceFileDownloadListener(File file ,Handler progressHandler,long resID){
			this(file,resID);
			this.handler = progressHandler;
		}
		
		@Override
		public long getDownloadedLength() {
			if(cacheFile != null){
				return cacheFile.length();
			}
			return 0;
		}

		@Override
		public void fileSize(int size,boolean breakPointDownload) {
			filesize = size;
			try {
				// breakPointDownload selects append mode, so a resumed download adds to the
				// existing cache rather than truncating it.
				outStream = new FileOutputStream(cacheFile,breakPointDownload);
				if(breakPointDownload){
					cachesize+=cacheFile.length();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				stop();
			}
			if(handler != null){
    			// Start message: arg1 is 100 and arg2 is the total size.
    			handler.obtainMessage(Handler_Action_DownloadStart,ProgressMax,size).sendToTarget();
    		}
		}

		@Override
		public void receiveData(byte[] buffer) {
			// Counted before the write, so progress still advances when no stream is open.
			cachesize += buffer.length;
			if(outStream != null)
				try {
					outStream.write(buffer);
				} catch (IOException e) {
					e.printStackTrace();
					stop();
				}
			int progress = getCurrentProgress();
			// A message is posted only when the whole-number percentage rises, which limits
			// Handler traffic to about 100 updates.
			if(progress > currProgress){
				currProgress = progress;
				if(handler != null){
	    			handler.obtainMessage(Handler_Action_UpdateProgress,progress,progress).sendToTarget();
	    		}
			}
			
		}

		@Override
		public void finish(long filesize,boolean breakPointDownload) {
			if(outStream != null){
				try {
					outStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			// breakPointDownload is DownloadHelper's "complete" flag: only a finished download is
			// moved into resourceFile, and a stopped one keeps its cache for the next run to
			// resume. The cache is deleted only when the copy succeeds; a failed copy removes the
			// partial resourceFile, so the next play downloads again.
			if(breakPointDownload){
				if(!resourceFile.exists()){
					resourceFile.getParentFile().mkdirs();
				}
				if(copyFile(cacheFile, resourceFile))
					cacheFile.delete();
				else
					resourceFile.delete();
			}

    		if(handler != null){
    			// Finish message: arg2 is the size cast to int, and obj is the resource file.
    			handler.obtainMessage(Handler_Action_DownloadFinish,100,(int)filesize,resourceFile).sendToTarget();
    		}
		}

		@Override
		public void error(Exception e) {
			e.printStackTrace();
			if(outStream != null){
				try {
					outStream.close();
				} catch (IOException e1) {
					stop();
				}
			}
    		if(handler != null){
    			handler.obtainMessage(Handler_Action_DownloadError,e).sendToTarget();
    		}
		}

		@Override
		public boolean isStopDownload() {
			return stopDownload;
		}
		
		/**
		 * Percentage of filesize received: 2560 of 10240 bytes gives 25. With filesize 0 and data
		 * received, the division gives Infinity, which the int cast turns into Integer.MAX_VALUE.
		 */
		private int getCurrentProgress(){
			return (int)(((double)cachesize/filesize)*100);
		}
		
		private void stop(){
			stopDownload = true;
		}
		
	}
	
	public DownloadHelper.IDownloadListener newFileDownloadListener(File resourceFile,Handler handler,long resID){
		return new ResourceFileDownloadListener(resourceFile, handler,resID);
	}
	
	/**
	 * Recursively deletes the whole app root, including resources, cache, logs and thumbnails.
	 */
	public void clearApplicationDirectoryTotalSize(){
		try {
			File file = new File(getDefaultRootDirectoryPath());
			deleteFileOrDirectory(file);
		} catch (NotFoundSDCardException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Children are deleted first, because File.delete cannot remove a folder that is not empty.
	 */
	public void deleteFileOrDirectory(File file){
		if(file.exists()){
			if(file.isDirectory()){
				File[] files = file.listFiles();
				for(File f : files){
					deleteFileOrDirectory(f);
				}
			}
			file.delete();
		}
	}
	
	/**
	 * Switches to GB at 1024 MB: 1536 MB shows as "(1.50 GB)" and 800 MB as "(800.00 MB)".
	 */
	public String getApplicationDirectoryTotalSizeString(){
		double AppMemorySize = getApplicationDirectoryTotalSize(SizeTyoe_MB);
		double gb = AppMemorySize/1024;
		if(gb >= 1){
			return String.format("(%.2f GB)",gb);
		}else{
			return String.format("(%.2f MB)",AppMemorySize);
		}
	}
	
	/**
	 * Returns 0 both when there is no card and when the unit is unknown.
	 */
	public double getApplicationDirectoryTotalSize(int SizeType){
		double memorySize = 0;
		long byteSize = 0;
		try {
			byteSize = memorySpaceCheck.getAutoFileOrFilesSize(getDefaultRootDirectoryPath());
		} catch (NotFoundSDCardException e) {
			e.printStackTrace();
			return memorySize;
		}
		memorySize = byteSize;
		switch(SizeType){
		case SizeTyoe_KB:
			memorySize /= 1024;
			break;
		case SizeTyoe_MB:
			memorySize /= 1024;
			memorySize /= 1024;
			break;
		case SizeTyoe_GB:
			memorySize /= 1024;
			memorySize /= 1024;
			memorySize /= 1024;
			break;
		default:
			return 0;
		}
		return memorySize;
	}
	
	public String getSDTotalSize(){
		long total = memorySpaceCheck.getSDTotalSize();
		if(total > 0){
			return String.format("%.2f GB",total/1024.0/1024.0/1024.0);
		}else
			return "未知";
	}
	
	public String getSDAvailableSize(){
		long total = memorySpaceCheck.getSDAvailableSize();
		if(total > 0){
			return String.format("%.2f GB",total/1024.0/1024.0/1024.0);
		}else
			return "未知";
	}
	
	/**
	 * Used space is total minus available; both are 0 without a card, so the text falls back to
	 * the unknown label.
	 */
	public String getSDUsedSize(){
		long total = memorySpaceCheck.getSDTotalSize()-memorySpaceCheck.getSDAvailableSize();
		if(total > 0){
			return String.format("%.2f GB",total/1024.0/1024.0/1024.0);
		}else
			return "未知";
	}
	
	/**
	 * One size helper for each FileManager, shared by all the size and space methods.
	 */
	private MemorySpaceCheck memorySpaceCheck = new MemorySpaceCheck();
	public class MemorySpaceCheck {
		
		/**
		 * Sums the sizes of every file under a folder, or gives one file's size. Any failure is
		 * logged and the result is 0.
		 */
		public long getAutoFileOrFilesSize(String filePath) {
			File file=new File(filePath); 
			long blockSize = 0;
			try {
				if(file.isDirectory()){
					blockSize = getFileSizes(file);
				}else{
					blockSize = getFileSize(file);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return blockSize; 
		}

		private long getFileSizes(File f) throws Exception{
			long size = 0; 
			File flist[] = f.listFiles(); 
			for (int i = 0; i < flist.length; i++) { 
				if (flist[i].isDirectory()) { 
					size = size + getFileSizes(flist[i]); 
				} else { 
					size = size + getFileSize(flist[i]); 
				} 
			} 
			return size; 
		} 

		/**
		 * Measures the file by opening it and reading available(), which for a file stream is the
		 * number of bytes left to read.
		 */
		private long getFileSize(File f) throws Exception{
			long size = 0; 
			if (f.exists()) { 
				FileInputStream fis = null; 
				fis = new FileInputStream(f); 
				try {
					size = fis.available();
				} finally {
					fis.close();
				}
			} 
			return size; 
		} 

		/**
		 * Both factors are cast to long before multiplying, so large volumes do not overflow int.
		 */
		private long getAvailableSize(String path) { 
			StatFs stat = new StatFs(path); 
			stat.restat(path);
			return
					((long) stat.getBlockSize() *
							(long) stat.getAvailableBlocks()); 
		} 

		private long getTotalSize(String path) { 
			StatFs stat = new StatFs(path);  
			stat.restat(path); 
			return
					((long) stat.getBlockSize() *
							(long) stat.getBlockCount()); 
		} 

		public long getSDAvailableSize() { 
			if (android.os.Environment.getExternalStorageState().equals
					(android.os.Environment.MEDIA_MOUNTED)) { 
		        return getAvailableSize(android.os.Environment.getExternalStorageDirectory().toString()); 
			} else { 
				return 0;
			} 
		} 

		public long getSystemAvailableSize() { 
			return getAvailableSize("/data"); 
		} 

		/**
		 * Compares the current length of the file at path with the free space on the volume that
		 * the path prefix selects: the card for /sdcard or /mnt/sdcard, /data otherwise.
		 */
		public boolean hasEnoughMemory(String path) {   
			File file=new File(path);
			long size = file.length();
			if(path.startsWith("/sdcard")
					|| path.startsWith("/mnt/sdcard")){
				return getSDAvailableSize() > size;
			}else{
				return getSystemAvailableSize() > size;
			}
		} 

		public long getSDTotalSize() {  
			if (android.os.Environment.getExternalStorageState().equals
			(android.os.Environment.MEDIA_MOUNTED)) { 
			  return getTotalSize(android.os.Environment.getExternalStorageDirectory().toString()); 
			} else { 
			  return 0; 
			} 
		} 

		public long getSysTotalSize() { 
			return getTotalSize("/data"); 
		} 

	} 
}
