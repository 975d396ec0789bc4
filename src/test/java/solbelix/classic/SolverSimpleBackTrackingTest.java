package solbelix.classic;

import java.io.IOException;

import solbelix.csp.CspAbstract;
import solbelix.csp.CspArray;
import solbelix.exception.NoSolutionFoundException;
import solbelix.exception.NotACspFileException;

import junit.framework.Assert;
import junit.framework.TestCase;

/**
 *  SolverSimpleBackTrackingTest TestCase class.<br>
 *  <br>
 *  This test case checks for proper working of <em>isSolvable()</em> and <em>getSolution()</em><br>
 *  methods using the <em>SolverSimpleBackTracking</em> solver type.<br>
 **/
public class SolverSimpleBackTrackingTest extends TestCase {
	/**
	 * Reloaded by setUp before each test method, so every test starts from the files as they are
	 * on disk.
	 */
	private CspAbstract csp1, csp2, csp3;

	/** <em>SolverSimpleBackTrackingTest</em> constructor. */
	public SolverSimpleBackTrackingTest() {

	} // SolverSimpleBackTrackingTest()

	/**
	 *  This method is the setup method used by <em>SolverSimpleBackTrackingTest</em>
	 * to set up the test scenario.
	 *<br>
	 *<br>It creates three <em>CspArray</em> types each loaded from known '*.csp' file.
	 *<br>These <em>CspArray</em> types are then used in all subsequent test methods in the class.
	 *
	 */
	public void setUp() throws IOException, NotACspFileException {

		// These are the same three files the other solver tests load, so a result that differs
		// between solvers on them comes from the solver, not the data.
		csp1 = new CspArray();
		csp1.load("test/00.solvable.mf_v10_d10_c_t0.3_c0.2_s1.csp");
		csp2 = new CspArray();
		csp2.load("test/00.solvable.mf_v10_d10_c_t0.3_c0.7_s1.csp");
		csp3 = new CspArray();
		csp3.load("test/00.solvable.mf_v10_d10_c_t0.5_c0.5_s1.csp");
	}

	/**
	 * This method tears down the test environment.
	 *<br>
	 *<br>The method sets every <em>CspArray</em> type created during the setup method to <b>null</b>.
	 *
	 */
	public void tearDown() {
		csp1 = null;
		csp2 = null;
		csp3 = null;
	}

	/**
	 *  This method tests for positive return of the <em>isSolvable()</em> method.
	 *<br>
	 *<br>The 'assertTrue' test fails if the return is false and passes otherwise.
	 */
	public void testIsSolvable() {
		// Each solver gets its own csp. The first false result ends the test, and the solvers
		// after it are not run.
		SolverAbstract solver1 = new SolverSimpleBackTracking(csp1);
		Assert.assertTrue("Csp should be solvable!", solver1.isSolvable());
		SolverAbstract solver2 = new SolverSimpleBackTracking(csp2);
		Assert.assertTrue("Csp should be solvable!", solver2.isSolvable());
		SolverAbstract solver3 = new SolverSimpleBackTracking(csp3);
		Assert.assertTrue("Csp should be solvable!", solver3.isSolvable());
	} // testIsSolvable()

	/**
	 *  This method tests the ability for a test case to actually retrieve a solution using the getSolution()
	 * method.
	 *<br>
	 *<br> As we are using csp data from known solvable problems the method passes as long as an
	 *<b>int[] </b> array is returned, without exception.
	 */
	public void testGetSolution() throws NoSolutionFoundException {
		// NoSolutionFoundException is declared, not caught, so a solver that gives up on any of
		// these files fails the test.
		SolverAbstract solver1 = new SolverSimpleBackTracking(csp1);
		solver1.getSolution();
		SolverAbstract solver2 = new SolverSimpleBackTracking(csp2);
		solver2.getSolution();
		SolverAbstract solver3 = new SolverSimpleBackTracking(csp3);
		solver3.getSolution();
	} // testGetSolution()
} // class SolverSimpleBackTrackingTest
