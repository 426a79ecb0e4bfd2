package com.solletia.smartobject;

/**
 * 웹페이지 보기 : 주소는 extra "name" 으로 받는다. 앱 안 브라우저 SmartUrl 이 그 일을 한다.
 */
public class TapzinWebViewActivity extends SmartUrl {
}
