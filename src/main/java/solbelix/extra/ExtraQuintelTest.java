package solbelix.extra;

import junit.framework.TestCase;

public class ExtraQuintelTest extends TestCase {
	
	public void testEmpty() {
		assertEquals(1,1);
	}
}
