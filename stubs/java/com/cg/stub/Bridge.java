/*
 * Stand-in: the Java half of the JNI bridge (stubs/native/bridge.c) that replaces the native
 * libraries. It pairs each native method with its stand-in and, after each call, sets the calling
 * object's error code.
 */
package com.cg.stub;

import com.cg.crypto.CGCryptoJNI;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.invoke.MethodType;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class Bridge {
	/** The stand-in classes, searched in this order. */
	static final Class<?>[] STANDINS = { Basics.class, Store.class, Token.class, Card.class, Xml.class, Pki.class };

	private Bridge() {
	}

	/** The natives whose stand-in returns a handle: on failure they return 0, not the error code. */
	private static final Set<String> handleNatives = ConcurrentHashMap.newKeySet();

	/** Marks a stand-in that returns a handle. */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.METHOD)
	@interface Handle {
	}

	/** Name, JNI signature, stand-in class and stand-in method of each native that has a stand-in. */
	public static Object[] bind(Class<?> natives) {
		List<Object> out = new ArrayList<>();
		for (Method m : natives.getDeclaredMethods()) {
			if (!Modifier.isNative(m.getModifiers()))
				continue;
			Class<?>[] params = new Class<?>[m.getParameterCount() + 1];
			params[0] = natives;
			System.arraycopy(m.getParameterTypes(), 0, params, 1, m.getParameterCount());
			for (Class<?> c : STANDINS) {
				try {
					Method s = c.getMethod(m.getName(), params);
					if (Modifier.isStatic(s.getModifiers()) && s.getReturnType() == m.getReturnType()) {
						out.add(m.getName());
						out.add(MethodType.methodType(m.getReturnType(), m.getParameterTypes()).toMethodDescriptorString());
						out.add(c);
						out.add(s);
						if (s.isAnnotationPresent(Handle.class))
							handleNatives.add(m.getName());
						break;
					}
				} catch (NoSuchMethodException e) {
					// not in this class
				}
			}
		}
		return out.toArray();
	}

	/**
	 * Sets the error code of the call that just ended on its object and returns what a failed call
	 * returns: the code, or 0 from a native that returns a handle.
	 */
	public static int done(Object self, String name, Throwable failure) {
		int code = failure == null ? CGCryptoJNI.CG_RTN_SUCCESS
				: failure instanceof Fail ? ((Fail) failure).code : CGCryptoJNI.CG_RTN_ERROR;
		if (failure != null && !(failure instanceof Fail) && Basics.debug != 0)
			failure.printStackTrace();
		if (!name.equals("GetErrorCode"))
			Basics.setErrorCode(self, code);
		if (Basics.debug != 0)
			System.err.println(name + " " + code);
		return handleNatives.contains(name) ? 0 : code;
	}
}
