package solbelix.model;

import java.util.Random;

import solbelix.csp.CspAbstract;

/** <p>
  * Implementation of generative model E.
  * </p>
  */
public class ModelE extends ModelAbstract {

	/**
	 * Init the model
	 * @param c the constraint network where the problem will be stored.
	 */
	public ModelE (CspAbstract c) {
		super (c);
	}
	
	/**
	 * Generate a random constraint problem from parameters
	 * @param n maximum size of the domains
	 * @param uniform flag to allow uniform domains (true) or not (false)
	 * @param v number of variables
	 * @param d density of the problem
	 * @param t tightness of the problem
	 * @param r random function
	 */
	public void produceProblem (int n, boolean uniform, int v, double d, 
	double t, Random r) {
		int domain_size;
		for (int i = 0; i < v; i++) {
			if (uniform) {
				domain_size = n;
			} else {
				domain_size = r.nextInt(n) + 1;
			}
			this.addDomainSize (i, domain_size);
		}
		long number_of_conflicts = Math.round (t * getNumberOfValuePairs (v));
		int x, a, y, b;
		while (number_of_conflicts > 0) {
			
			do {
				x = r.nextInt(v);
				y = r.nextInt(v);
			} while (x == y);
			
			if (x > y) {
				int tmp = x;
				x = y;
				y = tmp;
			}
			
			a = r.nextInt(getDomainSize (x));
			b = r.nextInt(getDomainSize (y));
			if (! isConflict (x, y, a, b)) {
				addConflict (x, y, a, b);
				number_of_conflicts--;
			} 
		}
	}

}
