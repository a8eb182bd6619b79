package fensaRix;

/**
 * Raised when an operation of the CAN service cannot be carried out.
 */
public class ServiceException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Carries only a message; the other constructor also keeps the underlying cause.
	 */
	public ServiceException(String message) {
		super(message);
	}

	public ServiceException(String message, Throwable cause) {
		super(message, cause);
	}
}
