/*
 * Narrows each variable's domain by path consistency: every compatible pair of values of two
 * variables must have a compatible value in each third variable. Pairs without such a value are
 * added to the csp as new conflicts, and a value paired with itself that lacks one is removed from
 * its domain. achieve runs one pass over all triples and then reprocesses pairs popped from a
 * stack until nothing changes or some domain is empty, in which case all domains are cleared. The
 * three public methods each rerun initialise and achieve, then report the narrowed domains.
 */
package solbelix.classic;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Stack;

import solbelix.csp.CspAbstract;
import solbelix.exception.AddExistingEntityException;
import solbelix.exception.ArgumentOutOfBoundsException;
import solbelix.exception.InvalidArgumentOrderException;
import solbelix.exception.NoSolutionFoundException;
import solbelix.exception.SolutionFoundException;
import solbelix.extra.ExtraPair;

/**
 * Full Path Consistency This class returns arc consistent domains only.
 **/

public class SolverSimplePathConsistency extends SolverAbstract {
	/**
	 * U[i][j] is true while no value pair of i and j conflicts, so paths through that pair need no
	 * checking; it is set false once a new conflict is added.
	 */
	private boolean[][] U;
	/**
	 * Holds ExtraPair entries whose constraint changed and whose paths must be rechecked.
	 */
	private Stack constraintStack;
	private ArrayList domains;
	private int maxDomain;
	/**
	 * Marks, by value, the values of variable1 to remove; rebuilt by each composeIntersect call.
	 */
	private boolean[] values;

	/** <em>SolverSimplePathConsistency</em> constructor. */
	public SolverSimplePathConsistency(CspAbstract csp) {
		super(csp);
	} // SolverSimplePathConsistency()

	/** Overrides superclass method. */
	public boolean isSolvable() {
		initialise();
		System.out
			.println(
				"SolverSimplePathConsistency is not actually a solver and can not therefore "
					+ "check solvability. The only working method there is getAllSolutions which returns the "
					+ "arc consistent domains.");
		achieve();
		return true;
	} // isSolvable()

	/** Overrides superclass method. */
	public int[] getSolution() throws NoSolutionFoundException {
		initialise();
		System.out
			.println(
				"SolverSimplePathConsistency is not actually a solver and can not return a solution. "
					+ "This method therefore returns a list of domain sizes of variables that are arc consistent.");
		achieve();
		int[] tmpDomains = new int[csp.getNumberOfVariables()];
		for (int variable = 0; variable < csp.getNumberOfVariables(); variable++) {
			tmpDomains[variable] = ((ArrayList) domains.get(variable)).size();
		}
		return tmpDomains;
	} // getSolution()

	/** Overrides superclass method. */
	public int[][] getAllSolutions() throws NoSolutionFoundException {
		initialise();
		System.out
			.println(
				"SolverSimplePathConsistency is not actually a solver and can not return all solutions. "
					+ "This method therefore returns a list of domains that are arc consistent.");
		achieve();
		int[][] tmpDomains = new int[csp.getNumberOfVariables()][];
		for (int variable = 0; variable < csp.getNumberOfVariables(); variable++) {
			int[] tmp = new int[((ArrayList) domains.get(variable)).size()];
			for (int val = 0; val < ((ArrayList) domains.get(variable)).size(); val++)
				tmp[val] = ((Integer) ((ArrayList) domains.get(variable)).get(val)).intValue();
			tmpDomains[variable] = tmp;
		}
		return tmpDomains;
	}

	protected void initialise() {
		super.initialise();
		constraintStack = new Stack();
		U = new boolean[csp.getNumberOfVariables()][csp.getNumberOfVariables()];
		for (int variable1 = 0; variable1 < csp.getNumberOfVariables(); variable1++) {
			for (int variable2 = 0; variable2 < csp.getNumberOfVariables(); variable2++) {
				boolean allOnes = true;
				for (int value1 = 0; value1 < getDomainSize(variable1); value1++) {
					for (int value2 = 0; value2 < getDomainSize(variable2); value2++) {
						allOnes &= !isConflictInAnyOrder(variable1, variable2, value1, value2);
					}
				}
				// A single conflicting pair in either order makes the pair non-universal.
				U[variable1][variable2] = allOnes;
			}
		}
		domains = new ArrayList(csp.getNumberOfVariables());
		for (int variable = 0; variable < csp.getNumberOfVariables(); variable++) {
			ArrayList tmpDomains = new ArrayList(getDomainSize(variable));
			for (int val = 0; val < getDomainSize(variable); val++)
				tmpDomains.add(new Integer(val));
			domains.add(tmpDomains);
		}
		maxDomain = 0;
		for (int variable = 0; variable < csp.getNumberOfVariables(); variable++) {
			if (getDomainSize(variable) > maxDomain)
				maxDomain = getDomainSize(variable);
		}
	} // initialise()

	protected int recursive(int current) throws SolutionFoundException {
		if (achieve()) {
			return 1;
		}
		return 0;
	} // recursive()

	private boolean achieve() {
		ExtraPair tmpPair;
		for (int variable1 = 0; variable1 < csp.getNumberOfVariables() && !domainsEmpty();
			variable1++) {
			for (int variable2 = 0; variable2 < csp.getNumberOfVariables() && !domainsEmpty();
				variable2++) {
				if (!U[variable2][variable1]) {
					// Starting at variable2 visits each unordered pair of end variables once per
					// middle variable in this first pass.
					for (int variable3 = variable2;
						variable3 < csp.getNumberOfVariables() && !domainsEmpty();
						variable3++) {
						if (!U[variable1][variable3]) {
							if (composeIntersect(variable2, variable1, variable3)) {
								constraintStack.push(new ExtraPair(variable2, variable3));
								// Both orders are cleared because the pair now carries a conflict.
								U[variable2][variable3] = false;
								U[variable3][variable2] = false;
							}
						}
					}
				}
			}
		}

		int variable1, variable2, variable3;
		// Popping (a, b) rechecks, for every third variable c, the pair (a, c) through b and the
		// pair (c, b) through a, since either may have lost a path.
		while (!constraintStack.empty() && !domainsEmpty()) {
			tmpPair = (ExtraPair) constraintStack.pop();
			variable1 = tmpPair.getVariable1();
			variable2 = tmpPair.getVariable2();
			for (variable3 = 0; variable3 < csp.getNumberOfVariables(); variable3++) {
				if (!domainsEmpty() && !U[variable2][variable3]) {
					if (composeIntersect(variable1, variable2, variable3)) {
						constraintStack.push(new ExtraPair(variable1, variable3));
						U[variable1][variable3] = false;
						U[variable3][variable1] = false;
					}
				}
				if (!domainsEmpty() && !U[variable3][variable1]) {
					if (composeIntersect(variable3, variable1, variable2)) {
						constraintStack.push(new ExtraPair(variable3, variable2));
						U[variable3][variable2] = false;
						U[variable2][variable3] = false;
					}
				}
			}
		}

		// an empty domain leaves no value with a support anywhere
		if (domainsEmpty())
			for (int variable = 0; variable < csp.getNumberOfVariables(); variable++)
				((ArrayList) domains.get(variable)).clear();

		// Always true; callers read domains rather than this result.
		return true;
	}

	private boolean composeIntersect(int variable1, int variable2, int variable3) {
		boolean result = true;
		int testVal1, testVal2, testVal3;
		int changes = 0;

		values = new boolean[maxDomain];
		Arrays.fill(values, false);

		for (int value1 = 0; value1 < ((ArrayList) domains.get(variable1)).size(); value1++) {
			for (int value3 = 0; value3 < ((ArrayList) domains.get(variable3)).size(); value3++) {
				testVal1 = ((Integer) ((ArrayList) domains.get(variable1)).get(value1)).intValue();
				testVal3 = ((Integer) ((ArrayList) domains.get(variable3)).get(value3)).intValue();

				boolean conflict;
				conflict = isConflictInAnyOrder(variable1, variable3, testVal1, testVal3);
				numberOfConflictChecks++;

				if (!conflict) { //if [value1,value3] not a conflict

					// result restarts false for each compatible pair and becomes true once some
					// value of variable2 is compatible with both; an empty variable2 domain leaves
					// it false.
					result = false;
					for (int value2 = 0; value2 < ((ArrayList) domains.get(variable2)).size(); value2++) {
						testVal2 = ((Integer) ((ArrayList) domains.get(variable2)).get(value2)).intValue();

						boolean conflict1, conflict2;
						conflict1 = isConflictInAnyOrder(variable1, variable2, testVal1, testVal2);
						numberOfConflictChecks++;

						conflict2 = isConflictInAnyOrder(variable2, variable3, testVal2, testVal3);

						numberOfConflictChecks++;

						result |= !conflict1 & !conflict2;
					}

					if (!result) {
						changes++;
						// For example, with variable1 and variable3 both 0 and value 1 whose every
						// value in variable2 conflicts, value 1 is marked here and removed from
						// the domain below.
						if (variable1 == variable3 && testVal1 == testVal3) { // Is reflexive
							values[testVal1] = true;
						} else { // Is not reflexive: the pair becomes a conflict
							try {
								// The lower variable index goes first, matching the argument order
								// addConflict expects.
								if (variable1 < variable3)
									csp.addConflict(variable1, variable3, testVal1, testVal3);
								else
									csp.addConflict(variable3, variable1, testVal3, testVal1);
							} catch (ArgumentOutOfBoundsException e) {
								e.printStackTrace(System.err);
								// Any failure to add a conflict ends the whole program.
								System.exit(-1);
							} catch (InvalidArgumentOrderException e) {
								e.printStackTrace(System.err);
								System.exit(-1);
							} catch (AddExistingEntityException e) {
								e.printStackTrace(System.err);
								System.exit(-1);
							}
						}
					} //if(!result)
				} //if(!conflict)
			} //for(value3)
		} //for(value1)

		int oldSize = ((ArrayList) domains.get(variable1)).size();
		// Removing from the end keeps the indices of the values not yet checked valid.
		for (int check = oldSize - 1; check >= 0; check--) {
			if (values[((Integer) ((ArrayList) domains.get(variable1)).get(check)).intValue()] == true)
				removeValue(variable1, check);
		}

		// a smaller domain changes every path through its variable
		if (((ArrayList) domains.get(variable1)).size() < oldSize)
			for (int variable = 0; variable < csp.getNumberOfVariables(); variable++)
				constraintStack.push(new ExtraPair(variable, variable1));

		// Reports whether any pair lost its path, which makes callers requeue it.
		if (changes == 0)
			return false;
		else
			return true;
	} // composeIntersect()

	private boolean domainsEmpty() {
		boolean empty = false;
		// Stops at the first empty domain; with no variables it returns false.
		for (int variable = 0; variable < csp.getNumberOfVariables() && !empty; variable++) {
			empty = empty || ((ArrayList) domains.get(variable)).size() == 0;
		}
		return empty;
	} // domainsEmpty()

	private void removeValue(int variable, int index) {
		((ArrayList) domains.get(variable)).remove(index);
	} // removeValue()
} // class SolverSimplePathConsistency
