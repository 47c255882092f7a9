package ca.bc.gov.webade;

import static org.junit.Assert.*;

import org.junit.Test;

public class WebADEApplicationUtilsTest {

    @Test
    public void legacyUserCallsAnswerAsWritten() throws Exception {
        try {
            WebADEApplicationUtils.isUserInGroup(null, null);
            fail();
        } catch (UnsupportedOperationException expected) {
        }
        assertTrue(WebADEApplicationUtils.isUserEligibleProfileManager(null, null));
    }
}
