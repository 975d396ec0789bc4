package solbelix.model;

import java.util.Random;

import solbelix.csp.CspAbstract;

/** <p>
  * Implementation of the generative model G.
  * </p>
  */
public class ModelG extends ModelAbstract {

	/**
	 * Init the model
	 * @param c the constraint network where the problem will be stored.
	 */
	public ModelG (CspAbstract c) {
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
	 * 
	 * Warning : the problem generated might not be deceptive !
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
		boolean failsafe = true;
		// Tries left for the current conflict before an existing one may be added again
		int tries_left = 10000;
		while (number_of_conflicts > 0) {
			do {
				// Choose two distinct variables
				x = r.nextInt(v);
				y = r.nextInt(v);
			} while (x == y);
			
			// Conflicts are always stored with x < y.
			if (x > y) {
				int tmp = x;
				x = y;
				y = tmp;
			}
			// For each variable draw independently a value, small values being the most likely
			a = (int) Math.round(Math.log (r.nextDouble()) / Math.log (1 - t));
			b = (int) Math.round(Math.log (r.nextDouble()) / Math.log (1 - t));
			if (tries_left > 0) tries_left--;
			// The pair (0, 0) is never stored as a conflict; once the tries run out, it still
			// counts.
			if (a != 0 || b != 0 || tries_left == 0) {
				if (a < 0 || b < 0 || a >= getDomainSize (x) || b >= getDomainSize (y)) {
					continue;
				} else if (! isConflict (x, y, a, b) || tries_left == 0) {
					// With tries exhausted, a duplicate or (0, 0) pair is counted without being
					// added, so fewer conflicts than requested may exist.
					if (tries_left == 0) failsafe = false;
					if (! isConflict (x, y, a, b) && (a != 0 || b != 0)) addConflict (x, y, a, b);
					number_of_conflicts--;
					tries_left = 10000;
				}
			}
		}
		
		if (! failsafe) System.out.println("Generated a problem that might not be deceptive");
	}

}
