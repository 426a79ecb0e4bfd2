package com.solletia.data;

/**
 * 이벤트 <br/>
 */
public class EventInfo {

	public String E_TYPE;
	/** 이벤트 시작기간 */
	public String E_START;
	/** 이벤트 종료기간 */
	 public String E_END;  
	/** 이벤트 안내 텍스트 */
	 public String E_NOTICE;
	/** 이벤트 경품 텍스트 */
	 public String E_PRIZE;           
	/** 이벤트 설명 텍스트 */
	 public String E_DESC;
	/** 이벤트 결과 텍스트 */
	 public String E_RESULT;
	/** 이벤트 베너 id값 */
	 public String BNR_ID;
	/** 이벤트 베너 name */
	 public String BNR_NAME;
	/** 이벤트 베너 타입/actiontype */
	 public String BNR_TYP;
	/** 이벤트 베너 ORDER 값 */
	 public String BNR_ORD;
	
	/** 이벤트 베너 url 값 */
	 public String BNR_URL;
	
	/** 이벤트 베너 웹뷰url 값 */
	 public String BNR_W_URL;

	/** 이벤트 베너 웹뷰타입 값 */
	 public String BNR_W_TY;

	/** 이벤트 베너 하단 배경 값 */
	 public String BNR_B_URL;
	
	 /**
	  * Every parameter is a String, so swapping two arguments still compiles. The order must
	  * follow the field order.
	  */
	 public EventInfo(
			String E_TYPE,
			String E_START,
			String E_END,
			String E_NOTICE,
			String E_PRIZE,
			String E_DESC,
			String E_RESULT,
			String BNR_ID,
			String BNR_NAME,
			String BNR_TYP,
			String BNR_ORD,
			String BNR_URL,
			String BNR_W_URL,
			String BNR_W_TY,
			String BNR_B_URL
			 )
	 {
		 this.E_TYPE = E_TYPE;
		 this.E_START = E_START;
		 this.E_END = E_END;
		 this.E_NOTICE = E_NOTICE;
		 this.E_PRIZE = E_PRIZE;
		 this.E_DESC = E_DESC;
		 this.E_RESULT = E_RESULT;
		 this.BNR_ID = BNR_ID;
		 this.BNR_NAME = BNR_NAME;
		 this.BNR_TYP = BNR_TYP;
		 this.BNR_ORD = BNR_ORD;
		 this.BNR_URL = BNR_URL;
		 this.BNR_W_URL = BNR_W_URL;
		 this.BNR_W_TY = BNR_W_TY;
		 this.BNR_B_URL = BNR_B_URL;
	 }
	 /**
	  * Copies each field reference. The fields are public and not final, so reassigning one in
	  * either object leaves the other unchanged.
	  */
	 public EventInfo(EventInfo info)
	 {
		 this.E_TYPE = info.E_TYPE;
		 this.E_START = info.E_START;
		 this.E_END = info.E_END;
		 this.E_NOTICE = info.E_NOTICE;
		 this.E_PRIZE = info.E_PRIZE;
		 this.E_DESC = info.E_DESC;
		 this.E_RESULT = info.E_RESULT;
		 this.BNR_ID = info.BNR_ID;
		 this.BNR_NAME = info.BNR_NAME;
		 this.BNR_TYP = info.BNR_TYP;
		 this.BNR_ORD = info.BNR_ORD;
		 this.BNR_URL = info.BNR_URL;
		 this.BNR_W_URL = info.BNR_W_URL;
		 this.BNR_W_TY = info.BNR_W_TY;
		 this.BNR_B_URL = info.BNR_B_URL;
	 }
}
