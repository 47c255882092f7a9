/*
 * Publishes arbitrary objects as read-only JMX beans on the platform MBean server. addManagedBean
 * wraps each object in a BeanAdapter. At construction, the adapter picks the object's simple
 * getters by reflection and builds the MBeanInfo from them once. Later, it answers attribute reads
 * by invoking the matching getter, while writes and operations are refused.
 */
package ca.bc.gov.webade.management;

import ca.bc.gov.webade.WebADEException;

import java.lang.management.ManagementFactory;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.JMException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.ReflectionException;

/**
 * The framework's ApplicationManager: registers beans with the platform MBean server.
 */
public class PlatformApplicationManager implements ApplicationManager {

    /**
     * No properties are read.
     */
    public void init(Properties properties) throws WebADEException {
    }

    /**
     * Registers the bean under the object name, replacing a bean registered under it before.
     * The bean's public no-argument getters of primitive, wrapper or String type are its
     * read-only attributes.
     */
    public void addManagedBean(Object bean, String objectName) throws WebADEException {
        try {
            MBeanServer server = ManagementFactory.getPlatformMBeanServer();
            ObjectName name = new ObjectName(objectName);
            // Unregistering first keeps a repeat registration under the same name from failing
            // with InstanceAlreadyExistsException.
            if (server.isRegistered(name)) {
                server.unregisterMBean(name);
            }
            server.registerMBean(new BeanAdapter(bean), name);
        } catch (JMException e) {
            throw new WebADEException("Could not register " + objectName + ": " + e.getMessage(), e);
        }
    }

    /**
     * Exposes a plain object's simple getters as read-only MBean attributes.
     */
    private static class BeanAdapter implements DynamicMBean {
        private Object bean;
        /**
         * The getters chosen at construction, in the order getMethods returned them; getAttribute
         * searches them by derived attribute name.
         */
        private List getters = new ArrayList();
        private MBeanInfo info;

        BeanAdapter(Object bean) {
            this.bean = bean;
            List attributes = new ArrayList();
            // getMethods includes inherited public methods, so Object's getClass is seen too; its
            // Class return type fails the type filter, so it is never exposed.
            Method[] methods = bean.getClass().getMethods();
            for (int i = 0; i < methods.length; i++) {
                Method m = methods[i];
                Class type = m.getReturnType();
                String name = attributeName(m);
                // Needs a derivable name, no parameters, an instance method, and a return type
                // that is a non-void primitive, String, Boolean or a Number. For example, getCount
                // returning int becomes Count, while getItems returning List is skipped.
                if (name != null && m.getParameterTypes().length == 0
                    && !Modifier.isStatic(m.getModifiers())
                    && (type.isPrimitive() && type != Void.TYPE || type == String.class
                        || Number.class.isAssignableFrom(type) || type == Boolean.class)) {
                    getters.add(m);
                    // The last flag marks is-style getters, which attributeName accepts only for a
                    // primitive boolean return.
                    attributes.add(new MBeanAttributeInfo(name, type.getName(), name, true, false,
                        m.getName().startsWith("is")));
                }
            }
            // Computed once; it declares no constructors, operations or notifications, matching
            // the refusals in invoke and setAttribute.
            info = new MBeanInfo(bean.getClass().getName(), "WebADE managed bean",
                (MBeanAttributeInfo[]) attributes.toArray(new MBeanAttributeInfo[attributes.size()]),
                null, null, null);
        }

        /**
         * Strips the prefix: getSize gives Size, isOpen gives Open only when it returns boolean,
         * and get or is alone give null.
         */
        private static String attributeName(Method m) {
            String name = m.getName();
            if (name.startsWith("get") && name.length() > 3) {
                return name.substring(3);
            }
            if (name.startsWith("is") && name.length() > 2 && m.getReturnType() == Boolean.TYPE) {
                return name.substring(2);
            }
            return null;
        }

        public Object getAttribute(String attribute)
            throws AttributeNotFoundException, MBeanException, ReflectionException {
            for (int i = 0; i < getters.size(); i++) {
                Method m = (Method) getters.get(i);
                if (attribute.equals(attributeName(m))) {
                    try {
                        // Invoked on every read, so the value reflects the bean's current state
                        // rather than a snapshot from registration time.
                        return m.invoke(bean, new Object[0]);
                    } catch (InvocationTargetException e) {
                        Throwable cause = e.getCause();
                        // Unwraps the getter's own exception so JMX clients see it; an Error cause
                        // has no Exception form, so the wrapper itself is passed instead.
                        throw new MBeanException(cause instanceof Exception ? (Exception) cause : e);
                    } catch (IllegalAccessException e) {
                        throw new ReflectionException(e);
                    }
                }
            }
            throw new AttributeNotFoundException(attribute);
        }

        public AttributeList getAttributes(String[] attributes) {
            AttributeList list = new AttributeList();
            for (int i = 0; i < attributes.length; i++) {
                try {
                    list.add(new Attribute(attributes[i], getAttribute(attributes[i])));
                } catch (JMException e) {
                    // Left out of the list, as DynamicMBean allows.
                }
            }
            return list;
        }

        public void setAttribute(Attribute attribute) throws AttributeNotFoundException {
            throw new AttributeNotFoundException(attribute.getName() + " is read-only");
        }

        /**
         * The empty list means, under DynamicMBean, that none of the attributes were set; unlike
         * setAttribute, this method throws nothing.
         */
        public AttributeList setAttributes(AttributeList attributes) {
            return new AttributeList();
        }

        public Object invoke(String actionName, Object[] params, String[] signature)
            throws ReflectionException {
            throw new ReflectionException(new NoSuchMethodException(actionName));
        }

        public MBeanInfo getMBeanInfo() {
            return info;
        }
    }
}
