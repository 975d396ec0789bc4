package solbelix.exception;

/**
 * Thrown by entity collections when an argument passed to a function was
 * out of the allowed bounds.
 *
 */
public class ArgumentOutOfBoundsException extends Exception {

	/**
	 * Creates a new instance of <code>ArgumentOutOfBoundsException</code>
	 * without detail message.
	 */
	public ArgumentOutOfBoundsException() {
	}

	/**
	 * Constructs an instance of <code>ArgumentOutOfBoundsException</code>
	 * with the specified detail message.
	 *
	 * @param description the description of the exception.
	 */
	public ArgumentOutOfBoundsException(String description) {
		super(description);
	}
}
