/*
 * Runs JSON requests off the UI thread. request() wraps a bean and its Handler in a CmdTask and
 * appends it to the Executor's lock-guarded queue, and the Executor's single worker thread keeps
 * taking the head task and running requestHTTP on it. requestHTTP builds the request body and
 * fetches a result, either from a fixed emergency URL or through JSONHttpsConnection. It posts the
 * bean back to the task's Handler and only then removes the task from the queue. The worker stops
 * itself after more than 30 seconds with no new request and an empty queue, and the next request()
 * starts it again on a new thread.
 */
package com.solletia.http;

import android.os.Handler;
import android.os.Message;

import com.solletia.common.UiHelper;
import com.solletia.constants.C;
import com.solletia.constants.Log;
import com.solletia.data.JSONBean;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;

public class JSONWebService {
	private static final String TAG = "JSONWebService";
	/**
	 * Shared by all instances, so task ids are unique across services and start at 1.
	 */
	final static AtomicLong TASK_ID_SEQ = new AtomicLong();
	
	/**
	 * Time of the latest request() in milliseconds; 0 means no request since the last setRun,
	 * which turns off the idle shutdown in isSleep.
	 */
	public long lTimeRequest = 0;
	final Executor executor;
	
	public JSONWebService() {
    	lTimeRequest = 0;
    	// The Executor constructor starts the worker thread at once, so a new service already has
    	// a running, idle worker.
    	executor = new Executor();
	}	

	public void setRun(boolean bRun)
	{
    	// Zeroing here keeps a restarted worker from reading the old request time and stopping
    	// itself straight away.
    	lTimeRequest = 0;
		executor.setRun(bRun);
	}

    /**
     * UI 의 멈춤을 방지 하기 위해서 요청을 큐에 넣고 별도 Thread에서 비동기식으로 처리 한다.
     */
    public void request(JSONBean bean, Handler uiHandler) {
    	// 호출될때 Thread는 Down된것으로 간주하고,
    	// Thread가 구동 Flag가 켜져있지 않는한,,, Run 시킨다.
    	if( !executor.run.get() ) setRun(true);
    	
    	// Set after any restart above, so the 30-second idle window counts from this call.
    	lTimeRequest = System.currentTimeMillis();
    	
    	JSONWebService.CmdTask task = new JSONWebService.CmdTask(bean, uiHandler);
    	
    	Log.d(TAG, "##########################################################################");
    	Log.d(TAG, "##### request bean X-Head [ " + bean.xHead + "]");
    	Log.d(TAG, "##### request bean X-Head [ " + bean.xHead + "]");
    	Log.d(TAG, "##### request bean X-Head [ " + bean.xHead + "]");
    	Log.d(TAG, "##### request bean X-Head [ " + bean.xHead + "]");
    	Log.d(TAG, "##### request bean X-Head [ " + bean.xHead + "]");
    	Log.d(TAG, "##### request bean X-Head [ " + bean.xHead + "]");
    	Log.d(TAG, "##### request bean X-Head [ " + bean.xHead + "]");
    	Log.d(TAG, "##### request bean X-Head [ " + bean.xHead + "]");
    	Log.d(TAG, "##### request bean X-Head [ " + bean.xHead + "]");
    	Log.d(TAG, "##### request bean X-Head [ " + bean.xHead + "]");
    	Log.d(TAG, "##### request bean X-Head [ " + bean.xHead + "]");
    	Log.d(TAG, "##### request bean x-VER  [ " + bean.xVer  + "]");
    	Log.d(TAG, "##### request bean X-Tos  [ " + bean.xTos  + "]");
    	Log.d(TAG, "##########################################################################");
    	
    	// Tasks run in arrival order, one at a time, so a slow request delays every task queued
    	// behind it.
    	executor.add(task);
    }
	
    /**
     * 지정 Handler에 서 요청한 데이터를 모두 지운다.
     */
    public void requestCancelJob(Handler uiHandler) {
    	// Matches Handlers by reference. A task whose request is already running is taken off the
    	// queue, but the cancelled flag is only checked at the start of requestHTTP, so that
    	// request still completes and its message is still sent.
    	executor.cancelJob(uiHandler);
    }
    
    /**
     * 큐에 대기중인 모든 행렬을 초기화 한다.
     */
    public void requestCancelJob() {
    	executor.cancelJob();
    }
    
    /**
     * Runs on the worker thread while the task is still at the head of the queue; the final
     * stopCmd is what lets the worker move on to the next task.
     */
    void requestHTTP(CmdTask task) {
    	// A task cancelled while waiting is dropped here and its Handler gets no message.
    	if( executor.isTaskDead(task) || task.bean==null || task.bean.hashIn==null ) {
    		executor.stopCmd(task, "Invalid task");
    		return;
    	}
    	
    	String sJSONRequest ="";
    	// A prebuilt jsonRequest string takes priority; otherwise the hashIn map is serialized as
    	// one JSON object.
    	if(!UiHelper.isEmpty(task.bean.jsonRequest))
    		sJSONRequest = task.bean.jsonRequest;
    	else {
       		JSONObject requestJSON = new JSONObject(task.bean.hashIn);
    		sJSONRequest = requestJSON.toString();
    	}
    	
    	// EMERGENCY 요청은 비상용 서버에서 결과를 받아온다.
    	if(task.bean.xTos.equalsIgnoreCase("EMERGENCY")) {
        	// The emergency path ignores the built request body and fetches a fixed document;
        	// "200" is set by hand so that a good result follows the same success path below.
        	String sResult = new HttpConnection().run("http://app.example/app/emergency/json.txt");
    		if(!UiHelper.isEmpty(sResult) && !sResult.equals("ERROR")) {		// "ERROR": HttpConnection 실패 값
	 	  		task.bean.jsonResult = sResult;
	 	  		task.bean.xStatus = "200";
	 	  	} else {
	 	  		task.bean.jsonResult = "";
	 	  		task.bean.xStatus = "CONN_FAIL_EMERGENCY_SERVER";
	 	  	}
    	}	    		
 	  	else {
 	  		JSONHttpsConnection httpConnect = new JSONHttpsConnection();
 	  		// The returned bean replaces the task's bean, so the message below carries whatever
 	  		// object JSONHttpsConnection returns, including its xStatus.
 	  		task.bean = httpConnect.run(task.bean, sJSONRequest);
 	  		
 	  		Log.d(TAG,"[requestHTTP]---------------------------------------------->");
 	  		Log.d(TAG,"+++ bHomeboy: "+ UiHelper.bHomeBoyMember);
 	  		Log.d(TAG,"+++ sJSONRequest: "+ sJSONRequest.toString());
 	  		Log.d(TAG,"----------------------------------------------------------->");
 	  	}
 	  	
 	  	
		// arg1 reports the outcome: 0 when xStatus is exactly "200", and 1 for any other status,
		// including the emergency failure code. With a null Handler no message is sent, but the
		// task is still removed.
		if (task.bean.xStatus.equals("200")) {
			if (task.handler != null) {
				Message msg = Message.obtain(task.handler);
				msg.what = C.RET_CMD;
				msg.arg1 = 0;
				msg.obj = task.bean;
				task.handler.sendMessage(msg);
			}
		} else {
			if (task.handler != null) {
				Message msg = Message.obtain(task.handler);
				msg.what = C.RET_CMD;
				msg.arg1 = 1;
				msg.obj = task.bean;
				task.handler.sendMessage(msg);
				Log.d(TAG, "[receive HTTP] msg : " + msg);
			}
		}
		
		// Removes the finished task from the queue head; without this, nextTask would return the
		// same task and run it again.
		executor.stopCmd(task, "Receive result");
    }
    
    public void destroy() {
    	// Only stops the worker; a later request() sees the flag down and starts a new thread.
    	executor.destroy();
    }
        
    class CmdTask  implements Runnable {
        /**
         * Assigned when the task is built, so ids follow creation order.
         */
        final long id = TASK_ID_SEQ.incrementAndGet();
        /**
         * Set by stopCmd and both cancelJob methods; read only at the start of requestHTTP.
         */
        final AtomicBoolean cancelled = new AtomicBoolean();
        JSONBean bean;
    	Handler handler = null;    	
    	/**
    	 * Copied at construction, so toString keeps the original command even after bean is
    	 * replaced.
    	 */
    	String xTos = "";
    	
    	CmdTask(JSONBean bean, Handler uiHandler)
    	{
    		this.bean = bean;
    		this.handler = uiHandler;
      		this.xTos = bean.xTos;
    	}
    	
		@Override
		public void run() {
			requestHTTP(this);
		}	
		
        @Override
        public String toString() {
            StringBuilder buf = new StringBuilder();
            buf.append("CmdTask");
            buf.append("[");
            buf.append("id").append("=").append(id);
            buf.append(", ");
            buf.append("cmd").append("=").append(xTos);
            buf.append(", ");
            // Unlike cmd, this is read from the current bean, which may be the one returned by
            // JSONHttpsConnection.
            buf.append("ver").append("=").append(this.bean.xVer);
            buf.append(", ");
            buf.append("email").append("=").append(this.bean.sessionKey);
            buf.append("]");
            return buf.toString();        	
        }
    }        

    /**
     * Owns the worker thread and the task queue. Every queue change goes through lock, and run is
     * the flag the worker loop checks.
     */
    class Executor implements Runnable {
    	final ReentrantLock lock = new ReentrantLock();
    	final AtomicBoolean run =  new AtomicBoolean(true);
    	/**
    	 * The head is the task that is running or next to run; tasks leave only through stopCmd,
    	 * clear or cancelJob, not when they are taken.
    	 */
    	final ArrayList<Runnable> queue =  new ArrayList<Runnable>();
    	Thread thread;
    	
    	Executor() {
    		this.thread = new Thread(this);
    		thread.setName("TAPZIN.JSONWebService");
    		thread.start();
    	}
    	
    	public void setRun(boolean bRun)
    	{
    		UiHelper.addDebug(TAG, "", "Thread setRun = " +  bRun);
    		
    		// 멈춰있던 Thread를 다시 구동하는 경우 새 Thread를 띄운다.
    		boolean bRestart =(bRun && !this.run.get()) ? true : false;
    		this.lock.lock();
    		try {
	    		run.set(bRun);
	    		synchronized (run) {
	    			run.notifyAll();
	    		}
    		}finally {
    			this.lock.unlock();
    		}
    		
    		// The new thread takes over. An old thread still in its loop exits, because the loop
    		// requires thread to be the current thread.
    		if (bRestart) {
    			this.thread = new Thread(this);
    	    	thread.setName("TAPZIN.JSONWebService");
    			thread.start();
    		}
    		// When the worker stops itself through isSleep, this interrupts the worker's own
    		// thread, which then returns.
    		if( !bRun && this.thread != null) thread.interrupt();
    	}
    	
    	private boolean isSleep() {
    		long currentTime =  System.currentTimeMillis();
    		boolean bResult = false;
    		// Example: a last request at 1,000 ms and a current time of 32,000 ms gives 31,000 >
    		// 30,000, so the worker stops if the queue is empty; at exactly 30,000 it keeps
    		// running.
    		if( lTimeRequest ==0 ) return bResult;    		
        	long lTime = currentTime-lTimeRequest;
    		if( lTime > 30*1000 ) {
    			if( queue==null || queue.isEmpty()) bResult = true;    			
    		}
    		return bResult;
    	}
    	
        @Override
        public void run() {
		    try {
		    	// Each pass checks the idle timeout first, then runs the head task if there is
		    	// one.
		    	while (run.get() && thread == Thread.currentThread()) {	// 다시 띄운 Thread 가 있으면 이전 Thread 는 끝낸다
		    		// 마지막 요청 후 30초 이상 대기시 종료...
		    		if( isSleep() ) {
		    			setRun(false);
		    			return;
		    		}
	                Runnable req = nextTask();
	                if (req != null) {
	                    req.run();
	                }
		    	}		    
		    } catch (Throwable t) {
		        // An exception thrown by a task leaves the loop and ends this thread.
		        Log.e(TAG, "Throwable error :" + t.getLocalizedMessage());
		    }
        }	
        
        /** Next Request */	
        Runnable nextTask() {
        	this.lock.lock();
        	try {
            	if (this.queue.isEmpty()) return null;            	
            	// Peeks without removing, so the task stays queued while it runs.
            	return this.queue.get(0);    
            }finally {
    			this.lock.unlock();
    		}
        }
    
        /** clear the wait queue */
        public void clear() {
    		// Unlike cancelJob, this drops tasks without setting their cancelled flags.
    		this.lock.lock();
    		try {
	        	if( this.queue != null ) 
	        		this.queue.clear();   
    		}finally {
    			this.lock.unlock();
    		}
        }
    	
        /** append run command	  */
        public void add(CmdTask task) {
        	this.lock.lock();
    		try {
    			this.queue.add(task);
	    		synchronized (this.run) {
	    			this.run.notifyAll();
	    		}
    		}finally {
    			this.lock.unlock();
    		}
        }		
        
        /** cancel run command	 */
        public void cancelJob(Handler uiHandler) {
        	this.lock.lock();
    		try {
    			// queue에 등록된거중 cancel flag을 발동 시킨다.
	        	int iCnt = this.queue.size();  
	        	UiHelper.addDebug("__CANCEL_JOB", "cancelJob", "queue.size=" + iCnt);
	        	CmdTask task;
	        	// Walking backwards keeps the indexes of entries not yet visited valid after
	        	// remove(i).
	        	for( int i=iCnt-1;i>=0;i--)  // 역순으로 해야 remove()에서 문제가 없다.
	        	{
	        		// The cast holds because add only accepts CmdTask.
	        		task = (CmdTask) this.queue.get(i);
	        		// 호출한 Handler에 한하여 Cancel을 시킨다.
	        		if( task.handler!=uiHandler ) continue;
	        		
	        		if( task.bean!=null )
	        		 UiHelper.addDebug("__CANCEL_JOB", "["+task.bean.xTos+"]",  "->" + task.bean.sScreenName);
		        	task.cancelled.set(true);
		        	this.queue.remove(i);
	        	}
    		}finally {
    			this.lock.unlock();
    		}
        }
        
        /** Clear the Wait Queue. */
        public void cancelJob() {
        	int iCnt=0;
        	if(this.queue != null )
        		iCnt = this.queue.size();
        	// Returns early, without taking the lock, when nothing is queued.
        	if( iCnt == 0 ) return;
        	
        	lock.lock();
    		try {
    			// queue에 등록된거중 cancel flag을 발동 시킨다.	        	
	        	CmdTask task;
	        	
              	UiHelper.addDebug("__CANCEL_JOB", "cancelJob", "queue.size=" + iCnt);	        	
	        	for( int i=iCnt-1;i>=0;i--)  // 역순으로 해야 remove()에서 문제가 없다.
	        	{
	        		task = (CmdTask) this.queue.get(i);

	        		if( task.bean!=null )
	        		 UiHelper.addDebug("__CANCEL_JOB", "["+task.bean.xTos+"]",  "->" + task.bean.sScreenName);
		        	task.cancelled.set(true);
		        	this.queue.remove(i);
	        	}
    		}finally {
    			lock.unlock();
    		}
        }
        
        /** 타스크 Cancel 처리함 */
        // 특정 사유로 Cancel 처리한다.
        public void stopCmd(CmdTask task, String msg) {
        	this.lock.lock();
        	try {
            	if( task != null) {
            		task.cancelled.set(true);
            		// Removes by object identity, since CmdTask does not override equals; a task
            		// already removed by a cancel is left as it is.
            		this.queue.remove(task);
            	}                
            }finally {
            	this.lock.unlock();
    		}
        }
        
        /** check TASK STOP */	
        public boolean isTaskDead(CmdTask task) {
        	return task.cancelled.get();
        }
        
        public void destroy() {
        	// Queued tasks are discarded without being marked cancelled, and a task already
        	// running still completes and sends its message.
        	clear();
        	
        	// 구동 flag를 내리고 대기중인 Thread를 깨운다.
	        this.lock.lock();       
	        try {
	            // The worker sees the lowered flag at its next loop check; unlike setRun(false),
	            // there is no interrupt here.
	            run.set(false);
	            synchronized (run) {
	                run.notifyAll();
	            }
	        }finally {
	        	this.lock.unlock();
        	}  
        }        
    }
    
}
