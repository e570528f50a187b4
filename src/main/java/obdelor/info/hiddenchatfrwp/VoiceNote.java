/*
 * Mutable pair of a voice-note file path and a picked flag, both unset until their setters run.
 */
package obdelor.info.hiddenchatfrwp;

/**
 * A voice-note file and whether it is the one picked in the list.
 */
public class VoiceNote {
    private String path;
    private boolean selected;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public String toString() {
        // Lists that show items by toString display the path, which is null until setPath runs.
        return path;
    }
}
