package solbelix.exception;

/**
 * Thrown by entity collections when an argument order was incorrect.
 *
 */
public class InvalidArgumentOrderException extends Exception {

	/**
	 * Creates a new instance of <code>InvalidArgumentOrderException</code>
	 * without detail message.
	 */
	public InvalidArgumentOrderException() {
	}

	/**
	 * Constructs an instance of <code>InvalidArgumentOrderException</code>
	 * with the specified detail message.
	 *
	 * @param description the description of the exception.
	 */
	public InvalidArgumentOrderException(String description) {
		super(description);
	}
}
