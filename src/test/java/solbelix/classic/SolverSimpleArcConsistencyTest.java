package solbelix.classic;

import junit.framework.Assert;
import junit.framework.TestCase;

/** Test SolverSimpleArcConsistency. */
public class SolverSimpleArcConsistencyTest
	extends TestCase {

	//////////////
	///// Methods to test
	//////////////

	public void testEmpty ()
	{
		    // Fill "expected" result and actual result
		    int expected = 1;
		    int actual = 1;
		    Assert.assertEquals (expected, actual);
	}

}
