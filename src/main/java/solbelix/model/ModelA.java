package solbelix.model;

import java.util.Random;

import solbelix.csp.CspAbstract;

/**
 * Model A in the CP literature. This model has a uniform probability of
 * selecting a conflict.
 * It takes a CSP as an argument and creates a constraint matrix as well
 * as a conflict matrix on that CSP.
 * @see CspAbstract
 *
 */
public class ModelA extends ModelAbstract {
	
	/**
	 * Creates a new instance of ModelA.
	 *
	 * @param csp CSP to operate on, which is passed by reference
	 * @see ModelAbstract
	 */
	public ModelA(CspAbstract csp) {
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
		long totalDensity = (long) 
		                    Math.floor(density * numberOfVariables * 
		                                      (numberOfVariables - 1) * 0.5);
								
		// link the variables with a constraint until the necessary
		// number of constraints exists
		while (totalDensity > 0) {
			for (int var1 = 0; (var1 < numberOfVariables - 1) 
			                   && (totalDensity > 0); var1 ++) {
				
				for (int var2 = var1 + 1; (var2 < numberOfVariables) 
				                && (totalDensity > 0); var2 ++) {
					
					if (random.nextDouble() < density) { // determine probability for link
						if (!isConstraint(var1, var2)) { // check whether there is no constraint	
							totalDensity --; // decrement the remaining number of constraints
							for (int val1 = 0; val1 < getDomainSize(var1); val1 ++) { // iterate over all values of the first variable in the constraint
								for (int val2 = 0; val2 < getDomainSize(var2); val2 ++) { // iterate over all values of the second variable in the constraint
									if (random.nextDouble() < tightness) {
										addConflict(var1, var2, val1, val2);						
									}
								}
							}
						}
					}
				}
			}	
			
		
		} 
		
	}
}
