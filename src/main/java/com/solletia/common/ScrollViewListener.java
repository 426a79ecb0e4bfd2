/*
 * Callback that receives an ObservableScrollView's new and previous scroll offsets.
 */
package com.solletia.common;

/**
 * ScrollView 감지용 Observable Sample
 */

public interface ScrollViewListener {

    void onScrollChanged(ObservableScrollView scrollView,
                        int x, int y, int oldx, int oldy);

}
