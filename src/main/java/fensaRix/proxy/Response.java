package fensaRix.proxy;

/**
 * The answer to a Request: what the call returned, or the failure it raised.
 */
final class Response extends Message {
	private static final long serialVersionUID = 1L;

	// For a call that returns nothing, its parameters as they stand after the call
	Object result;

	/**
	 * Set only when the called method threw; it is that method's own exception.
	 */
	Throwable failure;
}
