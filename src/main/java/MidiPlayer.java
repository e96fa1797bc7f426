/*
 * Loads a fixed set of MIDI clips from classpath resources into byte arrays at construction, then
 * plays them one at a time through a single MMAPI Player. playTrack rewinds the current player
 * when the same index is asked for again; otherwise it closes that player and builds a new one
 * from the cached bytes, applying the track's loop count. The player and the enabled flag are
 * static, so every instance shares them, while each instance keeps its own clip bytes and
 * currentTrack.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

//------------------------------------------------------------//

public final class MidiPlayer {

    //--------------------------------------------------------//
    
    private byte[][] midiData = null;
    /**
     * Shared by all instances, so a second MidiPlayer's playTrack closes the first one's sound.
     */
    private static Player player = null;

    //--------------------------------------------------------//

    private static boolean enabled = true;

    //--------------------------------------------------------//

    private final String[] resourcePaths = {
        "/broken.mid",      //  0
        "/gamelose.mid",    //  1
        "/gamewin.mid",     //  2
        "/get.mid",         //  3
        "/logo.mid",        //  4
    };

    //--------------------------------------------------------//

    private final int[] resourceSizes = {
        127 - 1, //  0  
        273 - 1, //  1 
        178 - 1, //  2
        127 - 1, //  3
       1895 - 1, //  4
    };

    //--------------------------------------------------------//

    private int[] loopCounts = {
         1,     //  0  
         1,     //  1 
         1,     //  2
         1,     //  3
        -1,     //  4
    };

    //--------------------------------------------------------//

    public int currentTrack = resourcePaths.length;

    //--------------------------------------------------------//

    public final void enable() {
        enabled = true;
    }
    
    public final void disable() {
        // Closing first stops a sounding track; afterwards playTrack returns at once until enable
        // is called.
        closePlayer();
        enabled = false;
    }

    //--------------------------------------------------------//

    public MidiPlayer() {
        if (midiData != null) {
            return;
        }
        midiData = new byte[resourcePaths.length][];
        InputStream inputStream = null;
        for (int i = 0; i < resourcePaths.length; i++) {
            try {
                inputStream = this.getClass().getResourceAsStream(resourcePaths[i]);
                // The buffer length comes from resourceSizes, so for logo.mid readFully must fill
                // exactly 1894 bytes; a missing resource or a shorter stream throws, is swallowed,
                // and leaves this entry allocated but not fully filled.
                midiData[i] = new byte[resourceSizes[i]];
                new DataInputStream(inputStream).readFully(midiData[i]);
                inputStream.close();
                // Clearing the reference keeps the finally block from closing the stream a second
                // time.
                inputStream = null;
            } catch (Exception ex) {
            } finally {
                // Still set only when an exception skipped the normal close above.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                        inputStream = null;
                    } catch (Exception exc) {
                    }
                }
            }
        }
    }

    //--------------------------------------------------------//

    public static final void closePlayer() {
        // The reference and currentTrack stay set; a later playTrack of the same index fails on the
        // closed player and falls through to build a new one.
        if (player != null) {
            try {
                player.close();
            } catch (Exception exc) {
            }
        }
    }

    //--------------------------------------------------------//

    public final void playTrack(int index) {
    
        if (!enabled) {
            return;
        }
        
        //----------------------------------------------------//
        
        // Same track as last time: restart the existing player
        if (currentTrack < resourceSizes.length) {
            // currentTrack starts at resourcePaths.length, beyond every index, so this path is
            // skipped until a track has been played.
            if (currentTrack == index) {
                // If any of these calls throws, for example on a player closed by closePlayer,
                // control falls through and a fresh player is built.
                try {
                    player.stop();
                    player.setMediaTime(0);
                    player.start();
                    return;
                } catch (Exception exc) {
                } 
            }
        }
        //----------------------------------------------------//
        
        if (player != null) {
            try {
                // If close throws, player stays non-null, creation below is skipped, and the old
                // player is reused.
                player.close();
                player = null;
            } catch (Exception exc) {
            }
        }
        
        //----------------------------------------------------//
        
        if (player == null) {
            try {
                // An out-of-range index throws here and leaves player null, so the prefetch below
                // fails too.
                player = Manager.createPlayer(new ByteArrayInputStream(midiData[index]), "audio/midi");
                player.realize();
            } catch (Exception exc) {
            }
        }
        
        //----------------------------------------------------//
        
        try {
            // Recorded before prefetch, so the index is kept even when starting fails.
            currentTrack = index;
            player.prefetch(); 
            // A count of 1 plays the clip once; the -1 given to logo.mid loops it until stopped or
            // closed.
            player.setLoopCount(loopCounts[index]);
            player.start();
        } catch (Exception exc) {
            // Unlike the other handlers, failures at this stage are printed rather than silently
            // ignored.
            exc.printStackTrace();
        }
    }
    
    //--------------------------------------------------------//
}

//------------------------------------------------------------//
