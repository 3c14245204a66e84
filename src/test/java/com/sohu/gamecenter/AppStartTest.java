package com.sohu.gamecenter;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sohu.gamecenter.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start (README): the launcher activity through the splash and the first-run guide to the
 * main screen, which is printed as text and drawn to target/start-screen.png.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void launcherReachesTheMainScreen() throws Exception {
        MainActivity main = AppRunner.startApp();
        String screen = AppRunner.describe(main);
        System.out.println(screen);
        File png = new File(System.getProperty("buildDir", "target"), "start-screen.png");
        AppRunner.writePng(main, png);
        System.out.println("screen drawn to " + png.getAbsolutePath());

        assertNotNull(main.findViewById(android.R.id.tabhost));
        assertTrue(screen, screen.contains("#sliding_menu_view"));
    }
}
