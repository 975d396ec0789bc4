package solbelix.model;

import java.util.Random;

import solbelix.csp.CspAbstract;

/**
 * Model D in the CP literature. Constraints are selected uniformly at random,
 * and each value pair of a selected constraint becomes a conflict with the
 * probability given by the tightness.
 * It takes a CSP as an argument and creates a constraint matrix as well
 * as a conflict matrix on that CSP.
 * @see CspAbstract
 *
 */
public class ModelD extends ModelAbstract {

	/**
	 * Creates a new instance of ModelD.
	 *
	 * @param csp CSP to operate on, which is passed by reference
	 * @see ModelAbstract
	 */
	public ModelD(CspAbstract csp) {
		super(csp);
	}

	/**
	 * Produces a problem with the given parameters.
	 * The CSP is passed by reference previously in the constructor.
	 * @param maximumDomainSize the maximum domain size
	 * @param uniformDomainSize a flag to indicate, whether the domain size
	 *        is uniform, i.e., all domains have the same size, or whether
	 *        the size may differ from one domain to another
	 * @param numberOfVariables the number of variables in the CSP
	 * @param density the percentage of constraints in the constraint graph
	 * @param tightness the percentage of disallowed value pairs
	 * @param random reference to a random number generator
	 * @see solbelix.csp.CspAbstract to retrieve the CSP
	 */
	public void produceProblem(int maximumDomainSize, 
	                           boolean uniformDomainSize, 
	                           int numberOfVariables, double density, 
	                           double tightness, Random random) {
		// define the variables of the problem
		for (int var = 0; var < numberOfVariables; var ++) {
			if (uniformDomainSize) {
				addDomainSize(var, maximumDomainSize);
			} else {
				addDomainSize(var, random.nextInt(maximumDomainSize) + 1);
			}
		}
		
		// determine the necessary number of constraints to get a constrained
		// graph of "density"
		long totalDensity = (long) Math.floor(density * numberOfVariables * 
		                                      (numberOfVariables - 1) * 0.5);
								
		// link randomly selected variables with a constraint until the 
		// necessary number of constraints exists
		while (totalDensity > 0) {
			// generate two random variables that shall be linked, assure that
			// they are not the same
			int var1;
			int var2;					
			do {
				var1 = random.nextInt(numberOfVariables);
				var2 = random.nextInt(numberOfVariables); 
			} while (var1 == var2);
			// sorting expediency
			if (var1 > var2) {
				int tmp = var1;
				var1 = var2;
				var2 = tmp;
			}
			// check whether the variables are not already connected
			if (!isConstraint(var1, var2)) {
				// decrement the remaining number of constraints
				totalDensity --; 
				// add a conflict for each value pair with the probability
				// given by the "tightness"
				for (int val1 = 0; val1 < getDomainSize(var1); val1 ++) {
					for (int val2 = 0; val2 < getDomainSize(var2); val2 ++) {
						if (random.nextDouble() < tightness) {
							addConflict(var1, var2, val1, val2);						
						}
					}
				}
			}				
		}		
	}
}
