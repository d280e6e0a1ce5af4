/*
 * Holds the return code of a wake-up audio upload answer, filled by Gson from the returnCode key.
 */
package com.altemex.upload;

import java.io.Serializable;

/**
 * Answer of the wake-up audio upload.
 */
public class UploadWakeUpWordResponse implements Serializable {

	private String returnCode;

	public String getReturnCode() {
		return returnCode;
	}

	public void setReturnCode(String returnCode) {
		this.returnCode = returnCode;
	}
}
