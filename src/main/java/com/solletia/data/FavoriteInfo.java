package com.solletia.data;

import com.solletia.utils.MathUtils;

/**
 * 즐겨찾기, 내보관함 도서 정보 <br/>
 */
public class FavoriteInfo {

	/** 대형 보유형 스타일 */
	public boolean bBigStyle = false;
	/** 신규여부플래그 */
	public boolean bNew = false;
	
	/** 즐겨찾기,내보관함에 추가한 매체 ID */
	final public String MGZID;
	/** 즐겨찾기,내보관함에 추가한 매체 제목 */
	final public String MGZNM;
	/** 즐겨찾기,내보관함에 추가한 사용자 ID */
	final public String MEM_ID;
	/** 즐겨찾기,내보관함에 추가한 사용자이름 */
	final public String MEM_NAME;
	/** 즐겨찾기,내보관함에 추가한 도서 ID */
	final public String BOOKID;
	/** 즐겨찾기,내보관함에 추가한 도서 썸네일 경로 */
	final public String BPATH;
	/** 즐겨찾기,내보관함에 추가한 도서 상세보기 썸네일 경로 */
	final public String SPATH;
	/** 발행 정보 (신규 여부 판단에 사용) */
	final public String PUBYM;  
	/** 즐겨찾기,내보관함에 추가한 매체 이름 */
	final public String MGZHONM;  
	public final String EVENTYN;
	/**
	 * PUSH_YN is the only non-final data field, so it can change after construction.
	 */
	public String PUSH_YN;
	
	/**
	 * bNew is recomputed from PUBYM rather than copied. bBigStyle is not copied, so the copy
	 * always starts with it false.
	 */
	public FavoriteInfo(FavoriteInfo info)
	{
		this.MGZID = info.MGZID;
		this.MGZNM = info.MGZNM;
		this.MEM_ID = info.MEM_ID;
		this.MEM_NAME = info.MEM_NAME;
		this.BOOKID = info.BOOKID;
		this.BPATH = info.BPATH;
		this.SPATH = info.SPATH;
		this.PUBYM = info.PUBYM;
		this.MGZHONM = info.MGZHONM;
		this.EVENTYN = info.EVENTYN;
		this.PUSH_YN = info.PUSH_YN;
		
		this.bNew = MathUtils.isNewMagazine(PUBYM);
	}
	
	public FavoriteInfo(
			String MGZID,
			String MGZNM,
			String MEM_ID,
			String MEM_NAME,
			String BOOKID,
			String BPATH,
			String SPATH,
			String PUBYM,
			String MGZHONM,
			String EVENTYN,
			String PUSH_YN
			)
	{
		this.MGZID = MGZID;
		this.MGZNM = MGZNM;
		this.MEM_ID = MEM_ID;
		this.MEM_NAME = MEM_NAME;
		this.BOOKID = BOOKID;
		this.BPATH = BPATH;
		this.SPATH = SPATH;
		this.PUBYM = PUBYM;
		this.MGZHONM = MGZHONM;
		this.EVENTYN = EVENTYN;
		this.PUSH_YN = PUSH_YN;
		
		// bNew is set from PUBYM once at construction. PUBYM is final, so the flag can only change
		// by direct assignment.
		this.bNew = MathUtils.isNewMagazine(PUBYM);
	}
}
