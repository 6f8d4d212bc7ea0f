/*
 * Holds one decoded socket reply: the header values that ApiRequestSocket.parseResponse copies in,
 * plus the parsed body entity, which that method sets only when the status code is 0.
 */
package com.quavozo.app.api;

import java.io.UnsupportedEncodingException;

public class ApiResponse<T> {

	private byte[] mFlag;
	private int mVersion;
	private int mCommand;
	private int mStatusCode;
	private int mContentLength;

	private Entity<T> mEntity;

	public byte[] getFlag() {
		return mFlag;
	}

	/**
	 * Decodes mFlag as UTF-8; mFlag must be set first, because the String constructor rejects a
	 * null array.
	 */
	public String getFlagAsString() {
		String s = null;
		try {
			s = new String(mFlag, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return s;
	}

	public void setFlag(byte[] flag) {
		mFlag = flag;
	}

	public int getVersion() {
		return mVersion;
	}

	public void setVersion(int version) {
		mVersion = version;
	}

	public int getCommand() {
		return mCommand;
	}

	public void setCommand(int command) {
		mCommand = command;
	}

	public int getStatusCode() {
		return mStatusCode;
	}

	public void setStatusCode(int statusCode) {
		mStatusCode = statusCode;
	}

	public int getContentLength() {
		return mContentLength;
	}

	public void setContentLength(int contentLength) {
		mContentLength = contentLength;
	}

	public Entity<T> getEntity() {
		return mEntity;
	}

	public void setEntity(Entity<T> entity) {
		mEntity = entity;
	}

	public boolean isOk() {
		return getStatusCode() == 0;
	}

	public static class Entity<T> {
		public T result;
		/**
		 * Read by ApiRequestSocketUiCallback when a request ends.
		 */
		public long respTimestamp;
	}

}
