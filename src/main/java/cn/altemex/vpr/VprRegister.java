/*
 * Pairs a name with its voiceprint floats; the array is kept and returned exactly as passed, not
 * copied.
 */
package cn.altemex.vpr;

/**
 * One enrolled voiceprint: the user name and its 512 floats.
 */
public class VprRegister {
    private String name;
    private float[] data;

    public VprRegister(String name, float[] data) {
        this.name = name;
        this.data = data;
    }

    public String getName() {
        return name;
    }

    public float[] getData() {
        return data;
    }
}
