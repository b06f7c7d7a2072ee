// Stand-in for Umeng's update listener (status 1 = no update).
package com.umeng.update;

public interface UmengUpdateListener {

	void onUpdateReturned(int updateStatus, UpdateResponse response);
}
