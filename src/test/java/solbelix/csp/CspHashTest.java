/*
 * Checks CspHash's problem queries and edits against a problem loaded fresh from one file before
 * every test. The problem has numbered variables, each with a domain size, constraints on variable
 * pairs, and conflicts on value pairs under a constraint. For each query or edit, one test checks
 * that an index of -1 or 10 raises ArgumentOutOfBoundsException. Another checks that a first
 * variable larger than the second raises InvalidArgumentOrderException. Loop tests walk every pair
 * var1 < var2 to check that duplicate adds and missing removes are refused and that the constraint
 * and conflict totals move by exactly the expected amount. The last tests compare the loaded data
 * with CspArray and with a clone.
 */
package solbelix.csp;

import java.io.IOException;
import java.util.Arrays;

import solbelix.exception.AddExistingEntityException;
import solbelix.exception.ArgumentOutOfBoundsException;
import solbelix.exception.InvalidArgumentOrderException;
import solbelix.exception.NotACspFileException;
import solbelix.exception.RemoveNonExistingEntityException;

import junit.framework.Assert;
import junit.framework.TestCase;

/**
 * Follows JUnit 3 conventions: each public method whose name starts with test runs as its own
 * case, with setUp before it and tearDown after it.
 */
public class CspHashTest extends TestCase {

	/**
	 * Problem under test; it is replaced by a freshly loaded instance before each test, so
	 * constraints, conflicts and domain sizes changed by one test never reach another.
	 */
	private CspHash csp;
	
	/**
	 * The path is resolved against the working directory. Hard-coded numbers below (index 10 being
	 * out of range, 10 variables in total) depend on this file's contents, so changing the file
	 * means revisiting them.
	 */
	public void setUp() throws IOException, NotACspFileException {
		csp = new CspHash();
		csp.load("test/00.solvable.mf_v10_d10_c_t0.3_c0.2_s1.csp");
	}

	/**
	 * Drops the reference so the loaded problem can be collected between tests.
	 */
	public void tearDown() {
		csp = null;
	}
	
	/**
	 * Indexes -1 and 10 sit just outside the valid range 0..9, tried in each argument position.
	 * The calls (0,-1) and (10,0) are also out of order, yet the bounds exception is expected, so
	 * the range check must run before the order check. InvalidArgumentOrderException is declared
	 * rather than caught, so if it is thrown the test errors instead of passing.
	 */
	public void testGetNumberOfConflictsNegativeVariables() throws InvalidArgumentOrderException {
		try {
			csp.getNumberOfConflicts(-1,0);
			Assert.fail("Expected ArgumentOutOfBoundsException");
		} catch (ArgumentOutOfBoundsException e) {}
		try {
			csp.getNumberOfConflicts(0,-1);
			Assert.fail("Expected ArgumentOutOfBoundsException");
		} catch (ArgumentOutOfBoundsException e) {}
		try {
			csp.getNumberOfConflicts(10,0);
			Assert.fail("Expected ArgumentOutOfBoundsException");
		} catch (ArgumentOutOfBoundsException e) {}
		try {
			csp.getNumberOfConflicts(0,10);
			Assert.fail("Expected ArgumentOutOfBoundsException");
		} catch (ArgumentOutOfBoundsException e) {}
	}

	/**
	 * Both indexes are in range, so only the var1 < var2 rule can make this throw; that rule is
	 * why every pair loop below starts var2 at var1 + 1.
	 */
	public void testGetNumberOfConflictsVariableOrder() throws ArgumentOutOfBoundsException {
		try {
			csp.getNumberOfConflicts(4,3);
			Assert.fail("Expected InvalidArgumentOrderException");	
		} catch (InvalidArgumentOrderException e) {}
	}
	
	/**
	 * Same range cases as for conflict counts. Here the bounds exception must also take precedence
	 * over the order check, because (0,-1) and (10,0) are out of order too.
	 */
	public void testAddConstraintNegativeVariables() throws InvalidArgumentOrderException, AddExistingEntityException {
		try {
			csp.addConstraint(-1, 0);
			Assert.fail("Expected ArgumentOutOfBoundsException");
		} catch (ArgumentOutOfBoundsException e) {}
		try {
			csp.addConstraint(0, -1);
			Assert.fail("Expected ArgumentOutOfBoundsException");
		} catch (ArgumentOutOfBoundsException e) {}
		try {
			csp.addConstraint(10, 0);
			Assert.fail("Expected ArgumentOutOfBoundsException");
		} catch (ArgumentOutOfBoundsException e) {}
		try {
			csp.addConstraint(0, 10);
			Assert.fail("Expected ArgumentOutOfBoundsException");
		} catch (ArgumentOutOfBoundsException e) {}
	}		
	
	/**
	 * (4,3) is in range, so only the order rule can trigger the exception.
	 */
	public void testAddConstraintVariableOrder() throws ArgumentOutOfBoundsException, AddExistingEntityException {
		try {
			csp.addConstraint(4,3);
			Assert.fail("Expected InvalidArgumentOrderException");	
		} catch (InvalidArgumentOrderException e) {}
	}	
	
	/**
	 * Visits each unordered pair once, and wherever a constraint already exists, expects
	 * addConstraint to refuse it rather than count it twice. If the file had no constraints, the
	 * loop would assert nothing.
	 */
	public void testAddConstraintAddingExistingConstraint() throws ArgumentOutOfBoundsException, InvalidArgumentOrderException {
		for (int var1 = 0; var1 < csp.getNumberOfVariables() - 1; var1++)
			for (int var2 = var1 + 1; var2 < csp.getNumberOfVariables(); var2++) {
				if (csp.isConstraint(var1, var2)) {
					// Repeats the query just made, so isConstraint must give the same answer on a
					// second call.
					Assert.assertTrue("A constraint should have been found: " 
							+ var1 + ", " + var2, 
							csp.isConstraint(var1, var2));
					try {
						csp.addConstraint(var1, var2);
						Assert.fail("Expected AddExistingEntityException");
					} catch (AddExistingEntityException e) {}
				}
			}
	}	
	
	/**
	 * Adds a constraint to every unconstrained pair and checks that the total grows by one per
	 * add. The running expectation spans iterations: starting from 12, the third add must leave
	 * 15.
	 */
	public void testAddConstraintNumberOfConstraints() 
			throws ArgumentOutOfBoundsException, InvalidArgumentOrderException, AddExistingEntityException {
		int oldNumberOfConstraints = csp.getNumberOfConstraints();
		
		for (int var1 = 0; var1 < csp.getNumberOfVariables() - 1; var1++)
			for (int var2 = var1 + 1; var2 < csp.getNumberOfVariables(); var2++) {
				// Testing adding a constraint
				if (!csp.isConstraint(var1, var2)) {
					Assert.assertFalse("There should not be a constraint here!", 
							csp.isConstraint(var1, var2));
					csp.addConstraint(var1, var2);
					Assert.assertEquals("NumberOfConstraint should be one larger now!",
							csp.getNumberOfConstraints(), 
							oldNumberOfConstraints + 1);
					// Advances the expectation so the next add is compared with the updated total
					// rather than the starting one.
					oldNumberOfConstraints++;
				}
			}
	}
	
	/**
	 * Range cases for removal; as with the other pair methods, -1 and 10 in either position must
	 * fail the bounds check before any existence check.
	 */
	public void testRemoveConstraintNegativeVariables() 
			throws InvalidArgumentOrderException, RemoveNonExistingEntityException {
		try {
			csp.removeConstraint(-1, 0);
			Assert.fail("Expected ArgumentOutOfBoundsException");
		} catch (ArgumentOutOfBoundsException e) {}
		try {
			csp.removeConstraint(0, -1);
			Assert.fail("Expected ArgumentOutOfBoundsException");
		} catch (ArgumentOutOfBoundsException e) {}
		try {
			csp.removeConstraint(10, 0);
			Assert.fail("Expected ArgumentOutOfBoundsException");
		} catch (ArgumentOutOfBoundsException e) {}
		try {
			csp.removeConstraint(0, 10);
			Assert.fail("Expected ArgumentOutOfBoundsException");
		} catch (ArgumentOutOfBoundsException e) {}
	}	

	/**
	 * In-range but reversed pair; the order rule must reject it whether or not a constraint exists
	 * there.
	 */
	public void testRemoveConstraintVariableOrder() 
			throws ArgumentOutOfBoundsException, RemoveNonExistingEntityException {
		try {
			csp.removeConstraint(4,3);
			Assert.fail("Expected InvalidArgumentOrderException");	
		} catch (InvalidArgumentOrderException e) {}
	}	
	
	/**
	 * Removing an absent constraint must throw RemoveNonExistingEntityException. Every
	 * unconstrained pair is tried, and because each attempt throws, the problem is left unchanged.
	 */
	public void testRemoveConstraintRemoveNonExistingConstraint() throws ArgumentOutOfBoundsException, InvalidArgumentOrderException {
		for (int var1 = 0; var1 < csp.getNumberOfVariables() - 1; var1++)
			for (int var2 = var1 + 1; var2 < csp.getNumberOfVariables(); var2++) {
				if (!csp.isConstraint(var1, var2)) {
					Assert.assertFalse("There should not be a constraint here!", 
							csp.isConstraint(var1, var2));
					try {
						csp.removeConstraint(var1, var2);
						Assert.fail("Expected RemoveNonExistingEntityException");
					} catch (RemoveNonExistingEntityException e) { }
				}
			}
	}	
	
	/**
	 * Removes every existing constraint in turn. After each removal the total drops by one and
	 * isConstraint turns false for that pair, so by the end the total has fallen by the number of
	 * constraints found.
	 */
	public void testRemoveConstraintNumberOfConstraints() 
			throws ArgumentOutOfBoundsException, InvalidArgumentOrderException, RemoveNonExistingEntityException {
		int oldNumberOfConstraints = csp.getNumberOfConstraints();
		
		for (int var1 = 0; var1 < csp.getNumberOfVariables() - 1; var1++)
			for (int var2 = var1 + 1; var2 < csp.getNumberOfVariables(); var2++) {
				// Testing removing a constraint
				if (csp.isConstraint(var1, var2)) {
					Assert.assertTrue("There should be a constraint here!", 
							csp.isConstraint(var1, var2));
					csp.removeConstraint(var1, var2);
					Assert.assertEquals("NumberOfConstraint should be one smaller now!",
							csp.getNumberOfConstraints(), 
							oldNumberOfConstraints - 1);
					oldNumberOfConstraints--;
					Assert.assertFalse("There should not be a constraint here!", 
							csp.isConstraint(var1, var2));
				}
			}
	}	
	
	/**
	 * Removing a constraint also takes away its conflicts: the global conflict total must fall by
	 * that pair's count read just before. For example, with 40 conflicts in total and 6 on pair
	 * (2,5), removing (2,5) must leave 34.
	 */
	public void testRemoveConstraintNumberOfConflicts() 
			throws ArgumentOutOfBoundsException, InvalidArgumentOrderException, RemoveNonExistingEntityException {
		int oldNumberOfConflicts = csp.getNumberOfConflicts();
		for (int var1 = 0; var1 < csp.getNumberOfVariables() - 1; var1++)
			for (int var2 = var1 + 1; var2 < csp.getNumberOfVariables(); var2++) {
				// Testing removing a constraint
				if (csp.isConstraint(var1, var2)) {
					Assert.assertTrue("There should be a constraint here!", 
							csp.isConstraint(var1, var2));
					// Read while the constraint still holds its conflicts, before removeConstraint
					// runs.
					int difference = csp.getNumberOfConflicts(var1, var2);
					
					csp.removeConstraint(var1, var2);
					Assert.assertEquals("NumberOfConstraint should be difference smaller now (" + difference + ")!",
							csp.getNumberOfConflicts(),
							oldNumberOfConflicts - difference);
					// Carries the reduced total forward so each later removal is checked against
					// the running value.
					oldNumberOfConflicts -= difference;
					
					
					Assert.assertFalse("There should not be a constraint here!", 
							csp.isConstraint(var1, var2));
				}
			}
	}	

	/**
	 * isConstraint only queries, yet it enforces the same range rule as the methods that change
	 * the problem.
	 */
	public void testIsConstraintNegativeVariables() throws InvalidArgumentOrderException {
		try {
			csp.isConstraint(-1,0);
			Assert.fail("Expected ArgumentOutOfBoundsException");
		} catch (ArgumentOutOfBoundsException e) {}
		try {
			csp.isConstraint(0,-1);
			Assert.fail("Expected ArgumentOutOfBoundsException");
		} catch (ArgumentOutOfBoundsException e) {}
		try {
			csp.isConstraint(10,0);
			Assert.fail("Expected ArgumentOutOfBoundsException");
		} catch (ArgumentOutOfBoundsException e) {}
		try {
			csp.isConstraint(0,10);
			Assert.fail("Expected ArgumentOutOfBoundsException");
		} catch (ArgumentOutOfBoundsException e) {}
	}

	public void testIsConstraintVariableOrder() throws ArgumentOutOfBoundsException {
		try {
			csp.isConstraint(4,3);
			Assert.fail("Expected InvalidArgumentOrderException");	
		} catch (InvalidArgumentOrderException e) {}
	}	

	/**
	 * Four-argument conflict methods take (var1, var2, value1, value2), and each position is tried
	 * at -1 and at 10. The value cases use variables 0 and 1, so both variable indexes and their
	 * order are valid and only the value can be out of range. This relies on 10 lying outside the
	 * domains of variables 0 and 1 in the loaded file.
	 */
	public void testAddConflictNegativeVariables() 
			throws InvalidArgumentOrderException, AddExistingEntityException {
		try {
			csp.addConflict(-1,0,0,0);
			Assert.fail("Expected ArgumentOutOfBoundsException");
		} catch (ArgumentOutOfBoundsException e) {}
		
		try {
			csp.addConflict(0,-1,0,0);
			Assert.fail("Expected ArgumentOutOfBoundsException");
		} catch (ArgumentOutOfBoundsException e) {}
		
		try {
			csp.addConflict(0,1,-1,0);
			Assert.fail("Expected ArgumentOutOfBoundsException");
		} catch (ArgumentOutOfBoundsException e) {}
		
		try {
			csp.addConflict(0,1,0,-1);
			Assert.fail("Expected ArgumentOutOfBoundsException");
		} catch (ArgumentOutOfBoundsException e) {}
		
		try {
			// (10,0) is out of order as well as out of range, so the range check must come first
			// here too.
			csp.addConflict(10,0,0,0);
			Assert.fail("Expected ArgumentOutOfBoundsException");
		} catch (ArgumentOutOfBoundsException e) {}
		
		try {
			csp.addConflict(0,10,0,0);
			Assert.fail("Expected ArgumentOutOfBoundsException");
		} catch (ArgumentOutOfBoundsException e) {}
		
		try {
			csp.addConflict(0,1,10,0);
			Assert.fail("Expected ArgumentOutOfBoundsException");
		} catch (ArgumentOutOfBoundsException e) {}
		
		try {
			csp.addConflict(0,1,0,10);
			Assert.fail("Expected ArgumentOutOfBoundsException");
		} catch (ArgumentOutOfBoundsException e) {}
	}
	
	/**
	 * The values 0 and 0 are in range, so only the reversed variables can cause the exception.
	 */
	public void testAddConflictVariableOrder() 
			throws ArgumentOutOfBoundsException, AddExistingEntityException {
		try {
			csp.addConflict(4,3,0,0);
			Assert.fail("Expected InvalidArgumentOrderException");	
		} catch (InvalidArgumentOrderException e) {}
	}	
	
	/**
	 * Scans only constrained pairs, and within each, every value pair with value1 below var1's
	 * domain size and value2 below var2's. Any conflict already present must be refused when added
	 * again.
	 */
	public void testAddConflictAddingExisting() 
			throws ArgumentOutOfBoundsException, InvalidArgumentOrderException, 
			AddExistingEntityException {
		for (int var1 = 0; var1 < csp.getNumberOfVariables() - 1; var1++)
			for (int var2 = var1 + 1; var2 < csp.getNumberOfVariables(); var2++) {
				if (csp.isConstraint(var1, var2)) {
					Assert.assertTrue("A constraint should have been found: " 
							+ var1 + ", " + var2, 
							csp.isConstraint(var1, var2));
					for (int value1 = 0; value1 < csp.getDomainSize(var1); value1++)
						for (int value2 = 0; value2 < csp.getDomainSize(var2); value2++)
							if (csp.isConflict(var1, var2, value1, value2)) {
								Assert.assertTrue("A conflict should have been found",
										csp.isConflict(var1, var2, value1, value2));
								try {
									csp.addConflict(var1, var2, value1, value2);
									Assert.fail("Expected AddExistingEntityException");
								} catch (AddExistingEntityException e) { }
							}
				}
			}
	}	
	
	/**
	 * For each value pair not yet in conflict under an existing constraint, adding the conflict
	 * must raise both the global total and that pair's count by exactly one and make isConflict
	 * true.
	 */
	public void testAddConflictNumberOfConflicts() 
			throws ArgumentOutOfBoundsException, InvalidArgumentOrderException,
			AddExistingEntityException {
		for (int var1 = 0; var1 < csp.getNumberOfVariables() - 1; var1++)
			for (int var2 = var1 + 1; var2 < csp.getNumberOfVariables(); var2++) {
				if (csp.isConstraint(var1, var2)) {
					Assert.assertTrue("A constraint should have been found: " 
							+ var1 + ", " + var2, 
							csp.isConstraint(var1, var2));
					for (int value1 = 0; value1 < csp.getDomainSize(var1); value1++)
						for (int value2 = 0; value2 < csp.getDomainSize(var2); value2++)
							if (!csp.isConflict(var1, var2, value1, value2)) {
								Assert.assertFalse("A conflict should have been found",
										csp.isConflict(var1, var2, value1, value2));
								// Both baselines are read fresh right before each add, so the
								// comparison isolates the change made by this single call, even
								// after earlier adds in the same loop.
								int oldNumberOfConflicts = csp.getNumberOfConflicts();
								int oldConflictsPerConstraint = csp.getNumberOfConflicts(var1, var2);
								
								csp.addConflict(var1, var2, value1, value2);
								
								Assert.assertEquals("Incorrect number of conflicts!", 
										csp.getNumberOfConflicts(), 
										oldNumberOfConflicts + 1);
								Assert.assertEquals("Incorrect number of conflict per constraint!", 
										csp.getNumberOfConflicts(var1, var2), 
										oldConflictsPerConstraint + 1);
								Assert.assertTrue("A conflict should now be found here",
										csp.isConflict(var1, var2, value1, value2));
							}
				}
			}
	}

	/**
	 * Same eight range cases as for adding, applied to removal.
	 */
	public void testRemoveConflictNegativeVariables() 
			throws InvalidArgumentOrderException, RemoveNonExistingEntityException {
		try {
			csp.removeConflict(-1,0,0,0);
			Assert.fail("Expected ArgumentOutOfBoundsException");
		} catch (ArgumentOutOfBoundsException e) {}
		
		try {
			csp.removeConflict(0,-1,0,0);
			Assert.fail("Expected ArgumentOutOfBoundsException");
		} catch (ArgumentOutOfBoundsException e) {}
		
		try {
			csp.removeConflict(0,1,-1,0);
			Assert.fail("Expected ArgumentOutOfBoundsException");
		} catch (ArgumentOutOfBoundsException e) {}
		
		try {
			csp.removeConflict(0,1,0,-1);
			Assert.fail("Expected ArgumentOutOfBoundsException");
		} catch (ArgumentOutOfBoundsException e) {}
		
		try {
			csp.removeConflict(10,0,0,0);
			Assert.fail("Expected ArgumentOutOfBoundsException");
		} catch (ArgumentOutOfBoundsException e) {}
		
		try {
			csp.removeConflict(0,10,0,0);
			Assert.fail("Expected ArgumentOutOfBoundsException");
		} catch (ArgumentOutOfBoundsException e) {}
		
		try {
			csp.removeConflict(0,1,10,0);
			Assert.fail("Expected ArgumentOutOfBoundsException");
		} catch (ArgumentOutOfBoundsException e) {}
		
		try {
			csp.removeConflict(0,1,0,10);
			Assert.fail("Expected ArgumentOutOfBoundsException");
		} catch (ArgumentOutOfBoundsException e) {}
	}
	
	/**
	 * In-range values with reversed variables; only the order rule applies.
	 */
	public void testRemoveConflictVariableOrder() 
			throws ArgumentOutOfBoundsException, RemoveNonExistingEntityException {
		try {
			csp.removeConflict(4,3,0,0);
			Assert.fail("Expected InvalidArgumentOrderException");	
		} catch (InvalidArgumentOrderException e) {}
	}	

	/**
	 * Counterpart of the duplicate-add test: removing a conflict that isConflict reports absent
	 * must throw RemoveNonExistingEntityException.
	 */
	public void testRemoveConflictRemovedNonExisting()
			throws ArgumentOutOfBoundsException, InvalidArgumentOrderException, 
			RemoveNonExistingEntityException {
		for (int var1 = 0; var1 < csp.getNumberOfVariables() - 1; var1++)
			for (int var2 = var1 + 1; var2 < csp.getNumberOfVariables(); var2++) {
				if (csp.isConstraint(var1, var2)) {
					Assert.assertTrue("A constraint should have been found: " 
							+ var1 + ", " + var2, 
							csp.isConstraint(var1, var2));
					for (int value1 = 0; value1 < csp.getDomainSize(var1); value1++)
						for (int value2 = 0; value2 < csp.getDomainSize(var2); value2++)
							if (!csp.isConflict(var1, var2, value1, value2)) {
								Assert.assertFalse("A conflict should not have been found",
										csp.isConflict(var1, var2, value1, value2));
								try {
									csp.removeConflict(var1, var2, value1, value2);
									Assert.fail("Expected RemoveNonExistingEntityException");
								} catch (RemoveNonExistingEntityException e) {}
							}
				}
			}
	}	

	/**
	 * Removes every existing conflict under every constraint. Each removal must lower the global
	 * total and the pair's count by one and make isConflict false.
	 */
	public void testRemoveConflictNumberOfConflicts() 
			throws ArgumentOutOfBoundsException, InvalidArgumentOrderException,
			RemoveNonExistingEntityException {
		for (int var1 = 0; var1 < csp.getNumberOfVariables() - 1; var1++)
			for (int var2 = var1 + 1; var2 < csp.getNumberOfVariables(); var2++) {
				if (csp.isConstraint(var1, var2)) {
					Assert.assertTrue("A constraint should have been found: " 
							+ var1 + ", " + var2, 
							csp.isConstraint(var1, var2));
					for (int value1 = 0; value1 < csp.getDomainSize(var1); value1++)
						for (int value2 = 0; value2 < csp.getDomainSize(var2); value2++)
							if (csp.isConflict(var1, var2, value1, value2)) {
								Assert.assertTrue("A conflict should have been found",
										csp.isConflict(var1, var2, value1, value2));
								// Snapshots are taken per removal, so each comparison reflects
								// only the conflict just removed.
								int oldNumberOfConflicts = csp.getNumberOfConflicts();
								int oldConflictsPerConstraint = csp.getNumberOfConflicts(var1, var2);
								
								csp.removeConflict(var1, var2, value1, value2);
								
								Assert.assertEquals("Incorrect number of conflicts!", 
										csp.getNumberOfConflicts(), 
										oldNumberOfConflicts - 1);
								Assert.assertEquals("Incorrect number of conflict per constraint!", 
										csp.getNumberOfConflicts(var1, var2), 
										oldConflictsPerConstraint - 1);
								Assert.assertFalse("A conflict should not now be found here",
										csp.isConflict(var1, var2, value1, value2));
							}
				}
			}
	}


	/**
	 * isConflict applies the same range checks to all four indexes as addConflict and
	 * removeConflict.
	 */
	public void testIsConflictNegativeVariables() throws InvalidArgumentOrderException {
		try {
			csp.isConflict(-1,0,0,0);
			Assert.fail("Expected ArgumentOutOfBoundsException");
		} catch (ArgumentOutOfBoundsException e) {}
		
		try {
			csp.isConflict(0,-1,0,0);
			Assert.fail("Expected ArgumentOutOfBoundsException");
		} catch (ArgumentOutOfBoundsException e) {}
		
		try {
			csp.isConflict(0,1,-1,0);
			Assert.fail("Expected ArgumentOutOfBoundsException");
		} catch (ArgumentOutOfBoundsException e) {}
		
		try {
			csp.isConflict(0,1,0,-1);
			Assert.fail("Expected ArgumentOutOfBoundsException");
		} catch (ArgumentOutOfBoundsException e) {}
		
		try {
			csp.isConflict(10,0,0,0);
			Assert.fail("Expected ArgumentOutOfBoundsException");
		} catch (ArgumentOutOfBoundsException e) {}
		
		try {
			csp.isConflict(0,10,0,0);
			Assert.fail("Expected ArgumentOutOfBoundsException");
		} catch (ArgumentOutOfBoundsException e) {}
		
		try {
			csp.isConflict(0,1,10,0);
			Assert.fail("Expected ArgumentOutOfBoundsException");
		} catch (ArgumentOutOfBoundsException e) {}
		
		try {
			csp.isConflict(0,1,0,10);
			Assert.fail("Expected ArgumentOutOfBoundsException");
		} catch (ArgumentOutOfBoundsException e) {}
	}
	
	public void testIsConflictVariableOrder()
			throws ArgumentOutOfBoundsException {
		try {
			csp.isConflict(4,3,0,0);
			Assert.fail("Expected InvalidArgumentOrderException");	
		} catch (InvalidArgumentOrderException e) {}
	}	

	/**
	 * Single-variable domain methods check only the variable index; -1 and 10 bracket the valid
	 * range 0..9.
	 */
	public void testGetDomainSizeMegativeVariables() {
		try {
			csp.getDomainSize(-1);
			Assert.fail("Expected ArgumentOutOfBoundsException");
		} catch (ArgumentOutOfBoundsException e) {}
		
		try {
			csp.getDomainSize(10);
			Assert.fail("Expected ArgumentOutOfBoundsException");
		} catch (ArgumentOutOfBoundsException e) {}
	}
	
	/**
	 * The arguments are variable then size. Besides the variable range, a negative size must also
	 * be rejected with ArgumentOutOfBoundsException. A size of 0 is not among the rejected cases
	 * tried here.
	 */
	public void testAddDomainSizeNegativeVariables() {
		try {
			csp.addDomainSize(-1,0);
			Assert.fail("Expected ArgumentOutOfBoundsException");
		} catch (ArgumentOutOfBoundsException e) {}
		
		try {
			csp.addDomainSize(0,-1);
			Assert.fail("Expected ArgumentOutOfBoundsException");
		} catch (ArgumentOutOfBoundsException e) {}
		
		try {
			csp.addDomainSize(10,0);
			Assert.fail("Expected ArgumentOutOfBoundsException");
		} catch (ArgumentOutOfBoundsException e) {}
	}

	/**
	 * removeDomainSize takes only the variable index and rejects the same out-of-range values.
	 */
	public void testRemoveDomainSizeNegativeVariables() {
		try {
			csp.removeDomainSize(-1);
			Assert.fail("Expected ArgumentOutOfBoundsException");
		} catch (ArgumentOutOfBoundsException e) {}
		
		try {
			csp.removeDomainSize(10);
			Assert.fail("Expected ArgumentOutOfBoundsException");
		} catch (ArgumentOutOfBoundsException e) {}
	}
	
	/**
	 * isDomainSize follows the same single-index range rule.
	 */
	public void testIsDomainSizeNegativeVariables() {
		try {
			csp.isDomainSize(-1);
			Assert.fail("Expected ArgumentOutOfBoundsException");
		} catch (ArgumentOutOfBoundsException e) {}
		
		try {
			csp.isDomainSize(10);
			Assert.fail("Expected ArgumentOutOfBoundsException");
		} catch (ArgumentOutOfBoundsException e) {}
	}

	/**
	 * Loads the same file into CspArray and requires CspHash to yield identical data: the
	 * domain-size array, the nested problem arrays compared element by element with deepEquals,
	 * and the conflict total. Tightness and density are compared with a delta of 0, so these
	 * doubles must match exactly.
	 */
	public void testLoadKeepsDomainSizesAndConflicts() throws Exception {
		CspArray array = new CspArray();
		array.load("test/00.solvable.mf_v10_d10_c_t0.3_c0.2_s1.csp");
		Assert.assertTrue(Arrays.equals(array.getDomainSizes(), csp.getDomainSizes()));
		Assert.assertTrue(Arrays.deepEquals(array.getProblem(), csp.getProblem()));
		Assert.assertEquals(array.getNumberOfConflicts(), csp.getNumberOfConflicts());
		Assert.assertEquals(array.getTightness(), csp.getTightness(), 0);
		Assert.assertEquals(array.getDensity(), csp.getDensity(), 0);
	}

	/**
	 * Setting variable 0's domain size to 4 and then removing it leaves a size of 0 instead of
	 * deleting the variable, so the variable count stays at 10.
	 */
	public void testAddAndRemoveDomainSize() throws ArgumentOutOfBoundsException {
		csp.addDomainSize(0, 4);
		Assert.assertEquals(4, csp.getDomainSize(0));
		csp.removeDomainSize(0);
		Assert.assertEquals(0, csp.getDomainSize(0));
		Assert.assertEquals(10, csp.getNumberOfVariables());
	}

	/**
	 * The copy must match the original's problem arrays and its constraint and conflict totals.
	 */
	public void testClone() {
		CspAbstract copy = (CspAbstract) csp.clone();
		Assert.assertTrue(Arrays.deepEquals(csp.getProblem(), copy.getProblem()));
		Assert.assertEquals(csp.getNumberOfConstraints(), copy.getNumberOfConstraints());
		Assert.assertEquals(csp.getNumberOfConflicts(), copy.getNumberOfConflicts());
	}
}
