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
	protected void afterTest(FrameworkMethod method, Method bootstrappedMethod) {
		// the app's IM session ends with its test, as when the app is closed; otherwise it would log
		// in again to the servers of the next test, which start afresh, and take that test's session
		try {
			Class<?> im = bootstrappedMethod.getDeclaringClass().getClassLoader()
					.loadClass("com.mirero.ecloud.manager.IMManager");
			im.getMethod("imLogout", String.class, boolean.class).invoke(im.getMethod("getInstance").invoke(null), "",
					false);
		} catch (Throwable notStarted) {
			// no IM in this test
		}
		super.afterTest(method, bootstrappedMethod);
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
}
