/*
 * Callback for an ObservableScrollView's scroll changes, receiving the new and previous x and y
 * offsets.
 */
package com.telnerex.tlifeandroid.util;

import com.telnerex.tlifeandroid.views.ObservableScrollView;

public interface ScrollViewListener {
	void onScrollChanged(ObservableScrollView s,
			int x, int y, int oldX, int oldY);
}
