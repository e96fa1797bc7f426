/*
 * Registers a Java Sound mixer with one kind of source line, which takes PCM, drops it and paces
 * write by the clock at the format's frame rate.
 */
package nullaudio;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

/**
 * Stand-in sound card for machines without one (a device, not rebuilt here). It is registered as
 * a Java Sound MixerProvider service on the classpath of the tests and of the start command, not
 * in the MIDlet jar. Its SourceDataLine takes the PCM that the JDK's MIDI synthesizer writes and
 * discards it at the pace of the format, so the emulator's player and the JDK's sequencer play a
 * track as they would on a sound card. The JDK's own mixers come first, so a real card wins.
 */
public final class NullMixerProvider extends MixerProvider {

    static final Mixer.Info INFO = new Mixer.Info("Null sound card", "stubs", "Discards what it plays", "1.0") {
    };

    private static final Mixer MIXER = new NullMixer();

    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[] {INFO};
    }

    public Mixer getMixer(Mixer.Info info) {
        if (info == INFO) {
            return MIXER;
        }
        throw new IllegalArgumentException("not this provider's mixer: " + info);
    }

    /** Base of the mixer and the line: open state and no controls. */
    abstract static class NullLine implements Line {
        volatile boolean open;

        public void open() throws LineUnavailableException {
            open = true;
        }

        public void close() {
            open = false;
        }

        public boolean isOpen() {
            return open;
        }

        public Control[] getControls() {
            return new Control[0];
        }

        public boolean isControlSupported(Control.Type control) {
            return false;
        }

        public Control getControl(Control.Type control) {
            throw new IllegalArgumentException("no controls: " + control);
        }

        /**
         * Listeners are ignored, so none gets a LineEvent, unlike Java Sound lines, which report
         * open, close, start and stop to their listeners.
         */
        public void addLineListener(LineListener listener) {
        }

        public void removeLineListener(LineListener listener) {
        }
    }

    static final class NullMixer extends NullLine implements Mixer {
        /** Any PCM format: numbers left open, both byte orders. */
        private static final DataLine.Info SOURCE = new DataLine.Info(SourceDataLine.class, new AudioFormat[] {
            pcm(AudioFormat.Encoding.PCM_SIGNED, false), pcm(AudioFormat.Encoding.PCM_SIGNED, true),
            pcm(AudioFormat.Encoding.PCM_UNSIGNED, false), pcm(AudioFormat.Encoding.PCM_UNSIGNED, true)},
            AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED);

        private static AudioFormat pcm(AudioFormat.Encoding encoding, boolean bigEndian) {
            int any = AudioSystem.NOT_SPECIFIED;
            return new AudioFormat(encoding, any, any, any, any, any, bigEndian);
        }

        public Line.Info getLineInfo() {
            return new Line.Info(Mixer.class);
        }

        public Mixer.Info getMixerInfo() {
            return INFO;
        }

        public Line.Info[] getSourceLineInfo() {
            return new Line.Info[] {SOURCE};
        }

        public Line.Info[] getTargetLineInfo() {
            return new Line.Info[0];
        }

        public Line.Info[] getSourceLineInfo(Line.Info info) {
            return isLineSupported(info) ? getSourceLineInfo() : new Line.Info[0];
        }

        public Line.Info[] getTargetLineInfo(Line.Info info) {
            return new Line.Info[0];
        }

        public boolean isLineSupported(Line.Info info) {
            return info.matches(SOURCE);
        }

        public Line getLine(Line.Info info) throws LineUnavailableException {
            if (!isLineSupported(info)) {
                throw new IllegalArgumentException("not supported: " + info);
            }
            AudioFormat format = null;
            if (info instanceof DataLine.Info && ((DataLine.Info) info).getFormats().length > 0) {
                format = ((DataLine.Info) info).getFormats()[0];
            }
            return new NullSourceDataLine(format);
        }

        public int getMaxLines(Line.Info info) {
            return isLineSupported(info) ? AudioSystem.NOT_SPECIFIED : 0;
        }

        /**
         * Lists no lines even while one is open, unlike a Java Sound mixer, which returns its open
         * source lines.
         */
        public Line[] getSourceLines() {
            return new Line[0];
        }

        public Line[] getTargetLines() {
            return new Line[0];
        }

        public void synchronize(Line[] lines, boolean maintainSync) {
            throw new IllegalArgumentException("no synchronization");
        }

        public void unsynchronize(Line[] lines) {
        }

        public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) {
            return false;
        }
    }

    /**
     * Takes PCM and drops it. write blocks while more than one buffer is ahead of the play
     * position, which runs on the clock at the format's frame rate while the line is started.
     */
    static final class NullSourceDataLine extends NullLine implements SourceDataLine {
        private AudioFormat format;
        private int bufferSize;
        private long framesWritten;
        private long framesPlayed;
        private long startedAt = -1;

        NullSourceDataLine(AudioFormat format) {
            this.format = format;
        }

        public Line.Info getLineInfo() {
            return NullMixer.SOURCE;
        }

        public void open() throws LineUnavailableException {
            if (format == null || format.getFrameRate() == AudioSystem.NOT_SPECIFIED) {
                format = new AudioFormat(44100f, 16, 2, true, false);
            }
            open(format);
        }

        public void open(AudioFormat format) throws LineUnavailableException {
            open(format, (int) format.getFrameRate() / 10 * format.getFrameSize());
        }

        public synchronized void open(AudioFormat format, int bufferSize) throws LineUnavailableException {
            this.format = format;
            this.bufferSize = bufferSize - bufferSize % format.getFrameSize();
            framesWritten = 0;
            framesPlayed = 0;
            open = true;
        }

        public synchronized void close() {
            stop();
            open = false;
            notifyAll();
        }

        private synchronized long playPosition() {
            long position = framesPlayed;
            if (startedAt >= 0) {
                position += (long) ((System.nanoTime() - startedAt) / 1e9 * format.getFrameRate());
            }
            return Math.min(position, framesWritten);
        }

        public int write(byte[] data, int offset, int length) {
            int frames = length / format.getFrameSize();
            long bufferFrames = bufferSize / format.getFrameSize();
            synchronized (this) {
                framesWritten += frames;
            }
            // When the line is not started, write returns at once however far ahead it is, whereas
            // a Java Sound line blocks until the data fits its buffer.
            while (isOpen() && isRunning() && framesWritten - playPosition() > bufferFrames) {
                long ahead = framesWritten - playPosition() - bufferFrames;
                try {
                    Thread.sleep(Math.max(1, (long) (ahead * 1000 / format.getFrameRate())));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            return frames * format.getFrameSize();
        }

        public void drain() {
            while (isOpen() && isRunning() && playPosition() < framesWritten) {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }

        public synchronized void flush() {
            framesWritten = playPosition();
        }

        public synchronized void start() {
            if (startedAt < 0) {
                startedAt = System.nanoTime();
            }
        }

        public synchronized void stop() {
            framesPlayed = playPosition();
            startedAt = -1;
        }

        public synchronized boolean isRunning() {
            return startedAt >= 0;
        }

        public boolean isActive() {
            return isRunning();
        }

        public AudioFormat getFormat() {
            return format;
        }

        public int getBufferSize() {
            return bufferSize;
        }

        public int available() {
            long bufferFrames = bufferSize / format.getFrameSize();
            return (int) Math.max(0, bufferFrames - (framesWritten - playPosition())) * format.getFrameSize();
        }

        public int getFramePosition() {
            return (int) playPosition();
        }

        public long getLongFramePosition() {
            return playPosition();
        }

        public long getMicrosecondPosition() {
            return (long) (playPosition() * 1e6 / format.getFrameRate());
        }

        public float getLevel() {
            return AudioSystem.NOT_SPECIFIED;
        }
    }
}
