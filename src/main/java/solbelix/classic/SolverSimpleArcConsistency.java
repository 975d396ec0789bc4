package solbelix.classic;

import java.util.ArrayList;
import java.util.Stack;

import solbelix.csp.CspAbstract;
import solbelix.exception.NoSolutionFoundException;
import solbelix.exception.SolutionFoundException;

/**
 * Arc consistency algorithm.<br>
 * Will provide a subset of the domain and not an answer or solution.<br>
 * Can only be used as a domain pruner on which solvers can be built.
 */
public class SolverSimpleArcConsistency extends SolverAbstract
{

	///////////////////////////////
	/////                 VARIABLES
	///////////////////////////////

	// the reduced domain that this algorithm provides
	private ArrayList domains;
	// stack for revised varible domains
	private VariableStack varStack;


	///////////////////////////////
	/////              CONSTRUCTOR
	///////////////////////////////

	public SolverSimpleArcConsistency(CspAbstract csp){
		super(csp);
	}


	///////////////////////////////
	/////               DELEGATORS
	///////////////////////////////

	public boolean isSolvable(){
		// initialise resets every domain to full, so each public method recomputes the pruning
		// from scratch.
		initialise();

		System.out.println("SolverSimpleArcConsistency is not actually a solver and can not therefore check solvability. The only working method there is getAllSolutions which returns the arc consistent domains.");
		achieve();
		return true;
	}

	public int[] getSolution() throws NoSolutionFoundException{
		initialise();

		System.out.println("SolverSimpleArcConsistency is not actually a solver and can not return a solution. This method therefore returns a list of domain sizes of variables that are arc consistent.");
		achieve();
		int[] tmpDomains = new int[csp.getNumberOfVariables()];
		for (int var=0; var<csp.getNumberOfVariables(); var++){
			// Each entry is the size of a pruned domain, not an assigned value.
			tmpDomains[var] = ((ArrayList)domains.get(var)).size();
		}

		return tmpDomains;
	}

	public int[][] getAllSolutions() throws NoSolutionFoundException{
		initialise();

		System.out.println("SolverSimpleArcConsistency is not actually a solver and can not return all solutions. This method therefore returns a list of domains that are arc consistent.");
		achieve();
		int[][] tmpDomains = new int[csp.getNumberOfVariables()][];
		for (int var=0; var<csp.getNumberOfVariables(); var++){
			int[] tmp = new int[((ArrayList)domains.get(var)).size()];
			for (int val=0; val<((ArrayList)domains.get(var)).size(); val++){
				// The entries are the original value numbers. After pruning, list indexes no
				// longer match values.
				tmp[val] = (Integer)	((ArrayList)domains.get(var)).get(val);
			}

			tmpDomains[var] = tmp;
		}

		return tmpDomains;
	}

	protected void initialise(){
		super.initialise();

		varStack = new VariableStack();

		// create the domains with <tt>csp.getNumberOfVariables()</tt> number of columns
		domains = new ArrayList(csp.getNumberOfVariables());
		for (int var=0; var<csp.getNumberOfVariables(); var++)
		{
			ArrayList tmpDomains = new ArrayList(getDomainSize(var));
			for (int val=0; val<getDomainSize(var); val++)
			{
				tmpDomains.add(new Integer(val));
			}
			domains.add(tmpDomains);
		}
	}

	protected int recursive(int current) throws SolutionFoundException{
		// achieve always returns true, so this always returns 1.
		if (achieve()) return 1; else return 0;
	}


	///////////////////////////////
	/////                  PRIVATES
	///////////////////////////////

	private boolean achieve(){
		// Every variable starts queued. When revise shrinks testVar's domain, testVar is queued
		// again so the arcs into it are rechecked. The loop ends only when no domain changes, and
		// an emptied domain does not stop it.
		for (int var=0; var<csp.getNumberOfVariables(); var++){
			varStack.pushVar(var);
		}

		while(varStack.empty()==false){
			int var = varStack.popVar();
			for (int testVar=0; testVar<csp.getNumberOfVariables(); testVar++){
				// check change of var on its arc to testVar - this is the
				// revise(c,d) method as well
				if (var!=testVar&&revise(testVar, var)!=0)	varStack.pushVar(testVar);
			}
		}

		return true;
	}

	// function to check every value in domain var1 against all values in domain var2 to see which can be removed from domain var1
	private int revise(int var1, int var2){
		int deleted = 0;

		// for every value in the domain for variable 'var1'
		for (int val=0; val<((ArrayList)domains.get(var1)).size(); val++){
			// check the value against the domain of var2
			if (exists(var1, var2, val)==false){
				// remove domain value
				removeValue(var1, val);
				// Steps back because remove shifts later values down one index; without this the
				// next value would be skipped.
				val--;
				deleted++;
			}
		}
		return deleted;
	}

	private boolean exists(int var1, int var2, int val){
		// checks if val is allowed with any value in var2
		for (int testVal=0; testVal<((ArrayList)domains.get(var2)).size(); testVal++){
			// val and testVal are list indexes; the actual values are read from the lists.
			int val1=((Integer)((ArrayList)domains.get(var1)).get(val)).intValue();
			int val2=((Integer)((ArrayList)domains.get(var2)).get(testVal)).intValue();
			numberOfConflictChecks++;
			if (!isConflictInAnyOrder(var1, var2, val1, val2)) return true;
		}
		// no allowed value found
		return false;
	}

	private void removeValue(int var, int index){
		((ArrayList)domains.get(var)).remove(index);
	}


	private class VariableStack extends Stack{
		// Constructs an empty stack.
		public VariableStack() {
			super();
		}

		/**
		 * Pushes variable if not already on the stack
		 */
		public int pushVar(int item){
			// only push the variable if it is not already on the stack
			if (super.search(new Integer(item)) == -1) super.push(new Integer(item));
			return item;
		}

		/**
		 * Pops an item from the top of the stack and returns it as an integer.
		 */
		public int popVar(){
			return ((Integer)super.pop()).intValue();
		}
	}
}
