/*
 * Runs a background worker that decodes cover, thumbnail and banner images for queued tasks and
 * posts each result as a message to the handler stored in the task. Callers queue work with
 * addTask, which stamps each new task with a sequence id and switches the current page name.
 * nextTask then drops queued tasks of other pages and picks the next one, and run decodes it and
 * removes it from the queue under the lock. The thread stops itself once the queue has stayed
 * empty for more than fifteen seconds after the last request, and setAlive can stop it earlier.
 */
package com.solletia.common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;

import com.solletia.constants.C;
import com.solletia.data.ImageCoverInfo;
import com.solletia.data.ImageTaskInfo;
import com.solletia.tapzinp.R;
import com.solletia.utils.FileUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.ReentrantLock;

public class ImageLoadingThread extends Thread {
	private String TAG = "StatThread";

	private Context context;
 	
	/**
	 * Shared across instances; incrementAndGet gives each newly queued task an id one above the
	 * previous one, so smaller ids mean older tasks.
	 */
	final static AtomicLong TASK_IMAGE_ID_SEQ = new AtomicLong();
	/**
	 * Maps each pending task to its sequence id. Keys compare by ImageTaskInfo equality, so a task
	 * equal to one already queued is not added again.
	 */
	private HashMap<ImageTaskInfo, Long> hashTask = new HashMap<ImageTaskInfo, Long>();
	
	final AtomicReference<Handler> currentHandler = new AtomicReference<Handler>();
	/**
	 * Page name whose tasks nextTask keeps; any task with another sName is removed from the queue.
	 */
	final AtomicReference<String> currentPageName = new AtomicReference<String>();
	
	final ReentrantLock lock = new ReentrantLock();
	final AtomicBoolean run = new AtomicBoolean(true);
	
	Paint paintBg = null; 
	Paint paintLine = null;
	
	/**
	 * Time of the last queued or started task. Zero means no request yet, which keeps isSleep from
	 * ending the thread.
	 */
	public long lTimeRequest = 0;

	ImageLoadingThread(Context context) {
		this.context = context;
		lTimeRequest = 0;
		this.setName("TAPZIN.ImageLoadingThread");
	}
	
	public void run() {
		run.set(true);
		// Each pass either handles one task or, when the queue is empty, loops again until isSleep
		// reports idle or setAlive(false) clears run.
		while (run.get()) {
			if(isSleep()) {
				run.set(false);
				break;
			}
			
			ImageTaskInfo info = null;
			try {
				if(hashTask != null && hashTask.size() != 0) {
					info = nextTask();
					
					if(info != null) {
						// 현재 시간 저장
						lTimeRequest = System.currentTimeMillis();
						
						// The paints are built on the first task and then reused; setAlive(false)
						// clears paintBg, so it is rebuilt after a restart.
						if(paintBg == null) {
							paintBg = new Paint();
							paintBg.setFlags(Paint.ANTI_ALIAS_FLAG);
							paintBg.setColor(Color.argb(255, 0xae, 0xae, 0xae));
							paintBg.setStyle(Paint.Style.STROKE);
						}
						 
						if(paintLine == null) {
							paintLine = new Paint();
							paintLine.setFlags(Paint.ANTI_ALIAS_FLAG);
							paintLine.setColor(Color.argb(45, 0x00, 0x00, 0x00));
							paintLine.setStyle(Paint.Style.STROKE);
						}
						
						Resources res = context.getResources();
						int iResW = 0, iResH = 0;
						// Default size: tasks whose page name contains "BookList" get the large
						// cover dimensions and others the medium ones. Only the crop and fallback
						// branches keep this choice; the other types pick their own size or ignore
						// it.
						if(info.sName.indexOf("BookList") >= 0) {
							iResW = res.getDimensionPixelSize(R.dimen.w_coverL);
							iResH = res.getDimensionPixelSize(R.dimen.h_coverL);
						} else {
							iResW = res.getDimensionPixelSize(R.dimen.w_coverM);
							iResH = res.getDimensionPixelSize(R.dimen.h_coverM);
						}
						
						if (info.type == ImageTaskInfo.TYPE_FULL_COVER) {
							iResW = res.getDimensionPixelSize(R.dimen.w_coverL);
							iResH = res.getDimensionPixelSize(R.dimen.h_coverL);
							loadingCropCover(info, iResW, iResH);
						}
						else if (info.type == ImageTaskInfo.TYPE_THUMBNAIL) {
							loadingThumbnail(info);
						}
						else if (info.type == ImageTaskInfo.TYPE_BG_COVER) {
							iResW = res.getDimensionPixelSize(R.dimen.w_coverBig);
							iResH = res.getDimensionPixelSize(R.dimen.h_coverBig);
							loadingCropCover(info, iResW, iResH);
						}
						else if (info.type == ImageTaskInfo.TYPE_SMALL_COVER) {
							iResW = res.getDimensionPixelSize(R.dimen.w_coverS);
							iResH = res.getDimensionPixelSize(R.dimen.h_coverS);
							loadingCropCover(info, iResW, iResH);
						}
						else if (info.type == ImageTaskInfo.TYPE_CROP_COVER) {
							loadingCropCover(info, iResW, iResH);
						}
						else if (info.type == ImageTaskInfo.TYPE_BANNER) {
							loadingBanner(info);
						}
						else {
							loadingCropCover(info, iResW, iResH);
						}
						
						// A task leaves the queue only after its image has been sent, so addTask
						// rejects an equal task while it is still being decoded.
						lock.lock();
						try {
							hashTask.remove(info);
						} finally {
							lock.unlock();
						}
					}
				}
			} catch (Exception e) {
				// A failing task is removed too, so the next pass does not pick the same task
				// again.
				if(info != null) {
					lock.lock();
					try {
						hashTask.remove(info);
					} finally {
						lock.unlock();
					}
				}
				e.printStackTrace();				
			}
		}
		
		UiHelper.stopImageThread();
		
	}

	/**
	 * Decodes the saved thumbnail of info.iPageNo, frames it at thumbnail size and sends it with
	 * the page number in arg1.
	 */
	private void loadingThumbnail(ImageTaskInfo info) {
		Resources res = context.getResources();
		// 썸네일 로딩
		Bitmap bmp = FileUtil.loadThumbnail(info.iPageNo);
		
		if(bmp != null) {
			int iAlign = C.ALIGN_CENTER;
			
			// In double page mode page 0 stands alone and is centred, even pages sit on the right
			// and odd pages on the left. For example, page 4 gets ALIGN_RIGHT and page 3 gets
			// ALIGN_LEFT. Single page mode always centres.
			if(PageManager.pageMode == C.PAGE_TYPE_DOUBLE) {
				if(info.iPageNo == 0) {
					iAlign = C.ALIGN_CENTER;
				} else if( info.iPageNo != 0 && info.iPageNo % 2 == 0) {
					iAlign = C.ALIGN_RIGHT;
				} else {
					iAlign = C.ALIGN_LEFT;
				}
			}
			
			int iResW = res.getDimensionPixelSize(R.dimen.w_thumbnail);
			int iResH = res.getDimensionPixelSize(R.dimen.h_thumbnail);
			BitmapDrawable drawable = FileUtil.getThumbmailDrawable(bmp, iResW, iResH, iAlign, 5, paintBg);

			if(bmp != null) {
				bmp.recycle();
			}

			if(info.handler != null) {
					Message msg = Message.obtain(info.handler);
					msg.what = C.RET_IMAGE_TASK;
					msg.arg1 = info.iPageNo;
					msg.obj = drawable;
					info.handler.sendMessage(msg);
			} else {
				// With no handler to receive it, the drawable's bitmap is recycled at once instead
				// of being kept.
				Bitmap bmpTemp = drawable.getBitmap();
				if(bmpTemp != null) {
					bmpTemp.recycle();
				}
			}
		}

	}

	/**
	 * Scales the cover at sCoverPath into a centred full cover with the given margin and sends it
	 * as an ImageCoverInfo, with the task type in arg1 and the id parsed from the page name in
	 * arg2.
	 */
	private void loadingFullCover(ImageTaskInfo info, int iResW, int iResH, int iMargin) {
		// 원본 이미지 로딩
		Bitmap bmp = FileUtil.loadCoverImage(info.sCoverPath);
		if(bmp != null) {
			BitmapDrawable drawable = FileUtil.getBitmapFullCover(bmp, iResW, iResH, C.ALIGN_CENTER, iMargin, paintBg);
			if(bmp != null) {
				bmp.recycle();
			}
			if(info.handler != null) {
				String sTemp = "";
				// 북리스트의 경우 북아이디 분리
				if(!UiHelper.isEmpty(info.sName)) {
					// Takes the text after the first underscore as the book id, so "BookList_42"
					// gives arg2 = 42. A name with no underscore leaves the text empty, and arg2
					// becomes -1.
					int iPos = info.sName.indexOf("_");
					if(iPos >= 0 && iPos < info.sName.length()) {
						sTemp = info.sName.substring(iPos + 1);
					}
				} 
				
				ImageCoverInfo retObj = new ImageCoverInfo(info.sCoverPath, info.type, info.idNo, drawable);
				Message msg = Message.obtain(info.handler);
				msg.what = C.RET_IMAGE_TASK;
				msg.arg1 = info.type;
				if(!UiHelper.isEmpty(sTemp)) {
					msg.arg2 = Integer.valueOf(sTemp);
				} else {
					msg.arg2 = -1;
				}
				msg.obj = retObj;
				info.handler.sendMessage(msg);
			} else {
				Bitmap bmpTemp = drawable.getBitmap();
				if(bmpTemp != null) {
					bmpTemp.recycle();
				}
			}
		}
	}

	/**
	 * Crops the cover, top aligned, to iResW by iResH and sends it the same way as
	 * loadingFullCover. Bookmark tasks read the thumbnail file at sCoverPath instead of the cover
	 * image.
	 */
	private void loadingCropCover(ImageTaskInfo info, int iResW, int iResH) {
		// 원본 이미지 로딩
		Bitmap bmp = null;
		
		if(info.type == ImageTaskInfo.TYPE_BOOKMARK) {
			bmp = FileUtil.loadThumbnail(info.sCoverPath);
		} else {
			bmp = FileUtil.loadCoverImage(info.sCoverPath);
		}
		if(bmp != null) {
			BitmapDrawable drawable = FileUtil.getBitmapCoverCrop(bmp, iResW, iResH, C.ALIGN_TOP, paintBg, paintLine);
			if(bmp != null) {
				bmp.recycle();
			}

			if(info.handler != null) {
				String sTemp = "";
				// 북리스트의 경우 북아이디 분리
				if(!UiHelper.isEmpty(info.sName)) {
					int iPos = info.sName.indexOf("_");
					if(iPos >= 0 && iPos < info.sName.length()) {
						sTemp = info.sName.substring(iPos + 1);
					}
				} 
				
				ImageCoverInfo retObj = new ImageCoverInfo(info.sCoverPath, info.type, info.idNo, drawable);
				Message msg = Message.obtain(info.handler);
				msg.what = C.RET_IMAGE_TASK;
				msg.arg1 = info.type;
				// Only an all-digit suffix is parsed, so a suffix such as "abc" sends -1.
				if(sTemp.matches("\\d+")) {
					msg.arg2 = Integer.valueOf(sTemp);
				} else {
					msg.arg2 = -1;
				}
				msg.obj = retObj;
				info.handler.sendMessage(msg);
			} else {
				Bitmap bmpTemp = drawable.getBitmap();
				if(bmpTemp != null) {
					bmpTemp.recycle();
				}
			}
		}
	}

	/**
	 * Sends the cover image unscaled, wrapped in a drawable; arg2 is not set.
	 */
	private void loadingBanner(ImageTaskInfo info) {
		Bitmap bmp = FileUtil.loadCoverImage(info.sCoverPath);
		if(bmp != null) {
			BitmapDrawable drawable = new BitmapDrawable(bmp);
			
			if(info.handler != null) {
				ImageCoverInfo retObj = new ImageCoverInfo(info.sCoverPath, info.type, info.idNo, drawable);
				Message msg = Message.obtain(info.handler);
				msg.what = C.RET_IMAGE_TASK;
				msg.arg1 = info.type;
				msg.obj = retObj;
				info.handler.sendMessage(msg);
			} else {
				Bitmap bmpTemp = drawable.getBitmap();
				if(bmpTemp != null) {
					bmpTemp.recycle();
				}
			}
		}
	}
	
	/**
	 * Returns true only when a request has been made, more than 15000 ms have passed since it, and
	 * the queue is empty. For example, with a last request at 10000 ms and an empty queue, the
	 * thread stops from 25001 ms on.
	 */
	private boolean isSleep() {
		long current = System.currentTimeMillis();
		long gapTime = current - lTimeRequest;

		if(lTimeRequest == 0) {
			return false;
		}

		if(gapTime > 15000)  { // 추가 태스크 요청이 없는 상태의 대기 시간 (15초)
			if(hashTask == null || hashTask.size() == 0) {
				return true;			
			}
		}
		
		return false;
	}
	
	/**
	 * Resetting lTimeRequest to zero keeps isSleep from stopping the thread until a new request
	 * arrives. Passing false also ends the run loop after its current pass and forgets the current
	 * handler and page.
	 */
	public void setAlive(boolean bAlive) {
		lTimeRequest = 0;
		run.set(bAlive);
		if (!bAlive) {
			if(currentHandler != null) {
				currentHandler.set(null);
			}
			
			if(currentPageName != null) {
				currentPageName.set(null);
			}
			
			paintBg = null; 
		}
	}

	/**
	 * Records the page that now owns the queue; nextTask drops tasks whose sName differs. Both
	 * references are notified in case another thread waits on them.
	 */
	public void setCurrent(Handler handler, String sPageName) {
		currentHandler.set(handler);
		currentPageName.set(sPageName);
		synchronized (currentHandler) {
			currentHandler.notifyAll();
		}
		synchronized (currentPageName) {
			currentPageName.notifyAll();
		}
	}

	/**
	 * Chooses the next task without removing it. Among thumbnails, the one whose page number is
	 * closest to the current page wins, so with current page 10, page 9 beats page 14. Any other
	 * task replaces the pick when its sequence id is below lNext. Tasks of other pages are
	 * collected during iteration and removed afterwards, because removing them from the map inside
	 * the key iteration would break the iterator.
	 */
	public ImageTaskInfo nextTask() {
		if(hashTask != null && hashTask.size() != 0) {
			ImageTaskInfo ret = null;
			long lNext = -1L;

			Iterator<ImageTaskInfo> iterator = hashTask.keySet().iterator();
			ArrayList<ImageTaskInfo> arrCancel = null;
			
			lock.lock();
			try {
				ImageTaskInfo entry;
				Long id;
				int     iCurPageNo = PageManager.getCurrentPageNo();
				
				while (iterator.hasNext()) {
					if ((entry = iterator.next()) == null) {
						continue;
					}
					
					/* 선택한 메뉴가 다르면 대기열에서 삭제 */
					if(!entry.sName.equals(currentPageName.get())) {
						if(arrCancel == null) {
							arrCancel = new ArrayList<ImageTaskInfo>();
						}
						arrCancel.add(entry);
						continue;
					}
					
					/* Thumbnail 관련 처리 */
					if (entry.type == ImageTaskInfo.TYPE_THUMBNAIL) {
						if(ret == null) {
							ret = entry;
							lNext = entry.iPageNo;
						} else {
							if((Math.abs(entry.iPageNo - iCurPageNo)) < (Math.abs(ret.iPageNo - iCurPageNo))) {
								ret = entry;
							}
						}
						
						continue;
					} 
					
					id = hashTask.get(entry);

					if(ret == null) {
						ret = entry;
						lNext = id;
					} else {
						if(id != null && id < lNext) {
							lNext = id;
							ret = entry;
						}
					}
				}
			} finally {
				lock.unlock();
			}

			/* 대기열에서 삭제 처리 */
			if(arrCancel != null && arrCancel.size() > 0) {
				lock.lock();
				try {
					for(ImageTaskInfo t : arrCancel) {
						hashTask.remove(t);
					}
				} finally {
					lock.unlock();
				}
			}
			
			return ret;
		}

		return null;
	}

	/**
	 * Queues task for sPageName unless an equal task is already queued. Only a new task switches
	 * the current handler and page, which makes nextTask drop the tasks of the page shown before.
	 * The timestamp is refreshed even for a duplicate, which postpones the idle stop.
	 */
	public void addTask(Handler handler, String sPageName, ImageTaskInfo task) {
		if (hashTask != null) {
			lock.lock();
			lTimeRequest = System.currentTimeMillis();
			try {
				boolean bContain = hashTask.containsKey(task);
				if(!bContain) {
					setCurrent(handler, sPageName);
					long id = TASK_IMAGE_ID_SEQ.incrementAndGet();
					hashTask.put(task, id);
				}
			} finally {
				lock.unlock();
			}
		}
	}

}
