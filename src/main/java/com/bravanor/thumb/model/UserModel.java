/*
 * Login reply: a success flag and the user object taken from msg.
 */
package com.bravanor.thumb.model;

/** Reply of Constant.LOGIN: {"success":true,"msg":{"id":1,"phone":"..","nickName":"..","headImg":"..","balance":".."}} */
public class UserModel {

	private boolean success;
	private User msg;

	public boolean isSuccess() {
		return success;
	}

	public User getMsg() {
		return msg;
	}

	public static class User {
		/**
		 * The id is numeric; all other user fields are strings as the reply gives them.
		 */
		private int id;
		private String phone;
		private String nickName;
		private String headImg;
		/**
		 * Balance kept as text, so any arithmetic on it needs parsing first.
		 */
		private String balance;

		public int getId() {
			return id;
		}

		public String getPhone() {
			return phone;
		}

		public String getNickName() {
			return nickName;
		}

		public String getHeadImg() {
			return headImg;
		}

		public String getBalance() {
			return balance;
		}
	}
}
