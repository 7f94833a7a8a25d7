/*
 * Extends Robolectric's runner so each test's environment installs the manifest's content
 * providers, switched on before the base setup builds the application.
 */
package host;

import java.lang.reflect.Method;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.TestEnvironment;
import org.robolectric.internal.bytecode.Sandbox;

/**
 * Robolectric as the app's host: like the system, it installs the content providers of the manifest
 * before the Application's onCreate (the Facebook SDK initialises itself through one). The VM is
 * named as Android names it by the pom (surefire), so libraries take their Android path.
 */
public class HostRunner extends RobolectricTestRunner {

    public HostRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        TestEnvironment environment = ((AndroidSandbox) sandbox).getTestEnvironment();
        // The setter is looked up by name at run time; if it is missing, the test fails before it
        // starts.
        environment.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(environment, true);
        // Must come before the base call, which sets up the application using this setting.
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }
}
