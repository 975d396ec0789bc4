package solbelix.classic;

import java.util.Arrays;

import solbelix.csp.CspAbstract;
import solbelix.exception.SolutionFoundException;

public class SolverForwardCheckingAndConflictDirectedBackJumping extends
		SolverAbstract {
	
	/**
	 * 存放变量值的域信息
	 */
	private int[][] domains; 	
	//the domains for each variable

	
	private boolean[][] checking;		//Checking rltls for specific domains: i.e. specific value x_{i,d} 
								//checked variables j
	
	/**
	 * 冲突集
	 */
	private int[][] conflicts;	//The n*n matrix of conflict sets
	
	/**
	 * 计数
	 */
	private int count;

	public SolverForwardCheckingAndConflictDirectedBackJumping(CspAbstract csp) {
		super(csp);
	}
	
	protected void initialise() {
		super.initialise();
		this.count = 0;
		int maximumDomainSize= 0; //get the maximum domain size for the intialisation of the domain array
		
		for (int tmp=0; tmp<this.csp.getNumberOfVariables(); tmp++)
			if (getDomainSize(tmp)>maximumDomainSize) 
				maximumDomainSize=getDomainSize(tmp);
		
		this.conflicts=new int[this.csp.getNumberOfVariables()][this.csp.getNumberOfVariables()];
		this.domains=new int [this.csp.getNumberOfVariables()][maximumDomainSize];
		this.checking=new boolean [this.csp.getNumberOfVariables()][this.csp.getNumberOfVariables()];
		
		//set up relations
		for (int tmp=0; tmp<this.csp.getNumberOfVariables(); tmp++){
			Arrays.fill(this.domains[tmp], -1);
			Arrays.fill(this.checking[tmp], false);
			// In conflicts, -1 means "not in the conflict set" and 0 means "in the set". The
			// diagonal entry holds the highest member found by unionConflicts.
			Arrays.fill(this.conflicts[tmp], -1);
		}
	}
	
	
	protected int recursive(int current) throws SolutionFoundException {
		int jump;
		
		// Taken before the value loop, so a change after the loop means at least one solution was
		// found below this frame.
		int currentCount=this.count;
		
		//found a solution
		if (current >= this.csp.getNumberOfVariables()) {
			//have a full instantiation because of full forward checking    
			if(this.getMoreSolutions){
				int tmpArray[] = new int[this.solution.length];
				System.arraycopy(this.solution, 0, tmpArray, 0, this.solution.length);
				this.solutionArray.add(tmpArray);
				this.count++;
				return (this.csp.getNumberOfVariables() - 1);
			}else
				//just throw an exception
				throw new SolutionFoundException();
		}		
		
		//Iterates through possible values for the current variable
		for (int val=0; val<this.getDomainSize(current);val++){
			//tests for availability of value at position val, on axis current
			if (domains[current][val]==-1){
				int fail=0;
				this.solution[current]=val;
				if ((fail=isConsistent(current,val))==0){
					if((jump=this.recursive(current+1))!=current)
						return jump;
				}

				// A non-zero fail is the index of the emptied variable. Its pruners join current's
				// conflict set before restore clears checking.
				if (fail!=0)
					this.unionChecking(current, fail);

				
				this.restore(current);
				
			}
		}
		
		// No solution was found below this frame, so jump back conflict-directed. Otherwise step
		// back one variable so enumeration stays complete.
		if (currentCount ==this.count)
		{
		
			// Starts at the highest member of current's conflict set.
			jump=0;
			for (int var=0; var<current; var++)
				if (this.conflicts[current][var]!=-1)
					jump=var;
			
			
			// Starts above the current target, so this loop can only raise the jump, to the
			// highest earlier variable that pruned current.
			for (int var=jump+1; var<current;var++)
				if (this.checking[var][current])
					jump=var;
		}	
		else
			jump=current-1;
		
		//Start of the jump
		
		this.unionChecking(current, current);
		// The target inherits current's conflict set, so a later failure there can jump further
		// back.
		this.unionConflicts(jump, current);

		// Skipped frames lose their conflict sets and their pruning. Their values will be
		// reassigned when the search returns to them.
		for (int var=current; var>jump; var--){
			this.emptyConflicts(var);
			this.restore(var);
		}

		//if we are not at the root
		//replace the current value on the axis
		if (current!=0)
			this.restore(jump);

		return jump;
	}
	
	
	private int isConsistent(int current, int val) {
		for (int var=(current+1); var<this.csp.getNumberOfVariables(); var++){
			if (checkForward(current,var,val)==0)
				return var;
		}
		
		//everything was fine -- there are still values left remaining in all applicable rltls
		return 0; 
	}
	
	//Returns the number of values still left in the domain of var after pruning against current=val
	private int checkForward(int current,int var,int val){
		int oldCount=0;  //tracks the number of old values
		int deleteCount=0;//tracks the number of values that are eliminated as a result of the current instantiatiation
		
		boolean conflict;
		
		for (int tmpVal=0; tmpVal<this.getDomainSize(var); tmpVal++){
			
			if (domains[var][tmpVal]==-1){				// -1 indicates still active!
				oldCount++;								// one of the old values remain
				//now have to check all values
	
				//first look for inconsistencies (forward checking)				
				

				conflict=isConflict(current,var,val,tmpVal);
				this.numberOfConflictChecks++;
				
				// action if a conflict was found
				if (conflict){
					domains[var][tmpVal]=current;
					deleteCount++;
				}
			}
		}

		// if deleted a value then had a new checking
		if (deleteCount>0)
			checking[current][var]=true;
	
		return oldCount-deleteCount;
	}
	
	
	private void restore(int current){
		for (int tmpVar=current+1; tmpVar<this.csp.getNumberOfVariables();tmpVar++)
			if (this.checking[current][tmpVar]){
				this.checking[current][tmpVar]=false;
				for (int val=0; val<this.domains[tmpVar].length; val++)
					if (this.domains[tmpVar][val]==current)
						this.domains[tmpVar][val]=-1;
			}
	}
	
	private void unionChecking (int current, int other){
		for (int tmpVar=0; tmpVar<current; tmpVar++)
			this.conflicts[current][tmpVar]=(this.conflicts[current][tmpVar]<=-1 && !this.checking[tmpVar][other])? -1:0;
	}
	
	private void unionConflicts (int jump, int current){		
		for (int tmpVar=0; tmpVar<jump; tmpVar++){			
			this.conflicts[jump][tmpVar]=(this.conflicts[jump][tmpVar]<=-1 && this.conflicts[current][tmpVar]<=-1)?-1:0;				
			if(this.conflicts[jump][tmpVar]>-1 && 
					this.conflicts[jump][jump]<tmpVar)
				this.conflicts[jump][jump]=tmpVar;
		}
	}
	
	private void emptyConflicts (int var){
		for (int tmpVar=0; tmpVar<=var; tmpVar++)
			this.conflicts[var][tmpVar]=-1;
	}
}
