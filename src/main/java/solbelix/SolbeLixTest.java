package solbelix;

import junit.framework.Assert;
import junit.framework.TestCase;

public class SolbeLixTest extends TestCase {

    public void testEmpty() {
        Assert.assertEquals(1, 1);
    }

}
