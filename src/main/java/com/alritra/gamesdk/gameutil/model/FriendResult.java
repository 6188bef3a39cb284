package com.alritra.gamesdk.gameutil.model;

/**
 * Reply of the friend calls: {"result":{"code":0,...}}.
 */
public class FriendResult {
	private Result result;

	public Result getResult() {
		return result;
	}

	public static class Result {
		private int code;

		public int getCode() {
			return code;
		}
	}
}
