/*
 * One audio sink configuration: the input format (primary), the format it is switched to
 * (secondary), the output spec, the size in bytes of one output frame, and whether the output is
 * PCM.
 */
package unnamed;

public final class AudioSinkConfiguration {
    public Object primary;
    public Object secondary;
    public Object spec;
    public int unitSize;
    public boolean pcm;

    public boolean isPcm() {
        return pcm;
    }
}
