/*
 * Calls public static methods by class and method name, turning each lookup or call failure into a
 * null result; each step returns a new CVReflect holding the class and the last return value.
 */
package com.huawei.hiai.vision.visionkit.common;

import java.lang.reflect.Method;

/**
 * 反射调用静态方法，失败时结果为null
 */
public class CVReflect {
    private final Class<?> mClass;

    private final Object mResult;

    private CVReflect(Class<?> clazz, Object result) {
        mClass = clazz;
        mResult = result;
    }

    /**
     * 按类名查找类
     *
     * @param className 类名
     * @return CVReflect对象，类不存在时不指向任何类
     */
    public static CVReflect on(String className) {
        try {
            return new CVReflect(Class.forName(className), null);
        } catch (ClassNotFoundException e) {
            // With no class, call returns this same instance and get() stays null.
            return new CVReflect(null, null);
        }
    }

    /**
     * 调用与参数个数相同、参数类型匹配的静态方法
     *
     * @param name 方法名
     * @param args 参数
     * @return 持有返回值的CVReflect对象
     */
    public CVReflect call(String name, Object... args) {
        if (mClass == null) {
            return this;
        }
        for (Method method : mClass.getMethods()) {
            // The first public method found whose name matches and whose parameter count and types
            // fit is used; a null argument fits any type.
            if (method.getName().equals(name) && matches(method.getParameterTypes(), args)) {
                try {
                    // The receiver is null, so only a static method can succeed; anything the call
                    // throws, the target's own exceptions included, ends as a null result.
                    return new CVReflect(mClass, method.invoke(null, args));
                } catch (ReflectiveOperationException | RuntimeException e) {
                    return new CVReflect(mClass, null);
                }
            }
        }
        return new CVReflect(mClass, null);
    }

    /**
     * 获取上次调用的返回值
     *
     * @return 返回值
     */
    public Object get() {
        return mResult;
    }

    private static boolean matches(Class<?>[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            if (args[i] != null && !types[i].isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }
}
