package solbelix.exception;

/**
 * Thrown by entity collections when an element was tried to remove that was not
 * existing.
 *
 */
public class RemoveNonExistingEntityException extends Exception {

	/**
	 * Creates a new instance of <code>RemoveNonExistingEntityException</code>
	 * without detail message.
	 */
	public RemoveNonExistingEntityException() {
	}

	/**
	 * Constructs an instance of <code>RemoveNonExistingEntityException</code>
	 * with the specified detail message.
	 *
	 * @param description the description of the exception.
	 */
	public RemoveNonExistingEntityException(String description) {
		super(description);
	}
}
