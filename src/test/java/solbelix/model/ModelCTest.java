package solbelix.model;

import java.util.Arrays;
import java.util.Random;

import solbelix.csp.CspAbstract;
import solbelix.csp.CspArray;
import solbelix.exception.ArgumentOutOfBoundsException;

import junit.extensions.RepeatedTest;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

public class ModelCTest extends TestCase {
	
	private CspAbstract csp;
	private ModelAbstract model;
	private Random random;
	
	/**
	 * Runs each test ten times. Every test sets seed 1 itself, so each round starts from the same
	 * random state.
	 */
	public static Test suite() {
		TestSuite suite = new TestSuite(ModelCTest.class);
		return new RepeatedTest(suite, 10);
	}
	
	public void testProduceProblemUniformDomainSize() throws 
	                                                 ArgumentOutOfBoundsException {
		/* get instance of csp with a uniform domain size of ten for ten 
		 * variables */
		int[] tmpDomainSize = new int[10];
		Arrays.fill(tmpDomainSize, 10);
		csp = new CspArray(tmpDomainSize);	
		
		// instantiate model
		model = new ModelC(csp);
		
		// instantiate random generator with a fixed seed
		random = new Random();
		random.setSeed(1L);
		// Arguments as the tests read them: domain size N = 10, uniform domains, 10 variables,
		// density 0.5, tightness 0.5.
		model.produceProblem(10, true, 10, 0.5, 0.5, random);
		
		assertEquals("Number of variables should be 10!", 10, 
		             csp.getNumberOfVariables());
		
		// check domain sizes
		for (int var = 0; var < csp.getNumberOfVariables(); var ++) {
			assertEquals("Uniform domain size should be 10!", 10, 
			             csp.getDomainSize(var));
		}

		// check density and tightness
		assertEquals("Density should be 0.5!", 0.5, csp.getDensity(), 0.05);
		// 10 variables form 45 pairs, so a density within 0.05 of 0.5 allows 21 to 24 constraints.
		// A 10 by 10 constraint has 100 value pairs, and about 50 of them should be conflicts.
		assertEquals("Tightness should be 0.5!", 0.5, csp.getTightness(), 0.05);
	}

	public void testProduceProblemRandomDomainSize() throws 
	                                                 ArgumentOutOfBoundsException {
		/* get instance of csp with a uniform domain size of ten for ten 
		 * variables */
		int[] tmpDomainSize = new int[10];
		Arrays.fill(tmpDomainSize, 10);
		csp = new CspArray(tmpDomainSize);	
		
		// instantiate model
		model = new ModelC(csp);
		
		// instantiate random generator with a fixed seed
		random = new Random();
		random.setSeed(1L);
		// False asks for non-uniform domain sizes, so each size is only checked against a range.
		model.produceProblem(10, false, 10, 0.5, 0.5, random);
		
		assertEquals("Number of variables should be 10!", 10, 
		             csp.getNumberOfVariables());
		
		// check domain sizes
		for (int var = 0; var < csp.getNumberOfVariables(); var ++) {
			// Both bounds are inclusive: any size from 2 to 10 passes.
			assertTrue("Random domain size should be smaller than 10!", 
			             csp.getDomainSize(var) <= 10);
			assertTrue("Random domain size should be larger than 2!", 
			             csp.getDomainSize(var) >= 2);
		}

		// check density and tightness
		assertEquals("Density should be 0.5!", 0.5, csp.getDensity(), 0.05);
		assertEquals("Tightness should be 0.5!", 0.5, csp.getTightness(), 0.05);
	}
}
