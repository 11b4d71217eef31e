/*
 * Checks which screen the app opens at launch. With no saved session, the splash hands over to
 * Login. With a session stored through TestApp.signIn before launch, it hands over to Main with
 * four tabs. Each test starts the backend first and ends with TestApp.endTest, so late answers and
 * started screens do not reach the next test.
 */
package com.android.wave_market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.wave_market.activities.LoginActivity;
import com.android.wave_market.activities.MainActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The start: the launcher activity, the splash, then Login or Main. Also the README's start command. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        TestApp.backend();
    }

    @After
    public void tearDown() {
        TestApp.endTest();
    }

    @Test
    public void startsAtLoginWithNoSession() throws Exception {
        Activity screen = TestApp.launch();
        // Gives delayed posts and network answers 300 ms to land, so the logged texts and the
        // screenshot show a drawn Login screen.
        TestApp.settle(300);
        System.out.println("Showing: " + screen.getClass().getSimpleName());
        System.out.println("Texts: " + TestApp.visibleTexts(screen.getWindow().getDecorView()));
        // The path is relative to the working directory; screenshot creates the missing parent
        // folder.
        File png = new File("target/start-screen.png");
        TestApp.screenshot(screen, png);
        System.out.println("Screenshot: " + png.getAbsolutePath());
        assertTrue(screen instanceof LoginActivity);
    }

    @Test
    public void startsAtMainWithSavedSession() throws Exception {
        // The session is stored before launch, because the launched screen is chosen from it, as
        // the two tests together show.
        TestApp.signIn(TestApp.newAccount());
        Activity screen = TestApp.launch();
        assertTrue(screen instanceof MainActivity);
        TabLayout tabs = screen.findViewById(R.id.tabLayout);
        assertEquals(4, tabs.getTabCount());
    }
}
