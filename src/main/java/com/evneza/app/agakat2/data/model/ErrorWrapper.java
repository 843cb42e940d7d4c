/*
 * Serializable holder for a server error's code and message. Until set, code is 0 and message is
 * the empty text, and toString joins them so that, for example, code 3 with message x gives Error
 * 3: x.
 */
package com.evneza.app.agakat2.data.model;

import java.io.Serializable;

/**
 * The "error" part of a server packet: a numeric code and a message.
 */
public class ErrorWrapper implements Serializable {

	private int code;
	private String message = "";

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * The text of the IOException that PacketReader throws for an error packet.
	 */
	@Override
	public String toString() {
		return "Error " + code + ": " + message;
	}
}
