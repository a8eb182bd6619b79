package fensaRix.proxy;

/**
 * Raised when a remote node cannot be reached or fails while carrying out a call.
 */
public class CommunicationException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * The cause is either the I/O failure or the failure raised on the remote node.
	 */
	public CommunicationException(String message, Throwable cause) {
		super(message, cause);
	}
}
