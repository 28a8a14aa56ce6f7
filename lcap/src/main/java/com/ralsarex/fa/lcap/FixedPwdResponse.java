package com.ralsarex.fa.lcap;

/**
 * @className:FixedPwdResponse
 * @classDescription:this class defines the context of the FixePwdResponse extend the Response
 */
public class FixedPwdResponse extends Response{
	/**
	 * Adds no fields. AuthenResponse writes any Response that is not exactly DynamicPwdResponse as
	 * FixedPwdResponse.
	 */
	public FixedPwdResponse() {
		super();
	}
}
