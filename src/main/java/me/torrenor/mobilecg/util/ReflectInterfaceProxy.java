/*
 * Builds a dynamic proxy for one interface, with newInstance creating the handler that forwards
 * calls by reflection to a target object that need not implement that interface. Each call looks
 * up the target's public method by name and parameter types while the call runs. Exceptions the
 * target throws reach the caller unwrapped, and calls the target cannot take fall back to
 * zero-like returns.
 */
package me.torrenor.mobilecg.util;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Lets an object be used as an interface it does not declare: equals compares the proxy itself by
 * identity, and each other call goes to the target's
 * public method of the same name and parameter types, or, when the target is null or has no
 * such method, does nothing and returns the default value (null, 0 or false).
 */
public class ReflectInterfaceProxy implements InvocationHandler {
    private final Object target;

    private ReflectInterfaceProxy(Object target) {
        this.target = target;
    }

    public static Object newInstance(Class<?> iface, Object target) {
        return Proxy.newProxyInstance(iface.getClassLoader(), new Class<?>[]{iface},
                new ReflectInterfaceProxy(target));
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        if (method.getDeclaringClass() == Object.class && "equals".equals(method.getName())) {
            // This compares identity, not target equality, so a proxy equals only itself; args[0]
            // always exists because equals takes one parameter.
            return proxy == args[0];
        }
        if (target != null) {
            Method targetMethod = null;
            try {
                // getMethod also finds public methods inherited from Object, so hashCode and
                // toString reach the target; the lookup is repeated on every call, with no
                // caching.
                targetMethod = target.getClass().getMethod(method.getName(), method.getParameterTypes());
            } catch (NoSuchMethodException e) {
                // the target does not offer this call
            }
            if (targetMethod != null) {
                // the target's class may be non-public (an anonymous or package class)
                targetMethod.setAccessible(true);
                try {
                    // args is null for no-argument methods, which Method.invoke accepts as an
                    // empty argument list.
                    return targetMethod.invoke(target, args);
                } catch (InvocationTargetException e) {
                    // Rethrowing the cause gives the caller the target's own exception instead of
                    // the reflection wrapper.
                    throw e.getCause();
                }
            }
        }
        // This is reached when the target is null or lacks the method; with a null target,
        // hashCode gives 0 and toString gives null.
        return defaultValue(method.getReturnType());
    }

    private static Object defaultValue(Class<?> type) {
        // A proxy throws NullPointerException if null is returned for a primitive type, so each
        // primitive gets a boxed zero.
        if (!type.isPrimitive() || type == void.class) {
            return null;
        } else if (type == boolean.class) {
            return false;
        } else if (type == char.class) {
            return '\0';
        } else if (type == byte.class) {
            return (byte) 0;
        } else if (type == short.class) {
            return (short) 0;
        } else if (type == int.class) {
            return 0;
        } else if (type == long.class) {
            return 0L;
        } else if (type == float.class) {
            return 0f;
        }
        // Only double is left at this point.
        return 0d;
    }
}
