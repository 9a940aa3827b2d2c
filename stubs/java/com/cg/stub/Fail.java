/*
 * Stand-in: a failed native call. The bridge sets its code as the error code and returns it (or
 * null from a String native).
 */
package com.cg.stub;

public class Fail extends RuntimeException {
	private static final long serialVersionUID = 1L;
	final int code;

	public Fail(int code) {
		super("error " + code);
		this.code = code;
	}

	public Fail(int code, Throwable cause) {
		super("error " + code, cause);
		this.code = code;
	}
}
