// Stand-in for Umeng's update reply: the version offered.
package com.umeng.update;

public class UpdateResponse {

	/**
	 * Umeng's reply carries more fields, such as the update log and download path.
	 */
	public String version;
}
