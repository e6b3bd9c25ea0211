/*
 * Stand-in for the LayaAir native runtime's layaair.game.config.config (the engine's settings
 * singleton). Only the flag demo.MainActivity reads.
 */
package layaair.game.config;

public class config {
    private static config sInstance;

    /** Whether the host checks for a network connection before the game starts. */
    public boolean m_bCheckNetwork = true;

    public static synchronized config GetInstance() {
        if (sInstance == null) {
            sInstance = new config();
        }
        return sInstance;
    }
}
