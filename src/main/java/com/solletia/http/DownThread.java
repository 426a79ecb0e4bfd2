/*
 * Downloads one remote file into a local folder on its own thread and reports progress and the
 * result to a Handler. run() turns the last path segment of the URL into the local file name,
 * writes the bytes to a ".tmp" file next to it, and renames that file to the final name only on
 * success. If the ".tmp" file is already there, the download resumes by sending a Range request
 * and appending from the current end of the file. Another thread can call setStop() to clear
 * bRunning. The copy loops check that flag between chunks, and a suspend result is sent instead of
 * success.
 */
package com.solletia.http;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.solletia.common.UiHelper;
import com.solletia.constants.C;
import com.solletia.constants.Log;
import com.solletia.data.MagazineInfo;
import com.solletia.utils.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import javax.net.ssl.HttpsURLConnection;

public class DownThread extends Thread
{
	private final String   TAG                     = "DownThread";

	/**
	 * Raw URL as given. Its last segment becomes the local file name.
	 */
	String                 sUrl                    = "";
	/**
	 * URL actually requested: sUrl with only its last segment URL-encoded, built in run().
	 */
	String                 eUrl                    = "";

	String                 sLocalPath              = "";
	/**
	 * Filled in by run() from the last segment of sUrl. The download goes to this name plus ".tmp"
	 * until it completes.
	 */
	String                 sLocalFile              = "";
	String                 sBookId                 = "";

	MagazineInfo           infoMagazine            = null;

	/**
	 * Set true when run() starts and cleared by setStop(). The copy loops read it between chunks.
	 */
	boolean                bRunning                = false;
	boolean                bPdf                    = false;
	/**
	 * Passed through unchanged as arg2 of progress and success messages, so the receiver can tell
	 * downloads apart.
	 */
	int                    fileType                = -1;

	/**
	 * May be null. Every send in run() except the suspend branch checks it first.
	 */
	Handler                handler;

	public DownThread(Handler handler, MagazineInfo mzInfo, int type)
	{
		this.handler = handler;
		infoMagazine = mzInfo;
		sUrl = infoMagazine.SPATH;
		sLocalPath = FileUtil.getBookPath(infoMagazine.MGZID, infoMagazine.BOOKID);
		fileType = type;
	}

	/**
	 * bSpecial picks the background-image path instead of the main file path as the source URL.
	 */
	public DownThread(Handler handler, MagazineInfo mzInfo, boolean bSpecial, int type)
	{
		this.handler = handler;
		infoMagazine = mzInfo;
		sUrl = (bSpecial) ? infoMagazine.BG_IMG_PATH : infoMagazine.SPATH;
		sLocalPath = FileUtil.getBookPath(infoMagazine.MGZID, infoMagazine.BOOKID);
		fileType = type;
	}

	/**
	 * Saves to an explicit folder and carries no magazine or book id, so a success message carries
	 * the local file path.
	 */
	public DownThread(Handler handler, String url, String localPath, int type)
	{
		this.handler = handler;
		sUrl = url;
		sLocalPath = localPath;
		bPdf = true;
		fileType = type;
		setName(TAG);
	}

	/**
	 * The only constructor that sets sBookId. With it, success reports the book id, and a failure
	 * deletes the partial ".tmp" file.
	 */
	public DownThread(Handler handler, String url, String mgzid, String bookid, int type)
	{
		this.handler = handler;
		sUrl = url;
		sBookId = bookid;
		sLocalPath = FileUtil.getBookPath(mgzid, bookid);
		fileType = type;
	}

	public void setBanner(boolean bBanner)
	{
		if (bBanner)
		{
			bPdf = false;
		}
	}

	public void run()
	{
		bRunning = true;
		HttpURLConnection http = null;
		InputStream lnputStream = null;
		FileOutputStream fileoutputStream = null;
		RandomAccessFile raf = null;

		try
		{
			// Registered here and removed on every exit path that reaches deleteDownloadTask
			// below.
			UiHelper.putDownloadTask(sUrl, "");
			
			// Encodes only the file name, not the directory part. For example ".../my file.pdf"
			// gives "my+file.pdf", which the replaceAll turns into "my%20file.pdf", because
			// URLEncoder uses form encoding.
			String sUrlPath = sUrl.substring(0, sUrl.lastIndexOf("/") + 1);

			sLocalFile = sUrl.substring(sUrl.lastIndexOf("/") + 1, sUrl.length());
			
			String sEncodeFile = URLEncoder.encode(sLocalFile, "utf-8");

			sEncodeFile = sEncodeFile.replaceAll("\\+", "%20");
			eUrl = sUrlPath + sEncodeFile;

			isMounted();
			Log.e(TAG, "url=" + eUrl);
			Log.e(TAG, "sLocalPath=" + sLocalPath);
			Log.e(TAG, "sLocalFile=" + sLocalFile);

			// Gives up without sending any message when there is no target folder or the URL ends
			// in "/".
			if (sLocalPath.length() == 0 || sLocalFile.length() == 0)
			{
				return;
			}
			
			int iContentsLen = 0;
			int iReadSize = 0;
			
			File fileLocal = new File(sLocalPath, sLocalFile + ".tmp");

			// No partial file, so this is a fresh download. Otherwise the branch below resumes
			// from the bytes already saved.
			if (!fileLocal.exists())
			{
				URL imageurl = new URL(eUrl);
				
				if(imageurl.getProtocol().toLowerCase().equals("https"))
				{
					HttpsURLConnection https = (HttpsURLConnection)imageurl.openConnection();

					http = https;
				}
				else
				{
					http = (HttpURLConnection)imageurl.openConnection();
				}				
				
				int retCode = http.getResponseCode();
				// Any status other than 200 counts as failure. The status code is sent in arg2.
				if (retCode != HttpURLConnection.HTTP_OK)
				{
					if (http != null)
					{
						http.disconnect();
					}
					
					UiHelper.deleteDownloadTask(sUrl);

					if (handler != null)
					{
						Message msg = Message.obtain(handler);
						msg.what = C.RET_DOWNLOAD;
						msg.arg1 = C.DOWNLOAD_FAIL;
						msg.arg2 = retCode;
						msg.obj = new String(sUrl);
						handler.sendMessage(msg);
					}

					return;
				}

				iContentsLen = http.getContentLength();
				int percent = 0;
				int old_percent = 0;
				Log.e(TAG, "getContentLen=" + iContentsLen);
				// A missing (-1) or zero Content-Length writes nothing. The outcome check after
				// the branches then fails the first case and accepts the second as success.
				if (iContentsLen > 0)
				{
					byte[] raster = new byte[40960];
					int offset = 0;
					double lTemp = 0;

					lnputStream = http.getInputStream();
					fileoutputStream = new FileOutputStream(fileLocal);
					while (true)
					{
						if (!bRunning)
						{
							fileLocal.renameTo(new File(sLocalPath, sLocalFile + ".tmp"));
							break;
						}

						int nRead = lnputStream.read(raster);

						if (nRead <= 0)
						{
							break;
						}
						else
						{
							fileoutputStream.write(raster, offset, nRead);
							iReadSize += nRead;
							lTemp = iReadSize * 100.0;
							// Percent of the whole file, for example 25,000 of 100,000 bytes gives
							// 25. A message is sent only when this whole number changes, so at
							// most about 100 are sent.
							percent = (int)(lTemp / iContentsLen);
							if (handler != null && percent != old_percent)
							{
								Message msg = Message.obtain(handler);
								msg.what = C.RET_DOWNLOADING;
								msg.arg1 = (int)(lTemp / iContentsLen);
								msg.arg2 = fileType;
								handler.sendMessage(msg);
							}
							old_percent = percent;
						}
					}
					lnputStream.close();
					fileoutputStream.close();
					fileoutputStream = null;
				}

				http.disconnect();
			}
			else
			{
				raf = new RandomAccessFile(fileLocal.getAbsolutePath(), "rw");

				int percent = 0;
				int old_percent = 0;

				double lTemp = 0;
				// Byte count already saved becomes the resume offset, and the file pointer is
				// moved to its end so new bytes are appended.
				int filesize = (int)fileLocal.length();
				raf.seek(filesize);
				Log.e(TAG, "filesize = " + filesize);
				
				URL imageurl = new URL(eUrl);
				
				if(imageurl.getProtocol().toLowerCase().equals("https"))
				{
					HttpsURLConnection https = (HttpsURLConnection)imageurl.openConnection();
					http = https;
				}
				else
				{
					http = (HttpURLConnection)imageurl.openConnection();
				}
				
				// Asks for everything from the saved offset onward. A server that honours it
				// replies 206 with only the remaining bytes.
				http.setRequestProperty("Range", "bytes=" + String.valueOf(filesize) + "-");
				int retCode = http.getResponseCode();
				if (retCode == HttpURLConnection.HTTP_OK)
				{
					// Range 를 무시하고 전체를 보내면 처음부터 다시 쓴다
					raf.setLength(0);
					filesize = 0;
				}
				iContentsLen = http.getContentLength();
				// Content-Length here covers only the remaining part, so the saved size is added
				// to get the full length. For example 300 bytes saved plus 700 remaining gives
				// 1,000, and after 200 more bytes progress is 500*100/1000 = 50.
				int lenghtOfFile = iContentsLen + filesize;
				if (iContentsLen > 0 && filesize <= lenghtOfFile)
				{
					byte[] raster = new byte[4096];
					int offset = 0;
					lnputStream = http.getInputStream();
					while (bRunning)
					{
						int nRead = lnputStream.read(raster);
						if (nRead <= 0)
						{
							break;
						}
						else
						{
							raf.write(raster, offset, nRead);
							iReadSize += nRead;
							filesize += nRead;
							lTemp = filesize * 100.0;
							percent = (int)(lTemp / lenghtOfFile);
							if (handler != null && percent != old_percent)
							{
								Message msg = Message.obtain(handler);
								msg.what = C.RET_DOWNLOADING;
								msg.arg1 = (int)(lTemp / lenghtOfFile);
								msg.arg2 = fileType;
								handler.sendMessage(msg);
							}
							old_percent = percent;
						}
					}
					lnputStream.close();
					raf.close();
					raf = null;
				}
				http.disconnect();
			}

			Log.e(TAG, "bRunning : " + bRunning);
			if (handler == null)
			{
				Log.e(TAG, "handler is null!! ");
			}
			
			if (bRunning && handler != null)
			{
				// An unknown length, or fewer bytes than announced, is reported as failure, and
				// the ".tmp" file is kept. When resuming, iReadSize counts only the newly received
				// bytes, matching the remaining-length Content-Length.
				if(iContentsLen < 0 || (iContentsLen > 0 && iReadSize < iContentsLen))
				{
					Message msg = Message.obtain(handler);
					msg.what = C.RET_DOWNLOAD;
					msg.arg1 = C.DOWNLOAD_FAIL;
					msg.obj = new String(sUrl);
					handler.sendMessage(msg);
				}
				else 
				{
					Message msg = Message.obtain(handler);
					msg.what = C.RET_DOWNLOAD;
					msg.arg1 = C.DOWNLOAD_SUCCESS;
					msg.arg2 = fileType;
	
					// The final name appears only here, so a file without ".tmp" means the
					// download completed.
					fileLocal.renameTo(new File(sLocalPath, sLocalFile));
					// The payload depends on the constructor used: a copy of the magazine info,
					// the local path when there is no book id, or otherwise the book id.
					if (infoMagazine != null)
					{
						msg.obj = new MagazineInfo(infoMagazine);
					}
					else if (UiHelper.isEmpty(sBookId))
					{
						Log.e(TAG, "DOWNLOAD_SUCCESS?] local file=" + sLocalPath + sLocalFile);
						msg.obj = new String(sLocalPath + sLocalFile);
					}
					else
					{
						msg.obj = sBookId;
					}
	
					handler.sendMessage(msg);
				}
			}
			else
			{
				// Reached when the stop flag was cleared, so a suspend result is reported rather
				// than success or failure.
				Message msg = Message.obtain(handler);
				msg.what = C.RET_DOWNLOAD;
				msg.arg1 = C.DOWNLOAD_SUSPEND; // canceld.
				if (UiHelper.isEmpty(sBookId))
					msg.obj = new String(sUrl);
				else
					msg.obj = new MagazineInfo(infoMagazine);
				handler.sendMessage(msg);
			}
			
			UiHelper.deleteDownloadTask(sUrl);
		}
		catch (Exception e)
		{
			try
			{
				if (lnputStream != null)
				{
					lnputStream.close();
				}
				if (fileoutputStream != null)
				{
					fileoutputStream.close();
				}
				if (raf != null)
				{
					raf.close();
				}
				if (http != null)
				{
					http.disconnect();
				}
			}
			catch (Exception e1)
			{
			}
			// Only book downloads discard their partial file on error. For the others the ".tmp"
			// file stays, so a later run on the same URL takes the resume branch.
			if (!UiHelper.isEmpty(sBookId))
			{
				FileUtil.DeleteFile(sLocalPath + sLocalFile + ".tmp");
			}
			
			UiHelper.deleteDownloadTask(sUrl);
			Message msg = null;
			if (handler != null)
			{
				msg = Message.obtain(handler);
				msg.what = C.RET_DOWNLOAD;
				msg.arg1 = C.DOWNLOAD_FAIL;
				msg.obj = new String(sUrl);
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Takes effect only at the next chunk boundary, so a blocked read finishes first.
	 */
	public void setStop()
	{
		bRunning = false;
	}

	public boolean isMounted()
	{
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			return true;
		}
		return false;
	}

}
