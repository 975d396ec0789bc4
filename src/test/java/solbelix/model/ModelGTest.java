package solbelix.model;

import java.util.Arrays;
import java.util.Random;

import solbelix.csp.CspAbstract;
import solbelix.csp.CspArray;
import solbelix.exception.ArgumentOutOfBoundsException;

import junit.extensions.RepeatedTest;
import junit.framework.Assert;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

/** <p>
  * Test cases for the generative model G.
  * </p>
  */
public class ModelGTest extends TestCase {

	/** Catalog with the consistent assignements */
	private CspAbstract csp;
	
	/** Model of generation of constraint problems */
	private ModelAbstract model;
	
	/** Random function */
	private Random random;
	
 	public static Test suite() {
        // Ten rounds of the whole suite. Each test resets the seed, so every round sees the same
        // random state.
        return new RepeatedTest (new TestSuite(ModelGTest.class), 10);
	}

 	/*
 	 * Test on the function produceProblem :
 	 * 	10 variables, uniform domain, N = 10, d = 0.5, t = 0.5
 	 */
    public void testProduceProblemUniformDomainSize () throws ArgumentOutOfBoundsException {
    	int [] tmp_domain_size = new int [10];
    	Arrays.fill (tmp_domain_size, 10);
    	csp = new CspArray (tmp_domain_size);
    	model = new ModelG (csp);
    	random = new Random ();
    	random.setSeed(1);
    	model.produceProblem (10, true, 10, 0.5, 0.5, random);
    	Assert.assertEquals ("Number of variables should be 10!", 10, csp.getNumberOfVariables ());
    	for (int i = 0; i < csp.getNumberOfVariables (); i++) {
    		Assert.assertEquals ("Uniform domain size should be 10!", 10, csp.getDomainSize (i));
    	}
    	// Density 0.5 is passed, yet 1.0 is expected: model G is held to constraining every pair
    	// of variables.
    	Assert.assertEquals ("Density should be 1.0!", 1.0, csp.getDensity (), 0.05);
    	// 100 value pairs per 10 by 10 constraint, so about 50 conflicts each.
    	Assert.assertEquals ("Tightness should be 0.5!", 0.5, csp.getTightness (), 0.05);
    }
    
    /*
 	 * Test on the function produceProblem :
 	 * 	10 variables, domain sizes checked between 2 and 10, N = 10, d = 0.5, t = 0.5
 	 */
    public void testProduceProblemRandomDomainSize () throws ArgumentOutOfBoundsException {
    	int [] tmp_domain_size = new int [10];
    	Arrays.fill (tmp_domain_size, 10);
    	csp = new CspArray (tmp_domain_size);
    	model = new ModelG (csp);
    	random = new Random ();
    	random.setSeed(1);
    	model.produceProblem (10, false, 10, 0.5, 0.5, random);
    	Assert.assertEquals ("Number of variables should be 10!", 10, csp.getNumberOfVariables ());
    	for (int i = 0; i < csp.getNumberOfVariables (); i++) {
    		Assert.assertTrue ("Random domain size should be smaller than 10!", csp.getDomainSize (i) <= 10);
    		Assert.assertTrue ("Random domain size should be larger than 2!", csp.getDomainSize (i) >= 2);
    	}
    	// Density stays 1.0 with non-uniform domains too.
    	Assert.assertEquals ("Density should be 1.0!", 1.0, csp.getDensity (), 0.05);
    	Assert.assertEquals ("Tightness should be 0.5!", 0.5, csp.getTightness (), 0.05);
    }
    

    /*
     * Test on the function produceProblem when fewer conflicts are reachable
     * than asked for: 3 variables, N = 2, t = 0.9, the pair (0, 0) is never drawn
     */
    public void testProduceProblemFailsafe () throws ArgumentOutOfBoundsException {
    	csp = new CspArray (new int [] {2, 2, 2});
    	model = new ModelG (csp);
    	// 3 variables give 3 pairs, each with 4 value pairs. Without (0, 0), 3 conflicts per pair
    	// are reachable, 9 in all, fewer than the 0.9 tightness asks for.
    	model.produceProblem (2, true, 3, 0.5, 0.9, new Random (1));
    	// Exactly 9: nothing is added twice and generating stops instead of looping.
    	Assert.assertEquals ("Every reachable conflict should be added once!", 9, csp.getNumberOfConflicts ());
    }

    /*
     * Test on the function produceProblem with t = 1: only the pair (0, 0) is
     * drawn, which is never a conflict, so the failsafe has to end each try
     */
    public void testProduceProblemTightnessOne () throws InterruptedException {
    	csp = new CspArray (new int [] {2, 2, 2});
    	model = new ModelG (csp);
    	// Runs on its own thread, so a generator that never stops fails the test instead of
    	// hanging the suite.
    	Thread producer = new Thread () {
    		public void run () {
    			model.produceProblem (2, true, 3, 0.5, 1.0, new Random (1));
    		}
    	};
    	// As a daemon, a thread still running does not keep the JVM alive.
    	producer.setDaemon (true);
    	producer.start ();
    	// Waits at most 10 seconds.
    	producer.join (10000);
    	Assert.assertFalse ("Generating should end!", producer.isAlive ());
    	// Only (0, 0) is drawn and it never counts as a conflict, so the count must stay 0.
    	Assert.assertEquals ("No conflict should be added!", 0, csp.getNumberOfConflicts ());
    }

    /*
     * Test on the function produceProblem :
     * 	10 variables, random domain sizes up to N = 5, t = 0.5
     */
    public void testProduceProblemTightnessOfRandomDomainSizes () {
    	int [] tmp_domain_size = new int [10];
    	// Filled with 5 to match N = 5 passed below.
    	Arrays.fill (tmp_domain_size, 5);
    	csp = new CspArray (tmp_domain_size);
    	model = new ModelG (csp);
    	model.produceProblem (5, false, 10, 0.5, 0.5, new Random (1));
    	// With domains of differing sizes the overall tightness must still stay within 0.05 of
    	// 0.5.
    	Assert.assertEquals ("Tightness should be 0.5!", 0.5, csp.getTightness (), 0.05);
    }
}
