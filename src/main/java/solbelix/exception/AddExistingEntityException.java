package solbelix.exception;

/**
 * Thrown by entity collections when an element was tried to add that was already existing.
 *
 */
public class AddExistingEntityException extends Exception {

	/**
	 * Creates a new instance of <code>AddExistingEntityException</code>
	 * without detail message.
	 */
	public AddExistingEntityException() {
	}

	/**
	 * Constructs an instance of <code>AddExistingEntityException</code>
	 * with the specified detail message.
	 *
	 * @param description the description of the exception.
	 */
	public AddExistingEntityException(String description) {
		super(description);
	}
}
