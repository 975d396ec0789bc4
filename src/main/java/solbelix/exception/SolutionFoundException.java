package solbelix.exception;

/**
 * This exception is raised by algorithms when a specific search method has
 * found a solution. This is mostly used in search algorithms to stop a search
 * tree after a first solution was found. The solution itself is contained in
 * the calling method.
 *
 */
public class SolutionFoundException extends Exception {
	
	/**
	 * Creates a new instance of <code>SolutionFoundException</code>
	 * without detail message.
	 */    
	public SolutionFoundException() {
	}
	
	/**
	 * Constructs an instance of <code>SolutionFoundException</code>
	 * with the specified detail message.
	 * 
	 * @param description the description of the exception.
	 */    
	public SolutionFoundException(String description) {
		super(description);
	}	
}
