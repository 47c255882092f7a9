/*
 * Decides from a stack trace whether a protected method was called from an allowed class. It finds
 * the nearest caller outside the protected method's own class and tests it against the permitted
 * classes.
 */
package ca.bc.gov.webade.security;

/**
 * Checks on who is calling a protected method.
 */
public final class SecurityUtils {

    private SecurityUtils() {
    }

    /**
     * Finds the first frame after stack[0] whose class is not stack[0]'s class, and tells whether
     * that class is one of the permitted classes or a subclass of one.
     *
     * @param stack the stack of the protected method, the method itself at index 0.
     * @param permittedClasses the classes whose methods may call it.
     * @return true if the caller is permitted.
     */
    public static boolean checkStackCallAccess(StackTraceElement[] stack,
        Class[] permittedClasses) {
        for (int i = 1; i < stack.length; i++) {
            String callerName = stack[i].getClassName();
            // Frames of the protected class itself are skipped, so its internal helpers never
            // count: for A.shutdown, A.helper, L.destroyed, L is the class tested.
            if (callerName.equals(stack[0].getClassName())) {
                continue;
            }
            for (int j = 0; j < permittedClasses.length; j++) {
                try {
                    // Loaded without initializing, through each permitted class's own loader, so a
                    // caller from another loader is not mistaken for a same-named permitted class.
                    Class caller = Class.forName(callerName, false,
                        permittedClasses[j].getClassLoader());
                    if (permittedClasses[j].isAssignableFrom(caller)) {
                        return true;
                    }
                } catch (ClassNotFoundException e) {
                    // Not visible to this loader, so not this permitted class.
                }
            }
            // Only the first outside caller is judged; frames further down are never examined.
            return false;
        }
        return false;
    }
}
