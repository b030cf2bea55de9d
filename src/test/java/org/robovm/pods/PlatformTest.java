package org.robovm.pods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalbevio.commons.events.AndroidLogger;
import com.jalbevio.commons.events.NativeLogger;
import com.jalbevio.commons.localization.Localizable;
import com.jalbevio.commons.privacy.AndroidPrivacyHandling;
import com.jalbevio.commons.privacy.PrivacyHandling;
import com.jalbevio.commons.server.firebase.firestore.Firestore;
import com.jalbevio.commons.server.firebase.firestore.FirestoreDatabase;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Under Robolectric the platform is Android, and getInstance finds the project's own Android
 * implementations: by the type's name, by the name without "Native", through a package-private
 * constructor chosen by its argument; null where the project has none.
 */
@RunWith(RobolectricTestRunner.class)
public class PlatformTest {

    @Test
    public void findsTheProjectsAndroidImplementations() {
        Platform platform = Platform.getPlatform();
        assertTrue(platform.isAndroid());
        assertEquals("Android", platform.getPrefix());
        // as PrivacyManager and EventManager ask for them
        assertTrue(platform.getInstance(PrivacyHandling.class) instanceof AndroidPrivacyHandling);
        assertTrue(platform.getInstance(NativeLogger.class) instanceof AndroidLogger);
    }

    /** Firestore asks for its database by instance name; AndroidFirestoreDatabase and its constructor are package-private. */
    @Test
    public void passesTheArgumentsToTheMatchingConstructor() throws ReflectiveOperationException {
        FirestoreDatabase database = Firestore.getDatabase("platform-test");
        assertEquals("AndroidFirestoreDatabase", database.getClass().getSimpleName());
        Field name = database.getClass().getDeclaredField("name");
        name.setAccessible(true);
        assertEquals("platform-test", name.get(database));
    }

    @Test
    public void givesNullWhereTheProjectHasNoImplementation() {
        assertNull(Platform.getPlatform().getInstance(Localizable.class));
    }
}
