/*
 * Checks SecurityUtils.checkStackCallAccess, which is given the current stack and a list of
 * permitted classes. Going by the assertions, access is granted when the first frame outside the
 * guarded class belongs to a permitted class or a subclass of one.
 */
package ca.bc.gov.webade.security;

import static org.junit.Assert.*;

import org.junit.Test;

public class SecurityUtilsTest {

    /** A protected method, reached through another method of its own class. */
    static class Guarded {
        static boolean outer(Class[] permitted) {
            // Routing through outer leaves two Guarded frames on the stack, showing that calls
            // within the guarded class are passed over.
            return check(permitted);
        }

        static boolean check(Class[] permitted) {
            return SecurityUtils.checkStackCallAccess(new Throwable().getStackTrace(), permitted);
        }
    }

    static class Caller {
        boolean call() {
            return Guarded.outer(new Class[] {Caller.class});
        }
    }

    static class SubCaller extends Caller {
        boolean callOwn() {
            return Guarded.outer(new Class[] {Caller.class});
        }
    }

    @Test
    public void admitsOnlyAPermittedClassOrSubclassAsTheFirstOutsideCaller() {
        assertTrue(new Caller().call());
        assertTrue(new SubCaller().callOwn());
        // Called straight from the test, the first outside caller is SecurityUtilsTest, which this
        // list does not permit; the next line adds it.
        assertFalse(Guarded.outer(new Class[] {Caller.class}));
        assertTrue(Guarded.outer(new Class[] {Caller.class, SecurityUtilsTest.class}));
    }
}
