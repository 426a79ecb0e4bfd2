/*
 * Displays the text passed in the "name" extra in a full-screen popup, with buttons to grow or
 * shrink the font and to close. getConvertText turns literal backslash-n sequences into line
 * breaks and \" into plain quotes before the text is shown.
 */
package com.solletia.smartobject;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solletia.common.TapzinHelper;
import com.solletia.tapzinp.R;

/**
 * @brief 전체 글씨보기.
 * 
 */
public class SmartTagText extends Activity implements View.OnClickListener
{
	/** text 파일 인코딩*/
	private String tagname_encoding;
	/** 글씨크기 (float)*/
	private float textfontsize;
	/** 레이아웃 */
	private LinearLayout popup_layout;
	/** 텍스트 뷰*/
	private TextView content;
	/** 글씨 줄이기버튼*/
	private ImageButton size_minus_btn;
	/** 글씨 키우기버튼*/
	private ImageButton size_plus_btn;
	/** 닫기버튼*/
	private ImageButton close_btn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		/** 인텐트 */
		Intent intent = getIntent();
		/** 태그 이름 */
		String tagname = TapzinHelper.checkEmpty(intent.getStringExtra("name"));
		/** 스타일 */
		TapzinHelper.checkEmpty(intent.getStringExtra("style"));
		// Without the extra, the default is the pixel size of sp_common_normal. setTextSize(float)
		// then reads that number as sp.
		textfontsize = intent.getFloatExtra("textfontsize",getResources().getDimensionPixelSize(R.dimen.sp_common_normal));

		
		setContentView(R.layout.text_view);
		close_btn = (ImageButton)findViewById(R.id.full_text_close_btn);
		size_plus_btn = (ImageButton)findViewById(R.id.full_size_plus_btn);
		size_minus_btn = (ImageButton)findViewById(R.id.full_size_minus_btn);
		content = (TextView)findViewById(R.id.full_content_txt);
		
		tagname = getConvertText(tagname);
		
		content.setText(tagname);
		
		content.setTextSize(textfontsize);
		close_btn.setOnClickListener(this);
		size_plus_btn.setOnClickListener(this);
		size_minus_btn.setOnClickListener(this);
	}
	
		
	@Override
	public void onClick(View v) 
	{
		/** 뷰아이디 */
		int iViewId = v.getId();
		switch(iViewId)
		{
		case R.id.full_size_plus_btn:
			// The limit is checked before multiplying, so the size can pass 40 once; for example,
			// 40 becomes 48.
			if(textfontsize <= 40.0f)
			{
				textfontsize = (float)(textfontsize * 1.2);
				content.setTextSize(textfontsize);
			}
			break;
		case R.id.full_size_minus_btn:
			// The same check-then-scale order lets the size drop under 10; for example, 10 becomes
			// about 8.33.
			if(textfontsize >= 10.0f)
			{
				textfontsize = (float)(textfontsize / 1.2);
				content.setTextSize(textfontsize);
			}
			break;
		case R.id.full_text_close_btn:
			finish();
			break;
		}
		
	}
	
	/**
	 *  컨버트 텍스트\n
	 *  @param sText String
	 *  @return sRet String
	 */
	public String getConvertText(String sText)
	{
		
		
		/** \n의 위치 */
		int pos = sText.indexOf("\\n");
		/** return String */
		String sRet = "";
		
		// The search is for the two characters backslash and n, not for a real newline; iStart
		// stays 0 throughout. Example: "a\nb\nc", written literally, becomes three lines a, b and
		// c. A trailing "\n" leaves an empty remainder, so no final line break is added.
		if( pos >= 0){
			/** 문자열 복사본 */
			String sTemp = sText;
			/** 시작위치 */
			int iStart = 0;
			
			while(pos >= 0){
				if(sRet.length() > 0){
					sRet += "\n";
				}
				sRet += sTemp.substring(iStart, pos);
				
				sTemp = sTemp.substring(pos+2);
				
				pos = sTemp.indexOf("\\n");
				
			}
			if(sTemp.length() > 0){
				sRet += "\n" + sTemp;
			}
			
			// The pattern matches a backslash followed by a double quote and replaces the pair
			// with just the quote, so \" becomes ".
			sRet = sRet.replaceAll("\\\\\"", "\"");
			
			
			return sRet;
		}else{
			sText = sText.replaceAll("\\\\\"", "\"");
			return sText;
		}
	}
}
