package solbelix.exception;

/**
 * Thrown when a file is not a CSP file. This is thrown either by an illegal
 * filename prefix or mismatching filenames.
 *
 */
public class NotACspFileException extends Exception {

	/**
	 * Creates a new instance of <code>NotACspFileException</code>
	 * without detail message.
	 */
	public NotACspFileException() {
	}

	/**
	 * Constructs an instance of <code>NotACspFileException</code>
	 * with the specified detail message.
	 *
	 * @param description the description of the exception.
	 */
	public NotACspFileException(String description) {
		super(description);
	}
}
