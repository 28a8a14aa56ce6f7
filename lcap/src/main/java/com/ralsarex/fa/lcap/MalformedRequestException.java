package com.ralsarex.fa.lcap;

/**
 * @className:MalformedRequestException
 * @classDescription:thrown when an LCAP message can not be written out or parsed
 */
public class MalformedRequestException extends Exception {
	private static final long serialVersionUID = 2717734386418270143L;

	public MalformedRequestException(String msg) {
		super(msg);
	}
}
