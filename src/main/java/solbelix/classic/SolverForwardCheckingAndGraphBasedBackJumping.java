package solbelix.classic;

import java.util.Arrays;

import solbelix.csp.CspAbstract;
import solbelix.exception.SolutionFoundException;

/**
 * Implementation of the forward checking algorithm with Graph based backjumping.
 */
public class SolverForwardCheckingAndGraphBasedBackJumping extends SolverAbstract {
	
	private int[][] domains;//the domains for each variable

	private boolean[][] checking;	//Checking relations for specific domains: i.e. specific value x_{i,d} 
								//checked variables j
	
	/**
	 * 每个变量的父变量<br>
	 * 当处在[1,0]中存在一个true值，那么1节点就存在一个0节点的父节点。<br>
	 * 当在P列中出现一个true值，就表示可能会有一个父节点
	 */
	private boolean[][] parents;// all the possible parents
	/**
	 * 父节点集合
	 */	
	private boolean[] P;//the final parent union
	
	/**
	 * 计数
	 */
	private int count;

	/**
	 * 构造函数
	 */
	public SolverForwardCheckingAndGraphBasedBackJumping(CspAbstract csp){
		super(csp);
	}
	
	protected void initialise() {
		super.initialise();
		this.count=0;
		
		//intialise all the parents
		this.parents=new boolean[this.csp.getNumberOfVariables()][this.csp.getNumberOfVariables()];
		this.P=new boolean[this.csp.getNumberOfVariables()];		
		
		int maximumDomainSize= 0; //get the maximum domain size for the intialisation of the domain array		
		for (int tmp=0; tmp<this.csp.getNumberOfVariables(); tmp++)
			if (getDomainSize(tmp)>maximumDomainSize) 
				maximumDomainSize=getDomainSize(tmp);
		
		this.domains=new int [this.csp.getNumberOfVariables()][maximumDomainSize];
		this.checking=new boolean [this.csp.getNumberOfVariables()][this.csp.getNumberOfVariables()];
		
		//set up relations
		Arrays.fill(this.P, false);// initially set as all false
		for (int tmp=0; tmp<this.csp.getNumberOfVariables(); tmp++){
			Arrays.fill(this.parents[tmp], false);
			Arrays.fill(this.checking[tmp], false);
			Arrays.fill(this.domains[tmp], -1);
		}
		
		// intialise the possible parents
		for (int tmpVar1=0; tmpVar1<this.csp.getNumberOfVariables();++tmpVar1){
			for (int tmpVar2=0; tmpVar2<tmpVar1;++tmpVar2){ 
				if (tmpVar1>tmpVar2){
					// if constraint found then need to update the parent matrix
					if (this.isConstraint(tmpVar2, tmpVar1)){
						// A variable constrained with tmpVar2 also inherits tmpVar2's earlier
						// ancestors, so a jump can pass over unconnected variables.
						for (int tmpVar3=0; tmpVar3<tmpVar2;++tmpVar3)
							this.parents[tmpVar1][tmpVar3]=this.parents[tmpVar1][tmpVar3] || this.parents[tmpVar2][tmpVar3];
						
						this.parents[tmpVar1][tmpVar2]=true;
						this.parents[tmpVar1][tmpVar1]=true;
					}
				}
				else{
					// if constraint found then need to update the parent matrix
					if (this.isConstraint(tmpVar1, tmpVar2)){
						for (int tmpVar3=0; tmpVar3<tmpVar2;++tmpVar3) 
							this.parents[tmpVar1][tmpVar3]=this.parents[tmpVar1][tmpVar3] || this.parents[tmpVar2][tmpVar3];
						
						this.parents[tmpVar1][tmpVar2]=true;
						this.parents[tmpVar1][tmpVar1]=true;
					}
				}
			}
		}
	}
	
	protected int recursive(int current) throws SolutionFoundException {
		int jump;
		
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
		
		//Iterates through possible values for the current variable. 
		//That is, try all the possible values for variable 'current'
		for (int val=0; val<getDomainSize(current);val++){
			//tests for availability of value at position val, on axis 'current'
			if (domains[current][val]==-1){
				this.solution[current]=val;
				if (this.isConsistent(current,val)){
					if((jump=this.recursive(current+1))!=current)
						return jump;
				}

				this.restore(current);
				
			}
		}
		
		// No new solution below this frame means jump to the deepest parent. After a solution,
		// step back one variable so no other solutions are skipped.
		if (currentCount==this.count)
			jump=this.unionParents(current);
		else
			jump=current-1;
		
		// once the jumping point has been found need to relax until at the backjump place
		for (int tmp=current; tmp>jump; tmp--)
			this.restore(tmp);

		return jump;
	}
	
	private void restore(int current){
		for (int var=(current+1); var<this.csp.getNumberOfVariables(); var++) {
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
	
	private boolean isConsistent(int current, int val){
		for (int tmpVar=(current+1); tmpVar<this.csp.getNumberOfVariables(); tmpVar++){
			if (checkForward(current,tmpVar,val)==0){ // empty domain check
				// Only ancestors below current are added, since only those are possible jump
				// targets from here.
				this.updateParents(current,tmpVar);
				return false;
			}
		}
		return true;
	}
	
	private void updateParents(int current, int var){
		for (int tmpVar=0; tmpVar<current; ++tmpVar)
			this.P[tmpVar]=this.P[tmpVar]||this.parents[var][tmpVar];
	}
	
	private int unionParents(int current){
		// Defaults to 0 when no parent is set, so the search goes back to the first variable.
		int jump=0;		
		for (int tmpVar=0; tmpVar<current; ++tmpVar){
			this.P[tmpVar]=this.P[tmpVar]||this.parents[current][tmpVar];			
			if (this.P[tmpVar])
				jump=tmpVar;
		}
		
		// Cleared so current's own flag, possibly set from a deeper wipe-out, does not take part
		// in choosing a later jump target.
		this.P[current]=false;
		return jump;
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

}
