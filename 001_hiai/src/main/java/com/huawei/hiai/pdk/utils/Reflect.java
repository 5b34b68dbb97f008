package com.huawei.hiai.pdk.utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 反射调用插件中的引擎对象
 */
public class Reflect {
    private final Object mTarget;

    private Reflect(Object target) {
        mTarget = target;
    }

    /**
     * 查找目标对象的方法
     *
     * @param name 方法名
     * @param types 参数类型
     * @return 方法调用器
     * @throws NoSuchMethodException 方法不存在
     */
    public Invoker call(String name, Class<?>... types) throws NoSuchMethodException {
        // getMethod finds only public methods, inherited ones included, and needs the exact
        // parameter types. A boxed type never matches a primitive one.
        return new Invoker(mTarget.getClass().getMethod(name, types));
    }

    /**
     * 方法调用器
     */
    public final class Invoker {
        private final Method mMethod;

        private Invoker(Method method) {
            mMethod = method;
        }

        /**
         * 调用方法
         *
         * @param args 参数
         * @return 返回值
         * @throws ReflectiveOperationException 调用失败
         */
        public Object invoke(Object... args) throws ReflectiveOperationException {
            try {
                return mMethod.invoke(mTarget, args);
            } catch (InvocationTargetException e) {
                // Unwraps the target's own exception, so callers see its cause instead of the
                // reflection wrapper.
                throw new ReflectiveOperationException(e.getCause());
            }
        }
    }

    /**
     * 构建Reflect对象
     */
    public static final class Builder {
        private final Class<?> mClass;

        private Builder(Class<?> clazz) {
            mClass = clazz;
        }

        /**
         * 由类名和类加载器加载类
         *
         * @param className 类名
         * @param loader 类加载器
         * @return Builder
         * @throws ClassNotFoundException 类不存在
         */
        public static Builder on(String className, ClassLoader loader) throws ClassNotFoundException {
            // Passing true runs the class's static initializers when it is loaded through the
            // given loader.
            return new Builder(Class.forName(className, true, loader));
        }

        /**
         * 以无参构造函数创建对象
         *
         * @return Reflect对象
         * @throws ReflectiveOperationException 创建失败
         */
        public Reflect create() throws ReflectiveOperationException {
            // The class needs an accessible no-argument constructor; otherwise this throws.
            return new Reflect(mClass.getDeclaredConstructor().newInstance());
        }
    }
}
