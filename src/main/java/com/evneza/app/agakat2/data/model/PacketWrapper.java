/*
 * Generic envelope for a server reply: a numeric code, a payload of the type parameter and an
 * ErrorWrapper. Each has a plain getter and setter, with no checks linking them.
 */
package com.evneza.app.agakat2.data.model;

/**
 * Common wrapper for server answer
 */
public class PacketWrapper<ResponseType> {
	private int code;
	private ResponseType response;

	private ErrorWrapper error;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public ResponseType getResponse() {
		return response;
	}

	public void setResponse(ResponseType response) {
		this.response = response;
	}

	public ErrorWrapper getError() {
		return error;
	}

	public void setError(ErrorWrapper error) {
		this.error = error;
	}
}
