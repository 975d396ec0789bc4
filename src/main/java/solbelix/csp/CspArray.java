package solbelix.csp;

import solbelix.exception.AddExistingEntityException;
import solbelix.exception.ArgumentOutOfBoundsException;
import solbelix.exception.InvalidArgumentOrderException;
import solbelix.exception.RemoveNonExistingEntityException;

/**
 *  CspArray implements a constraint satisfaction
 *  problem as a boolean array where the indices
 *  of the array represent the variables and values
 *  of a constraint satisfaction problem and the elements
 *  of the array represent the existence (true) or not (false)
 *  of a conflict between the variables and
 *  values.  This only works for binary constraints.
 *  <br>
 *  It uses a 4-dimensional boolean array indexed by:<br>
 *  {variable * variable * value of the first variable *
 *  value of the second variable}<br>
 */
public class CspArray extends CspAbstract
{
  /// Number of values per variable
  private int[] domainSizes;

  /// The problem
  /// The first two indices up to the number of variables,
  /// after that the value of the first and second variables 
  /// which have a conflict.
  /// Note that only the upper triangle of the 2-D matrix for 
  /// the variables is being used, i.e. the stuff on and below the
  /// diagonal is empty.  
  /// This implies however that any references to elements
  /// on and below the diagonal must not happen otherwise
  /// exceptions may arise.
  private boolean[][][][] problem;

  /// The existance of at least one conflict between two variables
  /// Same indexing as problem above.
  private boolean[][] constraints;

  /**
   * Conflict count for each variable pair, indexed like problem; every change to problem adjusts
   * it, so it always equals the number of true entries in problem[v1][v2].
   */
  private int[][] conflictsPerConstraint;
  
  public CspArray(int[] domainSizesIn)
  {
    super();
    initialiseProblem(domainSizesIn);
  }
  
  /**
   * All arrays stay null until initialiseProblem is called.
   */
  public CspArray() 
  {
    super();
  }

  /**
   *  A copy constructor for a CspArray based on any class derived
   *  from CspAbstract.
   */
  public CspArray(CspAbstract csp)
  {
    super();
    // Builds all arrays from the source's domain sizes before the variable count, domain sizes and
    // conflicts are copied into them.
    resetProblem(csp.getDomainSizes());
    int tmpNumberOfVariables = csp.getNumberOfVariables();
    try{
      setNumberOfVariables(tmpNumberOfVariables);
    } catch (ArgumentOutOfBoundsException e) {
      // Any failure while copying ends the JVM with status -1 instead of reaching the caller.
      e.printStackTrace(System.err);
      System.exit(-1);
    }
    setDomainSizes(csp.getDomainSizes());
    try{
      setProblem(csp.getProblem());
    } catch (AddExistingEntityException e) {
      e.printStackTrace(System.err);
      System.exit(-1);
    }
  }
  
  /**
   *  Overrides Object.clone()
   */
  public Object clone()
  {
    // Builds a new object through the copy constructor instead of calling super.clone().
    return new CspArray(this);
  }

  /**
   *  Returns the number of conflicts for two given variables.
   *  An index out of range results in an ArgumentOutOfBoundsException,
   *  a first variable greater than the second in an
   *  InvalidArgumentOrderException.
   */
  public int getNumberOfConflicts(int variable1, int variable2)
    throws ArgumentOutOfBoundsException,InvalidArgumentOrderException
  {
    if(!(variable1>=0 && variable1<getNumberOfVariables())) {
      throw new ArgumentOutOfBoundsException("variable1: "+variable1);
    }
    if(!(variable2>=0 && variable2<getNumberOfVariables())) {
      throw new ArgumentOutOfBoundsException("variable2: "+variable2);
    }
    // Check that the first argument is not greater in value than the
    // second, if not raise an InvalidArgumentOrderException
    // because only upper triangle indexing works.
    if(variable1>variable2)
    {
      // Equal variables pass here, unlike in the add, remove and conflict methods. The diagonal
      // entry is never written, so the result is then always 0.
      throw new
    InvalidArgumentOrderException("variable1 > variable2: "+variable1+","+variable2);
    }
    return conflictsPerConstraint[variable1][variable2];
  }

  /**
   *  Check for more than one addition of the same constraint
   *  and increase the number of constraints as necessary.
   *  Again, throw an InvalidArgumentOrderException in case of
   *  invalid use of the indexing, which is necessary because
   *  the csp matrix is an upper triangle.
   */
  public void addConstraint(int variable1, int variable2)
    throws ArgumentOutOfBoundsException, InvalidArgumentOrderException,
    AddExistingEntityException
  {
    if(!(variable1>=0 && variable1<getNumberOfVariables())) {
      throw new ArgumentOutOfBoundsException("variable1: "+variable1);
    }
    if(!(variable2>=0 && variable2<getNumberOfVariables())) {
      throw new ArgumentOutOfBoundsException("variable2: "+variable2);
    }
    // Check that the vars are ordered correctly before trying a call
    // that requires upper triangular indexing.
    if(variable1>=variable2)
    {
      // Equal variables are rejected as well, even though the message only mentions ">".
      throw new
    InvalidArgumentOrderException("variable1 > variable2: "+variable1+","+variable2);
    }
    // The constraint count rises only on the first addition; a repeat throws without changing any
    // state.
    if(!constraints[variable1][variable2]) {
      constraints[variable1][variable2] = true;
      setNumberOfConstraints(getNumberOfConstraints()+1);
    }
    else
    {
      throw new
        AddExistingEntityException("Variable1: "+variable1+", Variable2: "+variable2);
    }
  }

  /**
   *  Check for the non-existence of a constraint and
   *  decrease the number of constraints as necessary.
   */
  public void removeConstraint(int variable1, int variable2)
    throws ArgumentOutOfBoundsException, InvalidArgumentOrderException,
    RemoveNonExistingEntityException
  {
    if(!(variable1>=0 && variable1<getNumberOfVariables())) {
      throw new ArgumentOutOfBoundsException("variable1: "+variable1);
    }
    if(!(variable2>=0 && variable2<getNumberOfVariables())) {
      throw new ArgumentOutOfBoundsException("variable2: "+variable2);
    }
    // Check that the vars are ordered correctly before trying a call
    // that requires upper triangular indexing.
    if(variable1>=variable2)
    {
      throw new
    InvalidArgumentOrderException("variable1 > variable2: "+variable1+","+variable2);
    }
    // Every conflict of the pair is cleared first, one at a time, so the global and per-pair
    // counts fall by exactly the number of conflicts removed.
    if(constraints[variable1][variable2]) {
      // remove the conflicts
      for(int val1=0; val1<this.getDomainSize(variable1); val1++){
      for(int val2=0; val2<this.getDomainSize(variable2); val2++){
        if(problem[variable1][variable2][val1][val2] == true){
        problem[variable1][variable2][val1][val2] = false;
        setNumberOfConflicts(getNumberOfConflicts()-1);
        conflictsPerConstraint[variable1][variable2]--;
        }
      }
      }
      constraints[variable1][variable2] = false;
      setNumberOfConstraints(getNumberOfConstraints()-1);
    
      // The loop above should have brought this pair's count to zero. A nonzero value means the
      // count and the problem array disagreed; it is only logged, and removal goes ahead.
      if(conflictsPerConstraint[variable1][variable2]!=0){
        log.severe("Houston, we have a problem!");
      }
    }
    else
    {
      throw new
        RemoveNonExistingEntityException("Variable1: "+variable1+
          "Variable2: "+variable2);
    }
  }

  /**
   *  Checks that the constraint exists and returns true
   *  if it does, false otherwise.  Throws for an invalid index
   *  or index order, which is necessary because the csp matrix
   *  is an upper triangle.
   */
  public boolean isConstraint(int variable1, int variable2)
    throws ArgumentOutOfBoundsException, InvalidArgumentOrderException
  {
    if(!(variable1>=0 && variable1<getNumberOfVariables())) {
      throw new ArgumentOutOfBoundsException("variable1: "+variable1);
    }
    if(!(variable2>=0 && variable2<getNumberOfVariables())) {
      throw new ArgumentOutOfBoundsException("variable2: "+variable2);
    }
    // Check that the vars are ordered correctly before trying a call
    // that requires upper triangular indexing.
    if(variable1>variable2)
    {
      // Equal variables pass here and always yield false, since addConstraint never sets the
      // diagonal.
      throw new
    InvalidArgumentOrderException("variable1 > variable2: "+variable1+","+variable2);
    }
    return constraints[variable1][variable2];
  }

  /**
   *  Again, check for adding a conflict already added and
   *  also add the constraint if it is not yet present.
   *  Check that the index order is increasing to work with
   *  the underlying upper triangular setup.
   */
  public void addConflict(int variable1, int variable2,
    int value1, int value2)
    throws ArgumentOutOfBoundsException, InvalidArgumentOrderException,
    AddExistingEntityException
  {
    if(!(variable1>=0 && variable1<getNumberOfVariables())) {
      throw new ArgumentOutOfBoundsException("variable1: "+variable1);
    }
    if(!(variable2>=0 && variable2<getNumberOfVariables())) {
      throw new ArgumentOutOfBoundsException("variable2: "+variable2);
    }
    // Check that the vars are ordered correctly before trying a call
    // that requires upper triangular indexing.
    if(variable1>=variable2)
    {
      throw new
    InvalidArgumentOrderException("variable1 > variable2: "+variable1+","+variable2);
    }
    // Values are checked against the domain size of their own variable, so each pair can have a
    // different value range.
    if(!(value1>=0 && value1<this.getDomainSize(variable1))) {
      throw new ArgumentOutOfBoundsException("value1: "+value1);
    }
    if(!(value2>=0 && value2<this.getDomainSize(variable2))) {
      throw new ArgumentOutOfBoundsException("value2: "+value2);
    }
    // Make sure to add the core constraint.
    if(!isConstraint(variable1,variable2))
    {
      addConstraint(variable1,variable2);
    }
    if(problem[variable1][variable2][value1][value2] == false) 
    {
      problem[variable1][variable2][value1][value2] = true;
      setNumberOfConflicts(getNumberOfConflicts()+1);
      conflictsPerConstraint[variable1][variable2]++;
    }
    else
    {
      // A duplicate changes nothing. Its constraint was already present, because conflicts only
      // appear through this method and are cleared when the constraint goes.
      throw new
        AddExistingEntityException("Variable1: "+variable1+ 
          " Variable2: "+variable2+" Value1: "+value1+" Value2: "+value2);
    }
  }

  /**
   *  Again, check for removing a conflict that does not exist
   *  and also remove the core constraint if it is the last one.
   *  Check that the index order is increasing to work with
   *  the underlying upper triangular setup.
   */
  public void removeConflict(int variable1, int variable2,
    int value1, int value2)
    throws ArgumentOutOfBoundsException, InvalidArgumentOrderException,
    RemoveNonExistingEntityException
  {
    if(!(variable1>=0 && variable1<getNumberOfVariables())) {
      throw new ArgumentOutOfBoundsException("variable1: "+variable1);
    }
    if(!(variable2>=0 && variable2<getNumberOfVariables())) {
      throw new ArgumentOutOfBoundsException("variable2: "+variable2);
    }
    // Check that the vars are ordered correctly before trying a call
    // that requires upper triangular indexing.
    if(variable1>=variable2)
    {
      throw new
    InvalidArgumentOrderException("variable1 > variable2: "+variable1+","+variable2);
    }
    if(!(value1>=0 && value1<this.getDomainSize(variable1))) {
      throw new ArgumentOutOfBoundsException("value1: "+value1);
    }
    if(!(value2>=0 && value2<this.getDomainSize(variable2))) {
      throw new ArgumentOutOfBoundsException("value2: "+value2);
    }
    if(problem[variable1][variable2][value1][value2] == true) {
      problem[variable1][variable2][value1][value2] = false;
      setNumberOfConflicts(getNumberOfConflicts()-1);
      conflictsPerConstraint[variable1][variable2]--;
      // If there are no other conflicts then remove the primary constraint
      // too.
      if(conflictsPerConstraint[variable1][variable2]==0)
      {
        removeConstraint(variable1,variable2);
      }
    }
    else
    {
      throw new
        RemoveNonExistingEntityException("Variable1: "+variable1+
          " Variable2: "+variable2+" Value1: "+value1+" Value2: "+value2);
    }
  }

  /**
   *  Checks that the conflict exists and returns true if
   *  it does and false if it does not.
   *  Check that the index order is increasing to work with
   *  the underlying upper triangular setup.
   */
  public boolean isConflict(int variable1, int variable2,
    int value1, int value2)
    throws ArgumentOutOfBoundsException, InvalidArgumentOrderException
  {
    if(!(variable1>=0 && variable1<getNumberOfVariables())) {
      throw new ArgumentOutOfBoundsException("variable1: "+variable1);
    }
    if(!(variable2>=0 && variable2<getNumberOfVariables())) {
      throw new ArgumentOutOfBoundsException("variable2: "+variable2);
    }
    // Check that the vars are ordered correctly before trying a call
    // that requires upper triangular indexing.
    if(variable1>=variable2)
    {
      throw new
    InvalidArgumentOrderException("variable1 > variable2: "+variable1+","+variable2);
    }
    if(!(value1>=0 && value1<this.getDomainSize(variable1))) {
      throw new ArgumentOutOfBoundsException("value1: "+value1);
    }
    if(!(value2>=0 && value2<this.getDomainSize(variable2))) {
      throw new ArgumentOutOfBoundsException("value2: "+value2);
    }
    return problem[variable1][variable2][value1][value2];
  }

  public int getDomainSize(int variable)
    throws ArgumentOutOfBoundsException
  {
    if(!(variable>=0 && variable<this.getNumberOfVariables())) {
      throw new ArgumentOutOfBoundsException("variable: "+variable);
    }
    return domainSizes[variable];
  }

  public void addDomainSize(int variable, int domainSize)
    throws ArgumentOutOfBoundsException
  {
    if(!(variable>=0 && variable<this.getNumberOfVariables())) {
      throw new ArgumentOutOfBoundsException("variable: "+variable);
    }
    // Zero is allowed and means no value of this variable passes the value checks.
    if(!(domainSize>=0)) {
      throw new ArgumentOutOfBoundsException("domainSize: "+domainSize);
    }
    // This only records the size; the problem sub-arrays keep the dimensions they were given in
    // initialiseProblem.
    domainSizes[variable]=domainSize;
  }
  public void removeDomainSize(int variable)
    throws ArgumentOutOfBoundsException
  {
    if(!(variable>=0 && variable<this.getNumberOfVariables())) {
      throw new ArgumentOutOfBoundsException("variable: "+variable);
    }
    domainSizes[variable]=0;
  }
  public boolean isDomainSize(int variable)
    throws ArgumentOutOfBoundsException
  {
    if(!(variable>=0 && variable<this.getNumberOfVariables())) {
      throw new ArgumentOutOfBoundsException("variable: "+variable);
    }
    return (domainSizes[variable]>0);
  }


  /**
   *  Resets the problem and reinitialises it with the
   *  specified domain sizes.
   */
  private void resetProblem(int[] domainSizesIn)
  {
    // Replaces every array, so all existing constraints and conflicts are discarded.
    initialiseProblem(domainSizesIn);
  }
  
  /**
   *  Actual code to initialise the object.
   */
  protected void initialiseProblem(int[] domainSizesIn)
  {
    try {
      // only the number of variables is implied and needed
      setNumberOfVariables(domainSizesIn.length);
    } catch (ArgumentOutOfBoundsException e) {
      // As in the copy constructor, an error during set-up ends the JVM instead of propagating.
      e.printStackTrace(System.err);
      System.exit(-1);
    }
    // no conflicts and constraints present
    try {
      // Both counts start at zero so they match the freshly allocated, all-false arrays.
      setNumberOfConstraints(0);
    } catch (ArgumentOutOfBoundsException e) {
      e.printStackTrace(System.err);
      System.exit(-1);
    }
    try {
      setNumberOfConflicts(0);
    } catch (ArgumentOutOfBoundsException e) {
      e.printStackTrace(System.err);
      System.exit(-1);
    }
    // setNumberOfVariables must run before this, because addDomainSize checks the index against
    // getNumberOfVariables(). A null argument fails earlier, at domainSizesIn.length.
    domainSizes = new int[domainSizesIn.length];
    for(int tmp = 0; tmp < domainSizesIn.length; tmp++){
      try {
        addDomainSize(tmp,domainSizesIn[tmp]);
      } catch (ArgumentOutOfBoundsException e) {
        e.printStackTrace(System.err);
        System.exit(-1);
      }
    }
    // Create the upper triangular array above the diagonal only.
    problem = new boolean[domainSizesIn.length][domainSizesIn.length][][];
    // Only pairs with variable1 < variable2 get a sub-array. With 3 variables these are (0,1),
    // (0,2) and (1,2); the diagonal and lower entries stay null.
    for(int variable1=0; variable1<domainSizesIn.length-1; variable1++)
    {
      for(int variable2=variable1+1; variable2<domainSizesIn.length; variable2++){
       // Make sure that the domain size gets connected properly with
       // the variables to get the correct 3rd and 4th dimensions. 
       try{
        // The last two dimensions come from the two domain sizes, so domainSizes must already be
        // filled. Sizes {2,3} give problem[0][1] a 2x3 array, and a domain size of 0 gives an
        // empty one.
        problem[variable1][variable2] = 
          new boolean[getDomainSize(variable1)][getDomainSize(variable2)];
       } catch (ArgumentOutOfBoundsException e) {
      e.printStackTrace(System.err);
      System.exit(-1);
    }
      }
    }
    // Use a full array for the constraints.
    constraints = new boolean[domainSizesIn.length][domainSizesIn.length];
    for(int variable1=0; variable1<domainSizesIn.length; variable1++){
    for(int variable2=0; variable2<domainSizesIn.length; variable2++){
      constraints[variable1][variable2]=false;
    }
    }
    
    conflictsPerConstraint = new int[domainSizesIn.length][domainSizesIn.length];
    for(int variable1=0; variable1<domainSizesIn.length; variable1++){
    for(int variable2=0; variable2<domainSizesIn.length; variable2++){
      conflictsPerConstraint[variable1][variable2]=0;
    }
    }
  }
}
