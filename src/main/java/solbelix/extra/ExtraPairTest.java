package solbelix.extra;

import junit.framework.TestCase;

public class ExtraPairTest extends TestCase {
	
	public void testEmpty() {
		assertEquals(1,1);
	}
}
