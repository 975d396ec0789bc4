package solbelix.classic;

import java.util.Arrays;

import solbelix.csp.CspAbstract;
import solbelix.csp.CspArray;

import junit.framework.Assert;
import junit.framework.TestCase;

/** Test SolverSimpleArcConsistency. */
public class SolverSimpleArcConsistencyTest
	extends TestCase {

	//////////////
	///// Helpers
	//////////////

	/** A csp with the given domain sizes and conflicts {var1, var2, val1, val2}. */
	static CspAbstract csp(int[] domainSizes, int[][] conflicts) throws Exception {
		// Rows must name the smaller variable first, because addConflict refuses the other order.
		// An empty conflicts array adds nothing.
		CspAbstract csp = new CspArray(domainSizes);
		for (int tmp = 0; tmp < conflicts.length; tmp++)
			csp.addConflict(conflicts[tmp][0], conflicts[tmp][1], conflicts[tmp][2], conflicts[tmp][3]);
		return csp;
	}

	/** The arc consistent domains of a csp with the given domain sizes and conflicts. */
	private static int[][] arcConsistentDomains(int[] domainSizes, int[][] conflicts) throws Exception {
		// Each row of the result lists the values kept for that variable in ascending order, as
		// the expected arrays below show.
		return new SolverSimpleArcConsistency(csp(domainSizes, conflicts)).getAllSolutions();
	}

	//////////////
	///// Methods to test
	//////////////

	public void testGetAllSolutions() throws Exception
	{
		// a value without support goes, values without any conflict stay
		Assert.assertEquals(Arrays.deepToString(new int[][] {{0}, {0, 1}}), Arrays.deepToString(
			arcConsistentDomains(new int[] {2, 2}, new int[][] {{0, 1, 1, 0}, {0, 1, 1, 1}})));
		// two values in a row go
		Assert.assertEquals(Arrays.deepToString(new int[][] {{2}, {0}}), Arrays.deepToString(
			arcConsistentDomains(new int[] {3, 1}, new int[][] {{0, 1, 0, 0}, {0, 1, 1, 0}})));
		// a domain that shrank is revised against again: 2 loses 0, so 0 loses 0
		Assert.assertEquals(Arrays.deepToString(new int[][] {{1}, {0}, {1}}), Arrays.deepToString(
			arcConsistentDomains(new int[] {2, 1, 2}, new int[][] {{1, 2, 0, 0}, {0, 2, 0, 1}})));
	}

}
