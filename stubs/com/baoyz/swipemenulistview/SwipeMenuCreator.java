// Replacement for the SwipeMenuListView library's menu creator (the library is not served): fills each row's menu.
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {

	void create(SwipeMenu menu);
}
