package com.easemob.exceptions;

/**
 * Stand-in for the EaseMob chat SDK's checked exception, carrying an EMError code.
 */
public class EaseMobException extends Exception {
	private int errorCode;

	public EaseMobException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
