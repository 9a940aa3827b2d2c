/*
 * Stand-in for the browser that hosts the applet (see README): makes BOTCGCryptoApplet, calls
 * init() and start(), then runs each line of standard input as a page's script would call it:
 * "MethodName arg ..." (double quotes group an argument, \" and \\ escape) or "Field=value" for a
 * public field. It prints the result (an array one item a line) and "ErrorCode=" GetErrorCode().
 * At the end of input it calls stop() and destroy(). Needs a display: run it under xvfb-run.
 */
package com.cg.stub;

import com.cg.applet.BOTCGCryptoApplet;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class Host {
	private Host() {
	}

	public static void main(String[] args) throws Exception {
		BOTCGCryptoApplet applet = new BOTCGCryptoApplet();
		applet.init();
		applet.start();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null;) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			try {
				run(applet, line);
			} catch (InvocationTargetException e) {
				System.out.println("exception: " + e.getCause());
			} catch (Exception e) {
				System.out.println("error: " + e.getMessage());
			}
		}
		applet.stop();
		applet.destroy();
		System.exit(0);
	}

	private static void run(BOTCGCryptoApplet applet, String line) throws Exception {
		if (line.matches("\\w+=.*")) {
			int eq = line.indexOf('=');
			Field f = BOTCGCryptoApplet.class.getField(line.substring(0, eq));
			f.set(applet, convert(unquote(line.substring(eq + 1)), f.getType()));
			return;
		}
		List<String> words = split(line);
		String name = words.remove(0);
		for (Method m : BOTCGCryptoApplet.class.getMethods()) {
			if (!m.getName().equals(name) || m.getParameterCount() != words.size())
				continue;
			Object[] values = new Object[words.size()];
			for (int i = 0; i < values.length; i++)
				values[i] = convert(words.get(i), m.getParameterTypes()[i]);
			Object result = m.invoke(applet, values);
			if (result instanceof Object[])
				for (Object item : (Object[]) result)
					System.out.println(item);
			else if (m.getReturnType() != void.class)
				System.out.println(result);
			System.out.println("ErrorCode=" + applet.GetErrorCode());
			return;
		}
		throw new NoSuchMethodException(name + " with " + words.size() + " arguments");
	}

	private static Object convert(String word, Class<?> type) {
		if (type == int.class)
			return Integer.decode(word);
		if (type == long.class)
			return Long.decode(word);
		return word;
	}

	private static String unquote(String word) {
		List<String> words = split(word);
		return words.isEmpty() ? "" : words.get(0);
	}

	private static List<String> split(String line) {
		List<String> words = new ArrayList<>();
		StringBuilder word = null;
		boolean quoted = false;
		for (int i = 0; i < line.length(); i++) {
			char c = line.charAt(i);
			if (c == '\\' && quoted && i + 1 < line.length()) {
				word.append(line.charAt(++i));
			} else if (c == '"') {
				quoted = !quoted;
				if (word == null)
					word = new StringBuilder();
			} else if (Character.isWhitespace(c) && !quoted) {
				if (word != null)
					words.add(word.toString());
				word = null;
			} else {
				if (word == null)
					word = new StringBuilder();
				word.append(c);
			}
		}
		if (word != null)
			words.add(word.toString());
		return words;
	}
}
