/*
 * Checks preference values as numbers by calling the static valueOf(String) of the configured
 * class through reflection. It then compares the result against the bounds, which are parsed the
 * same way on every call. validateValue returns a message fragment that PreferenceValidator
 * appends after the value, or null to accept it.
 */
package ca.bc.gov.webade.validation;

import java.lang.reflect.InvocationTargetException;

/**
 * Allows only numbers of the given class (such as long.class) from the minimum to the maximum,
 * each given as a string; an unset bound is not checked.
 */
public class NumberPreferenceValidator extends PreferenceValidator {

    private Class numberClass;
    private String minValue;
    private String maxValue;

    public void setNumberClass(Class numberClass) {
        this.numberClass = numberClass;
    }

    public void setMinValue(String value) {
        this.minValue = value;
    }

    public void setMaxValue(String value) {
        this.maxValue = value;
    }

    protected String validateValue(String value) {
        Comparable number;
        try {
            // Only a NumberFormatException from parsing the value becomes a message. Any other
            // parse failure propagates as an IllegalStateException.
            number = parse(value);
        } catch (NumberFormatException e) {
            return "is not a valid " + numberClass.getName() + ".";
        }
        // Bounds are inclusive and compared in the number class's own ordering. With long.class
        // and a minimum of "0", the value "-1" becomes Long -1, compareTo(Long 0) is negative, and
        // the value is reported as less than the minimum.
        if (minValue != null && number.compareTo(parse(minValue)) < 0) {
            return "is less than the minimum " + minValue + ".";
        }
        if (maxValue != null && number.compareTo(parse(maxValue)) > 0) {
            return "is more than the maximum " + maxValue + ".";
        }
        return null;
    }

    /**
     * Parses with the valueOf(String) of the number class, or of its wrapper for a primitive.
     */
    private Comparable parse(String value) {
        // Primitive classes have no valueOf method, so each one is swapped for its wrapper. Any
        // other class is used as given and must have a public static valueOf(String).
        Class type = numberClass;
        if (type == long.class) {
            type = Long.class;
        } else if (type == int.class) {
            type = Integer.class;
        } else if (type == short.class) {
            type = Short.class;
        } else if (type == byte.class) {
            type = Byte.class;
        } else if (type == double.class) {
            type = Double.class;
        } else if (type == float.class) {
            type = Float.class;
        }
        try {
            // A null target works because valueOf is static. The result is cast to Comparable,
            // which the wrapper classes implement.
            return (Comparable) type.getMethod("valueOf", new Class[] {String.class})
                .invoke(null, new Object[] {value});
        } catch (InvocationTargetException e) {
            // Reflection wraps the parse error in InvocationTargetException. Unwrapping it lets
            // validateValue catch a plain NumberFormatException.
            if (e.getCause() instanceof NumberFormatException) {
                throw (NumberFormatException) e.getCause();
            }
            throw new IllegalStateException("Cannot parse " + type.getName(), e);
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException("Cannot parse " + type.getName(), e);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Cannot parse " + type.getName(), e);
        }
    }
}
