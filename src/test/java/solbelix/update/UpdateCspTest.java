package solbelix.update;

import junit.framework.Assert;
import junit.framework.TestCase;

public class UpdateCspTest extends TestCase {
	public void testEmpty() {
		Assert.assertEquals(1, 1);
	}
}
