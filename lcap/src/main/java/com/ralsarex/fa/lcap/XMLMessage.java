package com.ralsarex.fa.lcap;

/**
 * @className:XMLMessage
 * @classDescription:this interface defines the behavior of the XMLMessage,its instance must be Authentication Message
 */
public interface XMLMessage {
	/**
	 * Returns the message as a complete XML document; failures surface as
	 * MalformedRequestException.
	 */
	public StringBuffer toXMLString() throws MalformedRequestException;
}
