package unnamed;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts game.Gamelet once in MicroEmulator's headless host, which loads the program through its
 * own class loader as the emulator does for a user; the tests reach its classes through that
 * loader.
 */
public class MidletHost {
	private static MIDlet midlet;

	public static synchronized MIDlet start() throws Exception {
		if (midlet == null) {
			System.setProperty("java.awt.headless", "true");
			Headless.main(new String[] { "--rms", "memory", "game.Gamelet" });
			for (int i = 0; i < 200 && MIDletBridge.getCurrentMIDlet() == null; i++) Thread.sleep(50);
			midlet = MIDletBridge.getCurrentMIDlet();
		}
		return midlet;
	}

	public static Class<?> type(String name) throws Exception {
		return Class.forName(name, true, start().getClass().getClassLoader());
	}

	public static Object get(String cls, String field) throws Exception {
		Field f = type(cls).getDeclaredField(field);
		f.setAccessible(true);
		return f.get(null);
	}

	public static Object call(Object target, String method, Object... args) throws Exception {
		Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
		for (; c != null; c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				if (m.getName().equals(method) && m.getParameterTypes().length == args.length) {
					m.setAccessible(true);
					// A method handle, not Method.invoke: after 15 calls the JDK would spin an
					// accessor class, and the MIDlet's class loader cannot load it.
					MethodHandle h = MethodHandles.lookup().unreflect(m);
					if (!Modifier.isStatic(m.getModifiers()))
						h = h.bindTo(target);
					try {
						return h.invokeWithArguments(args);
					} catch (Throwable t) {
						throw new InvocationTargetException(t);
					}
				}
			}
		}
		throw new NoSuchMethodException(method);
	}

	/** The MIDlet's canvas, GameCanvas2. */
	public static Object canvas() throws Exception {
		Field f = start().getClass().getDeclaredField("canvas");
		f.setAccessible(true);
		return f.get(midlet);
	}

	/** Presses and releases a key as the phone does, then lets frames (70 ms each) pass. */
	public static void key(int code, int frames) throws Exception {
		call(canvas(), "keyPressed", Integer.valueOf(code));
		Thread.sleep(140);
		call(canvas(), "keyReleased", Integer.valueOf(code));
		Thread.sleep(70L * frames);
	}

	/** A field of an object of the MIDlet's classes. */
	public static Object field(Object target, String name) throws Exception {
		for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(target);
			} catch (NoSuchFieldException e) {
			}
		}
		throw new NoSuchFieldException(name);
	}

	/** Sets a field of an object of the MIDlet's classes, or a static field of a class. */
	public static void set(Object target, String name, Object value) throws Exception {
		for (Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				f.set(target instanceof Class ? null : target, value);
				return;
			} catch (NoSuchFieldException e) {
			}
		}
		throw new NoSuchFieldException(name);
	}

	/** Waits until the static int field reaches value, or fails after timeoutMs. */
	public static void await(String cls, String field, int value, long timeoutMs) throws Exception {
		long end = System.currentTimeMillis() + timeoutMs;
		while (((Integer) get(cls, field)).intValue() != value) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError(cls + "." + field + " is " + get(cls, field) + ", not " + value);
			Thread.sleep(20);
		}
	}
}
