package cn.mirero.app.gw;

import java.lang.reflect.Method;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.junit.runners.model.Statement;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import standin.Backend;

/**
 * Robolectric's runner, but Apache HttpClient comes whole from its served jar: android-all keeps a
 * partial, older org.apache.http that the sandbox would otherwise prefer.
 */
public class AppTestRunner extends RobolectricTestRunner {

	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.")
				// one stand-in backend for the JVM, outside the sandboxes, and the gson of its data
				.doNotAcquirePackage("standin.")
				.doNotAcquirePackage("com.google.gson.")
				// a sandbox of its own for each test: the app's static state starts afresh, as in a new process
				.doNotAcquireClass("cn.mirero.app.gw.AppTestRunner$" + method.getDeclaringClass().getName() + "$" + method.getName())
				.build();
	}

	@Override
	protected Statement methodBlock(FrameworkMethod method) {
		Statement test = super.methodBlock(method);
		return new Statement() {
			@Override
			public void evaluate() throws Throwable {
				// each test meets the stand-in servers as their data files give them
				Backend.freshIfStarted();
				test.evaluate();
			}
		};
	}

	@Override
	protected void afterTest(FrameworkMethod method, Method bootstrappedMethod) {
		// the test's app logs out of IM, as its process would end: else its service, which outlives
		// the sandbox, logs in again to the next test's servers and puts that test's user out
		try {
			bootstrappedMethod.getDeclaringClass().getClassLoader().loadClass(Host.class.getName()).getMethod("quit")
					.invoke(null);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
		// the app's threads that outlive its test may still fail (a sync ending after the logout): its
		// process is over, so that must not reach its crash handler, which ends the JVM
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t != Thread.currentThread()) {
				t.setUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
			}
		}
		super.afterTest(method, bootstrappedMethod);
	}
}
