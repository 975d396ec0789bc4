package solbelix.classic;

import junit.framework.Assert;
import junit.framework.TestCase;

/**
 * SolverSimplePathConsistencyTest TestCase class.
**/
public class SolverSimplePathConsistencyTest extends TestCase {
	public SolverSimplePathConsistencyTest() {
	} // SolverSimplePathConsistencyTest()

	public void testEmpty()
	{
		Assert.assertEquals( 1, 1);
	}
	
} // class SolverSimplePathConsistencyTest
