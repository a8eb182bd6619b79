/*
 * Serializable request carrying an int type, a replyWith string fixed at construction, and
 * parameters that can be set afterwards.
 */
package fensaRix.proxy;

import java.io.Serializable;

final class Request extends Message {
	private static final long serialVersionUID = -1295124240351172262L;

	private int type;
	
	// Parameters for the type of request at issue
	private Serializable[] parameters = null;

	// Identifier of the request
	private String replyWith;

	protected Request(int type, String replyWith) {
		this.type = type;
		this.replyWith = replyWith;
	}

	int getRequestType() {
		return type;
	}

	void setParameters(Serializable[] parameters) {
		this.parameters = parameters;
	}

	/**
	 * Null until setParameters runs; the same array reference is stored and returned.
	 */
	Serializable[] getParameters() {
		return parameters;
	}

	String getReplyWith() {
		return replyWith;
	}

	/**
	 * Shows only the type; parameters and replyWith are omitted.
	 */
	public String toString() {
		StringBuilder requestLine = new StringBuilder("REQUEST-->");
		requestLine.append("type ");
		requestLine.append(type);

		return requestLine.toString();
	}
}
