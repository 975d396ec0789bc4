package solbelix.classic;

import java.util.Arrays;

import solbelix.csp.CspAbstract;
import solbelix.exception.SolutionFoundException;

/**
 * Implementation of the forward checking algorithm with backjumping.
 */
public class SolverForwardCheckingAndBackJumping extends SolverAbstract {
	
	/**
	 * 存放每个变量的所有的值
	 */
	private int[][] domains;
	//the domains for each variable

	/**
	 * 每个关系：第i行的第j列中的值，表示第i个变量是第j个变量的检查者
	 */
	private boolean[][] checking;
	//Checking rltls for specific domains: i.e. specific value x_{i,d} checked variables j

	//used for recording the highest jump for each variable
	private int[] jumpPlace;

	/**
	 * 构造方法
	 */
	public SolverForwardCheckingAndBackJumping(CspAbstract csp) {
		// Only stores the problem; the arrays are built in initialise, so the solver has no usable
		// state until that has run.
		super(csp);
	}

	protected void initialise() {
		super.initialise();
		int maximumDomainSize = 0;
		//get the maximum domain size
		for (int tmp = 0; tmp < this.csp.getNumberOfVariables(); tmp++) {
			if (getDomainSize(tmp) > maximumDomainSize)
				maximumDomainSize = getDomainSize(tmp);
		}
		// Every row is sized to the largest domain. In smaller domains the extra tail entries stay
		// -1 and are never read as values.
		this.jumpPlace = new int[this.csp.getNumberOfVariables()];
		this.domains = new int[this.csp.getNumberOfVariables()][maximumDomainSize];
		this.checking =
			new boolean[this.csp.getNumberOfVariables()][this
			                                           	.csp
			                                           	.getNumberOfVariables()];
		//set up relations
		Arrays.fill(this.jumpPlace, -1);
		// initially set as all false
		for (int tmp = 0; tmp < this.csp.getNumberOfVariables(); tmp++) {
			Arrays.fill(this.domains[tmp], -1);
			Arrays.fill(this.checking[tmp], false);
		}
	}

	protected int recursive(int current) throws SolutionFoundException {
		if (current < this.csp.getNumberOfVariables()) {
			int jump;
			//tracks the jump place
			this.jumpPlace[current] = -1;
			//once it arrives home 
			//there is no prior instantiation of this variable in conflict
			for (int val = 0; val < getDomainSize(current); val++) {
				if (this.domains[current][val] == -1) {
					this.solution[current] = val;
					//now need to forward check
					int fail=0;
					if ((fail=isConsistent(current, val))==0){
						// there is a jump place as such
						this.jumpPlace[current] = (current - 1); 
						
						//now recursively descend
						if ((jump = this.recursive(current + 1)) != current)
							return jump;
					}
					restore(current);
					
					// isConsistent returns 0 only for success: a wiped-out variable always has an
					// index of at least current+1, so never 0.
					if (fail!=0)
						for (int tmp=0; tmp<fail;tmp++)
							if (this.checking[tmp][fail] && this.jumpPlace[current]<tmp)
								this.jumpPlace[current]=tmp;
				}
			} // of the for loop trying all available values
			//failed to find a value for the current variable
			jump=jumpPlace[current];
			if (current != 0){
				for (int tmp=0; tmp<current; tmp++)
					if (this.checking[tmp][current] && jump<tmp)
						jump=tmp;
				// Undoes the pruning of every frame from current down to the jump target before
				// unwinding.
				for (int tmp=current; tmp>=jump && tmp>=0; tmp--)
					restore(tmp);

				return jump;
			}
			else
				return jump;

		} else {
			//a consistent full instantiation of variables so far was found!
			if(this.getMoreSolutions){
				// The solution array is reused by the search, so each stored solution has to be a
				// copy.
				int tmpArray[] = new int[this.solution.length];
				System.arraycopy(this.solution, 0, tmpArray, 0, this.solution.length);
				this.solutionArray.add(tmpArray);
				// Returning the last variable's index makes that frame keep trying values, so
				// enumeration continues.
				return (this.csp.getNumberOfVariables() - 1);
			}else
				//just throw an exception
				throw new SolutionFoundException();
		} 
	}

	/**
	 * Reactivates every value that current's assignment pruned. Pruned values record the pruning
	 * variable's index, so only those values are reset.
	 */
	private void restore(int current){
		for (int var = (current + 1); var < this.csp.getNumberOfVariables(); var++) {
			if (this.checking[current][var]) {
				this.checking[current][var] = false;
				for (int val = 0; val < (this.domains[var].length); val++) {
					if (this.domains[var][val] == current) {
						this.domains[var][val] = -1;
					}
				}
			}
		}
	}

	private int isConsistent(int current, int val){
		for (int var = (current + 1); var < this.csp.getNumberOfVariables(); var++) {
			if (checkForward(current, var, val) == 0) {
				return var;
			}
		}
		//everything was fine -- there are still values left remaining in all applicable rltls
		return 0;
	}

	//Returns the number of values still left in the domain of var after pruning against current=val
	private int checkForward(int current, int var, int val) {
		int oldCount = 0; //tracks the number of old values
		int deleteCount = 0;//tracks the number of values that are eliminated as a result of the current instantiatiation

		boolean conflict;
		for (int tmpVal = 0; tmpVal < getDomainSize(var); tmpVal++) {
			if (this.domains[var][tmpVal] == -1) { // -1 indicates still active!
				oldCount++; //one of the old values remain
				//now have to check all values

				//first look for inconsistencies (forward checking)				
				conflict=isConflict(current, var, val, tmpVal);
				this.numberOfConflictChecks++;

				//action if the check finds a conflict
				if (conflict) {
					// Stores the pruning variable's index rather than a flag so that restore can
					// undo exactly this variable's deletions.
					this.domains[var][tmpVal] = current;
					deleteCount++;
				}
			}
		}

		// if deleted a value then had a new checking
		if (deleteCount > 0){
			this.checking[current][var] = true;
		}
		// A result of 0 means the domain of var is now empty.
		return oldCount - deleteCount;
	}
}
