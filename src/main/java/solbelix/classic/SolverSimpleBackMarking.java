package solbelix.classic;

import java.util.Arrays;

import solbelix.csp.CspAbstract;
import solbelix.exception.SolutionFoundException;

/**
Solver using back-marking.
*/
public class SolverSimpleBackMarking extends SolverAbstract
{

	///////////////////////////////
	/////                 VARIABLES
	///////////////////////////////

	/** Mark on the left limit of each level */
	private int[] mbl;
	/** Check mark on possibility of incompatibility of value r
	 * in level k with all values of the lower level. */
	private int[][] mcl;


	///////////////////////////////
	/////              CONSTRUCTOR
	///////////////////////////////

	public SolverSimpleBackMarking(CspAbstract csp){
		super(csp);
	}


	///////////////////////////////
	/////               DELEGATORS
	///////////////////////////////

	protected void initialise(){
		super.initialise();
		// find the maximum size of all domains
		int maximumDomainSize = 0;
		for (int tmp=0; tmp<csp.getNumberOfVariables(); tmp++)
			if (getDomainSize(tmp)>maximumDomainSize) maximumDomainSize=getDomainSize(tmp);
		// Marks start at 0, so the first visit to a value checks it against every earlier level.
		mcl = new int[csp.getNumberOfVariables()][maximumDomainSize];
		mbl = new int[csp.getNumberOfVariables()];
		// setup mark arrays with zeroes
		Arrays.fill(mbl, 0);
		for (int tmp=0; tmp<csp.getNumberOfVariables(); tmp++)
			Arrays.fill(mcl[tmp], 0);
	}

	protected int recursive(int current) throws SolutionFoundException{
		if (current >= csp.getNumberOfVariables()){
			if (getMoreSolutions){
				// need to store the solution and return
				int[] tmpArray = new int[solution.length];
				System.arraycopy(solution, 0, tmpArray, 0, solution.length);
				solutionArray.add(tmpArray);
				return 0;
			}else{
				throw new SolutionFoundException();
			}
		}
		for (int val=0; val<getDomainSize(current); val++){
			solution[current] = val;
			if (isConsistent(current)){
				if (recursive(current+1)==1) return 1;
			}
		}
		// On leaving this level, levels from current-1 onward may change, so the mark at this
		// level and at every deeper level is lowered to current-1.
		int h=current-1;
		mbl[current]=h;
		for (int var=h+1; var<csp.getNumberOfVariables(); var++){
			mbl[var]=Math.min(mbl[var],h);
		}
		return 0;
	}


	///////////////////////////////
	/////                  PRIVATES
	///////////////////////////////

	private boolean isConsistent(int current){
		// check whether the marks indicate that we will fail
		if (mcl[current][solution[current]] < mbl[current]) return false;
		// A value whose last check stopped below mbl[current] failed against a level that has not
		// changed since, so it is rejected without checks. Checking starts at mbl[current] because
		// every level below it is unchanged and already passed.
		for (int var=mbl[current]; var<current; var++){
			// Records the deepest level this value has been checked against.
			mcl[current][solution[current]] = var;
			boolean conflict = isConflict(var, current, solution[var], solution[current]);
			numberOfConflictChecks++;
			if (conflict) return false;
		}
		return true;
	}

}
