/*
 * Checks that the arc-consistency forward-checking solver reports three file-loaded problems
 * solvable and returns a solution for each without throwing.
 */
package solbelix.classic;

import java.io.IOException;

import solbelix.csp.CspAbstract;
import solbelix.csp.CspArray;
import solbelix.exception.NoSolutionFoundException;
import solbelix.exception.NotACspFileException;

import junit.framework.Assert;
import junit.framework.TestCase;

public class SolverForwardCheckingWithFullArcConsistencyTest extends TestCase
{
    private CspAbstract csp1;
    private CspAbstract csp2;
    private CspAbstract csp3;

      /**
       * Each test gets freshly loaded problems, and a missing or malformed file fails it through
       * the declared exceptions.
       */
      public void setUp() throws IOException, NotACspFileException
      {
          csp1= new CspArray();
          csp1.load("test/00.solvable.mf_v10_d10_c_t0.3_c0.2_s1.csp");
          csp2= new CspArray();
          csp2.load("test/00.solvable.mf_v10_d10_c_t0.3_c0.7_s1.csp");
          csp3 = new CspArray();
          csp3.load("test/00.solvable.mf_v10_d10_c_t0.5_c0.5_s1.csp");
      }
      
      /**
       * Drops the references to the loaded problems after each test.
       */
      public void tearDown()
      {
          csp1 = null;
          csp2 = null;
          csp3 = null;
      }
      
      /**
       * Each problem gets its own solver instance, so no search state carries over between
       * problems.
       */
      public void testIsSolvable()
      {
          SolverAbstract solver1 = new SolverForwardCheckingWithFullArcConsistency(csp1);
          Assert.assertTrue("Csp should be solvable!", solver1.isSolvable()); 
          SolverAbstract solver2 = new SolverForwardCheckingWithFullArcConsistency(csp2);
          Assert.assertTrue("Csp should be solvable!", solver2.isSolvable());
          SolverAbstract solver3 = new SolverForwardCheckingWithFullArcConsistency(csp3);
          Assert.assertTrue("Csp should be solvable!", solver3.isSolvable());
      }
      
      /**
       * Passes when each getSolution call returns without throwing; the returned assignments are
       * not checked.
       */
      public void testGetSolution() throws NoSolutionFoundException
      {
          SolverAbstract solver1 = new SolverForwardCheckingWithFullArcConsistency(csp1);
          solver1.getSolution();
          SolverAbstract solver2 = new SolverForwardCheckingWithFullArcConsistency(csp2);
          solver2.getSolution();
          SolverAbstract solver3 = new SolverForwardCheckingWithFullArcConsistency(csp3);
          solver3.getSolution();   
      }
}
