package solbelix.exception;

/**
 * Thrown by entity collections when files could not be added to CSP 
 * collection, due to errors in the collection
 *
 */
public class CspFileNotInCollectionException extends Exception {

	/**
	 * Creates a new instance of <code>CspFileNotInCollectionException</code>
	 * without detail message.
	 */
	public CspFileNotInCollectionException() {
	}

	/**
	 * Constructs an instance of <code>CspFileNotInCollectionException</code>
	 * with the specified detail message.
	 *
	 * @param description the description of the exception.
	 */
	public CspFileNotInCollectionException(String description) {
		super(description);
	}
}
