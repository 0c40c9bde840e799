/*
 * Looks up classes, fields, methods and constructors by name through reflection and wraps them in
 * small handle types. into gives a ClassHack. Its field, method and constructor calls give a
 * FieldHack or a MethodBuilder. The MethodBuilder's parameter types lead to an invoker, whose
 * withArgs binds arguments into an Invocation that finally calls the member. Every lookup failure
 * goes through fail, which uses the static assertion listener when one is set and throws
 * otherwise, so the listener decides whether a missing member stops the caller.
 */
package com.jalnelix.tinker.hack;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Member;
import java.lang.reflect.Method;

/**
 * Fluent reflection over hidden framework classes, fields, methods and constructors. A class,
 * member or type that is not found as asserted goes to the assertion listener; the handle is
 * still returned, with a null member when nothing was found.
 */
public class HackPlus {

    /**
     * Receives each lookup failure instead of having it thrown; the lookup then carries on and
     * returns a handle, with a null member if nothing was found.
     */
    public interface AssertionListener {
        void onAssertionFailure(AssertionException exception);
    }

    public static class AssertionException extends Throwable {
        public AssertionException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    /** Placeholder for "throws nothing checked" in the invoker types. */
    public static class Unchecked extends RuntimeException {
    }

    /**
     * Static and shared by all lookups; while it is null, every failure is thrown.
     */
    private static AssertionListener assertionListener;

    public static void setAssertionListener(AssertionListener listener) {
        assertionListener = listener;
    }

    /** Without a listener the failure is thrown to the caller. */
    static void fail(String message, Throwable cause) {
        AssertionException exception = new AssertionException(message, cause);
        if (assertionListener == null) {
            // Wrapped in IllegalStateException because AssertionException is a checked Throwable
            // that fail does not declare.
            throw new IllegalStateException(exception);
        }
        assertionListener.onAssertionFailure(exception);
    }

    public static <C> ClassHack<C> into(Class<C> clazz) {
        return new ClassHack<C>(clazz);
    }

    @SuppressWarnings("unchecked")
    public static <C> ClassHack<C> into(String className) {
        try {
            // Class.forName also initializes the class. Only ClassNotFoundException becomes a
            // failure; other errors from loading propagate.
            return new ClassHack<C>((Class<C>) Class.forName(className));
        } catch (ClassNotFoundException e) {
            fail("class " + className, e);
            // The null class makes every later lookup on this handle return a null member without
            // reporting again.
            return new ClassHack<C>(null);
        }
    }

    static <T extends AccessibleObject> T accessible(T member, String name) {
        try {
            // A refusal such as SecurityException is reported, and the member is returned anyway,
            // still not made accessible.
            member.setAccessible(true);
        } catch (RuntimeException e) {
            fail("inaccessible " + name, e);
        }
        return member;
    }

    @SuppressWarnings("unchecked")
    static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        // The cast to T is erased, so any Throwable, including checked ones, leaves without being
        // declared. The RuntimeException return type lets callers write throw rethrow(t), and the
        // method never returns normally.
        throw (T) t;
    }

    public static class ClassHack<C> {
        private final Class<C> clazz;

        ClassHack(Class<C> clazz) {
            this.clazz = clazz;
        }

        public Class<C> getClazz() {
            return clazz;
        }

        public FieldHack<C, Object> field(String name) {
            return field(name, false);
        }

        /** With inherited true the superclasses are searched too. */
        public FieldHack<C, Object> field(String name, boolean inherited) {
            // Without inherited, the loop body runs once, for clazz only. With it, the loop climbs
            // superclasses until null, so a field declared in superclass B of A is found from A
            // only with inherited true.
            for (Class<?> c = clazz; c != null; c = inherited ? c.getSuperclass() : null) {
                try {
                    return new FieldHack<C, Object>(accessible(c.getDeclaredField(name), name));
                } catch (NoSuchFieldException ignored) {
                }
            }
            // A null clazz was already reported by into, so it is not reported again.
            if (clazz != null) {
                fail("field " + clazz.getName() + "." + name, null);
            }
            return new FieldHack<C, Object>(null);
        }

        public HackedField staticField(String name) {
            // Same lookup as field; the wrapper only adds a get that passes a null target.
            return new HackedField(field(name));
        }

        public MethodBuilder<Void, C, Unchecked> method(String name) {
            // Void.class as the return type means the return type is not checked unless returning
            // is called.
            return new MethodBuilder<Void, C, Unchecked>(clazz, name, Void.class);
        }

        public MethodBuilder<Void, Void, Unchecked> staticMethod(String name) {
            return new MethodBuilder<Void, Void, Unchecked>(clazz, name, Void.class);
        }

        public MethodBuilder<C, Void, Unchecked> constructor() {
            // A null name marks a constructor for find, which then skips the return type check.
            return new MethodBuilder<C, Void, Unchecked>(clazz, null, clazz);
        }
    }

    public static class FieldHack<C, T> {
        private final Field field;

        FieldHack(Field field) {
            this.field = field;
        }

        @SuppressWarnings("unchecked")
        public <T2> FieldHack<C, T2> ofType(Class<T2> type) {
            // Checked only when the field was found. A null type, which ofType(String) passes when
            // its class was not found, is reported as a mismatch.
            if (field != null && (type == null || !type.isAssignableFrom(field.getType()))) {
                fail("field " + field + " is not of type " + type, null);
            }
            // The same object is returned; only the compile-time value type changes.
            return (FieldHack<C, T2>) this;
        }

        public FieldHack<C, Object> ofType(String typeName) {
            return ofType(HackPlus.<Object>into(typeName).getClazz());
        }

        @SuppressWarnings("unchecked")
        public Class<T> getType() {
            return field == null ? null : (Class<T>) field.getType();
        }

        @SuppressWarnings("unchecked")
        public T get(Object target) {
            try {
                // The field must have been found; with a null field this throws
                // NullPointerException. Access errors become IllegalStateException, and target is
                // null for static fields.
                return (T) field.get(target);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        public void set(Object target, Object value) {
            try {
                // A value of the wrong type throws IllegalArgumentException, which passes through
                // unwrapped.
                field.set(target, value);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        public FieldValue<T> on(final Object target) {
            return new FieldValue<T>() {
                @Override
                public T value() {
                    // Read on every value call rather than once, so later changes to the field are
                    // seen.
                    return get(target);
                }
            };
        }
    }

    public interface FieldValue<T> {
        T value();
    }

    /** A static field read without a target. */
    public static class HackedField {
        private final FieldHack<?, ?> field;

        HackedField(FieldHack<?, ?> field) {
            this.field = field;
        }

        public HackedField ofType(Class<?> type) {
            // Only the check is kept; the retyped handle it returns is dropped.
            field.ofType(type);
            return this;
        }

        public Object get() {
            return field.get(null);
        }
    }

    /** Collects the return type, the thrown type and the parameter types of a method. */
    public static class MethodBuilder<R, C, E1 extends Throwable> {
        private final Class<?> clazz;
        private final String name;
        private final Class<?> returnType;

        MethodBuilder(Class<?> clazz, String name, Class<?> returnType) {
            this.clazz = clazz;
            this.name = name;
            this.returnType = returnType;
        }

        @SuppressWarnings("unchecked")
        public <R2> MethodBuilder<R2, C, E1> returning(Class<R2> type) {
            // Each builder call returns a new builder, so an existing builder is never changed.
            return new MethodBuilder<R2, C, E1>(clazz, name, type);
        }

        public <E extends Throwable> MethodBuilder<R, C, E> throwing(Class<E> type) {
            // The exception type only changes the generic throws clause; type itself is not kept.
            return new MethodBuilder<R, C, E>(clazz, name, returnType);
        }

        public NoArgInvoker<R, C, E1, Unchecked, Unchecked> withoutParams() {
            return new NoArgInvoker<R, C, E1, Unchecked, Unchecked>(find());
        }

        public <A1> OneArgInvoker<R, C, E1, Unchecked, Unchecked, A1> withParam(Class<A1> a1) {
            return new OneArgInvoker<R, C, E1, Unchecked, Unchecked, A1>(find(a1));
        }

        public <A1, A2> TwoArgInvoker<R, C, E1, Unchecked, Unchecked, A1, A2> withParams(Class<A1> a1, Class<A2> a2) {
            return new TwoArgInvoker<R, C, E1, Unchecked, Unchecked, A1, A2>(find(a1, a2));
        }

        public <A1, A2, A3> ThreeArgInvoker<R, C, E1, Unchecked, Unchecked, A1, A2, A3> withParams(Class<A1> a1, Class<A2> a2, Class<A3> a3) {
            return new ThreeArgInvoker<R, C, E1, Unchecked, Unchecked, A1, A2, A3>(find(a1, a2, a3));
        }

        private Member find(Class<?>... params) {
            // A null clazz returns null without a report, since into already reported it.
            if (clazz == null) {
                return null;
            }
            try {
                if (name == null) {
                    return accessible(clazz.getDeclaredConstructor(params), clazz.getName());
                }
                Method method = accessible(clazz.getDeclaredMethod(name, params), name);
                // Void.class (the default) leaves the return type unchecked.
                if (returnType != Void.class && (returnType == null || !returnType.isAssignableFrom(method.getReturnType()))) {
                    // A mismatch is reported, yet the method is still returned. For example,
                    // asking for Integer.class fails for a method returning int, while
                    // Object.class accepts any reference return type.
                    fail("method " + method + " does not return " + returnType, null);
                }
                return method;
            } catch (NoSuchMethodException | RuntimeException e) {
                // Covers a missing method or constructor with these exact parameter types;
                // getDeclared lookups search no superclass.
                fail("method " + clazz.getName() + "." + name, e);
                return null;
            }
        }
    }

    /** One call with its arguments bound. */
    public static class Invocation<R, E1 extends Throwable, E2 extends Throwable, E3 extends Throwable> {
        private final Member member;
        private final Object[] args;

        Invocation(Member member, Object[] args) {
            this.member = member;
            this.args = args;
        }

        /**
         * Both invoke and statically pass a null target, which suits static methods and
         * constructors.
         */
        public R invoke() throws E1, E2, E3 {
            return invokeOn(null);
        }

        public R statically() throws E1, E2, E3 {
            return invokeOn(null);
        }

        @SuppressWarnings("unchecked")
        public R invokeOn(Object target) throws E1, E2, E3 {
            try {
                // The target is ignored for constructors; the new instance is the result.
                if (member instanceof Constructor) {
                    return (R) ((Constructor<?>) member).newInstance(args);
                }
                return (R) ((Method) member).invoke(target, args);
            } catch (InvocationTargetException e) {
                // The member's own exception is rethrown unchanged, checked or not, so callers see
                // it unwrapped.
                throw HackPlus.<RuntimeException>rethrow(e.getCause());
            } catch (ReflectiveOperationException e) {
                // Other reflective errors, such as access or instantiation failures, become
                // IllegalStateException.
                throw new IllegalStateException(e);
            }
        }
    }

    public static class NoArgInvoker<R, C, E1 extends Throwable, E2 extends Throwable, E3 extends Throwable> {
        final Member member;

        NoArgInvoker(Member member) {
            this.member = member;
        }

        public Invocation<R, E1, E2, E3> withArgs() {
            return new Invocation<R, E1, E2, E3>(member, new Object[0]);
        }

        /**
         * Returns the bound Invocation, not the result; invoke or invokeOn must still be called on
         * it.
         */
        public Invocation<R, E1, E2, E3> invoke() {
            return withArgs();
        }
    }

    public static class OneArgInvoker<R, C, E1 extends Throwable, E2 extends Throwable, E3 extends Throwable, A1> {
        final Member member;

        OneArgInvoker(Member member) {
            this.member = member;
        }

        public Invocation<R, E1, E2, E3> withArgs(A1 a1) {
            // Arguments are bound in parameter order, as given to withParam.
            return new Invocation<R, E1, E2, E3>(member, new Object[]{a1});
        }
    }

    public static class TwoArgInvoker<R, C, E1 extends Throwable, E2 extends Throwable, E3 extends Throwable, A1, A2> {
        final Member member;

        TwoArgInvoker(Member member) {
            this.member = member;
        }

        public Invocation<R, E1, E2, E3> withArgs(A1 a1, A2 a2) {
            return new Invocation<R, E1, E2, E3>(member, new Object[]{a1, a2});
        }
    }

    public static class ThreeArgInvoker<R, C, E1 extends Throwable, E2 extends Throwable, E3 extends Throwable, A1, A2, A3> {
        final Member member;

        ThreeArgInvoker(Member member) {
            this.member = member;
        }

        public Invocation<R, E1, E2, E3> withArgs(A1 a1, A2 a2, A3 a3) {
            return new Invocation<R, E1, E2, E3>(member, new Object[]{a1, a2, a3});
        }
    }
}
