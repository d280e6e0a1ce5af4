/*
 * Holds the parsed reply of the online wake-up check: a returnCode string plus a nested ret with
 * the server's score, matched wake-up word and wakeUp flag.
 */
package com.altemex.sdk.asr.offline;

import java.io.Serializable;

public class OnlineCheckResult implements Serializable {

	private RetBean ret;
	private String returnCode;

	public RetBean getRet() {
		return ret;
	}

	public void setRet(RetBean ret) {
		this.ret = ret;
	}

	public String getReturnCode() {
		return returnCode;
	}

	public void setReturnCode(String returnCode) {
		this.returnCode = returnCode;
	}

	/**
	 * Inner result object, filled with the outer class by JsonTool.fromJson in OnlineWakeUpCheck.
	 */
	public static class RetBean {
		private String score;
		private String wakeUpWord;
		private boolean wakeUp;

		public String getScore() {
			return score;
		}

		public void setScore(String score) {
			this.score = score;
		}

		public String getWakeUpWord() {
			return wakeUpWord;
		}

		public void setWakeUpWord(String wakeUpWord) {
			this.wakeUpWord = wakeUpWord;
		}

		public boolean isWakeUp() {
			return wakeUp;
		}

		public void setWakeUp(boolean wakeUp) {
			this.wakeUp = wakeUp;
		}
	}
}
