package solbelix.model;

import java.io.File;
import java.util.Arrays;
import java.util.Random;

import solbelix.SolbeLixTest;
import solbelix.csp.CspAbstract;
import solbelix.csp.CspArray;
import solbelix.exception.ArgumentOutOfBoundsException;

import junit.extensions.RepeatedTest;
import junit.framework.Assert;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

/** <p>
  * Test case for the generative model F. 
  * </p>
  */
public class ModelFTest extends TestCase {

	/** Catalog with the consistent assignements */
	private CspAbstract csp;
	
	/** Model of generation of constraint problems */
	private ModelAbstract model;
	
	/** Random function */
	private Random random;
	
 	public static Test suite() {
        // Ten rounds of the whole suite. Each test resets the seed, so every round sees the same
        // random state.
        return new RepeatedTest (new TestSuite(ModelFTest.class), 10);
	}

 	
 	/*
 	 * Test on the function produceProblem :
 	 * 	10 variables, uniform domain, N = 10, d = 0.5, t = 0.5
 	 */
    public void testProduceProblemUniformDomainSize () throws ArgumentOutOfBoundsException {
    	int [] tmp_domain_size = new int [10];
    	Arrays.fill (tmp_domain_size, 10);
    	csp = new CspArray (tmp_domain_size);
    	model = new ModelF (csp);
    	random = new Random ();
    	random.setSeed(1);
    	// Arguments: N = 10, uniform domains, 10 variables, d = 0.5, t = 0.5.
    	model.produceProblem (10, true, 10, 0.5, 0.5, random);
    	Assert.assertEquals ("Number of variables should be 10!", 10, csp.getNumberOfVariables ());
    	for (int i = 0; i < csp.getNumberOfVariables (); i++) {
    		Assert.assertEquals ("Uniform domain size should be 10!", 10, csp.getDomainSize (i));
    	}
    	Assert.assertEquals ("Density should be 0.5!", 0.5, csp.getDensity (), 0.05);
    	// Only an upper bound: model F is held to stay strictly below the tightness asked for,
    	// with no lower limit.
    	Assert.assertTrue ("Tightness should be smaller than 0.5!", csp.getTightness () < 0.5);
    }
    
    /*
 	 * Test on the function produceProblem :
 	 * 	10 variables, domain sizes checked between 2 and 10, N = 10, d = 0.5, t = 0.5
 	 */
    public void testProduceProblemRandomDomainSize () throws ArgumentOutOfBoundsException {
    	int [] tmp_domain_size = new int [10];
    	Arrays.fill (tmp_domain_size, 10);
    	csp = new CspArray (tmp_domain_size);
    	model = new ModelF (csp);
    	random = new Random ();
    	random.setSeed(1);
    	model.produceProblem (10, false, 10, 0.5, 0.5, random);
    	Assert.assertEquals ("Number of variables should be 10!", 10, csp.getNumberOfVariables ());
    	for (int i = 0; i < csp.getNumberOfVariables (); i++) {
    		Assert.assertTrue ("Random domain size should be smaller than 10!", csp.getDomainSize (i) <= 10);
    		Assert.assertTrue ("Random domain size should be larger than 2!", csp.getDomainSize (i) >= 2);
    	}
    	Assert.assertEquals ("Density should be 0.5!", 0.5, csp.getDensity (), 0.05);
    	// Same strict upper bound as with uniform domains.
    	Assert.assertTrue ("Tightness should be smaller than 0.5!", csp.getTightness () < 0.5);
    }
	

    /*
     * Test on the tightness search of SolbeLix for model F: it ends where no
     * tightness within the accuracy is reachable (6 variables, N = 3, t = 0.3)
     */
    public void testSearchEndsWithoutReachableTightness () throws Exception {
    	// createTempFile yields a unique name. Deleting that file and making a directory under the
    	// name gives a fresh, empty working directory.
    	File dir = File.createTempFile ("solbelix", "");
    	dir.delete ();
    	dir.mkdir ();
    	// Runs the program with 6 variables, N = 3 and tightness 0.3, saving the problem to f.csp
    	// in that directory.
    	SolbeLixTest.runInChild (dir, new String[] {"-q", "-v", "6", "-d", "3", "-t", "0.3", "-s", "1", "-f", "f.csp"}, 0);
    	CspAbstract saved = new CspArray ();
    	saved.load (new File (dir, "f.csp").getPath ());
    	// With 3 values a constraint has 9 value pairs, so its tightness moves in steps of 1/9. 3
    	// of 9 gives 0.333, inside the 0.05 tolerance.
    	Assert.assertEquals ("Tightness should be near 0.3!", 0.3, saved.getTightness (), 0.05);
    	// The files go first because File.delete does not remove a directory that still holds
    	// files.
    	new File (dir, "f.csp").delete ();
    	new File (dir, "output.txt").delete ();
    	dir.delete ();
    }
}
