package solbelix.classic;

import java.util.Arrays;

import solbelix.csp.CspAbstract;
import solbelix.exception.SolutionFoundException;

/**
Solver using simple back-jumping.
*/
public class SolverSimpleBackJumping extends SolverAbstract
{

	///////////////////////////////
	/////                 VARIABLES
	///////////////////////////////

	// Save the closest variable in the past that is directly conflicting with each variable. Points below 0 means no jump back.
	private int jumpPlace[];


	///////////////////////////////
	/////              CONSTRUCTOR
	///////////////////////////////

	public SolverSimpleBackJumping(CspAbstract csp){
		super(csp);
	}


	///////////////////////////////
	/////               DELEGATORS
	///////////////////////////////

	protected void initialise(){
		super.initialise();

		// Initialise the jump places
		jumpPlace = new int[csp.getNumberOfVariables()];
		Arrays.fill(jumpPlace, -1);
	}

	/**
	 * Returns the level at which the search resumes. The caller at that level tries its next
	 * value, and every other caller passes the value upward. Level 0 returns -1 when it runs out
	 * of values.
	 */
	protected int recursive(int current) throws SolutionFoundException{
		// reset the jump places at the start of the search
		if (current==0) Arrays.fill(jumpPlace, -1);

		if (current<csp.getNumberOfVariables())	{
			// Cleared on every entry, so marks from an earlier visit to this level do not carry
			// over.
			jumpPlace[current] = -1;
			// for every value in this variable
			for (int val=0; val<getDomainSize(current); val++)
			{
				// assign the next value
				solution[current] = val;
				// check if this new value conflicts to previous assignments
				if (isConsistent(current))
				{
					// if next level does not jump to this level again
					int jump = recursive(current+1);
					// A jump to a higher level skips this level's remaining values.
					if (jump != current) return jump;
				}
			}
			// no solution found, return the closest variable above that conflicts with this one
			return jumpPlace[current] ;
		}
		else{
			if (getMoreSolutions) {
				// need to store the solution and return
				int[] tmpArray = new int[solution.length];
				System.arraycopy(solution, 0, tmpArray, 0, solution.length);
				// Returning the last level makes it try its next value, so the enumeration of
				// solutions continues.
				solutionArray.add(tmpArray);
				// tell the upper level to continue at the last variable to generate further solutions
				return csp.getNumberOfVariables()-1;
			}else{
				throw new SolutionFoundException();
			}
		}
	}


	///////////////////////////////
	/////                  PRIVATES
	///////////////////////////////

	// Determines if the assignment is consistent to all previous assignments.
	private boolean isConsistent(int current){
		// find if current variable is consistent to all variables in the past
		for (int var=0; var<current; var++)
		{
			// check for conflict in the relation
			boolean conflict = isConflict(var, current, solution[var], solution[current]);
			numberOfConflictChecks++;
			if (conflict)
			{
				// Since we are returning false, then the later variable
				// that is directly conflicting to the current variable
				// is the variable with the highest level.
				// Therefore it is not necessary to check again if
				// the next variable is not conflicting.
				if (var > jumpPlace[current]) jumpPlace[current] = var;
				return false;
			}
		}
		// Any later conflict is at a level below current-1. So once one value passes, this level
		// falls back to plain chronological backtracking.
		jumpPlace[current] = current - 1;
		return true;
	}


}
