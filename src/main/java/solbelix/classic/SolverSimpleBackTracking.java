package solbelix.classic;

import solbelix.csp.CspAbstract;
import solbelix.exception.SolutionFoundException;

/**
* BackTracking.
**/

public class SolverSimpleBackTracking extends SolverAbstract {

	/** <em>SolverSimpleBackTracking</em> constructor. */
	public SolverSimpleBackTracking(CspAbstract csp) {
		super(csp);
	}

	/** Overrides superclass method. */
	protected void initialise() {
		super.initialise();
	}

	protected int recursive(int current) throws SolutionFoundException {
		// Past the last variable, every variable holds a value consistent with all earlier ones.
		if (current >= csp.getNumberOfVariables()) {
			if (getMoreSolutions) {
				// Copy, because solution keeps being overwritten as the search goes on.
				int[] tmpArray = new int[solution.length];
				System.arraycopy(solution, 0, tmpArray, 0, solution.length);
				solutionArray.add(tmpArray);
				return 0;
			} else
				throw new SolutionFoundException();
		}

		for (int val = 0; val < getDomainSize(current); val++) {
			solution[current] = val;
			if (isConsistent(current)) {
				if (recursive(current + 1) == 1)
					return 1;
			}
		}
		return 0;
	} // recursive()

	private boolean isConsistent(int current) {
		boolean conflict;
		// Only earlier variables are checked; later entries still hold values from abandoned
		// branches.
		for (int variable = 0; variable < current; variable++) {
			// check to make sure the relationship between this variable and current is not
			// present in the conflict list
			conflict = isConflict(variable, current, solution[variable], solution[current]);
			numberOfConflictChecks++;
			if (conflict)
				return false;
		}
		return true;
	} // isConsistent

} // class SolverSimpleBackTracking
