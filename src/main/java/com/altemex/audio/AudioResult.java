/*
 * Holds the return code and link of an audio link answer; Gson fills the private fields from the
 * JSON keys of the same names.
 */
package com.altemex.audio;

import java.io.Serializable;

/**
 * Answer of the audio link request.
 */
public class AudioResult implements Serializable {

	private String returnCode;
	private String link;

	public String getReturnCode() {
		return returnCode;
	}

	public void setReturnCode(String returnCode) {
		this.returnCode = returnCode;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}
}
