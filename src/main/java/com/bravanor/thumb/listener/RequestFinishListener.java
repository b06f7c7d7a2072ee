/*
 * Callback pair through which an operation reports its outcome text; AliPay calls it on the main
 * thread.
 */
package com.bravanor.thumb.listener;

public interface RequestFinishListener {

	void onsuccess(String json);

	void onFail(String json);
}
