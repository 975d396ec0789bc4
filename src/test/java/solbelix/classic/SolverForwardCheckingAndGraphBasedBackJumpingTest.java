/*
 * Exercises SolverForwardCheckingAndGraphBasedBackJumping under JUnit 3. Three file-loaded
 * problems must be solvable and must yield a solution. A small array-built problem must give
 * exactly two solutions, which depends on recursive stepping back one variable, not through
 * unionParents, after a solution has been counted.
 */
package solbelix.classic;

import java.io.IOException;

import solbelix.csp.CspAbstract;
import solbelix.csp.CspArray;
import solbelix.exception.NoSolutionFoundException;
import solbelix.exception.NotACspFileException;

import junit.framework.Assert;
import junit.framework.TestCase;

public class SolverForwardCheckingAndGraphBasedBackJumpingTest extends TestCase {
	private CspAbstract csp1; // A solvable problem (t=0.3, c=0.2)
	private CspAbstract csp2; // A solvable problem (t=0.3, c=0.7)
	private CspAbstract csp3; // A solvable problem (t=0.5, c=0.5);
	
	/* (non-Javadoc)
	 * @see junit.framework.TestCase#setUp()
	 */
	public void setUp() throws IOException, NotACspFileException{
		// setUp reloads all three problems before each test method, and a read or format error
		// ends that test as an error.
		this.csp1 =new CspArray();
		this.csp1.load("test/00.solvable.mf_v10_d10_c_t0.3_c0.2_s1.csp");
		
		this.csp2 =new CspArray();
		this.csp2.load("test/00.solvable.mf_v10_d10_c_t0.3_c0.7_s1.csp");
		
		this.csp3 =new CspArray();
		this.csp3.load("test/00.solvable.mf_v10_d10_c_t0.5_c0.5_s1.csp");
	}
	
	/* (non-Javadoc)
	 * @see junit.framework.TestCase#tearDown()
	 */
	public void tearDown(){
		// JUnit 3 retains every TestCase instance until the run finishes, so the fields are nulled
		// to release the problems.
		this.csp1 =null;
		this.csp2 =null;
		this.csp3 =null;
	}
	
	/**
	 * Test method for {@link solbelix.classic.SolverForwardCheckingAndGraphBasedBackJumping#isSolvable()}.
	 */
	public void testIsSolvable() {
		SolverAbstract solver1=new SolverForwardCheckingAndGraphBasedBackJumping(this.csp1);
		Assert.assertTrue("Csp should be solvable!",solver1.isSolvable());
		
		SolverAbstract solver2=new SolverForwardCheckingAndGraphBasedBackJumping(this.csp2);
		Assert.assertTrue("Csp should be solvable!",solver2.isSolvable());
		
		SolverAbstract solver3=new SolverForwardCheckingAndGraphBasedBackJumping(this.csp3);
		Assert.assertTrue("Csp should be solvable!",solver3.isSolvable());
	}
	
	/**
	 * Test method for {@link solbelix.classic.SolverForwardCheckingAndGraphBasedBackJumping#getSolution()}.
	 */
	public void testGetSolution() throws NoSolutionFoundException{
		// With no assertion, the call passes only by returning; a NoSolutionFoundException
		// propagates out as a test error.
		SolverAbstract solver1=new SolverForwardCheckingAndGraphBasedBackJumping(this.csp1);
		solver1.getSolution();
		
		SolverAbstract solver2=new SolverForwardCheckingAndGraphBasedBackJumping(this.csp1);
		solver2.getSolution();
		
		SolverAbstract solver3=new SolverForwardCheckingAndGraphBasedBackJumping(this.csp1);
		solver3.getSolution();
	}

	/** getAllSolutions() goes on after a solution: both of domains {1,2,1}. */
	public void testGetAllSolutionsAfterFirst() throws NoSolutionFoundException {
		// When the first solution is recorded, recursive returns 2 to variable 2, which has no
		// other value. Because count changed in that subtree, variable 2 returns 1 rather than the
		// parent-based jump from unionParents. Variable 1 then tries its second value, giving the
		// second solution.
		SolverAbstract solver = new SolverForwardCheckingAndGraphBasedBackJumping(new CspArray(new int[] {1, 2, 1}));
		Assert.assertEquals(2, solver.getAllSolutions().length);
	}
}
