package solbelix.exception;

/**
 * This exception is thrown when a search method could not find a solution
 * because the search ended in a quiescent state. There is no solution in the
 * constraint satisfaction problem for the given algorithm.
 *
 */
public class NoSolutionFoundException extends Exception {

	/**
	 * Creates a new instance of <code>NoSolutionFoundException</code>
	 * without detail message.
	 */
	public NoSolutionFoundException() {
	}
	
	/**
	 * Constructs an instance of <code>NoSolutionFoundException</code>
	 * with the specified detail message.
	 *
	 * @param description the description of the exception.
	 */
	public NoSolutionFoundException(String description) {
		super(description);
	}	
}
