package solbelix.classic;

import java.util.Arrays;

import solbelix.csp.CspAbstract;
import solbelix.csp.CspArray;

import junit.framework.Assert;
import junit.framework.TestCase;

/**
 * SolverSimplePathConsistencyTest TestCase class.
**/
public class SolverSimplePathConsistencyTest extends TestCase {
	public SolverSimplePathConsistencyTest() {
	} // SolverSimplePathConsistencyTest()

	/**
	 * In the last case, variables 0 and 1 have one value each and those two conflict, so both lose
	 * it. Variable 2 is emptied too, although no conflict names it.
	 */
	public void testGetAllSolutions() throws Exception
	{
		// a pair without a path becomes a conflict, a value without one goes
		Assert.assertEquals(Arrays.deepToString(new int[][] {{0}, {0, 1}}), Arrays.deepToString(
			new SolverSimplePathConsistency(SolverSimpleArcConsistencyTest.csp(new int[] {2, 2},
				new int[][] {{0, 1, 1, 0}, {0, 1, 1, 1}})).getAllSolutions()));
		// a domain that shrank changes the paths through it: 0 loses 0 and 2, so 1 loses 2
		Assert.assertEquals(Arrays.deepToString(new int[][] {{1}, {0, 1}, {0}, {0}}), Arrays.deepToString(
			new SolverSimplePathConsistency(SolverSimpleArcConsistencyTest.csp(new int[] {3, 3, 1, 1},
				new int[][] {{0, 1, 1, 2}, {0, 2, 2, 0}, {0, 3, 0, 0}})).getAllSolutions()));
		// an empty domain empties all, as in arc consistency
		Assert.assertEquals(Arrays.deepToString(new int[][] {{}, {}, {}}), Arrays.deepToString(
			new SolverSimplePathConsistency(SolverSimpleArcConsistencyTest.csp(new int[] {1, 1, 2},
				new int[][] {{0, 1, 0, 0}})).getAllSolutions()));
	}

	/**
	 * Returns false for an empty domain, so a variable emptied by path consistency fails the check
	 * on the solution value below.
	 */
	private static boolean contains(int[] domain, int value) {
		for (int val = 0; val < domain.length; val++)
			if (domain[val] == value)
				return true;
		return false;
	}

	/** On the test files: no weaker than arc consistency, and a solution stays one. */
	public void testGetAllSolutionsOnTestFiles() throws Exception
	{
		String[] files = {"test/00.solvable.mf_v10_d10_c_t0.3_c0.2_s1.csp",
			"test/00.solvable.mf_v10_d10_c_t0.3_c0.7_s1.csp",
			"test/00.solvable.mf_v10_d10_c_t0.5_c0.5_s1.csp"};
		for (int file = 0; file < files.length; file++) {
			CspAbstract csp = new CspArray();
			csp.load(files[file]);
			int[] solution = new SolverSimpleBackTracking(csp).getSolution();
			int[][] arcDomains = new SolverSimpleArcConsistency(csp).getAllSolutions();
			// Runs on the same csp as the two solvers before it, so all three results describe one
			// problem.
			int[][] pathDomains = new SolverSimplePathConsistency(csp).getAllSolutions();
			for (int var = 0; var < csp.getNumberOfVariables(); var++) {
				// Every value that path consistency keeps must also be kept by arc consistency.
				for (int val = 0; val < pathDomains[var].length; val++)
					Assert.assertTrue(contains(arcDomains[var], pathDomains[var][val]));
				Assert.assertTrue(contains(pathDomains[var], solution[var]));
			}
			Assert.assertTrue(csp.isSolution(solution));
		}
	}

} // class SolverSimplePathConsistencyTest
