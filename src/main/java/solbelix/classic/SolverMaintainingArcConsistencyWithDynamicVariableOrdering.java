package solbelix.classic;

import java.util.Arrays;
import java.util.Stack;

import solbelix.csp.CspAbstract;
import solbelix.exception.SolutionFoundException;

/**
 Solver using arc consistency with dynamic variable ordering.<br>
 A variable will only be arc-consistent revised if it is affected by a
 backward check.
*/
public class SolverMaintainingArcConsistencyWithDynamicVariableOrdering extends SolverAbstract
{

	///////////////////////////////
	/////                 VARIABLES
	///////////////////////////////

	// the variables that need to be checked on changes to the domains
	private VariableStack varStack;
	// cross reference to which variable it is that is checked - variable refers to domains being checked -> which variable checks the domain of this variable?
	private boolean[][] checking;
	// the connectivity of each variable
	private int[] connections;
	// record for which variable a value in a domain has been deleted when it was checked against that variable
	private int[][] domains;
	// the current ordering of the variables
	private int[] ordering;
	// temporary storage for tie-breaking of minimal domains search
	private int[] tieBreak;


	///////////////////////////////
	/////              CONSTRUCTOR
	///////////////////////////////

	public SolverMaintainingArcConsistencyWithDynamicVariableOrdering(CspAbstract csp){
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
		// 2D array of size (number of variables) by (max domain size) is used to store which variable last restricted a domain value
		domains = new int[csp.getNumberOfVariables()][maximumDomainSize];
		// with the order of variables as well as which one checks which this 2D array generates
		checking = new boolean[csp.getNumberOfVariables()][csp.getNumberOfVariables()];
		// temporary structure used for tie-breaking
		tieBreak = new int [csp.getNumberOfVariables()];
		// the varstack to keep track of which varibales need to be revised
		varStack = new VariableStack();

		// setup ordering array and initialise the domains to all be -1 (this will mean that they can not be restired at creation which is correct)
		ordering = new int [csp.getNumberOfVariables()];
		// count the connectivity of the network
		connections = new int [csp.getNumberOfVariables()];
		// fill the arrays
		for (int tmp=0; tmp<csp.getNumberOfVariables(); tmp++) {
			// -1 marks a value as active; any other entry is the variable whose assignment pruned
			// it. This fill must come before calculateConnections, which only counts pairs of
			// active values. Rows are as wide as the largest domain, and slots beyond a variable's
			// own domain size are never read.
			Arrays.fill(domains[tmp], -1);
			Arrays.fill(checking[tmp], false);
			ordering[tmp] = tmp;
		}
		// find connectivity of the network
		calculateConnections();
	}

	protected int recursive(int current) throws SolutionFoundException{
		if (current >= csp.getNumberOfVariables()){
			if (getMoreSolutions){
				// need to store the solution and return
				int[] tmpArray = new int[solution.length];
				// The array is copied because solution is overwritten as the search continues.
				System.arraycopy(solution, 0, tmpArray, 0, solution.length);
				solutionArray.add(tmpArray);
				return 0;
			}else{
				throw new SolutionFoundException();
			}
		}

		// choose the variable for this level
		findNextVar(current);
		// restore(current) runs after every value, including after a failed isConsistent, because
		// checkForward and revise may already have pruned values before the empty domain was
		// found. Values tagged with another variable are left alone.
		for (int val=0; val<getDomainSize(ordering[current]); val++){
			// only allow this value if it has not already been restricted in the domain
			if (domains[ordering[current]][val]==-1){
				// assign the next value
				solution[ordering[current]] = val;
				// check if this is consistent and forward to the next level
				if (isConsistent(current, val))
					if (recursive(current+1)==1) return 1;
			}
			// backward - unsuccessfull -> restore the domains that were changed - search for the column of 'current' in checking
			restore(current);
		}
		return 0;
	}


	///////////////////////////////
	/////                  PRIVATES
	///////////////////////////////

	// perform checks against the following connected variables as well as restrictions of the domains up the tree -> if a domain was reduced, make revisions later
	private boolean isConsistent(int current, int value){
		// for each future level , check if the value for 'current' variable is conflicting
		boolean END = false;
		// A result of 0 means that future variable has no active value left, so this value fails.
		for (int var=current+1; var<csp.getNumberOfVariables()&&END==false; var++){
			if (checkForward(ordering[current], ordering[var], value)==0){
				END = true;
				break;
			}
		}
		int tmpVar;
		// if an empty domain was not found revise all arcs that have variables pushed into them
		if (END==false){
			// while not all changed variables have been checked and no empty domain occurred
			while (varStack.empty()==false&&END==false){
				// Propagation revises every future variable other than the popped one against it.
				// Deletions are tagged with ordering[current], so restore(current) undoes them
				// together with the forward-check prunings.
				tmpVar = varStack.popVar();
				// revise this variable
				for (int var=current+1; var<csp.getNumberOfVariables()&&END==false; var++){
					if (ordering[var]!=tmpVar&&END==false){
						// perform arc consistent revision
						int lookahead = revise(ordering[var], tmpVar, ordering[current]);
						// revise returns 0 when a domain empties, -1 when nothing was deleted, and
						// otherwise the count left. Only variables that actually shrank are queued
						// again.
						if (lookahead==0){
							END = true;
							break;
						} else if (lookahead!=-1) {
							varStack.pushVar(ordering[var]);
						}

					}
				}
			}
			if (END==false) {
				return true;
			}
		}

		// empty domain found - empty the stack of variables that were not checked
		while (varStack.empty()==false){
			// Drains the stack so the next call starts with it empty.
			varStack.popVar();
		}
		return false;
	}

	/**
	 * A variable's connectivity is the number of conflicting value pairs it has with all other
	 * variables, with each pair counted from both sides. isConflict is always given the lower
	 * variable index first, and every call adds to numberOfConflictChecks.
	 */
	private void calculateConnections() {
		// for every variable
		for (int tmpVar1=0; tmpVar1<csp.getNumberOfVariables(); tmpVar1++){
			int connect=0;
			// check it against all other variables
			for (int tmpVar2=0; tmpVar2<csp.getNumberOfVariables(); tmpVar2++){
				if (tmpVar1!=tmpVar2){
					// in each variables domain
					for (int tmpVal1=0; tmpVal1<getDomainSize(tmpVar1); tmpVal1++){
						for (int tmpVal2=0; tmpVal2<getDomainSize(tmpVar2); tmpVal2++){
							if (domains[tmpVar1][tmpVal1]==-1&&domains[tmpVar2][tmpVal2]==-1){
								// perform check
								boolean conflict=false;
								if (tmpVar1<tmpVar2) {
									conflict = isConflict(tmpVar1, tmpVar2, tmpVal1, tmpVal2);
									numberOfConflictChecks++;
								} else {
									conflict = isConflict(tmpVar2, tmpVar1, tmpVal2, tmpVal1);
									numberOfConflictChecks++;
								}
								if (conflict) connect++;
							}

						}
					}
				}
			}
			// store the connectivity of this variable
			connections[tmpVar1]=connect;
		}
	}

	// find the minimal value of all possible values in the variable by counting all values that have not been pruned
	private int calculateDomain(int position){
		// Counts the active values of the variable at this position in ordering.
		int result=0;
		for (int val=0; val<getDomainSize(ordering[position]); val++)
			if (domains[ordering[position]][val]==-1){
				result++;
			}
		return result;
	}

	/**
	 * Position of var in ordering; 0 if it is not found.
	 */
	private int position(int var){
		int position=0;
		boolean exit=false;
		for (int tmpVar=0; tmpVar<csp.getNumberOfVariables()&&exit==false; tmpVar++){
			if (ordering[tmpVar]==var) {
				position=tmpVar;
				exit=true;
			}
		}
		return position;
	}


	/**
	 * Removes the values of var1 that have no support in var2 and tags them with current, so
	 * restore undoes them at that level. Example: 3 active values with 1 deleted returns 2; none
	 * deleted returns -1; all deleted returns 0.
	 */
	private int revise(int var1, int var2, int current){
		int domainCount=0;
		int deleteCount=0;
		// for every value in the domain for variable 'var1'
		for (int val=0; val<getDomainSize(var1); val++){
			// if its in the active domain
			if (domains[var1][val]==-1){
				domainCount++;
				// check if for var2 there is a no conflict)
				if (exists(var1, var2, val)==false) {
					// first domain value of var1 gets no 0 from var2
					domains[var1][val]=current;
					deleteCount++;
				}
			}
		}
		if (deleteCount>0) checking[current][var1]=true;
		return deleteCount>0?domainCount-deleteCount:-1;
	}

	/**
	 * True if val of var1 has at least one active, non-conflicting value in var2.
	 */
	private boolean exists(int var1, int var2, int val){
		// checks if val has a 0 in var2
		for (int tmpVal=0; tmpVal<getDomainSize(var2); tmpVal++){
			// if there is a 0, return true
			if (domains[var2][tmpVal]==-1){
				boolean conflict=true;
				if (var1>var2) {
					conflict=isConflict(var2, var1, tmpVal, val);
				} else {
					conflict=isConflict(var1, var2, val, tmpVal);
				}
				numberOfConflictChecks++;
				if (conflict==false) return true;
			}
		}
		return false;
	}

	/**
	 * Prunes each active value of var that conflicts with current=value and tags it with current.
	 * Returns the number of active values left; 0 means the domain is empty.
	 */
	private int checkForward(int current, int var, int value){
		// check this new assignment with the future variable 'var'
		int domainCount=0;
		int deleteCount=0;
		// for every value in the domain for variable 'var'
		for (int val=0; val<getDomainSize(var); val++){
			// if its in the active domain
			if (domains[var][val]==-1){
				domainCount++;
				// check if for var there is a no conflict)
				boolean conflict = isConflictInAnyOrder(current, var, value, val);
				numberOfConflictChecks++;
				if (conflict){
					// the value of var is removed by current
					domains[var][val]=current;
					deleteCount++;
				}
			}
		}
		if (deleteCount>0) {
			// Only a domain that shrank but is not empty is queued; an empty one ends the check
			// anyway.
			if (domainCount>deleteCount)	varStack.pushVar(var);
			checking[current][var]=true;
		}
		return domainCount-deleteCount;
	}


	/**
	 * var is a position, not a variable index. In every later position flagged by the variable at
	 * var, this reactivates the values tagged with that variable. It scans all later positions, so
	 * it still finds them after deeper levels have reordered them.
	 */
	private void restore(int var){
		// loop through the variable itself and its column in checking for all 'true' values
		for (int tmpVar=var+1; tmpVar<csp.getNumberOfVariables(); tmpVar++)
			// if point up has been successfully checked forward
			if (checking[ordering[var]][ordering[tmpVar]]){
				// restore this point up
				checking[ordering[var]][ordering[tmpVar]] = false;
				// restore the checked up variable
				for (int tmpVal=0; tmpVal<getDomainSize(ordering[tmpVar]); tmpVal++)
					// restore self restricted values
					if (domains[ordering[tmpVar]][tmpVal]==ordering[var]) domains[ordering[tmpVar]][tmpVal]=-1;
			}
	}

	// find the next variable - the one with the minimum number of possible values
	private void findNextVar(int position){
		// find the maximum size of all domains
		int maximumDomain=0;
		for (int tmp=0; tmp<csp.getNumberOfVariables(); tmp++)
			if (getDomainSize(tmp)>maximumDomain) maximumDomain=getDomainSize(tmp);

		// One above the largest domain, so the first candidate always becomes the minimum.
		int minimumDomain = maximumDomain+1;
		int variable = 0;
		int numberOfTieBreaks = -1;
		int positionOld = 0;
		Arrays.fill(tieBreak, -1);

		// determine the variable with the minimum domain
		for (int var=position; var<csp.getNumberOfVariables(); var++){
			int domain = calculateDomain(var);
			if (domain<minimumDomain) {
				minimumDomain = domain;
				variable = ordering[var];
				positionOld = var;
				numberOfTieBreaks = 0;
				// tieBreak[0..numberOfTieBreaks] holds the variables sharing the smallest active
				// domain; a new minimum restarts the list.
				tieBreak[numberOfTieBreaks] = ordering[var];
			}
			else if (domain==minimumDomain){
				numberOfTieBreaks++;
				tieBreak[numberOfTieBreaks] = ordering[var];
			}
		}

		// if we have a tie-break
		if (numberOfTieBreaks >= 1) {
			// determine the minimum connectivity among all values with the same minimum domain
			int minimumConnected = csp.getNumberOfConstraints();
			// Among the tied variables, the one with the fewest conflicting value pairs wins, and
			// on equal counts the earliest position wins. If none is below
			// getNumberOfConstraints(), the first minimal-domain variable stays chosen.
			for (int tmp=0; tmp<=numberOfTieBreaks; tmp++){
				int connected = connections[tieBreak[tmp]];
				// if this variable is connected to less than the minimum stored
				if (connected < minimumConnected){
					// store it as the new minimum
					minimumConnected = connected;
					positionOld = position(tieBreak[tmp]);
					variable = ordering[position(tieBreak[tmp])];
				}
			}
		}

		// Swaps the chosen variable into this position and moves the displaced one to its old
		// place, so ordering stays a permutation.
		if (position != positionOld) {
			int tmp = ordering[position];
			ordering[position] = variable;
			ordering[positionOld] = tmp;
		}
	}

	/**
	 * Stack of variable indices without duplicates; pushVar searches the whole stack first, so
	 * each push takes time linear in the stack size.
	 */
	protected class VariableStack extends Stack {
		// Constructs an empty stack.
		public VariableStack() {
			super();
		}
		// Pushes variable if not already on the stack
		public int pushVar(int item) {
			// only push the variable if it is not already on the stack
			if (super.search(new Integer(item))==-1) super.push(new Integer(item));
			return item;
		}
		// Pops an item from the top of the stack and returns it as an integer.
		public int popVar() {
			return ((Integer)super.pop()).intValue();
		}
	}
}
