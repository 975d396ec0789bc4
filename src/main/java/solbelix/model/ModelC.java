package solbelix.model;

import java.util.Random;

import solbelix.csp.CspAbstract;

/**
 * Model C in the CP literature. Constraints are selected per variable pair
 * with the probability given by the density, and for each selected constraint
 * a fixed number of conflicts is chosen at random.
 * It takes a CSP as an argument and creates a constraint matrix as well
 * as a conflict matrix on that CSP.
 * @see CspAbstract
 *
 */
public class ModelC extends ModelAbstract {

	/**
	 * Creates a new instance of ModelC.
	 *
	 * @param csp CSP to operate on, which is passed by reference
	 * @see ModelAbstract
	 */
	public ModelC(CspAbstract csp) {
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
								
		// link the variables with a constraint until the necessary
		// number of constraints exists
		while (totalDensity > 0) {
			for (int var1 = 0; (var1 < numberOfVariables - 1) && (totalDensity > 0); var1 ++) {
				for (int var2 = var1 + 1; (var2 < numberOfVariables) && (totalDensity > 0); var2 ++) {
					// determine probability for link
					if (random.nextDouble() < density) { 
						if (!isConstraint(var1, var2)) {
							totalDensity --; // decrement the remaining number of constraints
							long totalTightness = Math.round(tightness * 
							                                 getDomainSize(var1) * 
        					                                 getDomainSize(var2));
							int val1;
							int val2;
							// link randomly selected values until the necessary number
							// of conflicts exists
							while (totalTightness > 0) {
								val1 = random.nextInt(getDomainSize(var1));
								val2 = random.nextInt(getDomainSize(var2));
								if (!isConflict(var1, var2, val1, val2)) {
									addConflict(var1, var2, val1, val2);						
									totalTightness --;
								}							
							}
						}					
					}

				}
			}			
		} 		
	}
}
