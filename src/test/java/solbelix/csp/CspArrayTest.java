package solbelix.csp;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.zip.ZipFile;

import solbelix.exception.AddExistingEntityException;
import solbelix.exception.ArgumentOutOfBoundsException;
import solbelix.exception.InvalidArgumentOrderException;
import solbelix.exception.NotACspFileException;
import solbelix.exception.RemoveNonExistingEntityException;

import junit.framework.TestCase;

/**
 * Each test method starts from the file loaded in setUp, so tests that add or remove constraints
 * and conflicts never see each other's changes.
 */
public class CspArrayTest extends TestCase {

	//the sample constraint problem
	private CspArray csp;

	/**
	 * The range checks below take this file to have no variable 10, to have variables 0, 1, 3 and
	 * 4 in range, and to have no value 10 in the domain of variable 0 or 1.
	 */
	public void setUp() throws IOException, NotACspFileException {
		csp = new CspArray();
		csp.load("test/00.solvable.mf_v10_d10_c_t0.3_c0.2_s1.csp");
	}
	
	public void tearDown() {
		csp = null;
	}



	/*************************************************************************************************
	 *    METHOD:    getNumberOfConflicts(R, R)
	 ************************************************************************************************/
	/**
	 * test {@link CspArray#getNumberOfConflicts(int, int)} for correct operation with exceptional parameters:  negative 
	 * variable names  
	 * @throws InvalidArgumentOrderException  
	 */
	public void  testGetNumberOfConflictsNegativeVariables() throws InvalidArgumentOrderException {
		//test with a negative variable in either position
		try {
			csp.getNumberOfConflicts(-1, 0);
			fail("Expected ArgumentOutOfBoundsException");
		} catch (ArgumentOutOfBoundsException success) {}
		try {
			// (0, -1) is also out of order, yet the bounds error is expected, so bounds are
			// checked before order.
			csp.getNumberOfConflicts(0 , -1);
			fail("Expected ArgumentOutOfBoundsException");
		} catch (ArgumentOutOfBoundsException success) {}
		
		//test with a too large variable in either position
		try {
			// (10, 0) likewise breaks both rules and must still give the bounds error.
			csp.getNumberOfConflicts(10, 0);
			fail("Expected ArgumentOutOfBoundsException");
		} catch (ArgumentOutOfBoundsException success) {}
		try {
			csp.getNumberOfConflicts(0 ,10);
			fail("Expected ArgumentOutOfBoundsException");
		} catch (ArgumentOutOfBoundsException success) {}
	}


	/**
	 * test {@link CspArray#getNumberOfConflicts(int, int)} for correct operation with exceptional parameters:  invalid variable order 
	 * @throws ArgumentOutOfBoundsException  
	 */
	public void  testGetNumberOfConflictsVariableOrder() throws ArgumentOutOfBoundsException {
		try {
			// Both variables are in range, so only the order rule can fail: the first variable
			// must be the smaller one.
			csp.getNumberOfConflicts(4, 3);
			fail("Expected InvalidArgumentOrderException");
		} catch (InvalidArgumentOrderException success) {}
	}
	

	/*************************************************************************************************
	 *    METHOD:    addConstraint(R, R)
	 ************************************************************************************************/

	/**
	 * test {@link CspArray#addConstraint(int, int)} for correct operation with exceptional parameters:  negative 
	 * variable names
	 * @throws AddExistingEntityException 
	 * @throws InvalidArgumentOrderException 
	 */
	public void  testAddConstraintNegativeVariables() throws InvalidArgumentOrderException, AddExistingEntityException {
		//test with a negative variable in either position
		try {
			csp.addConstraint(-1, 0);
			fail("Expected ArgumentOutOfBoundsException");
		} catch (ArgumentOutOfBoundsException success) {}
		try {
			// As for getNumberOfConflicts, the bounds error takes precedence over the order error
			// in (0, -1) and (10, 0).
			csp.addConstraint(0 , -1);
			fail("Expected ArgumentOutOfBoundsException");
		} catch (ArgumentOutOfBoundsException success) {}
		
		//test with a too large variable in either position
		try {
			csp.addConstraint(10, 0);
			fail("Expected ArgumentOutOfBoundsException");
		} catch (ArgumentOutOfBoundsException success) {}
		try {
			csp.addConstraint(0 ,10);
			fail("Expected ArgumentOutOfBoundsException");
		} catch (ArgumentOutOfBoundsException success) {}
	}

	/**
	 * test {@link CspArray#addConstraint(int, int)} for correct operation with exceptional parameters:  invalid variable order 
	 * @throws AddExistingEntityException 
	 * @throws ArgumentOutOfBoundsException 
	 */
	public void  testAddConstraintVariableOrder() throws ArgumentOutOfBoundsException, AddExistingEntityException {
		try {
			// A reversed pair is refused rather than reordered.
			csp.addConstraint(4, 3);
			fail("Expected InvalidArgumentOrderException");
		} catch (InvalidArgumentOrderException success) {}
	}
	

	
	/**
	 * test {@link CspArray#addConstraint(int, int)} for correct operation with exceptional parameters: add existing entity
	 * @throws InvalidArgumentOrderException 
	 * @throws ArgumentOutOfBoundsException 
	 */
	public void  testAddConstraintAddingExistingConstraint() 
	throws ArgumentOutOfBoundsException, InvalidArgumentOrderException {
		
		//use existing variable numbers 
		for(int firstVariable = 0; firstVariable < csp.getNumberOfVariables() - 1; ++firstVariable) {
			// Only pairs with first < second are visited, so each unordered pair comes up once and
			// in the order the methods accept.
			for(int secondVariable = firstVariable + 1; secondVariable < csp.getNumberOfVariables(); ++secondVariable ) {
				//we have to find a constraint
				if(csp.isConstraint(firstVariable, secondVariable)) {
					assertTrue("A constraint should have been found: " + firstVariable + ", " + secondVariable, 
							csp.isConstraint(firstVariable, secondVariable));
					
					//try to add an existing entity
					try {
						// Adding a constraint that already exists throws instead of being ignored.
						csp.addConstraint(firstVariable, secondVariable);
						fail("Expected AddExistingEntityException");
					} catch (AddExistingEntityException success) {}
				}
			}
		}
	}
	
	/**
	 * test {@link CspArray#addConstraint(int, int)} for correct operation modifying internal
	 * @throws AddExistingEntityException 
	 * @throws InvalidArgumentOrderException 
	 * @throws ArgumentOutOfBoundsException 
	 */
	public void  testAddConstraintNumberOfConstraints() 
	throws ArgumentOutOfBoundsException, InvalidArgumentOrderException, AddExistingEntityException {
		
		//keep the number of constraints
		int oldNumberOfConstraints = csp.getNumberOfConstraints();

		for(int firstVariable = 0; firstVariable < csp.getNumberOfVariables() - 1; ++firstVariable) {
			for(int secondVariable = firstVariable + 1; secondVariable < csp.getNumberOfVariables(); ++secondVariable ) {
				//we need a pair without a constraint
				if(!csp.isConstraint(firstVariable, secondVariable)) {
					assertFalse("There should not be a constraint here!", 
							csp.isConstraint(firstVariable, secondVariable));
					// Each added constraint must raise the total by exactly one. The expected
					// total is carried along because the csp keeps changing inside the loop.
					csp.addConstraint(firstVariable, secondVariable);
					assertEquals("NumberOfConstraint should be one larger now!",
							csp.getNumberOfConstraints(), oldNumberOfConstraints + 1);
					++oldNumberOfConstraints;
				}
			}
		}
	}

	/*************************************************************************************************
	 *    METHOD:    removeConstraint(R, R)
	 ************************************************************************************************/

	/**
	 * test {@link CspArray#removeConstraint(int, int)} for correct operation with exceptional parameters:  negative 
	 * variable names
	 * @throws RemoveNonExistingEntityException 
	 * @throws InvalidArgumentOrderException 
	 */
	public void  testRemoveConstraintNegativeVariables() throws InvalidArgumentOrderException, RemoveNonExistingEntityException {
		//test with a negative variable in either position
		try {
			csp.removeConstraint(-1, 0);
			fail("Expected ArgumentOutOfBoundsException");
		} catch (ArgumentOutOfBoundsException success) {}
		try {
			csp.removeConstraint(0 , -1);
			fail("Expected ArgumentOutOfBoundsException");
		} catch (ArgumentOutOfBoundsException success) {}
		
		//test with a too large variable in either position
		try {
			csp.removeConstraint(10, 0);
			fail("Expected ArgumentOutOfBoundsException");
		} catch (ArgumentOutOfBoundsException success) {}
		try {
			csp.removeConstraint(0 ,10);
			fail("Expected ArgumentOutOfBoundsException");
		} catch (ArgumentOutOfBoundsException success) {}
	}

	/**
	 * test {@link CspArray#removeConstraint(int, int)} for correct operation with exceptional parameters:  invalid variable order 
	 * @throws RemoveNonExistingEntityException 
	 * @throws ArgumentOutOfBoundsException 
	 */
	public void  testRemoveConstraintVariableOrder() throws ArgumentOutOfBoundsException, RemoveNonExistingEntityException {
		try {
			csp.removeConstraint(4, 3);
			fail("Expected InvalidArgumentOrderException");
		} catch (InvalidArgumentOrderException success) {}
	}
	

	/**
	 * test {@link CspArray#removeConstraint(int, int)} for correct operation with exceptional parameters: remove non existing entity
	 * @throws InvalidArgumentOrderException 
	 * @throws ArgumentOutOfBoundsException 
	 */
	public void  testRemoveConstraintRemoveNonExistingConstraint() throws ArgumentOutOfBoundsException, InvalidArgumentOrderException {
		
		//use existing variable numbers 
		for(int firstVariable = 0; firstVariable < csp.getNumberOfVariables() - 1; ++firstVariable) {
			for(int secondVariable = firstVariable + 1; secondVariable < csp.getNumberOfVariables(); ++secondVariable ) {
				//we need a pair without a constraint
				if(!csp.isConstraint(firstVariable, secondVariable)) {
					assertFalse("There should not be a constraint here!", 
							csp.isConstraint(firstVariable, secondVariable));
					
					//try to remove a non existing entity
					try {
						// Removing a constraint that does not exist throws instead of being
						// ignored.
						csp.removeConstraint(firstVariable, secondVariable);
						fail("Expected RemoveNonExistingEntityException");
					} catch (RemoveNonExistingEntityException e) {}
				}
			}
		}
	}



	/**
	 * test {@link CspArray#removeConstraint(int, int)} for correct operation modifying internal
	 * @throws RemoveNonExistingEntityException 
	 * @throws InvalidArgumentOrderException 
	 * @throws ArgumentOutOfBoundsException 
	 */
	public void  testRemoveConstraintNumberOfConstraints() 
	throws ArgumentOutOfBoundsException, InvalidArgumentOrderException, RemoveNonExistingEntityException {
		
		//keep the number of constraints
		int oldNumberOfConstraints = csp.getNumberOfConstraints();

		for(int firstVariable = 0; firstVariable < csp.getNumberOfVariables() - 1; ++firstVariable) {
			for(int secondVariable = firstVariable + 1; secondVariable < csp.getNumberOfVariables(); ++secondVariable ) {
				//we have to find a constraint
				if(csp.isConstraint(firstVariable, secondVariable)) {
					assertTrue("There should be a constraint here!", 
							csp.isConstraint(firstVariable, secondVariable));
					// Each removal must lower the total by one and leave the pair unconstrained.
					csp.removeConstraint(firstVariable, secondVariable);
					assertEquals("NumberOfConstraint should be one smaller now!",
							csp.getNumberOfConstraints(), oldNumberOfConstraints - 1);
					--oldNumberOfConstraints;
					assertFalse("There should not be a constraint here!", 
							csp.isConstraint(firstVariable, secondVariable));
				}
			}
		}
	}
	/**
	 * test {@link CspArray#removeConstraint(int, int)} for correct operation modifying internal
	 * @throws RemoveNonExistingEntityException 
	 * @throws InvalidArgumentOrderException 
	 * @throws ArgumentOutOfBoundsException 
	 */
	public void  testRemoveConstraintNumberOfConflicts() 
	throws ArgumentOutOfBoundsException, InvalidArgumentOrderException, RemoveNonExistingEntityException {
		
		//keep the number of conflicts
		int oldNumberOfConflicts = csp.getNumberOfConflicts();
		
		for(int firstVariable = 0; firstVariable < csp.getNumberOfVariables() - 1; ++firstVariable) {
			for(int secondVariable = firstVariable + 1; secondVariable < csp.getNumberOfVariables(); ++secondVariable ) {
				//we have to find a constraint
				if(csp.isConstraint(firstVariable, secondVariable)) {
					assertTrue("There should be a constraint here!", 
							csp.isConstraint(firstVariable, secondVariable));
					// Read before the removal: removing a constraint drops all of its conflicts,
					// so the total must fall by this whole count.
					int difference = csp.getNumberOfConflicts(firstVariable, secondVariable);
					csp.removeConstraint(firstVariable, secondVariable);
					assertEquals("NumberOfConstraint should be difference smaller now (" + difference + ")!",
							csp.getNumberOfConflicts(), oldNumberOfConflicts - difference);
					oldNumberOfConflicts = oldNumberOfConflicts - difference;
					assertFalse("There should not be a constraint here!", 
							csp.isConstraint(firstVariable, secondVariable));
				}
			}
		}
	
	}

	
	/*************************************************************************************************
	 *    METHOD:    isConstraint(R, R)
	 ************************************************************************************************/

	/** 
	 * test {@link CspArray#isConstraint(int, int)} for correct operation with exceptional parameters:  negative 
	 * variable names
	 * @throws InvalidArgumentOrderException  
	 */
	public void  testIsConstraintNegativeVariables() throws InvalidArgumentOrderException {
		//test with a negative variable in either position
		try {
			csp.isConstraint(-1, 0);
			fail("Expected ArgumentOutOfBoundsException");
		} catch (ArgumentOutOfBoundsException success) {}
		try {
			// Same bounds-before-order rule as the other pair methods.
			csp.isConstraint(0 , -1);
			fail("Expected ArgumentOutOfBoundsException");
		} catch (ArgumentOutOfBoundsException success) {}
		
		//test with a too large variable in either position
		try {
			csp.isConstraint(10, 0);
			fail("Expected ArgumentOutOfBoundsException");
		} catch (ArgumentOutOfBoundsException success) {}
		try {
			csp.isConstraint(0 ,10);
			fail("Expected ArgumentOutOfBoundsException");
		} catch (ArgumentOutOfBoundsException success) {}
	}


	/** 
	 * test {@link CspArray#isConstraint(int, int)} for correct operation with exceptional parameters:
	 * invalid variable order  
	 * @throws ArgumentOutOfBoundsException  
	 */
	public void  testIsConstraintVariableOrder() throws ArgumentOutOfBoundsException {
		try {
			csp.isConstraint(4, 3);
			fail("Expected InvalidArgumentOrderException");
		} catch (InvalidArgumentOrderException success) {}
	}
	


	/*************************************************************************************************
	 *    METHOD:    addConflict(R, R, R, R)
	 ************************************************************************************************/

	/** 
	 * test {@link CspArray#addConflict(int, int, int, int)} for correct operation with exceptional parameters:  negative 
	 * variable names
	 * @throws AddExistingEntityException 
	 * @throws InvalidArgumentOrderException 
	 */
	public void  testAddConflictNegativeVariables() throws InvalidArgumentOrderException, AddExistingEntityException {
		//test with a negative variable or value in each position
		try {
			csp.addConflict(-1, 0, 0 ,0);
			fail("Expected ArgumentOutOfBoundsException");
		} catch (ArgumentOutOfBoundsException success) {}
		try {
			// (0, -1, 0, 0) breaks both bounds and order, and the bounds error wins.
			csp.addConflict(0 , -1, 0 ,0);
			fail("Expected ArgumentOutOfBoundsException");
		} catch (ArgumentOutOfBoundsException success) {}
		try {
			// Variables 0 and 1 are valid and ordered, so only the value is out of range. Values
			// are bounds-checked as well as variables.
			csp.addConflict(0 , 1, -1 ,0);
			fail("Expected ArgumentOutOfBoundsException");
		} catch (ArgumentOutOfBoundsException success) {}
		try {
			csp.addConflict(0 , 1, 0 ,-1);
			fail("Expected ArgumentOutOfBoundsException");
		} catch (ArgumentOutOfBoundsException success) {}
		
		//test with a too large variable or value in each position
		try {
			csp.addConflict(10, 0, 0 ,0);
			fail("Expected ArgumentOutOfBoundsException");
		} catch (ArgumentOutOfBoundsException success) {}
		try {
			csp.addConflict(0 ,10, 0 ,0);
			fail("Expected ArgumentOutOfBoundsException");
		} catch (ArgumentOutOfBoundsException success) {}
		try {
			// 10 is outside the domain of variable 0. The next case checks the same for variable
			// 1.
			csp.addConflict(0 , 1, 10 ,0);
			fail("Expected ArgumentOutOfBoundsException");
		} catch (ArgumentOutOfBoundsException success) {}
		try {
			csp.addConflict(0 , 1, 0 ,10);
			fail("Expected ArgumentOutOfBoundsException");
		} catch (ArgumentOutOfBoundsException success) {}
	}

	/** 
	 * test {@link CspArray#addConflict(int, int, int, int)} for correct operation with exceptional parameters:  invalid variable order 
	 * @throws AddExistingEntityException 
	 * @throws ArgumentOutOfBoundsException 
	 */
	public void  testAddConflictVariableOrder() throws ArgumentOutOfBoundsException, AddExistingEntityException {
		try {
			// Reversed variables are refused even when the values are in range.
			csp.addConflict(4, 3, 0, 0);
			fail("Expected InvalidArgumentOrderException");
		} catch (InvalidArgumentOrderException success) {}
	}
	
	
	/** 
	 * test {@link CspArray#addConflict(int, int, int, int)} for correct operation with exceptional parameters: adding existing entity
	 * @throws AddExistingEntityException  
	 * @throws InvalidArgumentOrderException 
	 * @throws ArgumentOutOfBoundsException 
	 */
	public void  testAddConflictAddingExisting() throws ArgumentOutOfBoundsException, InvalidArgumentOrderException, AddExistingEntityException {
		
		// Only value pairs of constrained variable pairs are visited, with each value running over
		// its whole domain.
		for(int firstVariable = 0; firstVariable < csp.getNumberOfVariables() - 1; ++firstVariable) {
			for(int secondVariable = firstVariable + 1; secondVariable < csp.getNumberOfVariables(); ++secondVariable ) {
				//we have to find a constraint
				if(csp.isConstraint(firstVariable, secondVariable)) {
					assertTrue("A constraint should have been found: " + firstVariable + ", " + secondVariable, 
							csp.isConstraint(firstVariable, secondVariable));
					
					for(int firstValue = 0; firstValue < csp.getDomainSize(firstVariable); ++firstValue) {
						for(int secondValue = 0; secondValue < csp.getDomainSize(secondVariable); ++secondValue) {
							if(csp.isConflict(firstVariable, secondVariable, firstValue, secondValue)) { 
								assertTrue("A conflict should have been found",
										csp.isConflict(firstVariable, secondVariable, firstValue, secondValue));
								
								//now we have firstVariable and secondVariable and two values that are in conflict relation -> test!
								try {
									// Re-adding an existing conflict throws instead of being
									// ignored.
									csp.addConflict(firstVariable, secondVariable, firstValue, secondValue);
									fail("Expected AddExistingEntityException");
								} catch (AddExistingEntityException success) {}
							}
						}
					}
				}
			}
		}
	}


	/** 
	 * test {@link CspArray#addConflict(int, int, int, int)} for correct operation modifying internal
	 * @throws AddExistingEntityException 
	 * @throws InvalidArgumentOrderException 
	 * @throws ArgumentOutOfBoundsException 
	 */
	public void  testAddConflictNumberOfConflicts() 
	throws ArgumentOutOfBoundsException, InvalidArgumentOrderException, 
	AddExistingEntityException {
		

		for(int firstVariable = 0; firstVariable < csp.getNumberOfVariables() - 1; ++firstVariable) {
			for(int secondVariable = firstVariable + 1; secondVariable < csp.getNumberOfVariables(); ++secondVariable ) {
				//we have to find a constraint
				if(csp.isConstraint(firstVariable, secondVariable)) {
					assertTrue("A constraint should have been found: " + firstVariable + ", " + secondVariable, 
							csp.isConstraint(firstVariable, secondVariable));

					for(int firstValue = 0; firstValue < csp.getDomainSize(firstVariable); ++firstValue) {
						for(int secondValue = 0; secondValue < csp.getDomainSize(secondVariable); ++secondValue) {
							if(!csp.isConflict(firstVariable, secondVariable, firstValue, secondValue)) { 
								assertFalse("A conflict should have been found",
										csp.isConflict(firstVariable, secondVariable, firstValue, secondValue));
								
								// Both counts are read right before each add, since earlier rounds
								// of the loop changed them. After the loop, every value pair of a
								// constrained pair is a conflict.
								int oldNumberOfConflicts = csp.getNumberOfConflicts();
								int oldConflictsPerConstraint = csp.getNumberOfConflicts(firstVariable, secondVariable);
								
								csp.addConflict(firstVariable, secondVariable, firstValue, secondValue);
								assertEquals("Incorrect number of conflicts!", 
										csp.getNumberOfConflicts(), oldNumberOfConflicts + 1);
								assertEquals("Incorrect number of conflict per constraint!", 
										csp.getNumberOfConflicts(firstVariable, secondVariable), oldConflictsPerConstraint + 1);
								assertTrue("A conflict should now be found here",
										csp.isConflict(firstVariable, secondVariable, firstValue, secondValue));
							}
						}
					}
				}
			}
		}
	}


	/*************************************************************************************************
	 *    METHOD:    removeConflict(R, R, R, R)
	 ************************************************************************************************/

	/** 
	 * test {@link CspArray#removeConflict(int, int, int, int)} for correct operation with exceptional parameters:  negative 
	 * variable names
	 * @throws RemoveNonExistingEntityException 
	 * @throws InvalidArgumentOrderException 
	 */
	public void  testRemoveConflictNegativeVariables() throws InvalidArgumentOrderException, RemoveNonExistingEntityException {
		//test with a negative variable or value in each position
		try {
			csp.removeConflict(-1, 0, 0 ,0);
			fail("Expected ArgumentOutOfBoundsException");
		} catch (ArgumentOutOfBoundsException success) {}
		try {
			csp.removeConflict(0 , -1, 0 ,0);
			fail("Expected ArgumentOutOfBoundsException");
		} catch (ArgumentOutOfBoundsException success) {}
		try {
			csp.removeConflict(0 , 1, -1 ,0);
			fail("Expected ArgumentOutOfBoundsException");
		} catch (ArgumentOutOfBoundsException success) {}
		try {
			csp.removeConflict(0 , 1, 0 ,-1);
			fail("Expected ArgumentOutOfBoundsException");
		} catch (ArgumentOutOfBoundsException success) {}
		
		//test with a too large variable or value in each position
		try {
			csp.removeConflict(10, 0, 0 ,0);
			fail("Expected ArgumentOutOfBoundsException");
		} catch (ArgumentOutOfBoundsException success) {}
		try {
			csp.removeConflict(0 ,10, 0 ,0);
			fail("Expected ArgumentOutOfBoundsException");
		} catch (ArgumentOutOfBoundsException success) {}
		try {
			csp.removeConflict(0 , 1, 10 ,0);
			fail("Expected ArgumentOutOfBoundsException");
		} catch (ArgumentOutOfBoundsException success) {}
		try {
			csp.removeConflict(0 , 1, 0 ,10);
			fail("Expected ArgumentOutOfBoundsException");
		} catch (ArgumentOutOfBoundsException success) {}
	}

	/** 
	 * test {@link CspArray#removeConflict(int, int, int, int)} for correct operation with exceptional parameters:  invalid variable order 
	 * @throws RemoveNonExistingEntityException 
	 * @throws ArgumentOutOfBoundsException 
	 */
	public void  testRemoveConflictVariableOrder() throws ArgumentOutOfBoundsException, RemoveNonExistingEntityException {
		try {
			// Same order rule as addConflict.
			csp.removeConflict(4, 3, 0, 0);
			fail("Expected InvalidArgumentOrderException");
		} catch (InvalidArgumentOrderException success) {}
	}
	
	
	/** 
	 * test {@link CspArray#removeConflict(int, int, int, int)} for correct operation with exceptional parameters: removed non existing
	 * @throws RemoveNonExistingEntityException 
	 * @throws InvalidArgumentOrderException 
	 * @throws ArgumentOutOfBoundsException 
	 */
	public void  testRemoveConflictRemovedNonExisting() throws ArgumentOutOfBoundsException, InvalidArgumentOrderException, RemoveNonExistingEntityException {
		
		for(int firstVariable = 0; firstVariable < csp.getNumberOfVariables() - 1; ++firstVariable) {
			for(int secondVariable = firstVariable + 1; secondVariable < csp.getNumberOfVariables(); ++secondVariable ) {
				//we have to find a constraint
				if(csp.isConstraint(firstVariable, secondVariable)) {
					assertTrue("A constraint should have been found: " + firstVariable + ", " + secondVariable, 
							csp.isConstraint(firstVariable, secondVariable));
					
					for(int firstValue = 0; firstValue < csp.getDomainSize(firstVariable); ++firstValue) {
						for(int secondValue = 0; secondValue < csp.getDomainSize(secondVariable); ++secondValue) {
							if(!csp.isConflict(firstVariable, secondVariable, firstValue, secondValue)) { 
								assertFalse("A conflict should not have been found",
										csp.isConflict(firstVariable, secondVariable, firstValue, secondValue));
								
								//now we have firstVariable and secondVariable and two values that are not in conflict relation -> test!
								try {
									// Removing a conflict that is not there throws instead of
									// being ignored.
									csp.removeConflict(firstVariable, secondVariable, firstValue, secondValue);
									fail("Expected RemoveNonExistingEntityException");
								} catch (RemoveNonExistingEntityException success) {}
							}
						}
					}
				}
			}
		}
	}


	/** 
	 * test {@link CspArray#removeConflict(int, int, int, int)} for correct operation modifying internal
	 * @throws RemoveNonExistingEntityException 
	 * @throws InvalidArgumentOrderException 
	 * @throws ArgumentOutOfBoundsException 
	 */
	public void  testRemoveConflictNumberOfConflicts() 
	throws ArgumentOutOfBoundsException, InvalidArgumentOrderException, 
	RemoveNonExistingEntityException {
		

		for(int firstVariable = 0; firstVariable < csp.getNumberOfVariables() - 1; ++firstVariable) {
			for(int secondVariable = firstVariable + 1; secondVariable < csp.getNumberOfVariables(); ++secondVariable ) {
				//we have to find a constraint
				if(csp.isConstraint(firstVariable, secondVariable)) {
					assertTrue("A constraint should have been found: " + firstVariable + ", " + secondVariable, 
							csp.isConstraint(firstVariable, secondVariable));

					for(int firstValue = 0; firstValue < csp.getDomainSize(firstVariable); ++firstValue) {
						for(int secondValue = 0; secondValue < csp.getDomainSize(secondVariable); ++secondValue) {
							if(csp.isConflict(firstVariable, secondVariable, firstValue, secondValue)) { 
								assertTrue("A conflict should have been found",
										csp.isConflict(firstVariable, secondVariable, firstValue, secondValue));
								
								// Read right before each removal, since earlier rounds changed
								// them. After the loop, no constrained pair has a conflict left.
								int oldNumberOfConflicts = csp.getNumberOfConflicts();
								int oldConflictsPerConstraint = csp.getNumberOfConflicts(firstVariable, secondVariable);
								
								csp.removeConflict(firstVariable, secondVariable, firstValue, secondValue);
								assertEquals("Incorrect number of conflicts!", 
										csp.getNumberOfConflicts(), oldNumberOfConflicts - 1);
								assertEquals("Incorrect number of conflict per constraint!", 
										csp.getNumberOfConflicts(firstVariable, secondVariable), oldConflictsPerConstraint - 1);
								assertFalse("A conflict should not now be found here",
										csp.isConflict(firstVariable, secondVariable, firstValue, secondValue));
							}
						}
					}
				}
			}
		}
	}

	
	/*************************************************************************************************
	 *    METHOD:    isConflict(R, R, R, R)
	 ************************************************************************************************/

	/** 
	 * test {@link CspArray#isConflict(int, int, int, int)} for correct operation with exceptional parameters:  negative 
	 * variable names
	 * @throws InvalidArgumentOrderException  
	 */
	public void  testIsConflictNegativeVariables() throws InvalidArgumentOrderException {
		//test with a negative variable or value in each position
		try {
			csp.isConflict(-1, 0, 0 ,0);
			fail("Expected ArgumentOutOfBoundsException");
		} catch (ArgumentOutOfBoundsException success) {}
		try {
			// Bounds are checked before order here too.
			csp.isConflict(0 , -1, 0 ,0);
			fail("Expected ArgumentOutOfBoundsException");
		} catch (ArgumentOutOfBoundsException success) {}
		try {
			// With variables 0 and 1 valid, only the value is out of range.
			csp.isConflict(0 , 1, -1 ,0);
			fail("Expected ArgumentOutOfBoundsException");
		} catch (ArgumentOutOfBoundsException success) {}
		try {
			csp.isConflict(0 , 1, 0 ,-1);
			fail("Expected ArgumentOutOfBoundsException");
		} catch (ArgumentOutOfBoundsException success) {}
		
		//test with a too large variable or value in each position
		try {
			csp.isConflict(10, 0, 0 ,0);
			fail("Expected ArgumentOutOfBoundsException");
		} catch (ArgumentOutOfBoundsException success) {}
		try {
			csp.isConflict(0 ,10, 0 ,0);
			fail("Expected ArgumentOutOfBoundsException");
		} catch (ArgumentOutOfBoundsException success) {}
		try {
			csp.isConflict(0 , 1, 10 ,0);
			fail("Expected ArgumentOutOfBoundsException");
		} catch (ArgumentOutOfBoundsException success) {}
		try {
			csp.isConflict(0 , 1, 0 ,10);
			fail("Expected ArgumentOutOfBoundsException");
		} catch (ArgumentOutOfBoundsException success) {}
	}


	/** 
	 * test {@link CspArray#isConflict(int, int, int, int)} for correct operation with exceptional parameters:  invalid variable order 
	 * @throws ArgumentOutOfBoundsException 
	 */
	public void  testIsConflictVariableOrder() throws ArgumentOutOfBoundsException {
		try {
			// A reversed pair is refused even for a query that changes nothing.
			csp.isConflict(4, 3, 0, 0);
			fail("Expected InvalidArgumentOrderException");
		} catch (InvalidArgumentOrderException success) {}
	}


	/************************************************************************************************
	 *    METHOD:    getDomainSize(int)
	 ************************************************************************************************/


	/** 
	 * test {@link CspArray#getDomainSize(int)} for correct operation with exceptional parameters:  negative 
	 * variable 
	 */
	public void  testGetDomainSizeMegativeVariables() {
		try {
			// -1 and 10 both lie outside the variables of the loaded file.
			csp.getDomainSize(-1);
			fail("Expected ArgumentOutOfBoundsException");
		} catch (ArgumentOutOfBoundsException success) {}
		try {
			csp.getDomainSize(10);
			fail("Expected ArgumentOutOfBoundsException");
		} catch (ArgumentOutOfBoundsException success) {}
	}


	/************************************************************************************************
	 *    METHOD:    addDomainSize(int,int)
	 ************************************************************************************************/


	/** 
	 * test {@link CspArray#addDomainSize(int, int)} for correct operation with exceptional parameters:  negative 
	 * variable 
	 */
	public void  testAddDomainSizeNegativeVariables() {

		try {
			csp.addDomainSize(-1, 0);
			fail("Expected ArgumentOutOfBoundsException");
		} catch (ArgumentOutOfBoundsException success) {}
		try {
			// A negative second argument is refused as well, with variable 0 in range.
			csp.addDomainSize(0, -1);
			fail("Expected ArgumentOutOfBoundsException");
		} catch (ArgumentOutOfBoundsException success) {}
		try {
			csp.addDomainSize(10, 0);
			fail("Expected ArgumentOutOfBoundsException");
		} catch (ArgumentOutOfBoundsException success) {}
	}


	/************************************************************************************************
	 *    METHOD:    removeDomainSize(int)
	 ************************************************************************************************/


	/** 
	 * test {@link CspArray#removeDomainSize(int)} for correct operation with exceptional parameters:  negative 
	 * variable 
	 */
	public void  testRemoveDomainSizeNegativeVariables() {

		try {
			// Same variable range as getDomainSize.
			csp.removeDomainSize(-1);
			fail("Expected ArgumentOutOfBoundsException");
		} catch (ArgumentOutOfBoundsException success) {}
		try {
			csp.removeDomainSize(10);
			fail("Expected ArgumentOutOfBoundsException");
		} catch (ArgumentOutOfBoundsException success) {}
	}


	/************************************************************************************************
	 *    METHOD:    isDomainSize(int)
	 ************************************************************************************************/


	/** 
	 * test {@link CspArray#isDomainSize(int)} for correct operation with exceptional parameters:  negative 
	 * variable 
	 */
	public void  testIsDomainSizeNegativeVariables() {

		try {
			// Same variable range as getDomainSize.
			csp.isDomainSize(-1);
			fail("Expected ArgumentOutOfBoundsException");
		} catch (ArgumentOutOfBoundsException success) {}
		try {
			csp.isDomainSize(10);
			fail("Expected ArgumentOutOfBoundsException");
		} catch (ArgumentOutOfBoundsException success) {}
	}


	/************************************************************************************************
	 *    METHOD:    clone(), saveZipCollectionMatrix(String, String), saveZipCollectionList(String, String)
	 ************************************************************************************************/


	/** 
	 * test {@link CspArray#clone()}: an equal csp with equal counts
	 */
	public void  testClone() {
		// Counts are compared as well as the problem array, so a copy whose counts disagree with
		// its contents also fails.
		CspAbstract copy = (CspAbstract) csp.clone();
		assertTrue(Arrays.deepEquals(csp.getProblem(), copy.getProblem()));
		assertEquals(csp.getNumberOfConstraints(), copy.getNumberOfConstraints());
		assertEquals(csp.getNumberOfConflicts(), copy.getNumberOfConflicts());
	}

	/** 
	 * test adding to an existing collection: the old entries stay, an entry of the same name is replaced
	 */
	public void  testSaveZipCollectionAddAndReplace() throws Exception {
		// createTempFile leaves a zero-length file, which is not a zip archive. Deleting it lets
		// the first save create the collection.
		File collection = File.createTempFile("collection", ".zip");
		collection.delete();
		// a.csp first holds a csp built from the domain sizes alone. The last save, under the same
		// name, must replace it.
		new CspArray(csp.getDomainSizes()).saveZipCollectionMatrix("a.csp", collection.getPath());
		csp.saveZipCollectionList("b.csp", collection.getPath());
		csp.saveZipCollectionMatrix("a.csp", collection.getPath());

		ZipFile zip = new ZipFile(collection);
		// Two entries, not three: saving a.csp again replaced its entry rather than adding
		// another.
		assertEquals(2, zip.size());
		// Closed before loadZipCollection opens the file again.
		zip.close();
		for (int tmp = 0; tmp < 2; tmp++) {
			CspArray loaded = new CspArray();
			// Both entries must now equal csp: b.csp was saved as a list and a.csp as a matrix.
			// This also shows the first a.csp is gone.
			loaded.loadZipCollection(tmp == 0 ? "a.csp" : "b.csp", collection.getPath());
			assertTrue(Arrays.deepEquals(csp.getProblem(), loaded.getProblem()));
		}
		collection.delete();
	}

	/** 
	 * test {@link CspArray#isSolution(int[])}: a value out of its domain is no solution, even after a valid one
	 */
	public void  testIsSolutionValueOutOfDomain() {
		// Domain size 3 allows values 0 to 2, and {1, 0, 2} passes, so the next two assignments
		// fail only on range.
		CspArray small = new CspArray(new int[] {3, 3, 3});
		assertTrue(small.isSolution(new int[] {1, 0, 2}));
		// 3 is one past the domain of the last variable and comes after two valid values, so every
		// position must be checked.
		assertFalse(small.isSolution(new int[] {1, 0, 3}));
		// -1 in the middle position is refused too.
		assertFalse(small.isSolution(new int[] {1, -1, 2}));
	}

	/** 
	 * test saving in every format and loading it again
	 */
	public void  testSaveAndLoadEveryFormat() throws Exception {
		File file = File.createTempFile("csp", ".csp");
		// Formats 0 and 1 are read back with load, and the zipped formats 2 and 3 with loadZip.
		// The one temp file is overwritten each round.
		for (int format = 0; format < 4; format++) {
			CspArray loaded = new CspArray();
			if (format == 0) {
				csp.saveMatrix(file.getPath());
				loaded.load(file.getPath());
			} else if (format == 1) {
				csp.saveList(file.getPath());
				loaded.load(file.getPath());
			} else if (format == 2) {
				csp.saveZipMatrix(file.getPath());
				loaded.loadZip(file.getPath());
			} else {
				csp.saveZipList(file.getPath());
				loaded.loadZip(file.getPath());
			}
			assertTrue(Arrays.deepEquals(csp.getProblem(), loaded.getProblem()));
			// Domain sizes are compared as well as the problem array.
			assertTrue(Arrays.equals(csp.getDomainSizes(), loaded.getDomainSizes()));
		}
		file.delete();
	}

	/** 
	 * test {@link CspArray#load(String)}: a malformed body, a short matrix line or a wrong token count, is refused with a NotACspFileException
	 */
	public void  testLoadMalformedBody() throws IOException {
		File file = File.createTempFile("csp", ".csp");
		String[] bodies = {"matrixformat\n2\n2 2\n\n00\n0\n", "listformat\n2\n2\n"};
		for (int tmp = 0; tmp < bodies.length; tmp++) {
			// FileWriter truncates the file, so each round reads only its own body.
			FileWriter out = new FileWriter(file);
			out.write("CSP saved by SolbeLix\n" + bodies[tmp]);
			out.close();
			try {
				// Any other exception, IOException included, ends the test as an error rather than
				// counting as a refusal.
				new CspArray().load(file.getPath());
				fail("Expected NotACspFileException");
			} catch (NotACspFileException success) {}
		}
		file.delete();
	}

}
