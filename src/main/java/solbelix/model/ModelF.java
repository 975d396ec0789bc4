package solbelix.model;

import java.util.ArrayList;
import java.util.Random;

import solbelix.csp.CspAbstract;
import solbelix.extra.ExtraPair;

/** <p>
  * Implementation of the generative model F.
  * </p>
  */
public class ModelF extends ModelAbstract {

	/**
	 * Init the model
	 * @param c the constraint network where the problem will be stored.
	 */
	public ModelF (CspAbstract c) {
		super (c);
	}
	
	/**
	 * Produce a constraint network using the generative model f :
	 *  - We draw t * d * v * (v - 1) / 2 * n * n random conflicts, then we 
	 *  remove random constraints until the density d is reached.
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
			this.addDomainSize(i, domain_size);
		}
		long amount = Math.round(t * d * v * (v - 1) * 0.5 * n * n);
		int x, a, y, b;
		while (amount > 0) {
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
			} 
			amount--;
		}
		long constraints_to_delete = getNumberOfConstraints () - Math.round(d * v * (v - 1) * 0.5);
		ArrayList list_of_constraints = new ArrayList (getNumberOfConstraints ());
		for (int i = 0; i < getNumberOfVariables () - 1; i++) {
			for (int j = i + 1; j < getNumberOfVariables (); j++) {
				if (isConstraint (i, j)) list_of_constraints.add (new ExtraPair(i, j));
			}
		}
		while (constraints_to_delete > 0) {
			int random_constraint = r.nextInt (list_of_constraints.size ());
			ExtraPair tmp_pair = (ExtraPair) list_of_constraints.get(random_constraint);
			list_of_constraints.remove(random_constraint);
			removeConstraint (tmp_pair.getVariable1 (), tmp_pair.getVariable2 ());
			constraints_to_delete--;
		}
	}

}
