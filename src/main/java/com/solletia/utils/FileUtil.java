/*
 * Builds and manages the on-device folder layout for downloaded magazines, books, banners, ads,
 * events, logs and page images, and turns those page images into bitmaps and drawables sized for
 * display. Every field is static and shared. setAppFileDir must run first, because it records the
 * internal files directory and the package name that the per-app external paths embed. setBookPath
 * must run before the page-cache methods, since they all resolve paths under the current book
 * folder. Page images go out through save as plain JPEGs and come back through load or
 * loadThumbnail, which also read files that carry a 16-byte marker header and a second 16-byte
 * block after the first 1024 payload bytes.
 */
package com.solletia.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.solletia.common.UiHelper;
import com.solletia.constants.C;
import com.solletia.constants.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.HashMap;

public class FileUtil
{
    private static final String TAG = "FileUtil";

    private static String tapzinPath;
    private static String TAG_MEMORY = "MEMORY";

    /**
     * Resolved once when the class loads. Every external path below is built from this root by
     * plain string concatenation.
     */
    private static String externalStorage = Environment.getExternalStorageDirectory().getAbsolutePath();
    private static String androiddata = "/Android/data/";
    /**
     * Prefixes each per-app folder name with a dot, so hidedata + "ad/" gives "/.ad/"; Unix-style
     * listings treat such names as hidden.
     */
    private static String hidedata = "/.";

    /**
     * Absolute internal files directory, without a trailing slash. It stays empty until
     * setAppFileDir receives a non-null Context.
     */
    private static String sInteral = "";

    private static String cache = "cache";
    private static String temp  = "temp";

    private static String docName = "";
    /**
     * Folder of the currently open book. Callers append names such as cache directly, so it is
     * expected to end with a slash; it is empty until setBookPath runs.
     */
    private static String bookPath = "";

    public static void checkTime(String sTag)
    {
    }

    /**
     * Call this before building any external path. Until then tapzinPath is null, and string
     * concatenation writes the text null into paths such as getEventPath's. A null Context leaves
     * both fields unchanged.
     */
    public static void setAppFileDir(Context context)
    {
        if(context != null)
        {
            sInteral = context.getFilesDir().getAbsolutePath();
            // Holds the package name, which each per-app folder under Android/data embeds.
            tapzinPath = context.getPackageName();
        }
    }

    public static String getInternalPath()
    {
        // Appends the separator only when a directory is known, so callers can concatenate a file
        // name either way.
        return UiHelper.isEmpty(sInteral)? "" : sInteral + "/";
    }

    public static void setDocName(String sDocName)
    {
        docName  = sDocName;
    }
    public static void setBookPath(String sBookPath)
    {
        bookPath  = sBookPath;
    }

    public static String getBookPath()
    {
        return bookPath;
    }

    public static String getEventPath()
    {
        // With storage root R and package P this yields R/Android/data/P/.event/, and it creates
        // the folder if needed.
        String sPath =  externalStorage  + androiddata + tapzinPath + hidedata + "event/";
        makeDir(sPath);

        return sPath;
    }

    //private log
    public static String getLogPath()
    {
        // Unlike the other folders, this one sits directly under Android/data rather than inside
        // the package folder, so it does not depend on setAppFileDir.
        String sPath =  externalStorage  + androiddata +"tapzin_log/";
        makeDir(sPath);

        return sPath;
    }

    /**
     * Appends the text to a log file in getLogPath whose name comes from MathUtils.getTime2, so
     * calls that get the same time text share one file. Both branches open the file in rw mode,
     * which creates it when missing, and the else branch seeks to the current length so new text
     * lands after the old. I/O exceptions are swallowed, and the text is encoded with the platform
     * default charset.
     */
    public static void writeLog(String sLog)
    {
        String sPath = getLogPath();
        String sName = MathUtils.getTime2() + ".log";

        File file = new File(sPath + sName);

        if(!file.exists())
        {
            try
            {
                RandomAccessFile raf = new RandomAccessFile(file.getAbsolutePath(), "rw");
                raf.write(sLog.getBytes());
                raf.close();
            }
            catch(Exception ex)
            {

            }
        }
        else
        {
            int filesize = (int)file.length();

            try
            {
                RandomAccessFile raf = new RandomAccessFile(file.getAbsolutePath(), "rw");
                raf.seek(filesize);
                raf.write(sLog.getBytes());
                raf.close();
            }
            catch(Exception ex)
            {

            }
        }
    }

    public static String getEmbededPath()
    {
        // Relies on bookPath ending with a slash. With an empty bookPath the result is the
        // relative path embeddedFiles/.
        return getBookPath() + "embeddedFiles/";
    }

    public static String getEmbededUrl()
    {
        String sBookPath = getBookPath();

        int iPos = sBookPath.indexOf("Android");

        if(iPos < 0)
            return "";

        return "file:///sdcard/" + sBookPath.substring(iPos) + "embeddedFiles/";
    }

    public static String getCacheFilePath(int pageNo)
    {
        String fName = getCacheFileName(pageNo);
        // Creates bookPath/cache/ on every call and returns the page file inside it, so page 7
        // maps to bookPath/cache/0007.jpg.
        String sPath = bookPath  + cache + "/";

        makeDir(sPath);

        return sPath + fName;
    }

    public static String getBannerPath(String type, String sCode)
    {
        String sPath;

        // Magazine banners share the .CODE/ folder that getMagazinePath also returns. Other types
        // get a .TYPE_CODE/ folder, so type ad with code 7 gives .ad_7/.
        if("mgz".equals(type))
            sPath =  externalStorage  + androiddata +  tapzinPath  + hidedata + sCode + "/";
        else
            sPath =  externalStorage  + androiddata +  tapzinPath  + hidedata +type + "_" + sCode + "/";

        makeDir(sPath);

        return sPath;
    }

    public static String getCacheFilePathShare(int pageNo)
    {
        String fName = getCacheFileName(pageNo);
        // Uses the same file naming as getCacheFilePath, but inside the shared .temp/ folder that
        // getDeleteTemp empties.
        String sPath = externalStorage  + androiddata + tapzinPath  + hidedata + temp + "/";

        makeDir(sPath);

        return sPath + fName;
    }

    public static String getBookPath(String sMgzId, String sBookId)
    {
        // Creates the nested .MGZ/BOOK/ folder as a side effect. Because deleteMagazine calls
        // this, the folder exists before it is listed.
        String sPath =  externalStorage  + androiddata + tapzinPath + hidedata +sMgzId + "/" + sBookId + "/";

        makeDir(sPath);

        return sPath;
    }

    public static String getMagazinePath(String sMgzId)
    {
        // Unlike the neighbouring getters, this does not create the folder.
        String sPath =  externalStorage  + androiddata + tapzinPath + hidedata +sMgzId + "/";

        return sPath;
    }

    public static String getPreviewPath(String sMgzId)
    {
        String sPath =  externalStorage  + androiddata + tapzinPath + hidedata +sMgzId + "/preview/";

        makeDir(sPath);

        return sPath;
    }


    public static String getAdPath()
    {
        String sPath =  externalStorage  + androiddata + tapzinPath + hidedata +  "ad/";

        makeDir(sPath);

        return sPath;
    }

    public static String getFileNameFromURL(String sUrl)
    {
        // Returns the text after the last slash. A URL without a slash comes back whole, one
        // ending in a slash gives an empty string, and any query string stays part of the name.
        String sFileName = sUrl.substring(sUrl.lastIndexOf("/") + 1, sUrl.length());
        return sFileName;
    }

    public static File makeDir(String sPath)
    {
        File dir = new File(sPath);

        // mkdirs also creates missing parents. Its result is not checked, so the returned File may
        // still not exist, for example when a regular file already occupies the path.
        if (!(dir.exists() && dir.isDirectory()))
            dir.mkdirs();

        return dir;
    }

    public static int getThumbnailFileCnt()
    {
        // Counts every entry in the current book's cache folder, files and subfolders alike. A
        // missing folder lists as null and counts as 0.
        String sCachePath = bookPath + cache + "/";

        File file = new File(sCachePath);
        File[] childFileList = file.listFiles();

        return childFileList == null ? 0 : childFileList.length;
    }

    public static void deleteMagazine(String sMGZID, String sBOOKID)
    {
        // Removes a book's top-level PDF files and its subfolders, but keeps any entry whose path
        // contains embeddedFiles and leaves other top-level files in place.
        String sBookPath = FileUtil.getBookPath(sMGZID,sBOOKID);
        File file = new File(sBookPath);
        File[] childFileList = file.listFiles();

        if(childFileList != null)
        {
            for (File childFile : childFileList)
            {
                Log.d(TAG, "+++++++ 잡지 업데이트 관련 체크 deleteMagazine childFileList:"+childFile);
                //embededfiles folder skip
                if(!childFile.toString().contains("embeddedFiles"))
                {
                    // The embeddedFiles test is on the full path text, so it also matches when
                    // that text appears in a parent folder name.
                    if (childFile.isDirectory())
                    {
                        DeleteDir(childFile.getAbsolutePath());
                    } else
                    {
                        String sName = childFile.getName();
                        // Takes the text after the last dot, and a name without a dot is compared
                        // whole. The comparison ignores case, so .PDF also matches.
                        String extention = sName.substring(sName.lastIndexOf(".") + 1, sName.length());

                        if (extention.toLowerCase().equals("pdf"))
                        {
                            childFile.delete();
                            Log.e("FileUtile", "delete file :" + childFile.getAbsolutePath());
                        }
                    }
                }
            }
        }
    }

    // 안쓰고있는 배너 삭제
    public static int removeOldBanner(String sDir, HashMap<String, String> mapBanner)
    {
        // Returns how many deletions were attempted; the count rises even when delete fails.
        int ret = 0;

        if(UiHelper.isEmpty(sDir))
            return ret;

        // A null or empty keep-list returns before anything is listed, so it never empties the
        // whole folder.
        if(mapBanner == null || mapBanner.size() == 0)
            return ret;

        File file = new File(sDir);
        File[] childFileList = file.listFiles();

        if (childFileList != null)
        {
            for (File childFile : childFileList)
            {
                // Only plain files are matched, by exact name, against the map's keys; subfolders
                // are always kept.
                if (!childFile.isDirectory())
                {
                    String sName  = childFile.getName();
                    boolean bExist = mapBanner.containsKey(sName);

                    if( bExist == false)
                    {
                        Log.e("FileUtile","removeOldBanner: " +sName);

                        childFile.delete();

                        ret++;
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Logs the path and deletes it. The delete result is discarded, and on a non-empty directory
     * the call removes nothing.
     */
    public static void DeleteFile(String path)
    {
        Log.e("FileUtile","DeleteFile :" + path);

        File file = new File(path);

        if(file == null)
            return;

        file.delete();
    }

    /**
     * Deletes depth-first: children go before their parent, because File.delete cannot remove a
     * non-empty directory. A plain file path lists as null and is simply deleted at the end.
     */
    public static void DeleteDir(String path)
    {
        Log.e("FileUtile","DeleteDir :" + path);

        File file = new File(path);
        File[] childFileList = file.listFiles();

        if(childFileList != null)
        {
            for (File childFile : childFileList)
            {
                if (childFile.isDirectory())
                {
                    DeleteDir(childFile.getAbsolutePath());
                } else
                {
                    childFile.delete();
                }
            }
        }

        file.delete();
    }

    /**
     * Looks only at the folder's top level and returns true at the first plain file with a pdf
     * extension in any case. A missing folder gives false.
     */
    public static boolean existOldPDF(String path)
    {
        File file = new File(path);
        File[] childFileList = file.listFiles();

        if(childFileList != null)
        {
            for (File childFile : childFileList)
            {
                if (!childFile.isDirectory())
                {
                    String sName = childFile.getName();
                    String extention = sName.substring(sName.lastIndexOf(".") + 1, sName.length());

                    if (extention.toLowerCase().equals("pdf"))
                        return  true;
                }
            }
        }

        return  false;
    }

    public static void getDeleteTemp()
    {
    	// Empties and then removes the .temp/ folder that saveShare writes to. If the folder is
    	// missing, nothing happens, and getCacheFilePathShare recreates it on the next share.
    	File file = new File(externalStorage  + androiddata + tapzinPath + hidedata + temp + "/");
        File[] childFileList = file.listFiles();
        
        if(childFileList != null) 
        {
            for (File childFile : childFileList) 
            {             	
                if (childFile.isDirectory())
                {
                	//clean folder
                    DeleteDir(childFile.getAbsolutePath());
                }
                else 
                {                    
                    childFile.delete();
                }
            }
            
            //delete cache( temp folder )
            file.delete();
        }
            
    }

    /**
     * Copies with one FileChannel.transferTo call, creating or overwriting the destination. It
     * returns true only when the reported transfer count equals the source size; a partial
     * transfer or any exception (whose stack trace is printed) gives false.
     */
    public static boolean copy(String sSrc, String sDest) 
    {
        Log.e("FileUtil", "copy Src="+sSrc+ "/Dest="+sDest);
        
        FileChannel fRead = null;
        FileChannel fWrite = null;
        FileInputStream reader = null;
        FileOutputStream writer = null;
        boolean bRet = false;
        
        try 
        {
            try 
            {
                reader = new FileInputStream(sSrc);
                writer = new FileOutputStream(sDest);

                fRead  = reader.getChannel();
                fWrite = writer.getChannel();

                long fileSize = fRead.size();

                long trnSize = fRead.transferTo(0, fileSize, fWrite);

                if(trnSize == fileSize)
                    bRet = true;
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
        } 
        finally 
        {
            // Each close has its own try, so a failure closing one stream or channel does not skip
            // the rest.
            try 
            {
                if(reader != null) reader.close();
            } 
            catch (IOException ioe) {}
            try 
            {
                if(writer != null) writer.close();
            } 
            catch (IOException ioe) {}            
            try 
            {
                if(fRead != null) fRead.close();
            } 
            catch (IOException ioe) {}            
            try 
            {
                if(fWrite != null) fWrite.close();
            } 
            catch (IOException ioe) {}	
        }
        
        return bRet;
    }    

    public static String getCacheFileName(int pageNo)
    {
        // Pads to four digits: page 7 gives 0007.jpg and page 123 gives 0123.jpg. Page 12345 keeps
        // all five digits, and -7 gives -007.jpg.
        String fName = String.format("%04d.jpg", pageNo);
        return fName;
    }
    
    public static boolean existCache(int index)
    {
        // existCache and existThumb test the same path, and building it also creates the cache
        // folder.
        String sPath = getCacheFilePath(index);

        return exist(sPath);
    }

    public static boolean existThumb(int index)
    {
        String sPath = getCacheFilePath(index);

        return exist(sPath);
    }

    public static boolean exist(String sFile)
    {
        File file = new File(sFile);

        return file.exists();
    }


    public static String getFileadd(int pageNo)
    {
        String sFile = getCacheFileName(pageNo);

        // Same path as getCacheFilePathShare, but it does not create the .temp/ folder.
        String sPath =  externalStorage  + androiddata + tapzinPath  + hidedata + temp + "/";

        return (sPath + sFile);
    }

    /**
     * Decodes a cached page at full size and reads the whole file into memory. Files whose bytes 0
     * to 4 and byte 15 match the marker are laid out as a 16-byte header, a 1024-byte payload
     * chunk, a 16-byte block to discard, and then the rest of the payload.
     */
    public  static Bitmap load(int index)
    {
        String sPath = getCacheFilePath(index);

        File file = new File(sPath);

        if(file.exists() == false)
            return null;

        Bitmap bitmap = null;
        long lFileSize = file.length();

        try
        {
            FileInputStream input = new FileInputStream(sPath);

            byte[] header = new byte[16];
            byte[] buffer;

            boolean bHeader = false;
            int iReadSize = input.read(header, 0 , header.length);

            // Files shorter than 16 bytes return null.
            if(iReadSize != 16)
                return null;

            if( header[0] == 'q' &&
                    header[1] == 'h' &&
                    header[2] == 'w' &&
                    header[3] == 'l' &&
                    header[4] == 'a' &&
                    header[15] == '!' )
            {
                bHeader = true;
            }

            if( bHeader == false)
            {
                // Plain images: the 16 bytes already read become the start of the buffer and the
                // rest is read after them, so the decoder sees the whole file.
                buffer = new byte[(int)lFileSize];

                for(int i=0;i < header.length; i++)
                    buffer[i] = header[i];

                input.read(buffer, 16 , (int)lFileSize -16);

                bitmap = BitmapFactory.decodeByteArray(buffer, 0 , (int)lFileSize);
            }
            else
            {
                //16 byte 128byte (인터넷에서 부터 다우로드 된 파일 처리 );

                buffer = new byte[(int)lFileSize - (header.length * 2)];

                // The buffer excludes both 16-byte blocks. For a 5000-byte file the buffer holds
                // 4968 bytes: 1024 bytes go to offset 0, the next 16 overwrite header so iReadSize
                // becomes 1056, and the last read of 5000 - 1056 = 3944 bytes fills offsets 1024
                // to 4967. The arithmetic counts each read as returning its full request.
                iReadSize = iReadSize + input.read(buffer, 0 , 1024);

                iReadSize = iReadSize + input.read(header, 0 , header.length);

                input.read(buffer, 1024 , (int)lFileSize - iReadSize);

                bitmap = BitmapFactory.decodeByteArray(buffer, 0 , (int)lFileSize - (header.length * 2));
            }
            
            input.close();
        }
        catch(IOException e)
        {
            // Only IOException lands here. Undecodable data comes back as a null bitmap from
            // BitmapFactory instead.
            bitmap = null;
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Handles the same layouts as load, but decodes with inSampleSize 8, so a 1600x2400 page comes
     * out near 200x300. Any exception returns null.
     */
    public  static Bitmap loadThumbnail(int index)
    {
        String sPath = getCacheFilePath(index);

        File file = new File(sPath);

        if(file.exists() == false)
        {
            return null;
        }

        Bitmap bitmap = null;
        long lFileSize = file.length();

		try{

	        FileInputStream input = new FileInputStream(sPath);
	
	        byte[] header = new byte[16];
	        byte[] buffer;
	
	        boolean bHeader = false;
	        int iReadSize = input.read(header, 0 , header.length);
	        
	        if(iReadSize != 16)
	        	return null;
	        
	        BitmapFactory.Options options = new BitmapFactory.Options();
	        options.inSampleSize = 8;
	
	        if( header[0] == 'q' &&
	            header[1] == 'h' &&
	            header[2] == 'w' &&
	            header[3] == 'l' &&
	            header[4] == 'a' &&
	            header[15] == '!' )
	        {
	            bHeader = true;
	        }
	            
	        if( bHeader == false)
	        {
	            buffer = new byte[(int)lFileSize];
	
	            for(int i=0;i < header.length; i++)
	                buffer[i] = header[i];
	
	            input.read(buffer, 16 , (int)lFileSize -16);
	
	            bitmap = BitmapFactory.decodeByteArray(buffer, 0 , (int)lFileSize, options);
	
	        }
	        else
	        {
	            //16 byte 128byte (인터넷에서 부터 다우로드 된 파일 처리 );
	
	            buffer = new byte[(int)lFileSize - (header.length * 2)];
	
	            iReadSize = iReadSize + input.read(buffer, 0 , 1024);
	
	            iReadSize = iReadSize + input.read(header, 0 , header.length);
	
	            input.read(buffer, 1024 , (int)lFileSize - iReadSize);
	
	            bitmap = BitmapFactory.decodeByteArray(buffer, 0 , (int)lFileSize - (header.length * 2), options);
	                
	        }
	
	        input.close();
	        return bitmap;
		}catch(Exception ex){
			
			return null;
		}
        
        
    }

    /**
     * Variant for an arbitrary path with inSampleSize 4, so a 1600x2400 image decodes to about
     * 400x600. It reads the same marker layout as load.
     */
    public  static Bitmap loadThumbnail(String sPath)
    {
        File file = new File(sPath);

        if(file.exists() == false)
        {
            return null;
        }

        Bitmap bitmap = null;
        long lFileSize = file.length();

        try
        {
            FileInputStream input = new FileInputStream(sPath);

            byte[] header = new byte[16];
            byte[] buffer;

            boolean bHeader = false;
            int iReadSize = input.read(header, 0 , header.length);

            if(iReadSize != 16)
                return null;

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 4;

            if( header[0] == 'q' &&
                    header[1] == 'h' &&
                    header[2] == 'w' &&
                    header[3] == 'l' &&
                    header[4] == 'a' &&
                    header[15] == '!' )
            {
                bHeader = true;
            }

            if( bHeader == false)
            {
                buffer = new byte[(int)lFileSize];

                for(int i=0;i < header.length; i++)
                    buffer[i] = header[i];

                input.read(buffer, 16 , (int)lFileSize -16);

                bitmap = BitmapFactory.decodeByteArray(buffer, 0 , (int)lFileSize, options);

            }
            else
            {
                //16 byte 128byte (인터넷에서 부터 다우로드 된 파일 처리 );

                buffer = new byte[(int)lFileSize - (header.length * 2)];

                iReadSize = iReadSize + input.read(buffer, 0 , 1024);

                iReadSize = iReadSize + input.read(header, 0 , header.length);

                input.read(buffer, 1024 , (int)lFileSize - iReadSize);

                bitmap = BitmapFactory.decodeByteArray(buffer, 0 , (int)lFileSize - (header.length * 2), options);

            }

            input.close();
            return bitmap;
        }catch(Exception ex){

            return null;
        }


    }
    /**
     * Decodes the whole file at full resolution in ARGB_8888 with no marker handling, so it suits
     * plain image files only. A missing file or a failure returns null.
     */
    public static Bitmap loadCoverImage(String sFile)
    {
        Bitmap bitmap = null;

        File file = new File(sFile);

        if(file.exists()) {

            try
            {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 1;
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                bitmap = BitmapFactory.decodeFile(sFile, options);
            }
            catch(Exception ex)
            {

            }
        }

        return bitmap;

    }

    /**
     * Draws bmp scaled into an iResW by iResH tile and wraps the result in a BitmapDrawable; a
     * null bmp returns null. x starts at iMargin only for center or left alignment, and other
     * alignments start at 0 while still subtracting one margin from the usable width.
     */
    public  static BitmapDrawable getThumbmailDrawable(Bitmap bmp, int iResW, int iResH, int iAlign, int iMargin, Paint paintBg)
    {
        BitmapDrawable drawable = null;

        if(bmp != null)
        {
            Bitmap bmpDraw = Bitmap.createBitmap(iResW, iResH, Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(bmpDraw);
            // Gray at alpha 100 of 255, so any part of the tile the image leaves uncovered shows
            // through translucently.
            canvas.drawColor(Color.argb(100, 70, 70, 70));

            int w = bmp.getWidth();
            int h = bmp.getHeight();
            int x = 0;
            int y = 0;

            if( iAlign == C.ALIGN_CENTER || iAlign == C.ALIGN_LEFT)
                x = iMargin;

            // align 0 is centered and keeps a margin on both sides
            int availW = iAlign == C.ALIGN_CENTER ? iResW - (iMargin*2) : iResW - iMargin;

            // Landscape pages are fit to availW. With a 200x300 tile, margin 10 and ALIGN_CENTER,
            // availW is 180, so a 400x300 image becomes 180x135 with y = (300 - 135) / 2 = 82.
            if(w > h)
            {
                //가로가 크고 세로가 작은 책
                h = (h * availW) / w;
                w = availW;
            }
            else if( w < h && h > iResH)
            {

                //세로가 크고 가로가 작은 책
                w =  w  * iResH/ h;
                // A tall page is fit to the tile height, so a 300x600 image becomes 150x300.
                h = iResH;
            }
            else
            {
                // Squares, and portraits no taller than the tile, are widened to availW, so a
                // 100x100 image becomes 180x180.
                h = (h * availW) / w; //h의 길이가 availW보다 작은 이미지는 이부분으로 처리되야 출력이 된다.
                w = availW;
            }

            // Vertical centering applies only when the scaled image is shorter than the tile.
            // Taller results from the width-fit branches start at y 0 and are clipped by the
            // canvas.
            if( iResH > h )
                y = (iResH - h)/2;

            // Centering replaces the margin instead of adding to it: the 150x300 portrait gets x =
            // (180 - 150) / 2 = 15, not 25. The 180x135 landscape fills availW, so its x stays at
            // the margin of 10.
            if( (availW > w) && iAlign == C.ALIGN_CENTER )
                x = (availW - w)/2;

                    if(paintBg == null)
            {
                paintBg = new Paint();
                paintBg.setFlags(Paint.ANTI_ALIAS_FLAG);
            }

            Bitmap bitmap = Bitmap.createScaledBitmap(bmp, w ,h ,true);

            // Used as the destination rectangle; the null source makes the whole scaled copy land
            // at x, y.
            Rect rectSrc = new Rect(x ,y ,x + w, y + h);

            canvas.drawBitmap(bitmap, null, rectSrc, paintBg);

            drawable = new BitmapDrawable(bmpDraw);
        }

        return  drawable;
    }


    /**
     * Shrinks only and keeps the aspect ratio. Landscape images are limited by iResW, and portrait
     * or square ones by iResH. For example, 1600x1200 with iResW 800 gives RESIZE 0.5 and an
     * 800x600 result, while an image already within bounds is scaled to its own size.
     */
    public  static Bitmap resizeBitmap(Bitmap source, int iResW, int iResH)
    {
        int iOriginalWidth = source.getWidth();
        int iOriginalHeight = source.getHeight();

        int iNewWidth  = iOriginalWidth;
        int iNewHeight = iOriginalHeight;

        float RESIZE = 0;

        if(iOriginalWidth > iOriginalHeight) { // Landscape

            if(iResW < iOriginalWidth){
                RESIZE = (float)iResW / iOriginalWidth;
                iNewHeight = (int)(iOriginalHeight * RESIZE);
                iNewWidth = iResW;
            }
        }
        else { // Portrait
            if(iResH < iOriginalHeight){
                RESIZE = (float)iResH / iOriginalHeight;
                iNewWidth = (int)(iOriginalWidth * RESIZE);
                iNewHeight = iResH;
            }
        }

        return Bitmap.createScaledBitmap(source, iNewWidth, iNewHeight, true);
    }


    /**
     * Fits bmp to the full tile width and crops vertically, with iNewH = iResW * h / w. A 300x450
     * cover in a 200x250 tile gives iNewH 300, so it starts at y 0 and its lower 50 pixels fall
     * outside the canvas. paintLine gets no default, unlike paintBg.
     */
    public  static BitmapDrawable getBitmapCoverCrop(Bitmap bmp, int iResW, int iResH, int iAlign, Paint paintBg, Paint paintLine)
    {
        Bitmap bmpDraw = Bitmap.createBitmap(iResW, iResH, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bmpDraw);
        canvas.drawColor(Color.TRANSPARENT);

        int w = bmp.getWidth();
        int h = bmp.getHeight();

        int iNewH = (iResW * h) / w;


        if(paintBg == null)
        {
            paintBg = new Paint();
            paintBg.setFlags(Paint.ANTI_ALIAS_FLAG);
        }

        Bitmap bitmap = Bitmap.createScaledBitmap(bmp, iResW, iNewH ,true);

        if(iAlign == C.ALIGN_BOTTOM)
        {
            //수직정렬 bottom
            int y = iNewH < iResH ? (iResH - iNewH) : 0;

            Rect rectSrc = new Rect(0, 0 ,iResW ,iNewH);
            Rect rectDst = new Rect(0, y , iResW, y + iNewH);

            canvas.drawBitmap(bitmap, rectSrc, rectDst, paintBg);
        }
        else
        {
            //수직정렬 top
            int y = 0;

            Rect rectSrc = new Rect(0, 0 , iResW , iNewH);
            Rect rectDst = new Rect(0, y , iResW, y + iNewH);

            canvas.drawBitmap(bitmap, rectSrc, rectDst, paintBg);
        }

        // The border is drawn last, so it sits over the image edges.
        Rect rectBorder = new Rect(0, 0 ,iResW ,iResH);
        canvas.drawRect(rectBorder, paintLine);

        BitmapDrawable drawable = new BitmapDrawable(bmpDraw);

        return  drawable;
    }


    /**
     * Fits the cover by its short side: landscape images are fit to iResH, and portrait or square
     * ones to iResW. The result is bottom-aligned and, when narrower, centered horizontally. A
     * 300x400 image in a 200x300 tile becomes 200x266 with y 34, while a 400x300 image stays
     * 400x300 at x 0, so its right half is cut off.
     */
    public  static BitmapDrawable getBitmapFullCover(Bitmap bmp, int iResW, int iResH, int iAlign, int iMargin, Paint paintBg)
    {
        Bitmap bmpDraw = Bitmap.createBitmap(iResW, iResH, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bmpDraw);
        canvas.drawColor(Color.TRANSPARENT);

        int w = bmp.getWidth();
        int h = bmp.getHeight();
        int x = 0;
        int y = 0;

        if(w > h)
        {
            w =  w  * iResH/ h;
            h = iResH;
        }
        else
        {
            h = (h * iResW) / w;
            w = iResW;
        }

        if( iResH > h )
            y = (iResH - h);

        if( iResW > w)
            x = (iResW - w)/2;

        if(paintBg == null)
        {
            paintBg = new Paint();
            paintBg.setFlags(Paint.ANTI_ALIAS_FLAG);
        }

        Bitmap bitmap = Bitmap.createScaledBitmap(bmp, w ,h ,true);

        Rect rectSrc = new Rect(0 ,0 ,w, h);

        Rect rectDst = new Rect(x ,y ,x + w, y + h);

        canvas.drawBitmap(bitmap, rectSrc, rectDst, paintBg); // 출력되는 화면

        BitmapDrawable drawable = new BitmapDrawable(bmpDraw);

        return  drawable;
    }




    /**
     * Writes the bitmap as a quality-100 JPEG to the current book's cache file for index,
     * replacing any existing file. A JPEG stream does not begin with the marker bytes, so load
     * reads it through its plain branch. Returns false when opening or closing the stream throws.
     */
    public static boolean save(Bitmap b, int index)
    {
        String sPath = getCacheFilePath(index);
        boolean bRet = false;

        try
        {
            FileOutputStream output = new FileOutputStream(sPath);

            b.compress(Bitmap.CompressFormat.JPEG, 100, output);
            output.close();

            Log.e("save CacheFile", ">"+sPath);
            bRet = true;
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }

        return bRet;
    }

    //공유시 공유를위해 대기상태에 있는 temp 폴더에 파일 저장
    public static boolean saveShare(Bitmap b, int index)
    {
        // Same as save, but writes to the .temp/ folder through getCacheFilePathShare, which
        // creates the folder on demand.
        String sPath = getCacheFilePathShare(index);

        boolean bRet = false;

        try
        {
            FileOutputStream output = new FileOutputStream(sPath);

            b.compress(Bitmap.CompressFormat.JPEG, 100, output);
            output.close();

            Log.e("Save CacheFile"," 공유임시파일 > "+sPath);
            bRet = true;
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }

        return bRet;
    }

    public static File getExternalCacheDir(Context con)
    {
        // Above API level 7 this returns the platform's per-app external cache directory. Lower
        // levels fall back to Android/data/PACKAGE/ itself, with no cache subfolder, and do not
        // create it.
        if (Build.VERSION.SDK_INT > 7)
        {
            return con.getExternalCacheDir();
        }
        else
        {
            return new File(Environment.getExternalStorageDirectory(), "/Android/data/"+con.getPackageName()+"/");
        }
    }

    public static int getAppDataCheck()
    {
        // Counts entries in the folder named after the package inside the internal files
        // directory; a missing folder gives 0.
        File file = new File(sInteral+ "/" + tapzinPath + "/" );
        File[] childFileList = file.listFiles();

        return childFileList == null ? 0 : childFileList.length;
    }

    public static void getAppDataDelete()
    {
        // Clears that folder recursively and then removes it; nothing happens if it is missing.
        File file = new File(sInteral+ "/" + tapzinPath + "/" );
        File[] childFileList = file.listFiles();

        if(childFileList != null)
        {
            for (File childFile : childFileList)
            {
                if (childFile.isDirectory())
                {
                    DeleteDir(childFile.getAbsolutePath());
                }
                else
                {
                    childFile.delete();
                }
            }

            //delete cache
            file.delete();
        }
    }

    /**
     * Logs the total and free space of the data partition, and of external storage only when it is
     * mounted, all at error level under TAG_MEMORY.
     */
    public  static void showMemorySize()
    {
        Log.e(TAG_MEMORY, "@@@@@@@@@@ MEMORY STATUS @@@@@@@@@@" );

        Log.e(TAG_MEMORY, "Total Internal MemorySize : " + FormatSize(getTotalInternalMemorySize()));
        Log.e(TAG_MEMORY, "Available Internal MemorySize : " + FormatSize(getAvailableInternalMemorySize()));

        if( isExternalMemoryAvailable() )
        {
            Log.e(TAG_MEMORY, "Total External MemorySize : " + FormatSize(getTotalExternalMemorySize()));
            Log.e(TAG_MEMORY, "Available External MemorySize : " + FormatSize(getAvailableExternalMemorySize()));
        }
    }

    public  static boolean isExternalMemoryAvailable()
    {
        // Only MEDIA_MOUNTED counts, so a read-only mount reports as unavailable.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    static public long getTotalInternalMemorySize()
    {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long lBlockSize = stat.getBlockSize();
        long lTotalBlocks = stat.getBlockCount();

        // Block size and block count are held in long, so the product does not overflow int on
        // large volumes.
        return lTotalBlocks * lBlockSize;
    }

    static public long getAvailableInternalMemorySize()
    {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long lBlockSize = stat.getBlockSize();
        long lAvailableBlocks = stat.getAvailableBlocks();

        return lAvailableBlocks * lBlockSize;
    }

    static public long getTotalExternalMemorySize()
    {
        // Stays -1 when external storage is not mounted, and FormatSize prints that as -1.
        long size = -1;

        if(isExternalMemoryAvailable())
        {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long lBlockSize = stat.getBlockSize();
            long lTotalBlocks = stat.getBlockCount();

            size =  lTotalBlocks * lBlockSize;
        }

        return  size;
    }

    static public long getAvailableExternalMemorySize()
    {
        long size = -1;

        if(isExternalMemoryAvailable())
        {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long lBlockSize = stat.getBlockSize();
            long lAvailableBlocks = stat.getAvailableBlocks();

            size = lAvailableBlocks * lBlockSize;
        }

        return  size;
    }

    /**
     * Divides by 1024 at most twice, truncating each time, then adds the suffix. For example,
     * 5,368,709,120 bytes become 5,242,880 KB and then 5120 MB, printed as 5,120MB, while
     * 1,234,567 bytes truncate to 1MB. Values below 1024 get no suffix.
     */
    static public String FormatSize(long size)
    {
        String sSuffix = null;

        if( size >= 1024 )
        {
            sSuffix = "KB";
            size /= 1024;

            if( size >= 1024 )
            {
                sSuffix = "MB";
                size /= 1024;
            }
        }

        StringBuilder resltBuffer = new StringBuilder(Long.toString(size));
        // Inserts commas from the right at every third digit: four digits give offset 1, so 5120
        // becomes 5,120. Only an MB value can exceed three digits, because the KB and byte values
        // stay below 1024.
        int iCommOffset = resltBuffer.length() - 3;

        while( iCommOffset > 0 )
        {
            resltBuffer.insert(iCommOffset,',');
            iCommOffset-=3;
        }

        if( sSuffix != null ) resltBuffer.append(sSuffix);

        return resltBuffer.toString();
    }
}
