/*
 * Copies the logged-in member's fields from the login reply into the preferences file under the
 * keys id, phone, headImg, nickName and balance, where Tools.getString and Tools.getInt read them
 * back.
 */
package com.bravanor.thumb.util;

import android.content.Context;

import com.bravanor.thumb.model.UserModel;

/** Stores the logged-in member where the screens read it back through Tools. */
public class UserSaveUtil {

	public static void savaUserInfo(Context context, UserModel model) {
		UserModel.User user = model.getMsg();
		Tools.saveInt(context, "id", user.getId());
		Tools.saveString(context, "phone", user.getPhone());
		Tools.saveString(context, "headImg", user.getHeadImg());
		// The screens read a missing nickName or balance as the text "null".
		Tools.saveString(context, "nickName", String.valueOf(user.getNickName()));
		Tools.saveString(context, "balance", String.valueOf(user.getBalance()));
	}
}
