/*
 * Buffers reading, banner and ad counters in memory and, every five minutes, either posts them as
 * JSON to the web service when the network flag is set, or moves them into temporary lists and
 * writes them to the local database. Public add methods fill the live lists, the run loop drains
 * them, and one static reentrant lock guards all lists. A connectivity message sent through
 * changeConnectivity reaches notifyConnected on the handler's thread, which reloads saved rows
 * into memory, empties the stat tables and sends them. The loop ends itself once the counters stay
 * empty for 15 seconds after the last add, and destroy flushes pending counters to the database.
 */
package com.solletia.common;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;

import com.solletia.constants.C;
import com.solletia.constants.Log;
import com.solletia.data.AdStatInfo;
import com.solletia.data.BnrStatInfo;
import com.solletia.data.BookStatInfo;
import com.solletia.data.CoreDB;
import com.solletia.data.JSONBean;
import com.solletia.data.PageStatInfo;
import com.solletia.data.TagStatInfo;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatThread extends Thread 
{
	/**
	 * Used only to build the X header for each request.
	 */
	private Context context = null;
	private String TAG = "StatThread";
	
	/**
	 * Loop flag of run; it is cleared by setAlive(false) or by the idle check.
	 */
	boolean bAlive = true;
	/**
	 * Chooses between sending and saving in run; it starts from UiHelper.bNetConnected and
	 * afterwards only notifyConnected changes it.
	 */
	boolean bConnected = false;
	/**
	 * Time in milliseconds of the last add call; 0 means no add since construction or setAlive,
	 * which keeps isSleep false.
	 */
	public long lTimeRequest = 0;
 	
	/**
	 * Add and load calls fill the live lists; the Temp lists hold entries moved out by the copy
	 * methods until a save writes them to the database.
	 */
	private ArrayList<BookStatInfo> arrBookStat; 
	private ArrayList<BookStatInfo> arrTempBookStat;
	private ArrayList<BnrStatInfo>	arrBnrStat; 	 
	private ArrayList<BnrStatInfo>	arrTempBnrStat; 
	private ArrayList<AdStatInfo>	arrAdStat;
	private ArrayList<AdStatInfo>	arrTempAdStat;
	
	/**
	 * Static, so every StatThread instance shares it; because it is reentrant, the loadDb methods
	 * can call the public load methods while already holding it.
	 */
	static final ReentrantLock lockStat = new ReentrantLock();
	
	private Handler handler = null;
	
	StatThread(Context context)
	{
		this.context = context;
		this.bConnected = UiHelper.bNetConnected;
		setName(TAG);
		lTimeRequest = 0;
		
		// Created without a looper argument, so it is bound to the looper of the thread that
		// constructs StatThread, not to this thread; web-service replies and connectivity messages
		// are handled there.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if( msg.what == C.RET_CMD )
				{
					JSONBean bean = (JSONBean)msg.obj;
					if( bean != null )
					{
						// Replies to the stat requests carry nothing this class uses, so they are
						// dropped.
						if( msg.arg1 == 1 )
						{
						// 请求结果 不需要 处理
						}
					}
				}	
				else if(msg.what == C.NOTIFY_NETWORK_CONNECT)
				{
					// arg1 is 1 for connected and 0 for disconnected, as set by
					// changeConnectivity.
					boolean bNetwork = msg.arg1 == 1 ? true: false;
					notifyConnected(bNetwork);
				}
			}
		};
	}

	public void run()
	{
		bAlive = true;
		while( bAlive )
		{
			setName(TAG);
			// Example: the last add was at 1000 ms and now is 17000 ms; 16000 exceeds 15000, so if
			// all three live lists are empty the thread stops itself instead of sleeping again.
			if( isSleep() )
			{
				bAlive = false;
				UiHelper.stopStatThread();	// 밖에서 멈춘 스레드는 그 뒤에 새로 뜬 스레드를 멈추지 않는다
				break;
			}
			
			// Each pass handles books, banners and ads in that order; a null list means that kind
			// was never added, so it is skipped.
			try
			{	
				// 如果 未 连接 网络 则 保存到 DB中
				if( arrBookStat != null )
				{
					if( bConnected )
						sendBookStat();
					else
					{
						// Offline, counters are moved to the temp list first, so the live list is
						// emptied and the save writes only the moved entries.
						copyBookStat(); 
						saveBookStat();
					}
				}
				
				if( arrBnrStat != null )
				{
					if( bConnected )
						sendBnrStat();
					else
					{
						copyBnrStat();
						saveBnrStat();
					}
				}
				
				if( arrAdStat != null )
				{
					if( bConnected )
						sendAdStat();
					else
					{
						copyAdStat();
						saveAdStat();
					}
				}
				
				// 300*1000 ms is five minutes between passes. Any exception, including an
				// interrupt during this sleep, is printed and the loop starts the next pass.
				Thread.sleep(300*1000);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns true only when lTimeRequest is set, more than 15 seconds have passed since it, and
	 * each of the three live lists is null or empty; run uses the result to decide whether to end.
	 */
	private boolean isSleep()
	{
		boolean bRet = false;
		long 	lCur = System.currentTimeMillis();
		if( lTimeRequest != 0 )
		{
			if( lCur - lTimeRequest > 15*1000 )
			{
				// 日志信息 保存完毕 置 线程 等待 标志
				if( (arrBnrStat==null || arrBnrStat.size()==0) && 
					(arrBookStat==null || arrBookStat.size()==0) && 
					(arrAdStat==null || arrAdStat.size()==0) )
					bRet = true;
			}
		}
		 
		return bRet;
	}
	
	/**
	 * Resetting lTimeRequest keeps isSleep false until the next add call, so old timing does not
	 * stop a thread restarted with true at once.
	 */
	public void setAlive(boolean bAlive)
	{
		lTimeRequest = 0;
		this.bAlive = bAlive;
	}
	
	/**
	 * Moves and saves all three kinds regardless of bConnected, so pending counters reach the
	 * database; the loop itself is not stopped here.
	 */
	public void destroy()
	{
		Log.e(TAG, "destroy()");
		
		this.copyBookStat();
		this.saveBookStat();
		this.copyBnrStat();
		this.saveBnrStat();
		this.copyAdStat();
		this.saveAdStat();
		
 	}
	
 	
	/**
	 * Builds one JSON object per non-null book with M_ID, B_ID, the count as a string, and ADV
	 * when the book returns an array, then sends them all in one request.
	 */
	private void sendBookStat() 
	{
		if(arrBookStat == null || arrBookStat.size() == 0) 
			return;
		
		Log.d(TAG, "sendBnrStat - sendBookStat] validitySendStat():" + validitySendStat());
		// When the user check fails, the list stays untouched and is retried on the next pass or
		// connect.
		if( !validitySendStat() ) return;
		
		lockStat.lock();
		int iCnt = arrBookStat.size();
		try 
		{
			JSONArray arrBk = new JSONArray();
			for (int i = 0; i < iCnt; i++)
			{
				BookStatInfo bookInfo = arrBookStat.get(i);
				if( bookInfo == null ) continue;
				
				JSONObject objBook = new JSONObject();
				objBook.put("M_ID", bookInfo.mgzid);
				objBook.put("B_ID", bookInfo.bookid);
				objBook.put("VCNT", String.valueOf(bookInfo.count));
				
				JSONArray arrADV = bookInfo.getJSONArray();
				if( arrADV!= null ) objBook.put("ADV", arrADV);
					
				arrBk.put(objBook);
			
			} 
			
			// The list is cleared before the request is issued, so the entries leave memory
			// whatever the request outcome; the request is made while the lock is held.
			arrBookStat.clear();
			requestTOS1002(arrBk);
		}
		catch (JSONException e) 
		{
			e.printStackTrace();
		} 
		catch (Exception e) {}
		finally 
		{
			if(lockStat != null) lockStat.unlock();
		}
	}
	
	private void requestTOS1002(JSONArray arrBk) 
	{
		Log.e(TAG, " requestTOS1002....");
		// The request body is {"BK": [...]} with command 1002 and version 2.0; the reply comes
		// back to handler, which ignores it.
		String sXHead = UiHelper.getXHeader(context);
		JSONBean bean = new JSONBean(sXHead, "2.0", "1002");
		
		try 
		{
			JSONObject objBK = new JSONObject();
			objBK.put("BK", arrBk);
			
			bean.jsonRequest = objBK.toString();
			UiHelper.getJSONWebService().request(bean, handler);
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		} 
		catch (Exception e) {}
		
 	}
	
	/**
	 * Moves references to the non-null entries, not copies of them; the temp list keeps growing
	 * across calls until saveBookStat writes and clears it.
	 */
	private void copyBookStat()
	{
		if(arrBookStat == null || arrBookStat.size() == 0) return;
		lockStat.lock();
		if(arrTempBookStat == null) arrTempBookStat = new ArrayList<BookStatInfo>();
		int iCnt = arrBookStat.size();
		for(int i = 0 ; i < iCnt ; i ++)
		{
			BookStatInfo stat = arrBookStat.get(i);
			if( stat == null ) continue;
			arrTempBookStat.add(stat);
		}
		arrBookStat.clear();
		
		lockStat.unlock();
	}
	
	/**
	 * Writes a three-level tree: each book row id becomes the parent key of its page rows, and
	 * each page row id the parent of its tag rows. Example: one book with two pages, the first
	 * holding three tags, gives one book insert, two page inserts and three tag inserts.
	 */
	public void saveBookStat()
	{
		if(arrTempBookStat == null || arrTempBookStat.size() == 0) return;
		
		lockStat.lock();
		int iCnt = arrTempBookStat.size();
		CoreDB db = null;
		try 
		{
			db = TapzinHelper.getDB();
			if( db == null )
			{
				// Returning here still unlocks in finally, but it skips clearTempBook, so the temp
				// entries wait for a later save.
				return;
			}
			
			db.open();
			
			for(int i = 0 ; i < iCnt ; i ++)
			{
				BookStatInfo book = arrTempBookStat.get(i);
				if( book == null ) continue;
				
				long idBookStat = db.insertBookStat(book);
				// A negative id means the insert failed; its pages and tags are skipped because
				// they would have no parent row.
				if( idBookStat < 0 ) continue;
					
				int iPageStatCnt = 0;
				if( book.arrPageStat == null ) iPageStatCnt = 0;
				else iPageStatCnt = book.arrPageStat.size();
				
				for(int p = 0 ; p < iPageStatCnt ; p ++)
				{
					PageStatInfo page = book.arrPageStat.get(p);
					if( page == null ) continue;
					
					long idPageStat = db.insertPageStat( (int)idBookStat, page);
					if( idPageStat < 0 ) continue;
					
					int iTagStatCnt;
					if( page.arrTagStat == null ) iTagStatCnt =  0;
					else iTagStatCnt = page.arrTagStat.size();
					
					for(int t = 0 ; t < iTagStatCnt ; t ++)
					{
						TagStatInfo tag = page.arrTagStat.get(t);
						if( tag == null ) continue;
					
						db.insertTagStat( (int)idPageStat, tag);
					}
				}
			}
		}
		catch (Exception e) 
		{
			Log.d(TAG, "saveBookStat Exception Error: " + e.getLocalizedMessage());
		} 
		finally 
		{
			if(db != null) db.close();
			if(lockStat != null) lockStat.unlock();
		}
		
		// Runs after the lock is released and takes the lock again itself; it destroys each temp
		// entry before clearing the list.
		clearTempBook();
	}
	
	/**
	 * Reads saved book rows (column 0 row id, 1 book id, 2 count, 3 magazine id), then each book's
	 * page rows and their tag rows, and merges them into the live list through the load methods;
	 * the book and page row ids are the keys for the child selects.
	 */
	private void loadDbBookStat() 
	{
		lockStat.lock();
		CoreDB db = null;
		Cursor curBook = null;
		try 
		{
			String sBOOKID;
			int nCount;
			String sMgzId;
			
			db = TapzinHelper.getDB();
			if(db == null) {
				return;
			}
			
			db.open();
			curBook = db.selectBookStats();
			curBook.getCount();
			if (curBook.moveToFirst()) 
			{
				do {
					int nId = curBook.getInt(0);
					sBOOKID = curBook.getString(1);
					nCount  =  curBook.getInt(2);
					sMgzId = curBook.getString(3);

					loadBookStat(sMgzId, sBOOKID, nCount);
					
					Cursor curPage = db.selectPageStats(nId);
					if( curPage.getCount() != 0 )
					{
						if (curPage.moveToFirst()) 
						{
							do 
							{
								int nPageStatId = curPage.getInt(0);
								// Columns 1 and 5 are read but not used; the page name, number and
								// count come from columns 2, 3 and 4.
								curPage.getInt(1);
								String sPageName =  curPage.getString(2);
								int pageNo = curPage.getInt(3);
								int nPCnt = curPage.getInt(4);
								curPage.getFloat(5);
								
								loadPageStat(sMgzId, sBOOKID, sPageName, pageNo, nPCnt);
								
								Cursor curTag = db.selectTagStats(nPageStatId);
								if( curTag.getCount() != 0 )
								{
									if (curTag.moveToFirst()) 
									{
										do 
										{
											curTag.getInt(0);
											curTag.getInt(1);
											String sTagName = curTag.getString(2);
											int nTagViewCount = curTag.getInt(3);
											
											loadTagStat(sMgzId, sBOOKID, sPageName, pageNo, sTagName, nTagViewCount);
										}
										while (curTag.moveToNext());
									}
									curTag.close();
								}
							}
							while (curPage.moveToNext());
						}
						curPage.close();
					}	
				}
				while (curBook.moveToNext());
			}
		}
		catch (Exception e) 
		{
			Log.d(TAG, "loadDbBookStat Exception Error: " + e.getLocalizedMessage());
		}
		finally
		{
			if(curBook != null) 	curBook.close();
			if(db != null) 			db.close();
			if(lockStat != null) 	lockStat.unlock();
		}
	}
	
	/**
	 * Merges into an existing entry whose book id matches, ignoring case, by passing count to its
	 * add; otherwise it appends a new entry built with that count. Unlike addBookStat, it leaves
	 * lTimeRequest alone.
	 */
	public void loadBookStat(String mgzid, String bookid, int count)
	{
		lockStat.lock();
		
		if( arrBookStat == null ) arrBookStat = new ArrayList<BookStatInfo>();
		
		int iCnt = arrBookStat.size();
		boolean bFind = false;
		for(int i = 0 ; i < iCnt ; i ++)
		{
			BookStatInfo stat =  arrBookStat.get(i);
			if( stat == null ) continue;
			if( stat.bookid.equalsIgnoreCase(bookid))
			{
				stat.add(count);
				bFind = true;
				break;
			}
		}
		
		if( !bFind )
		{
			BookStatInfo stat = new BookStatInfo(mgzid, bookid, count);
			arrBookStat.add(stat);
		}
		
		lockStat.unlock();
	}
	
	/**
	 * Same merge as loadBookStat, but it hands the page number, name and count to the matching or
	 * new book entry.
	 */
	public void loadPageStat(String mgzid, String bookid, String pageName, int pageNo, int count)
	{
		lockStat.lock();
		
		if( arrBookStat == null ) arrBookStat = new ArrayList<BookStatInfo>();
		
		int iCnt = arrBookStat.size();
		boolean bFind = false;
		for(int i = 0 ; i < iCnt ; i ++)
		{
			BookStatInfo stat =  arrBookStat.get(i);
			if( stat == null ) continue;
			if( stat.bookid.equalsIgnoreCase(bookid))
			{
				stat.addPageStat(pageNo, pageName, count);
				bFind = true;
				break;
			}
		}
		
		if( !bFind )
		{
			BookStatInfo stat = new BookStatInfo(mgzid, bookid);
			stat.addPageStat(pageNo, pageName, count);
			arrBookStat.add(stat);
		}
				
		lockStat.unlock();
	}
	
	/**
	 * Same lookup again; the page number, page name, tag name and count go to the book entry's
	 * addTagStat.
	 */
	public void loadTagStat(String mgzid, String bookid, String pageName, int pageNo, String tagName, int count)
	{
		lockStat.lock();
		
		if( arrBookStat == null ) arrBookStat = new ArrayList<BookStatInfo>();
		
		int iCnt = arrBookStat.size();
		boolean bFind = false;
		for(int i = 0 ; i < iCnt ; i ++)
		{
			BookStatInfo stat =  arrBookStat.get(i);
			if( stat == null ) continue;
			if( stat.bookid.equalsIgnoreCase(bookid))
			{
				stat.addTagStat(pageNo, pageName, tagName, count);
				bFind = true;
				break;
			}
		}
		
		if( !bFind )
		{
			BookStatInfo stat = new BookStatInfo(mgzid, bookid);
			stat.addTagStat(pageNo, pageName, tagName, count);
			arrBookStat.add(stat);
		}
		
		lockStat.unlock();
	}
	 
	/**
	 * Calls destroy on every temp entry, then empties the list.
	 */
	private void clearTempBook()
	{
		if(arrTempBookStat == null ) return;
		
		lockStat.lock();
		int iCnt = arrTempBookStat.size();
		for(int i = 0 ; i < iCnt ; i ++)
		{
			BookStatInfo stat = arrTempBookStat.get(i);
			stat.destroy();
		}
		arrTempBookStat.clear();
		lockStat.unlock();
	}
	
	
	/**
	 * Each non-null banner supplies its own getJSONObject; the list is cleared before sending, and
	 * any exception is swallowed.
	 */
	private void sendBnrStat() 
	{
		if(arrBnrStat == null || arrBnrStat.size() == 0) return;
		
		Log.d(TAG, "sendBnrStat - sendBnrStat] validitySendStat():" + validitySendStat());
		if( !validitySendStat() ) return;
		
		lockStat.lock();
		int iCnt = arrBnrStat.size();
		try 
		{
			JSONArray array = new JSONArray();
			for (int i = 0; i < iCnt; i++) 
			{
				BnrStatInfo info = arrBnrStat.get(i);
				if( info == null ) continue;
				JSONObject obj = info.getJSONObject();
				array.put(obj);
			}
			
			arrBnrStat.clear();
			requestTOS1001(array);
		}
		catch (Exception e)
		{
		}
		finally
		{
			if (lockStat != null)
				lockStat.unlock();
		}
	}
			
	/**
	 * The body is {"BNR": [...]} with command 1001.
	 */
	private void requestTOS1001(JSONArray arrBnr)
	{
		Log.e(TAG, "requestTOS1001 .........");
		String sXHead = UiHelper.getXHeader(context);
		JSONBean bean = new JSONBean(sXHead, "2.0", "1001");
		
		try 
		{
			JSONObject objBK = new JSONObject();
			objBK.put("BNR", arrBnr);
			
			bean.jsonRequest = objBK.toString();
			UiHelper.getJSONWebService().request(bean, handler);
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		} 
		catch (Exception e) {}
		
 	}
	
	private void copyBnrStat()
	{
		if(arrBnrStat == null || arrBnrStat.size() == 0) return;
		lockStat.lock();
		if(arrTempBnrStat == null) arrTempBnrStat = new ArrayList<BnrStatInfo>();
		int iCnt = arrBnrStat.size();
		for(int i = 0 ; i < iCnt ; i ++)
		{
			BnrStatInfo stat = arrBnrStat.get(i);
			if( stat == null ) continue;
			arrTempBnrStat.add(stat);
		}
		arrBnrStat.clear();
		
		lockStat.unlock();
	}
		
	/**
	 * Unlike saveBookStat, the finally block empties the temp list even when no database is
	 * available or an insert throws, so those entries are dropped.
	 */
	public void saveBnrStat()
	{
		lockStat.lock();
		if(arrTempBnrStat == null || arrTempBnrStat.size() == 0) 
		{
			lockStat.unlock();
			return;
		}
		
		int iCnt = arrTempBnrStat.size();
		CoreDB db = null;
		try 
		{
			db = TapzinHelper.getDB();
			if( db == null ) 
			{
				return;
			}
			
			db.open();
			for (int i = 0; i < iCnt; i++) {
				BnrStatInfo info = arrTempBnrStat.get(i);
				if( info == null ) continue;
				db.insertBnrStat(info);
			}
		}
		catch (Exception e)
		{
			Log.e(TAG, "saveBnrStat Error: " + e.getLocalizedMessage());
		}
		finally
		{
			if (db != null)
				db.close();
			if (lockStat != null)
				lockStat.unlock();
			
			if( arrTempBnrStat != null ) arrTempBnrStat.clear();
		}
	}
		
	/**
	 * Columns 1 to 3 hold the banner id, view count and click count; column 0 is read and ignored.
	 * Each row is merged through loadBnrStat.
	 */
	private void loadDbBnrStat()
	{
		lockStat.lock();
		CoreDB db = null;
		Cursor curBook = null;
		try 
		{
			String sBnrId;
			int vcnt;
			int ccnt;
			
			db = TapzinHelper.getDB();
			if(db == null) {
				return;
			}
			
			db.open();
			curBook = db.selectBnrStats();
			curBook.getCount();
			if (curBook.moveToFirst()) 
			{
				do {
					curBook.getInt(0);
					sBnrId    = curBook.getString(1);
					vcnt  =  curBook.getInt(2);
					ccnt = curBook.getInt(3);
					loadBnrStat(sBnrId, vcnt, ccnt);
				}
				while (curBook.moveToNext());
			}
		}
		catch (Exception e) 
		{
			Log.e(TAG, "loadDbBnrStat Exception: " + e.getLocalizedMessage());
		}
		finally
		{
			if(curBook != null) 	curBook.close();
			if(db != null) 			db.close();
			if(lockStat != null) 	lockStat.unlock();
		}
	}
	
	/**
	 * Banners are keyed by id alone, ignoring case; a match receives both counts through addVCnt
	 * and addCCnt.
	 */
	public void loadBnrStat(String id, int vcnt, int ccnt)
	{
		lockStat.lock();
		if( arrBnrStat == null ) arrBnrStat = new ArrayList<BnrStatInfo>();
		
		int iCnt =  arrBnrStat.size();
		boolean bFind = false;
		for(int i = 0 ; i < iCnt ; i ++)
		{
			BnrStatInfo stat = arrBnrStat.get(i);
			if( stat == null ) continue;
			if( stat.bnrid.equalsIgnoreCase(id))
			{
				stat.addVCnt(vcnt);
				stat.addCCnt(ccnt);
				bFind = true;
				break;
			}
		}
			
		if( !bFind )
		{
			BnrStatInfo info = new BnrStatInfo(id, vcnt, ccnt);
			arrBnrStat.add(info);
		}
		
		lockStat.unlock();
	}
	

	/**
	 * Same flow as sendBnrStat, applied to ad entries.
	 */
	private void sendAdStat()
	{
		if(arrAdStat == null || arrAdStat.size() == 0) return;
		
		Log.d(TAG, "sendBnrStat - sendAdStat] validitySendStat():" + validitySendStat());
		if( !validitySendStat() ) return;
		
		lockStat.lock();
		int iCnt = arrAdStat.size();
		try
		{
			JSONArray array = new JSONArray();
			for (int i = 0; i < iCnt; i++)
			{
				AdStatInfo info = arrAdStat.get(i);
				if( info == null ) continue;
				JSONObject obj = info.getJSONObject();
				array.put(obj);
			}
			
			arrAdStat.clear();
			requestTOS1003(array);
		}
		catch (Exception e)
		{
		}
		finally
		{
			if (lockStat != null)
				lockStat.unlock();
		}
	}
		
	private void requestTOS1003(JSONArray arrAd)
	{
		Log.e(TAG, "requestTOS1003 .........");
		String sXHead = UiHelper.getXHeader(context);
		JSONBean bean = new JSONBean(sXHead, "2.0", "1003");
		
		try 
		{
			JSONObject objAd = new JSONObject();
			// Ad entries also go out under the key BNR; only the command code 1003 sets them apart
			// from banner requests.
			objAd.put("BNR", arrAd);
			
			bean.jsonRequest = objAd.toString();
			UiHelper.getJSONWebService().request(bean, handler);
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		} 
		catch (Exception e)
		{ 
		}
		
 	}

	/**
	 * Ads are keyed by the pair of banner id and mid, both compared ignoring case; for example
	 * ("A","m1") and ("a","M1") share one entry, while ("A","m2") gets its own.
	 */
	public void addAdStat(String id, String mid, int vcnt, int ccnt)
	{
		lockStat.lock();
		
		lTimeRequest = System.currentTimeMillis();
		
		if( arrAdStat == null )
			arrAdStat = new ArrayList<AdStatInfo>();
		
		int iCnt = arrAdStat.size();
		boolean bFind = false;
		for (int i = 0; i < iCnt; i++)
		{
			AdStatInfo stat = arrAdStat.get(i);
			if( stat == null ) continue;
			
			if ( stat.bnrid.equalsIgnoreCase(id) &&
				 stat.mid.equalsIgnoreCase(mid) )
			{
				stat.addVCnt(vcnt);
				stat.addCCnt(ccnt);
				// set writes back the same object it read, so the list changes only by the updated
				// counts.
				arrAdStat.set(i, stat);
				bFind = true;
				break;
			}
		}
			
		if( !bFind )
		{
			AdStatInfo stat = new AdStatInfo(id, mid, vcnt, ccnt);
			arrAdStat.add(stat);
		}
		
		lockStat.unlock();
	}
		
	private void copyAdStat()
	{
		if(arrAdStat == null || arrAdStat.size() == 0) return;
		lockStat.lock();
		if(arrTempAdStat == null) arrTempAdStat = new ArrayList<AdStatInfo>();
		int iCnt = arrAdStat.size();
		for(int i = 0 ; i < iCnt ; i ++)
		{
			AdStatInfo stat = arrAdStat.get(i);
			if( stat == null ) continue;
			arrTempAdStat.add(stat);
		}
		arrAdStat.clear();
		
		lockStat.unlock();
	}
		
	/**
	 * Mirrors saveBnrStat: the temp list is cleared in finally whether or not the rows were
	 * written.
	 */
	public void saveAdStat()
	{
		lockStat.lock();
		if(arrTempAdStat == null || arrTempAdStat.size() == 0) 
		{
			lockStat.unlock();
			return;
		}
		
		int iCnt = arrTempAdStat.size();
		CoreDB db = null;
		try 
		{
			db = TapzinHelper.getDB();
			if( db == null ) 
			{
				return;
			}
			
			db.open();
			for (int i = 0; i < iCnt; i++) {
				AdStatInfo info = arrTempAdStat.get(i);
				if( info == null ) continue;
				db.insertAdStat(info);
			}
		}
		catch (Exception e)
		{
			Log.e(TAG, "saveAdStat Exception: " + e.getLocalizedMessage());
		}
		finally
		{
			if (db != null)
				db.close();
			if (lockStat != null)
				lockStat.unlock();
			
			if( arrTempAdStat != null )
				arrTempAdStat.clear();
		}
	}
		
	/**
	 * Columns 1 to 4 hold the banner id, mid, view count and click count; exceptions are discarded
	 * without logging.
	 */
	private void loadDbAdStat() {
		lockStat.lock();
		CoreDB db = null;
		Cursor curBook = null;
		try 
		{
			String sBnrId;
			String sMId;
			int vcnt;
			int ccnt;
			
			db = TapzinHelper.getDB();
			if(db == null) {
				return;
			}
			
			db.open();
			curBook = db.selectAdStats();
			curBook.getCount();
			if (curBook.moveToFirst()) 
			{
				do {
					curBook.getInt(0);
					sBnrId = curBook.getString(1);
					sMId = curBook.getString(2);
					vcnt  =  curBook.getInt(3);
					ccnt = curBook.getInt(4);
					loadAdStat(sBnrId, sMId, vcnt, ccnt);
				}
				while (curBook.moveToNext());
			}
		}
		catch (Exception e) 
		{
		}
		finally
		{
			if(curBook != null) 	curBook.close();
			if(db != null) 			db.close();
			if(lockStat != null) 	lockStat.unlock();
		}
	}

	public void loadAdStat(String id, String mid, int vcnt, int ccnt)
	{
		lockStat.lock();
		if( arrAdStat == null ) arrAdStat = new ArrayList<AdStatInfo>();
		
		int iCnt =  arrAdStat.size();
		boolean bFind = false;
		for(int i = 0 ; i < iCnt ; i ++)
		{
			AdStatInfo stat = arrAdStat.get(i);
			if( stat == null ) continue;
			if( stat.bnrid.equalsIgnoreCase(id) && 
				stat.mid.equalsIgnoreCase(mid) )
			{
				stat.addVCnt(vcnt);
				stat.addCCnt(ccnt);
				bFind = true;
				break;
			}
		}
			
		if( !bFind )
		{
			AdStatInfo info = new AdStatInfo(id, mid, vcnt, ccnt);
			arrAdStat.add(info);
		}
		
		lockStat.unlock();
	}

	/**
	 * Calls add() on the entry whose book id matches, ignoring case, or on a new entry created for
	 * this book. Updating lTimeRequest pushes the idle stop back by another 15 seconds.
	 */
	public void addBookStat(String mgzid, String bookid) 
	{
		lockStat.lock();

		lTimeRequest = System.currentTimeMillis(); // 时间
		
		if (arrBookStat == null)
			arrBookStat = new ArrayList<BookStatInfo>();

		int iCnt = arrBookStat.size();
		boolean bFind = false;

		for (int i = 0; i < iCnt; i++) 
		{
			BookStatInfo stat = arrBookStat.get(i);
			if (stat == null)
				continue;

			if (stat.bookid.equalsIgnoreCase(bookid)) 
			{
				stat.add();
				bFind = true;
				break;
			}
		}

		if (!bFind) 
		{
			BookStatInfo stat = new BookStatInfo(mgzid, bookid);
			stat.add();
			arrBookStat.add(stat);
		}

		lockStat.unlock();
	}

	/**
	 * A page hit for an unknown book creates the book entry first, so a page is always stored
	 * under a book entry.
	 */
	public void addPageStat(String mgzid, String bookid, String pageName, int pageNo) 
	{
		lockStat.lock();

		lTimeRequest = System.currentTimeMillis(); // 时间
		
		if (arrBookStat == null)
			arrBookStat = new ArrayList<BookStatInfo>();

		int iCnt = arrBookStat.size();
		boolean bFind = false;

		for (int i = 0; i < iCnt; i++) 
		{
			BookStatInfo stat = arrBookStat.get(i);
			if (stat == null)
				continue;

			if (stat.bookid.equalsIgnoreCase(bookid)) 
			{
				stat.addPageStat(pageNo, pageName);
				bFind = true;
				break;
			}
		}

		if (!bFind) {
			BookStatInfo stat = new BookStatInfo(mgzid, bookid);
			stat.addPageStat(pageNo, pageName);
			arrBookStat.add(stat);
		}

		lockStat.unlock();
	}

	/**
	 * Tag hits use the same lookup; the tag goes to the book entry with its page number and name.
	 */
	public void addTagStat(String mgzid, String bookid, String pageName, int pageNo, String tagName) 
	{
		lockStat.lock();

		lTimeRequest = System.currentTimeMillis(); // 时间
		
		if (arrBookStat == null)
			arrBookStat = new ArrayList<BookStatInfo>();

		int iCnt = arrBookStat.size();
		boolean bFind = false;

		for (int i = 0; i < iCnt; i++) {
			BookStatInfo stat = arrBookStat.get(i);
			if (stat == null)
				continue;

			if (stat.bookid.equalsIgnoreCase(bookid)) {
				stat.addTagStat(pageNo, pageName, tagName);
				bFind = true;
				break;
			}
		}

		if (!bFind) {
			BookStatInfo stat = new BookStatInfo(mgzid, bookid);
			stat.addTagStat(pageNo, pageName, tagName);
			arrBookStat.add(stat);
		}

		lockStat.unlock();
	}
	
	/**
	 * Unlike the book methods, the caller supplies the amounts, so one call can add any counts,
	 * including 0.
	 */
	public void addBnrStat(String id, int vcnt, int ccnt)
	{
		lockStat.lock();

		lTimeRequest = System.currentTimeMillis(); // 时间
		
		if( arrBnrStat == null )
			arrBnrStat = new ArrayList<BnrStatInfo>();
		
		int iCnt = arrBnrStat.size();
		boolean bFind = false;
		for (int i = 0; i < iCnt; i++)
		{
			BnrStatInfo stat = arrBnrStat.get(i);
			if( stat == null ) continue;
			
			if ( stat.bnrid.equalsIgnoreCase(id))
			{
				stat.addVCnt(vcnt);
				stat.addCCnt(ccnt);
				arrBnrStat.set(i, stat);
				bFind = true;
				break;
			}
		}
			
		if( !bFind )
		{
			BnrStatInfo stat = new BnrStatInfo(id,vcnt, ccnt);
			arrBnrStat.add(stat);
		}
		
		lockStat.unlock();
	}

	/**
	 * Posts the change to handler instead of calling notifyConnected directly, so the database
	 * reload and the sends run on the handler's thread.
	 */
	public void changeConnectivity(boolean bConnected ) 
	{
		Message msg;
		msg = Message.obtain(this.handler);
		msg.what = C.NOTIFY_NETWORK_CONNECT;
		msg.arg1 = bConnected ? 1 : 0;
		handler.sendMessage(msg);
	}

	/**
	 * The order matters: saved rows are merged into memory before deleteDbStat wipes the tables,
	 * so a later connect does not load the same rows again, and bConnected is set before sending.
	 * If the user check fails, the reloaded entries stay in memory for the run loop.
	 */
	public void notifyConnected(boolean bConnected)
	{
		if( bConnected )
		{
			loadDbBookStat();
			loadDbBnrStat();
			loadDbAdStat();
			
			this.bConnected = bConnected;
			deleteDbStat();
			
			sendBookStat();
			sendBnrStat();
			sendAdStat();
		}
		else
		{
			this.bConnected = bConnected;
		}
	}
	
	// 删除数据库中的所有日志 信息
	private void deleteDbStat()
	{
		// Empties all five stat tables without taking lockStat; any failure simply returns.
		CoreDB db = null;
		try 
		{
			db = TapzinHelper.getDB();
			if( db==null ) 
				return;
			
			db.open();
			
			db.deleteAll("STAT_BOOK");
			db.deleteAll("STAT_PAGE");
			db.deleteAll("STAT_TAG");
			db.deleteAll("STAT_BNR");
			db.deleteAll("STAT_AD");
		}
		catch (Exception e) {
			return;
		}
		finally
		{
			if( db!=null ) 
				db.close();
		}
	}

	/**
	 * True for a member, when the stored email is empty, or when a session id is present; for
	 * example, a non-member with an email but no session id gets false, and the stats are held
	 * back.
	 */
	private boolean validitySendStat()
	{
		//  会员 或者 匿名 或者 登陆 了邮件 的用户 
		boolean bRet;
 		
 		bRet = UiHelper.bHomeBoyMember ||  
			   UiHelper.isEmpty(UiHelper.sEmail) ||
			   !UiHelper.isEmpty(UiHelper.sSessionId);
		 
		return bRet;
	}
}
