/*
 * JUnit tests that load one CSP file and run the updater with a fixed seed. Each test checks
 * density and tightness afterwards, and checks that the CSP's stored counts still match a full
 * scan of its contents.
 */
package solbelix.update;

import java.util.Random;

import solbelix.csp.CspAbstract;
import solbelix.csp.CspArray;
import solbelix.csp.CspHash;

import junit.framework.Assert;
import junit.framework.TestCase;

public class UpdateCspTest extends TestCase {
	/**
	 * Every test loads this same file, and the expected starting figures in the asserts are a
	 * density of 0.2 and a tightness of 0.3.
	 */
	private static final String FILE = "test/00.solvable.mf_v10_d10_c_t0.3_c0.2_s1.csp";

	/** Counts the constraints and conflicts in the csp and compares them with its counts. */
	private void assertCountsMatchContents(CspAbstract csp) throws Exception {
		// The helper counts each unordered variable pair once and every value pair on it. The
		// totals must equal the CSP's own counters, which catches add or remove calls that leave
		// those counters out of step.
		int constraints = 0;
		int conflicts = 0;
		for (int var1 = 0; var1 < csp.getNumberOfVariables(); var1++) {
			for (int var2 = var1 + 1; var2 < csp.getNumberOfVariables(); var2++) {
				if (csp.isConstraint(var1, var2))
					constraints++;
				for (int val1 = 0; val1 < csp.getDomainSize(var1); val1++)
					for (int val2 = 0; val2 < csp.getDomainSize(var2); val2++)
						if (csp.isConflict(var1, var2, val1, val2))
							conflicts++;
			}
		}
		Assert.assertEquals(constraints, csp.getNumberOfConstraints());
		Assert.assertEquals(conflicts, csp.getNumberOfConflicts());
	}

	public void testChangeConflictsKeepsDensityAndTightness() throws Exception {
		CspAbstract csp = new CspArray();
		csp.load(FILE);
		// A changeConflicts of 1 removes every conflict and then adds the same number back, so
		// tightness should return to its starting value.
		new UpdateCsp().updateCsp(csp, 0, 0, 0, 1, new Random(1));
		Assert.assertEquals(0.2, csp.getDensity(), 0.0001);
		Assert.assertEquals(0.3, csp.getTightness(), 0.0001);
		assertCountsMatchContents(csp);
	}

	public void testDeltasMoveDensityAndTightness() throws Exception {
		CspAbstract csp = new CspArray();
		csp.load(FILE);
		// A deltaTightness of -1 is floored to removing all conflicts, which leaves the
		// constraints and therefore the density untouched.
		new UpdateCsp().updateCsp(csp, 0, -1, 0, 0, new Random(1));
		Assert.assertEquals(0.2, csp.getDensity(), 0.0001);
		Assert.assertEquals(0, csp.getTightness(), 0.0001);
		new UpdateCsp().updateCsp(csp, 0.3, 0.3, 0, 0, new Random(1));
		// The looser tolerance is there because the added constraint count is rounded to a whole
		// number, so density lands near 0.5 rather than exactly on it.
		Assert.assertEquals(0.5, csp.getDensity(), 0.02);
		Assert.assertEquals(0.3, csp.getTightness(), 0.0001);
		assertCountsMatchContents(csp);
	}

	/** The four argument form on a CspHash: constraints and conflicts change, the figures stay near. */
	public void testChangeConstraintsAndConflictsOnCspHash() throws Exception {
		CspAbstract csp = new CspHash();
		csp.load(FILE);
		new UpdateCsp().updateCsp(csp, 1, 1, new Random(1));
		Assert.assertEquals(0.2, csp.getDensity(), 0.0001);
		// Each re-added constraint gets a rounded conflict count, so tightness drifts slightly
		// from 0.3. This is why the tolerance here is 0.01.
		Assert.assertEquals(0.3, csp.getTightness(), 0.01);
		assertCountsMatchContents(csp);
	}
}
