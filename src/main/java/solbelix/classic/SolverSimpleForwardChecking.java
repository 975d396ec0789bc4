/*
 * Searches depth first, trying each variable's values in ascending order, and after each choice
 * prunes from every later variable's domain the values that conflict with it. Each pruned entry
 * records which variable pruned it, so restore can undo just that variable's prunings before the
 * next value is tried or on backtracking. A complete assignment is copied into solutionArray or
 * ends the search with SolutionFoundException, depending on getMoreSolutions.
 */
package solbelix.classic;

import java.util.Arrays;

import solbelix.csp.CspAbstract;
import solbelix.exception.SolutionFoundException;

/**
* ForwardChecking.
**/
public class SolverSimpleForwardChecking extends SolverAbstract {
	/**
	 * checking[i][j] is true while variable i has pruned at least one value of variable j, so
	 * restore(i) only rescans those variables.
	 */
	private boolean[][] checking;
	/**
	 * domains[var][val] is -1 while the value is still available; otherwise it holds the index of
	 * the earlier variable that pruned it.
	 */
	private int[][] domains;

	/** <em>SolverSimpleForwardChecking</em> constructor. */
	public SolverSimpleForwardChecking(CspAbstract csp) {
		super(csp);
	} // SolverSimpleForwardChecking()

	/** Overrides superclass method. */
	protected void initialise() {
		super.initialise();
		int maximumDomainSize = 0;
		for (int tmp = 0; tmp < csp.getNumberOfVariables(); tmp++)
			if (getDomainSize(tmp) > maximumDomainSize)
				maximumDomainSize = getDomainSize(tmp);
		// Rows are as long as the largest domain; entries past a variable's own size stay -1 and
		// are never read.
		domains = new int[csp.getNumberOfVariables()][maximumDomainSize];
		checking = new boolean[csp.getNumberOfVariables()][csp.getNumberOfVariables()];
		for (int tmp = 0; tmp < csp.getNumberOfVariables(); tmp++) {
			Arrays.fill(domains[tmp], -1);
			Arrays.fill(checking[tmp], false);
		}
	} // initialise()

	protected int recursive(int current) throws SolutionFoundException {
		if (current >= csp.getNumberOfVariables()) {
			if (getMoreSolutions) {
				int[] tmpArray = new int[solution.length];
				System.arraycopy(solution, 0, tmpArray, 0, solution.length);
				solutionArray.add(tmpArray);
				return 0;
			} else
				throw new SolutionFoundException();
		}

		for (int val = 0; val < getDomainSize(current); val++) {
			// Earlier choices have already removed conflicting values here, so only later
			// variables need checking.
			if (domains[current][val] == -1) {
				solution[current] = val;
				if (isConsistent(current, val)) { // i.e. forward check returns true
					if (recursive(current + 1) == 1)
						return 1;
				}
				// This also undoes partial prunings left when isConsistent stopped early at a
				// wiped-out domain.
				restore(current);
			}
		}
		return 0;
	} // recursive()

	private boolean isConsistent(int current, int val) {
		for (int variable = current + 1; variable < csp.getNumberOfVariables(); variable++) {
			if (checkForward(current, variable, val) == 0)
				return false;
		}
		return true;
	} // isConsistent()

	private int checkForward(int current, int variable, int val) {
		int deleteCount, tmpVal, oldCount;
		deleteCount = 0;
		oldCount = 0;

		boolean conflict;
		for (tmpVal = 0; tmpVal < getDomainSize(variable); tmpVal++) {
			if (domains[variable][tmpVal] == -1) {
				oldCount++;
				conflict = isConflict(current, variable, val, tmpVal);
				numberOfConflictChecks++;
				if (conflict) {
					domains[variable][tmpVal] = current;
					deleteCount++;
				}
			}
		}
		if (deleteCount > 0)
			checking[current][variable] = true;
		// For example, with two values still free and one of them now conflicting, this returns 1;
		// a result of 0 means a wiped-out domain.
		return oldCount - deleteCount;
	} // checkForward()

	private void restore(int current) {
		for (int variable = current + 1; variable < csp.getNumberOfVariables(); variable++) {
			if (checking[current][variable]) {
				checking[current][variable] = false;
				for (int val = 0; val < getDomainSize(variable); val++) {
					if (domains[variable][val] == current)
						domains[variable][val] = -1;
				}
			}
		}
	} // restore()
} // class SolverSimpleForwardChecking
