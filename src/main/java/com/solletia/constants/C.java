/*
 * Collects the app's shared constants in one class with no methods: debug switches, service
 * endpoints, request and response field names, intent extra keys, numeric codes for actions, task
 * results, dialogs, menus and states, and the server's error and transaction codes. Almost every
 * field is a static final primitive or string, which Java copies at compile time into each class
 * that reads it, so an edited value only takes effect once those readers are recompiled. SD_PATH
 * is the one final computed at runtime, from the external-storage directory when C is first
 * loaded. The four zoom levels are non-final, writable shared state.
 */
package com.solletia.constants;

import android.os.Environment;

import java.io.File;

//*****************************************************************************************
//------------------------------------------------------------------------------------------
// title : 서버로 부터 원하는 결과를 가져오기 위한 정보 
// 
// @ Constants Define
//    Activity Name, Request Parameter, Request Value
//------------------------------------------------------------------------------------------
//*****************************************************************************************
public class C {

	//------------------------------------------------------------------------------------------
	// Constants Debug Condition 
	//------------------------------------------------------------------------------------------
	public static final boolean DEBUG				= true;
	/**
	 * MODE_REVIEW stands apart from DEBUG. Because both are compile-time constants, an if on
	 * either one lets the compiler drop the branch that the fixed value makes dead.
	 */
	public static final boolean MODE_REVIEW			= false;
	
	// CONSTANT GROUP DEBUG
	public static final boolean D_CORE				= false;	// GroupHome, GroupMagazine, GroupFack
	public static final boolean D_VIEW				= false;	// OnePaperViewer, PdfViewHandler, PdfViewer

	/**
	 * Each group switch is independent: nothing in this class ties it to DEBUG, so any combination
	 * with DEBUG has to happen where the flag is read.
	 */
	public static final boolean D_FILE				= true;	// File IO, BitmapManager
	public static final boolean D_HTTP				= true;	// GiveUpHttpTask, HttpManager
	public static final boolean D_DB				= true;	// ViewerDbHandler
	public static final boolean D_CACHE				= false;	// ViewerCacheHandler
	public static final boolean D_ZOOM				= false;	// PdfSwicther
	public static final boolean D_DATA				= true;	// Responser,Requestor

	public static final boolean D_DOWNLOAD			= true;	// Downloader, PdfDownloader
	public static final boolean D_VIEWER			= false;	// Viewer
	public static final boolean D_GCM				= true;	// GCM


	//------------------------------------------------------------------------------------------
	// CONSTANTS HTTP Log and GoogleAnalytics  
	//------------------------------------------------------------------------------------------
	//모바일 앱 구글 어낼리틱스.
		public static final boolean D_STAT				= false;	// Post.CountTask
		/**
		 * Both statistics switches are off, unlike most of the data-path group switches above
		 * them.
		 */
		public static final boolean D_ANAL				= false;

		
	//------------------------------------------------------------------------------------------
	// CONSTANTS HTTP Define Parameter Action Name 
	//------------------------------------------------------------------------------------------
	 public static final int PAGE_SIZE  						= 15; // 읽기 Page 버퍼수
	 /**
	  * The analytics and push sender identifiers are string literals, so they are embedded into
	  * each reading class at compile time, and replacing them means rebuilding those classes too.
	  */
	 public static final String GOOGLE_ANALYTICS_ID  = "YOUR_GOOGLE_ANALYTICS_ID";
	 public static final String GCM_SENDER_ID  		= "YOUR_GCM_SENDER_ID";
	//------------------------------------------------------------------------------------------
	// Constansts SeverConnection Url 
	//------------------------------------------------------------------------------------------

	// 운영 서버 start---------- :
	public static final String TAPZIN_SERVER  		= "http://api.reader.example:80/service";	// Paper 버전별 정보(SemiMagazine 목록, Error Msg 정보,..)
	public static final String TAPZIN_LOGIN_SERVER  	= "https://api.reader.example:443/service";	// MemLogin, MemPass, ServiceOut, MemNewID, 
	public static final String TAPZIN_STAT_SERVER  	= "http://api.reader.example:80/service";	// 데이터 로그 주소. Paper Cnt Url
	// 운영 서버 end---------- 
	 // facebook key
	 public static final String KEY_FACEBOOK_CONN  		= "_FACEBOOK_CONN"; // page key
	 /**
	  * Both social-page keys start with an underscore, which none of the uppercase server field
	  * names in this class do, so they cannot equal one of those names.
	  */
	 public static final String KEY_FACEBOOK_TOKEN  	= "_FACEBOOK_TOKEN"; // page Token
	//------------------------------------------------------------------------------------------
	// CONSTANTS Program Action Name
	//------------------------------------------------------------------------------------------
	public static final int	ACTION_EXIT					= 100;
	/**
	 * Action codes step by hundreds from 100 to 600, then jump to 900 and 901. All are distinct,
	 * so one switch can dispatch them.
	 */
	public static final int ACTION_DOWNLOAD				= 200;
	public static final int ACTION_SHORTCUT				= 300;
	public static final int ACTION_PLAYER				= 400;
	public static final int ACTION_PDF_PLAYER			= 500;
	public static final int ACTION_FILE_UPLOAD			= 600;
	public static final int ACTION_CLOSE_AD				= 900;
	public static final int ACTION_BOOK_LINK				= 901;
	//join
	public static final int AGREEMENT 					= 1;

	//------------------------------------------------------------------------------------------
	// CONSTANTS Request Action Name  Signin_Up & Download.json Name TAPZIN_SERVER
	//------------------------------------------------------------------------------------------
	public static final String TYPE_P 					= "P"; 	// Phone
	public static final String TYPE_U 					= "U"; 	// pad Type  user.json Name
	
	/**
	 * The default version is a string, so it is compared as text, not as a number.
	 */
	public static final String DEF_X_VER 				= "2.0";

	/**
	 * Push message types are exact, case-sensitive strings, so a type sent with different casing
	 * matches none of the three.
	 */
	public static final String GCM_TYPE_VIEW 			= "VIEW";		// 뷰어로 이동
	public static final String GCM_TYPE_BOOKLIST_VIEW 	= "BOOK_LIST";		// 리스트로 이동
	public static final String GCM_TYPE_TAPZIN_NOTI_VIEW = "TAP_NOTI";	// 탭존 공지 팝업
	
	/**
	 * The delays are in milliseconds, as the ten-minute entry's arithmetic shows, so 5000 is five
	 * seconds.
	 */
	public static final int DELAY_TIME5S				= 5000;
	public static final int DELAY_TIME3S				= 3000;
	public static final int DELAY_TIME2S				= 2000;
	public static final int DELAY_TIME1S				= 1000;
	/**
	 * 10*60*1000 evaluates to 600000, the millisecond count for ten minutes. DELAY_TIME1M below is
	 * 60000, and both fit easily in an int.
	 */
	public static final int DELAY_TIME10M				= 10*60*1000;// 10 min
	public static final int DELAY_TIME1M				= 60*1000;

	public static final int DELAY_TIME05MS				= 500;
	/**
	 * DELAY_TIME103MS holds 130, so in ascending order the short delays are 100, 130, 200 and 500.
	 */
	public static final int DELAY_TIME103MS				= 130;
	public static final int DELAY_TIME01MS				= 100;
	public static final int DELAY_TIME02MS				= 200;
		
	/**
	 * The dispatch interval is a bare 300 with no unit in its name; INTERVAL_STAT_THREAD below
	 * holds the same number.
	 */
	public static final int iDispatchInterval			= 300;
		
	//------------------------------------------------------------------------------------------
	// CONSTANTS  Request Parameter Name(Request Key)
	//------------------------------------------------------------------------------------------
	public static final	String	KEY_TYPE					  = "TYPE";

	/**
	 * The key string is PLAY_URL rather than URL, matching the PLAY_ prefix of KEY_POSITION and
	 * KEY_CALL_TYPE. SHARED_URL and IMG_URL name different fields.
	 */
	public static final String KEY_URL				  		  = "PLAY_URL";
	public static final String KEY_MED				  		  = "MED";
	
	
	/**
	 * RES_K and RES_ZIP extend the RES base with suffixes. Each is its own exact key, so a lookup
	 * must use the full string.
	 */
	public static final String KEY_RES				  		  = "RES";
	public static final String KEY_RES_K						  = "RES_K";
	public static final String KEY_RES_ZIP					  = "RES_ZIP";
	
	/**
	 * The background fields share the BG_ prefix, and they pair a W_TY type field with a W_URL
	 * field just as the banner keys do.
	 */
	public static final String KEY_BG_YN					  	  = "BG_YN";
	public static final String KEY_BG_W_TY 					  = "BG_W_TY";				// 배경 URL 타입
	public static final String KEY_BG_W_URL 					  = "BG_W_URL";				// 배경 URL
	public static final String KEY_BG_TITLE 					  = "BG_TITLE";				// 배경 타이틀
	public static final String KEY_BG_SUB_TITLE 				  = "BG_SUB_TITLE";			// 배경 부제목
	public static final String KEY_BG_DESC 					  = "BG_DESC";				// 배경 내용
	public static final String KEY_BG_ICON_PATH 			  = "BG_ICON_PATH";			// 아이콘 이미지
	public static final String KEY_BG_IMG_PATH 				  = "BG_IMG_PATH";			// 배경 이미지
	
	/**
	 * L_IMG_PATH and L_PRE_IMG_PATH differ only by PRE_, the same pairing that S_IMG_PATH and
	 * S_PRE_IMG_PATH use further down.
	 */
	public static final String KEY_L_IMG_PATH 				  = "L_IMG_PATH";
	public static final String KEY_L_NAME  					  = "L_NAME";
	public static final String KEY_L_PRE_IMG_PATH			  = "L_PRE_IMG_PATH";
	
	public static final String KEY_PU_YM  					  = "PU_YM";
	public static final String KEY_CCNT  						  = "CCNT";

	
	// Advertise 관련 Key 
	public static final String KEY_BNR    					  	  	= "BNR";		   // Advertise(Array)
	/**
	 * The keys for individual banner entries all carry the BNR_ prefix, which sets them apart from
	 * the bare BNR array key above.
	 */
	public static final String KEY_BNR_ID						  = "BNR_ID";
	public static final String KEY_BNR_NAME						  = "BNR_NAME";
	public static final String KEY_BNR_ORD						  = "BNR_ORD";
	public static final String KEY_BNR_TIME						  = "BNR_TIME";

	public static final String KEY_BNR_W_TY 					  = "BNR_W_TY";				// Advertise.WEBTYPE
	public static final String KEY_BNR_W_URL 					  = "BNR_W_URL";				// Advertise.WEBURL
	public static final String KEY_BNR_URL						  = "BNR_URL";
	public static final String KEY_BNR_B_URL					  = "BNR_B_URL";
	public static final String KEY_BNR_URL_H						  = "BNR_URL_H";
	public static final String KEY_BNR_TYP						  = "BNR_TYP";			// 배너 타입( Target )
	public static final String KEY_BNR_IS_ORD					  = "BNR_IS_ORD";				// 광고 여부 
	//ORD_TY		String	Y	이미지 타입. - S: 뷰어 배너, A: 앱 광고, T : 타이틀, D : 동영상
	public static final String KEY_ORD_TY						  = "ORD_TY";
	
	// 동영상 공유방식
	public static final String KEY_VID_BNRS						  = "VID_BNRS";			// 동영상 형식,   
	/**
	 * The download banner keys mirror the banner keys above with a DWN_ prefix. They have no ORD,
	 * TIME, B_URL or IS_ORD counterpart, and they add DWN_BNR_VID_URL.
	 */
	public static final String KEY_DWN_BNR_ID					  = "DWN_BNR_ID";		// 동영상 공유방식
	public static final String KEY_DWN_BNR_NAME					  = "DWN_BNR_NAME";
	public static final String KEY_DWN_BNR_W_TY 				  = "DWN_BNR_W_TY";				// Advertise.WEBTYPE
	public static final String KEY_DWN_BNR_W_URL 				  = "DWN_BNR_W_URL";				// Advertise.WEBURL
	public static final String KEY_DWN_BNR_URL					  = "DWN_BNR_URL";
	public static final String KEY_DWN_BNR_URL_H				  = "DWN_BNR_URL_H";
	public static final String KEY_DWN_BNR_TYP					  = "DWN_BNR_TYP";			// 배너 타입( Target )
	
	
	// 브라우져 공유 방식
	public static final String KEY_DWN_BNR_VID_URL 			  = "DWN_BNR_VID_URL";			// 동영상 링크
	public static final String KEY_LINK								= "LINK";		// 연관 도서
	public static final String KEY_LINK_TYPE						  = "LINK_TYPE";
	/**
	 * INFO and LINK_URL carry the same trailing note but are distinct keys. KEY_LINK_INFO's string
	 * is plain INFO, without the LINK_ prefix.
	 */
	public static final String KEY_LINK_INFO		  				= "INFO"; // FACEBOOK 의 경우에는 LINK_URL 의 값으로 해당 유저의 page key,. FB page id 
	public static final String KEY_LINK_URL		  				= "LINK_URL"; // FACEBOOK 의 경우에는 LINK_URL 의 값으로 해당 유저의 page key,. FB page id 
	
	public static final String KEY_APP_URL						  = "APP_URL";
	/**
	 * KEY_APP_VER maps to APP_C_VER, not APP_VER, so lookups must go through the constant rather
	 * than a spelled-out name.
	 */
	public static final String KEY_APP_VER						  = "APP_C_VER";

	//------------------------------------------------------------------------------------------
	// CONSTANTS Req Parameter for Download Action Param Name
	//------------------------------------------------------------------------------------------	
	public static final String IMG_PARAM				= "IMG";

	//------------------------------------------------------------------------------------------
	// CONSTANT Timeout
	//------------------------------------------------------------------------------------------
	public static final int READ_TIMEOUT					= 10*4000; // 연속해서 실행할 Http 타임 아웃 설정 
	/**
	 * READ_TIMEOUT's 10*4000 is 40000, twice WRITE_TIMEOUT's 20000. TIMEOUT further down repeats
	 * the 20000.
	 */
	public static final int WRITE_TIMEOUT				= 20000;
	/**
	 * The thread timeouts are small counts of 15 or 30, with no unit stated. TIMEOUT_HTTP_THREAD
	 * is double the others.
	 */
	public static final int TIMEOUT_STAT_THREAD			= 15;
	public static final int TIMEOUT_DECODING_THREAD		= 15;
	public static final int INTERVAL_STAT_THREAD 		= 300;
	public static final int TIMEOUT_HTTP_THREAD			= 30;
	public static final int TIMEOUT_IMAGE_THREAD		= 15;

	//------------------------------------------------------------------------------------------
	// CONSTANT Task Return Value
	//------------------------------------------------------------------------------------------
	public static final int RET_CMD						= 1;
	/**
	 * Task result codes run from 1 to 8 and from 10 to 11, with 9 unused. RET_UNZIP_SUCCESS and
	 * RET_UNZIP_FAIL continue at 12 and 13, so every RET_ code is unique and a single handler can
	 * tell them all apart.
	 */
	public static final int RET_DOWNLOAD				= 2;
	public static final int RET_DOWNLOADING				= 3;
	public static final int RET_DOWNLOADSTOP			= 4;
	public static final int RET_CACHE					= 5;
	public static final int RET_ROOTNAMES				= 6;
	public static final int RET_SHOWSPINNER				= 7;
	public static final int RET_HIDESPINNER				= 8;
	public static final int RET_IMAGE_TASK				= 10;
	public static final int RET_BIMAGE_TASK				= 11;// Book Image Task
	//------------------------------------------------------------------------------------------
	// CONSTANTS Dialog
	//------------------------------------------------------------------------------------------
	public static final int DIALOG_IDDEL				= 3;
	/**
	 * DIALOG_IDDEL is declared first but holds 3. By value, the dialog ids run login 1, password
	 * 2, delete 3.
	 */
	public static final int DIALOG_LOGIN				= 1;
	public static final int DIALOG_PASSWD				= 2;
	
	//*****************************************************************************************
	//------------------------------------------------------------------------------------------
	// Constants Value = APP Info define
	//------------------------------------------------------------------------------------------
	//*****************************************************************************************
	public static final String CMD_EMERGENCY			= "EMERGENCY";	// 긴급공지 명령어	
	/**
	 * Success is 0 and every failure code here is nonzero: 1 for a generic error, and 20, 30 and
	 * 80 for specific ones. A nonzero test therefore catches all of them.
	 */
	public static final int CMD_ERROR					= 1; 			// 에러
	public static final int CMD_SUCCESS					= 0; 			// 성공
	public static final int CMD_IDERROR					= 20; 			// 아이디 에러
	public static final int CMD_PASSERROR				= 30; 			// 암호 에러 
	public static final int CMD_USERERROR				= 80; 			// 사용자 미등록 ID (아이디 중복이 없음)
	//운영 긴급서버
	public static final String EMERGENCY_URL = "http://mag.example/app/emergency/json.txt";
	// json 파일 경로 
	public static final String TAPZIN_URL = "http://www.mag.example/app";
	/**
	 * The feed page address is separate from the app data root in TAPZIN_URL and from the
	 * emergency notice file.
	 */
	public static final String TAPZIN_FEED_URL		= "http://new.mag.example/m_index.php";  // Feed URL
	
	// 앱 스토어 주소
	public static final String APPSTORE_URL				= "market://details?id=com.solletia.tapzinp";
	/**
	 * APPSTORE_URL and APPSTORE_GOOGLE hold the identical market URI, so either constant opens the
	 * same listing.
	 */
	public static final String APPSTORE_GOOGLE			= "market://details?id=com.solletia.tapzinp";
	/**
	 * APPSTORE_ONE is a bare word rather than a URI, unlike every other store constant here.
	 */
	public static final String APPSTORE_ONE				= "onestore";
	/**
	 * These three store URIs share the same product path and query and differ only in the segment
	 * after the scheme.
	 */
	public static final String APPSTORE_TSTORE			= "onestore://tstore/product/0000283170?view_type=3";
	public static final String APPSTORE_KT				= "onestore://ollehmarket/product/0000283170?view_type=3";
	public static final String APPSTORE_LG				= "onestore://uplusstore/product/0000283170?view_type=3";
	/**
	 * Each of the last two stores has its own URI scheme and is addressed by package name rather
	 * than by product number.
	 */
	public static final String APPSTORE_NAVER			= "appstore://store?packageName=com.solletia.tapzinp";
	public static final String APPSTORE_SAMSUNG			= "samsungapps://ProductDetail/com.solletia.tapzinp";
	
	/**
	 * Both agreement addresses end in an open file-name prefix, so a suffix must be appended
	 * before use. FIND_PW_WEBSITE likewise ends in a langcd= parameter that still needs a language
	 * code.
	 */
	public static final String AGREEMENTMEMBER			= "http://info.reader.example/rules/service_rules_"; // 회원 가입시 취급방침
	public static final String AGREEMENTINFOR		= "http://info.reader.example/rules/service_privacy_"; // 회원 가입시 취급방침
	public static final String FIND_PW_WEBSITE			= "http://info.reader.example/changePwd_V2.htm?langcd=";

	//zip 저장경로
	public static final String SD_PATH 			= Environment.getExternalStorageDirectory() + File.separator + "tapzin" + File.separator;

	//------------------------------------------------------------------------------------------
	// CONSTANTS Login Service member
	//------------------------------------------------------------------------------------------
	public static final String	KEY_EMAIL					  = "EMAIL";
	/**
	 * These login fields sit beside the social sign-in pair SNS_TYPE and SNS_TOKEN, and each is a
	 * separate key.
	 */
	public static final String	KEY_DKEY					  = "DKEY";
	public static final String	KEY_PWD						  = "PWD";
	public static final String	KEY_SNS_TYPE					  = "SNS_TYPE"; // SNS 계정별 구분
	public static final String	KEY_SNS_TOKEN					  = "SNS_TOKEN"; // Access Token
	
	public static final String	KEY_IS_JOIN					  	 = "IS_JOIN"; //member
	public static final String	KEY_IS_BOUGHT				 	 = "IS_BOUGHT";//user.json
	
	//회원정보수정시 키
	public static final String	KEY_F_NAME					  = "F_NAME";
	/**
	 * PWD and PWD_NEW are separate keys, so one request can carry both the current and the new
	 * password.
	 */
	public static final String	KEY_PWD_NEW					  = "PWD_NEW";
	public static final String	KEY_CP					  = "CP";
	public static final String	KEY_WRITER					  = "WRITER";
	public static final String	KEY_LT						  = "LT"; //보조키, 보충학습가능 사용 가능 도서 등록 키 
	/**
	 * MEM_ID and MEM_NAME share the same note but name different fields.
	 */
	public static final String	KEY_MEM_ID					  = "MEM_ID";//인포박스/멤버 회원 ID 부여
	public static final String	KEY_MEM_NAME				  = "MEM_NAME";//인포박스/멤버 회원 ID 부여
	//회원정보 variable
	public static final String	KEY_BIRTH					  = "BIRTH";
	public static final String	KEY_GENDER					  = "GENDER";
	//방문기관정보 variable 및 방문한 기관을 모두 받기위해 중복 
	public static final String	KEY_M_NAME					  = "M_NAME";
	/**
	 * M_NAME and M_ID have counterparts further down under a REL_ prefix, REL_M_NAME and REL_M_ID,
	 * which are different keys.
	 */
	public static final String	KEY_M_ID					  = "M_ID";
	public static final String	KEY_M_DESC					  = "M_DESC";
	
	//view variable
	public static final String	KEY_V_TYPE					  = "V_TYPE";//view mode
	
	//LGU+유플러스용
	public static final String	IS_LGU_HOMEBOY					  = "LG";

	
	//맴버 인증 확인
	public static final String	KEY_EVENT_YN				  = "EVENT_YN";//setting 이벤트 동의 
	public static final String	KEY_FREE_YN					  = "FREE_YN";//setting 무료도서 공지 동의
	public static final String	KEY_DVC_TOKEN					  = "DVC_TOKEN";//디바이스 토큰
	
	/**
	 * The app and service ids are the string 1, the same digit written into TAG_APP_ID and
	 * TAG_SVC_ID. Changing one without the other makes them disagree.
	 */
	public static final String  TAPZIN_APP_ID			= "1";
	/**
	 * TAPZIN_PKG_ID differs from PACKAGE_NAME further down and from the package in the store URIs.
	 */
	public static final String  TAPZIN_PKG_ID			= "com.tapzin";
	public static final String  TAPZIN_SERVICE_ID		= "1";

	public static final String IMG_KEY 					= "IMG_KEY";
	public static final String IMG_URL 					= "IMG_URL";
	/**
	 * The three ViewOnce names are distinct preference names, and NAME_TAPZIN_PREF further down is
	 * a fourth.
	 */
	public static final String PREF_NAME_URL 					= "UrlViewOnce";
	public static final String PREF_NAME_AD 					= "AdViewOnce";
	public static final String PREF_NAME_VIDEO 					= "VideoViewOnce";
	
	//------------------------------------------------------------------------------------------
	// Variables ServiceCategory 
	//------------------------------------------------------------------------------------------
	public static final String SERVICE_CODE_MAGAZINE		= "16";
	/**
	 * Service codes are strings, so 16 and 260 are compared with equals, not numerically.
	 */
	public static final String SERVICE_CODE_HOME			= "260";
	
	//------------------------------------------------------------------------------------------
	// Request Value for Server API
	//------------------------------------------------------------------------------------------
	public static final String PARAM_PAGENO 			= "p";
	
	/**
	 * The unzip results 12 and 13 pick up where RET_BIMAGE_TASK's 11 leaves off, which keeps them
	 * distinct from the other task results.
	 */
	public static final int RET_UNZIP_SUCCESS			= 12;
	public static final int RET_UNZIP_FAIL				= 13;
	
	/**
	 * MGZID and BOOKID share a note but are different keys. The EXTRA_ forms below wrap the same
	 * words in a KEY. prefix.
	 */
	public static final String MGZID					= "MGZID";	// Subscribe Book ID
	public static final String MGZNM					= "MGZNM";
	public static final String MGZHONM					= "MGZHONM";
	public static final String BOOKID					= "BOOKID";	// Subscribe Book ID
	public static final String INIT_PAGENO				= "INIT_PAGENO";	// 처음 시작 정보
	
	public static final String KEY_PNO 					= "PNO";

	/**
	 * Login-state codes run from 20 to 22. USER_LOGIN's 20 equals CMD_IDERROR, so a switch that
	 * mixes the two groups cannot tell those apart.
	 */
	public static final int    USER_LOGIN					= 20;
	public static final int    USER_LOGOUT					= 21;
	public static final int    USER_INVALID_SESSION			= 22;
	
	/**
	 * The sort codes are three-letter strings and are matched exactly.
	 */
	public static final String SORT_PUB_DATE 			= "PUB";
	public static final String SORT_DOWN_DATE 			= "DOW";
	public static final String SORT_TITLE 				= "TIT";
	
	
	//------------------------------------------------------------------------------------------
	// Theme Key
	//------------------------------------------------------------------------------------------
	public static final String KEY_STYLE				= "style";
	/**
	 * KEY_TITLE and SHARED_TITLE both hold TITLE. KEY_LOGO_IMG_PATH and KEY_ICON_IMG_PATH
	 * duplicate KEY_LG_IMG_PATH and KEY_IC_IMG_PATH, so each name in a pair reads the same field.
	 * style, name and icontype are lowercase, and keys are case-sensitive.
	 */
	public static final String KEY_TITLE				= "TITLE";
	public static final String KEY_NAME					= "name";
	public static final String KEY_ICONTYPE				= "icontype";
	public static final String KEY_LOGO_IMG_PATH				= "LG_IMG_PATH";
	public static final String KEY_ICON_IMG_PATH				= "IC_IMG_PATH";
	public static final String KEY_S_PRE_IMG_PATH				= "S_PRE_IMG_PATH";
	public static final String KEY_S_IMG_PATH				= "S_IMG_PATH";
	
	/**
	 * NOTI_H and NOTI_W have extra-key counterparts, EXTRA_NOTICE_H and EXTRA_NOTICE_W, whose
	 * strings differ.
	 */
	public static final String KEY_NOTI_H				= "NOTI_H";
	public static final String KEY_NOTI_W				= "NOTI_W";
	public static final String KEY_NOTI_TXT				= "NOTI_TXT";
	public static final String KEY_NOTI_URL				= "NOTI_URL";

	//------------------------------------------------------------------------------------------
	// CONSTANST PAGE MODE
	//------------------------------------------------------------------------------------------
	public static final String KEY_PAGE_MODE			= "_PAGEMode";
	/**
	 * Single is 0 and double is 1, so the mode equals pages shown minus one: one page gives 0 and
	 * two pages give 1.
	 */
	public static final int PAGE_TYPE_SINGLE			= 0;
	public static final int PAGE_TYPE_DOUBLE			= 1;

	//------------------------------------------------------------------------------------------
	// CONST SCALE
	//------------------------------------------------------------------------------------------
	public static final boolean HOME_GET_TOS0406			= false;
	/**
	 * The zoom steps are 1.0, 1.8, 2.6 and 5.0, which is two equal 0.8 increments followed by a
	 * 2.4 jump. Because they are not final, any class can reassign them at runtime, and every
	 * later reader sees the new value.
	 */
	public static  float ZOOM_LEVEL_4 = 5.0f;
	public static  float ZOOM_LEVEL_3 = 2.6f;
	public static  float ZOOM_LEVEL_2 = 1.8f;
	public static  float ZOOM_LEVEL_1 = 1.0f;

	//------------------------------------------------------------------------------------------
	// Constants Value = APP Info define
	//------------------------------------------------------------------------------------------
	public static final int NOTIFICATION_ID                 = 111;
	
	// 언어 구분
	public static final int LANG_KR						= 0;
	/**
	 * Language codes 0 to 3 are contiguous, so they can index a four-entry table.
	 */
	public static final int LANG_EN						= 1;
	public static final int LANG_CN						= 2;
	public static final int LANG_JP						= 3;
	
	//   keep that in mind most used key from member.json save and use it.
	public static final String KEY_CTGRY					= "CTGRY";

	/**
	 * The link types are matched by exact string. Most are two uppercase letters; WEB has three.
	 */
	public static final String LINK_TYPE_BLOG				= "BL";
	public static final String LINK_TYPE_FACEBOOK			= "FB";
	public static final String LINK_TYPE_TWITTER			= "TW";
	public static final String LINK_TYPE_YOUTUBE			= "YT";
	public static final String LINK_TYPE_ME2DAY				= "MT";
	public static final String LINK_TYPE_KAKAOTAIK				= "KT";
	public static final String LINK_TYPE_WEB				= "WEB";
	public static final String LINK_TYPE_OC	  				= "OC"; //고객문의 채널
	
	/**
	 * CD_BOOKCASE and CD_BOOKMARK are 0 and 1 as strings, while IDX_BOOKCASE and IDX_BOOKMARK
	 * further down are the same numbers as ints.
	 */
	public static final String CD_BOOKCASE					= "0";
	public static final String CD_BOOKMARK					= "1";
	public static final String CD_DOWNLIST					= "2";
	/**
	 * The app and service tags have the id 1 written in. The category, book and magazine tags end
	 * with an underscore that waits for an id.
	 */
	public static final String TAG_APP_ID  = "/A_1";
	public static final String TAG_SVC_ID  = "/S_1";
	
	/**
	 * Appending an id yields a path segment; for example, TAG_CTGR_ID followed by 12 gives /CT_12.
	 */
	public static final String TAG_CTGR_ID  = "/CT_";
	public static final String TAG_BOOK_ID  = "/BK_";
	
	public static final String TAG_MGZ_ID  = "/MG_";
	/**
	 * TAG_NAME opens a query with ? and TAG_MGZ_TITLE continues one with &, so when both are
	 * appended the name part must come before the title part.
	 */
	public static final String TAG_MGZ_TITLE  = "&ti=";
	public static final String TAG_NAME  = "?nm=";
	
	/**
	 * CTGRY_TYPE_A is a letter while the other two are digits, and all three are compared as
	 * strings.
	 */
	public static final String CTGRY_TYPE_N				= "0"; // sub-> 다시 설정 가능한 구독체크 N 설정 가능, Y 설정 불가
	public static final String CTGRY_TYPE_S				= "1"; // 보조, main ,, 메인
	public static final String CTGRY_TYPE_A				= "A"; // 보조, 보충
	
	public static final String KEY_CTGRY_ID					= "CTGRY_ID";
	public static final String KEY_CTGRY_NM					= "CTGRY_NM";
	public static final String KEY_CTGRY_SUBNM				= "CTGRY_SUBNM";
	public static final String KEY_CTGRY_TYPE				= "CTGRY_TYPE";
	public static final String KEY_UP_CTGRY_ID				= "UP_CTGRY_ID";
	public static final String KEY_CTGRY_PR_IMG				= "CTGRY_PR_IMG"; // 함께 추천 카테고리 이미지
	public static final String KEY_CTGRY_PR_MID				= "CTGRY_PR_MID"; 
	public static final String KEY_CTGRY_PR_BID				= "CTGRY_PR_BID"; 
	
	public static final String KEY_RC						= "RC";
	public static final String KEY_CLT						= "CLT";
	
	public static final String CTGCD					= "CTGCD";
	public static final String KEY_IC_IMG_PATH			= "IC_IMG_PATH";
	public static final String KEY_LG_IMG_PATH			= "LG_IMG_PATH";
	
	/**
	 * B_NAME and B_NM are distinct strings, so a lookup with one never finds a value stored under
	 * the other.
	 */
	public static final String KEY_B_ID					= "B_ID";
	public static final String KEY_B_NAME				= "B_NAME";
	public static final String KEY_B_NM					= "B_NM";
	public static final String KEY_B_DESC				= "B_DESC";
	public static final String KEY_REG_DAY				= "REG_DAY";
	public static final String KEY_SEQ					= "SEQ";
	public static final String KEY_DP					= "DP";
	public static final String KEY_DC_PRICE				= "DC_PRICE";
	public static final String KEY_CNT					= "CNT";
	public static final String KEY_VCNT					= "VCNT";
	public static final String KEY_CON					= "CON";
	public static final String KEY_TP					= "TP";
	/**
	 * The REL_ keys repeat the M_ and B_ name and id fields, and S_IMG_PATH, under a REL_ prefix.
	 */
	public static final String KEY_REL_M_NAME					= "REL_M_NAME";
	public static final String KEY_REL_M_ID					= "REL_M_ID";
	public static final String KEY_REL_B_NAME					= "REL_B_NAME";
	public static final String KEY_REL_B_ID					= "REL_B_ID";
	public static final String KEY_REL_S_IMG_PATH					= "REL_S_IMG_PATH";

	public static final String KEY_RECOMMENDER					= "RECOMMENDER";

	public static final String KEY_DC_YN					= "DC_YN";
	public static final String KEY_ORG_PRICE				= "ORG_PRICE";
	public static final String KEY_TNM						= "TNM";
	public static final String KEY_STORE_KEY				= "STORE_KEY";
	public static final String KEY_SEC_KEY					= "SEC_KEY";
	public static final String KEY_ORDR						= "ORDR";
	
	public static final String KEY_E_START					= "E_START";
	public static final String KEY_E_END					= "E_END";
	public static final String KEY_E_PRIZE					= "E_PRIZE";
	public static final String KEY_E_NOTICE					= "E_NOTICE";
	public static final String KEY_E_TYPE					= "E_TYPE";
	public static final String KEY_E_DESC					= "E_DESC";
	public static final String KEY_E_RESULT					= "E_RESULT";
	
	
	public static final String KEY_BK						= "BK";
	public static final String KEY_CLICK_BNR_NAME			= "CLICK_BNR_NAME";

	//gcm 
	public static final String KEY_IS_GCM					= "_IS_GCM"; // GCM에서 수신한 경우 뷰어에서 처리
	/**
	 * The two token keys differ in form: _GCM_TOKEN has the underscore prefix of the other locally
	 * named keys, and C2DM_TOKEN does not.
	 */
	public static final String KEY_GCM_TOKEN					= "_GCM_TOKEN"; // GCM token 클라이언트에서 저장하는 경우
	public static final String KEY_C2DM_TOKEN				= "C2DM_TOKEN";

	/**
	 * URL parameter names are short lowercase strings. For example, PARAM_MGZID is mi, which
	 * TAPZIN_DIRECT_URL already ends with as ?mi=.
	 */
	public static final String PARAM_BOOKID 			= "bi";
	public static final String PARAM_MGZID 				= "mi";
	public static final String PARAM_CTGID 				= "ci";
	public static final String PARAM_UCTGID 			= "si";
	public static final String PARAM_MGZNAME 			= "mgzname";
	public static final String PARAM_LAUNCHER 			= "lc";
	public static final String PARAM_URL 				= "url";
	public static final String PARAM_TZ_TARGET 			= "tz_target";
	/**
	 * PARAM_GCM_TYPE's string is getbtn, which shares no text with the constant's name, so the
	 * constant is the only reliable reference.
	 */
	public static final String PARAM_GCM_TYPE 			= "getbtn";
	
	public static final String SHARED_TITLE 			= "TITLE";
	public static final String SHARED_URL 				= "URL";

	
	//---------------------------------------------------------
	// Cache 관리
	public static final int CACHE_ID                        = 999;
	/**
	 * KEY_SAVE_PAGE and KEY_PAGE_MODE both begin with an underscore, like KEY_IS_GCM and the
	 * social-page keys.
	 */
	public static final String KEY_SAVE_PAGE                = "_PAGENO";
	
	//time key 
	public static final String KEY_POSITION                   = "PLAY_Position";
	/**
	 * The player keys mix case (PLAY_Position, PLAY_Call_Type, PLAYER_Status), and keys are
	 * case-sensitive, so they must be read through these constants.
	 */
	public static final String KEY_CALL_TYPE                  = "PLAY_Call_Type";
	public static final String KEY_PLAYL_TYPE                 = "PLAYER_Status";
	
	
	// PageViewer Extra
 	public static final String EXTRA_BOOKID 			= "KEY.BOOKID";
	/**
	 * Every extra key starts with KEY., so none can equal a bare field name such as BOOKID or
	 * MGZID. The notice width and height keys add a third dotted part.
	 */
	public static final String EXTRA_TITLE 				= "KEY.TITLE";
	public static final String EXTRA_BPATH 				= "KEY.BPATH";
	public static final String EXTRA_UID 				= "KEY.UID";
	public static final String EXTRA_URL 				= "KEY.URL";
	public static final String EXTRA_EMAIL 				= "KEY.EMAIL";
	public static final String EXTRA_PASSWD 			= "KEY.PASSWD";
	public static final String EXTRA_MGZID 				= "KEY.MGZID";
	public static final String EXTRA_MGZNM 				= "KEY.MGZNM";
	public static final String EXTRA_MGZHONM 				= "KEY.MGZHONM";
	public static final String EXTRA_SPATH 				= "KEY.SPATH";
	public static final String EXTRA_NOTICE 			= "KEY.NOTICE";
	public static final String EXTRA_NOTICE_W 			= "KEY.NOTICE.WIDTH";
	public static final String EXTRA_NOTICE_H 			= "KEY.NOTICE.HEIGHT";
	public static final String EXTRA_PDFPATH 			= "KEY.PDFPATH";
	public static final String EXTRA_PREVIEW_PATH 		= "KEY.PREVIEW.PATH";
	public static final String EXTRA_INDEX 				= "KEY.INDEX";
	public static final String EXTRA_BOOKINFO 			= "KEY.BOOKINFO";
	public static final String EXTRA_EVENTINFO 			= "KEY.EVENTINFO";
	public static final String EXTRA_FROM 				= "KEY.FROM";
	public static final String EXTRA_BANNER_W 			= "KEY.BANNER_W";  // 배너 넓이 @ js
	public static final String EXTRA_BANNER_H 			= "KEY.BANNER_H";  // 배너 폭
	/**
	 * These three extras share one trailing note but are distinct keys: service code, category
	 * code and category index.
	 */
	public static final String EXTRA_SERVICE_CD 		= "KEY.SERVICE_CD"; // 카테고리  계정
	public static final String EXTRA_CATEGORY_CD 		= "KEY.CATEGORY_CD"; // 카테고리  계정
	public static final String EXTRA_CATEGORY_IDX 		= "KEY.CATEGORY_IDX"; // 카테고리  계정
			
	public static final String KEY_S_WORD 				= "S_WORD";
	// doenload exam
	public static final String PDFPATH                  = "PDFPATH";
	/**
	 * The PDF keys are bare uppercase words, without the KEY. prefix of the extras above.
	 */
	public static final String PDFNAME                  = "PDFNAME";
	public static final String PDFKEY                   = "PDFKEY";
	public static final String PDFURLPATH               = "PDFURLPATH";

	// Download activity 
	public static final String EXTRA_DOWNLOAD_RESULT 	= "KEY.DOWN.RESULT"; // 도서 뷰어 버튼
	public static final String EXTRA_SCREEN_MODE 		= "KEY.SCREEN.MODE"; // 도서 뷰어 버튼
	public static final String EXTRA_PRICE 				= "KEY.PRICE"; // 도서 구매 가격	
	// TabFragment number
	public static final int CATEGORY_FRAGEMNT			= 2;
	/**
	 * The fragment numbers are declared out of order but cover each index from 0 to 3 once: home
	 * 0, feed 1, category 2, favorite 3.
	 */
	public static final int FEED_FRAGMENT				= 1;
	public static final int FAVORITE_FRAGMENT			= 3;
	public static final int HOME_FRAGMENT				= 0;

	/**
	 * The video codes 2000, 3000 and 4000 and DownloadActivity's 1000 are spaced by thousands and
	 * stay clear of the ACTION_ codes, which top out at 901.
	 */
	public static final int PDFVideoView = 2000; 
	public static final int PDFVideoPopup = 3000; 
	public static final int SmartTagVideoView = 4000; 
	
    /**
     * KEY_TYPE1 holds TYPE, the same string as KEY_TYPE, so both constants address one field.
     */
    public static final String KEY_TYPE1                           = "TYPE";
    /**
     * Menu indices run from 0 to 6, skip 7, and put MENU_FEED at 8.
     */
    public static final int MENU_MAGAZINE		= 0; 		
	public static final int MENU_CATEGORY		= 1;
	public static final int MENU_FAVORITE		= 2;
	public static final int MENU_EVENT			= 3;
	public static final int MENU_DEPOSIT		= 4;
	public static final int MENU_LINKE			= 5;
	public static final int MENU_SETTING		= 6;
	public static final int MENU_FEED		= 8;
	
	
	
	
	public static final int DownloadActivity = 1000;
	//------------------------------------------------------------------------------------------
	// Prefrences Key 도서 목록 
	//------------------------------------------------------------------------------------------
	public static final String NAME_TAPZIN_PREF                   = "TAPZIN_PREF";
	
	/**
	 * Alignment codes run from 0 to 4, with centre as 0.
	 */
	public static final int ALIGN_CENTER   						 = 0;
	public static final int ALIGN_LEFT   						 = 1;
	public static final int ALIGN_RIGHT  				 = 2;
	public static final int ALIGN_TOP   				     = 3;
	public static final int ALIGN_BOTTOM   				     = 4;
	/**
	 * Most server error codes are three-digit strings, but ERROR, TIMEOUT and the emergency
	 * failure value are words. They must therefore be matched with equals rather than parsed as
	 * numbers.
	 */
	public static final String ERR_UNKOWN_TOS			= "401";// 	존재하지 않는 서비스 약관 번호
	public static final String ERR_UNKOWN_USER			= "203";// 	사용자 ( 로그인 계정) 존재하지 않음
	public static final String ERR_REQUEST_LOGIN		= "204";// 	서버와 계정의 일관성을 위해 로그인 요청
	public static final String ERR_USER_ACCOUNT			= "202";// 	등록된 계정
	public static final String ERR_BAD_REQUEST 			= "400";//	잘못된 파라미터
	public static final String ERR_BAD_PARAMETER 		= "402";//  잘못된 액션 명 혹은 명령어
	public static final String ERR_DATA_NOT_FOUND 		= "300";//	데이터가 존재하지 않음
	public static final String ERR_SERVER 				= "500";// 	 서버에 오류가 있음. ( 인서트,업데이트 작업에서 가능)
	public static final String ERR_EMAIL_DUP 			= "205";	// 이메일 중복
	public static final String ERR_TAPZINSERVER_CONN 	= "ERROR";// 탭존 서버 접속 오류
	public static final String ERR_EMERGENCY_CONN 		= "CONN_FAIL_EMERGENCY_SERVER";// 긴급 공지 서버 접속 오류 

	/**
	 * The legacy codes 900 and 901 lie outside the 200 to 500 span of the numeric codes above.
	 */
	public static final String ERR_SOCKET_TIMEOUT 			= "TIMEOUT";// LGU+ 서버 응답 타임 아웃 
	public static final String ERR_LEGACY 			= "900";// LGU+ 서버 에러
	public static final String ERR_LEGACY_TIMEOUT 			= "901";// LEGACY 응답 타임 아웃 
	
	 /**
	  * Transaction codes are four-character strings with leading zeros, which a numeric type would
	  * drop. The member codes 0101 to 0106 skip 0105.
	  */
	 public static final String  TOS0001 = "0001"; // 도서 구매 실패
	public static final String TOS0101	= "0101";// HTTP 회원 로그인
	public static final String TOS0102	= "0102";// HTTP 회원 패스워드 변경
	public static final String TOS0103	= "0103";// HTTP 회원 탈퇴
	public static final String TOS0104	= "0104";// HTTP 회원 신규계정 등록
	public static final String TOS0106	= "0106";// HTTP 회원 정보 수정
	
	/**
	 * The first two digits group the codes: 01 member, 02 downloads, 03 lists, 04 notices and
	 * recommendations, 05 purchase, 06 payment, 07 events and 09 channels.
	 */
	public static final String TOS0201	= "0201";// HTTP 표지이미지 다운로드
	public static final String TOS0202	= "0202";// HTTP 도서 다운로드
	public static final String TOS0301	= "0301";// HTTP 도서 목록 로드
	
	public static final String TOS0401	= "0401";// HTTP 공지사항 시작

	public static final String TOS0402	= "0402";// HTTP 도서 추천
	public static final String TOS0403	= "0403";// HTTP 홈 배경 시작
	public static final String TOS0404	= "0404";// HTTP 추천 카테고리 시작

	public static final String TOS0501	= "0501";// HTTP 구매하기
	public static final String TOS0502	= "0502";// HTTP 구매여부 체크
	
	public static final String TOS0601	= "0601";// HTTP 결제코드
	public static final String TOS0701	= "0701";// HTTP 이벤트 보기
	public static final String TOS0702	= "0702";// HTTP 이벤트 참여하기
	
	
	public static final String TOS0901	= "0901";// HTTP 카테고리 채널별
	
	public static final String TOS1001	= "1001";// 도서기기간 동안 구매
	public static final String TOS1002	= "1002";// 기간 내 신규도서 새소식
	public static final String TOS1003	= "1003";// 무료도서 
	
	
	// 타입 업데이트
	public static final String TOS0406	= "0406"; // home 
	
	/**
	 * 1101 and 1102 carry no note. By their notes, 1301 to 1303 concern member data and rights,
	 * 1401 batch checks and 1501 sharing.
	 */
	public static final String TOS1101	= "1101";
	public static final String TOS1102	= "1102";
	
	//멤버 정보 가져오기, 변경, 추가 
	public static final String TOS1301  = "1301";
	public static final String TOS1302  = "1302";
	
	//회원에 따른 권한
	public static final String TOS1303  = "1303";
	
	//배치 체크
	public static final String TOS1401	= "1401";

	//공유하기 & 영상 공유하기
	public static final String TOS1501	= "1501";
	
	public static final String KEY_PUSH_YN = "PUSH_YN";
	public static final String KEY_PKG_ID = "PKG_ID";
	public static final String KEY_ADV = "ADV";
	
	public static final String KEY_B_INDEX = "B_INDEX";
	//공유하기. 
	public static final String DEFAULT_SHARE_IMG_URL 		 		= "http://img.reader.example/share/share_default_image.jpg";
	
	// Call type
	public static final String VALUE_POPUP = "popup";
	/**
	 * The call-type values are lowercase words, unlike the uppercase server keys.
	 */
	public static final String VALUE_NONE = "none";
	public static final String VALUE_CELL = "cell";
	
	// Exception timeout
	public static final int TIMEOUT					= 20000;

	// 연관기관
	public static final String KEY_REL  = "REL";
	
	/**
	 * Member-menu ids run from 1 to 8 without gaps, starting at 1, unlike the zero-based MENU_
	 * indices.
	 */
	public static final int MENU_INFO_LOGIN = 1; 
	public static final int MENU_INFO_LOGOUT = 2; 
	public static final int MENU_INFO_MEMBER = 3;	
	public static final int MENU_INFO_INFO = 4;	
	public static final int MENU_INFO_NEWID = 5;
	public static final int MENU_INFO_UPDATE = 6;
	public static final int MENU_INFO_PASSWD = 7;
	public static final int MENU_INFO_IDDEL = 8;
	
	public static final String BUNDLE_DEPOSIT_TYPE	= "DEPOSIT_TYPE"; // 내서재에서 예약 상태 구매 상태 확인
	
	/**
	 * The URL ends in ?mi=, the same name as PARAM_MGZID, so appending a magazine id completes it.
	 */
	public static final String TAPZIN_DIRECT_URL = "http://www.mag.example/app/?mi=";
	
	
	// Network state
		public static final int NETWORKSTATE_NO						= 0;
		/**
		 * The network states run from 0 to 4, and NETWORKSTATE_NO is 0, so a zero check separates
		 * it from every other state.
		 */
		public static final int NETWORKSTATE_3G						= 1;
		public static final int NETWORKSTATE_WIFI					= 2;
		public static final int NETWORKSTATE_LTE					= 3;
		public static final int NETWORKSTATE_BT						= 4;

	
		/**
		 * Download results run from 0 to 3, plus NOTIFY_NETWORK_CONNECT at 9. DOWNLOAD_INIT's -1
		 * lies below all of them, so it never equals a real result.
		 */
		public static final int DOWNLOAD_INIT						= -1;// 첫 시작시 error popup 방지 
		public static final int DOWNLOAD_SUCCESS						= 0;
		public static final int DOWNLOAD_FAIL						= 1;
		public static final int DOWNLOAD_SUSPEND						= 2;
		public static final int DOWNLOAD_SUCCESS_VIEW						= 3;
		public static final int NOTIFY_NETWORK_CONNECT						= 9; // 네트워크 연결여부
		
		/**
		 * The change codes skip 2: page number 0, orientation 1, page mode 3, none 4.
		 */
		public static final int CHG_PAGE_NO						= 0;
		public static final int CHG_ORIENTATION						= 1;
		public static final int CHG_PAGE_MODE						= 3;
		public static final int CHG_NONE						= 4;
		
		//도서 삭제 success if condition
		public static final int APPDATADELETESUCCESS						= 0;
	
		/**
		 * Book status codes run from 1 to 5, and none of them is 0.
		 */
		public static final int STATUS_DOWNLOAD						=1;
		public static final int STATUS_DOWNLOADING						=2;
		public static final int STATUS_VIEW						=3;
		public static final int STATUS_UPDATE						=4;
		public static final int STATUS_PURCHASE						=5;

		/**
		 * The bookcase and bookmark indices repeat CD_BOOKCASE and CD_BOOKMARK as ints.
		 */
		public static final int IDX_BOOKCASE				= 0;
		public static final int IDX_BOOKMARK				= 1;
		
		public static final String LOCAL_DIR_NAME = "tapzin";
		/**
		 * PACKAGE_NAME matches the package in the store URIs. LOCAL_DIR_NAME equals the folder
		 * name in SD_PATH, but SD_PATH is built from its own literal rather than from this
		 * constant.
		 */
		public static final String PACKAGE_NAME = "com.solletia.tapzinp";
		// Annot action
		public static final int ANNOT_PAGE_LINK = 10;
		/**
		 * Annotation actions step by 10: page link 10, URI link 20, script 30.
		 */
		public static final int ANNOT_URI_LINK = 20;
		public static final int ANNOT_JAVASCRIPT = 30;
		public static final String KEY_PREVIEWS			= "PREVIEWS";
		
		/**
		 * Five preview pages, a count separate from PAGE_SIZE's 15.
		 */
		public static final int COUNT_PREV_PAGES = 5;
		
		// Smart view Tag type
		public static final int SMART_TAG_PAGELINK = 1;
		/**
		 * The smart tag types form an unbroken run from 1 to 17. SMART_TAG_UNKNOWN is 14, in the
		 * middle of the run rather than at the end, so it cannot serve as a count or an upper
		 * bound.
		 */
		public static final int SMART_TAG_URL = 2;
		public static final int SMART_TAG_VIDEO = 3;
		public static final int SMART_TAG_FACEBOOK = 4;
		public static final int SMART_TAG_TWITTER = 5;
		public static final int SMART_TAG_MAP = 6;
		public static final int SMART_TAG_IMAGE = 7;
		public static final int SMART_TAG_SOUND = 8;
		public static final int SMART_TAG_ANIMATION = 9;		
		public static final int SMART_TAG_TEXT = 10;
		public static final int SMART_TAG_WEBVIEW = 11;
		public static final int SMART_TAG_EMBEDEDHTML = 12;
		public static final int SMART_TAG_PAGESTAT = 13;
		public static final int SMART_TAG_UNKNOWN = 14;
		public static final int SMART_TAG_LINKER = 15;
		public static final int SMART_TAG_POPUP_AD = 16;
		public static final int SMART_TAG_SCROLL = 17;
		
		/*
		 * 연속출석체크
		 */
		public static final String KEY_NOTI_COUNT  = "NOTI_COUNT";
		
}
