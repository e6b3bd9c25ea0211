package demo;

import static org.junit.Assert.assertTrue;

import com.eltator.testing.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import launcher.Launcher;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startReachesTheEngine() throws Exception {
        App.start();
        assertTrue(Launcher.screen(), Launcher.screen().contains("\"game\""));
    }
}
