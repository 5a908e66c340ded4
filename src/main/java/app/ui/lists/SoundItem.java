/*
 * Holds a sound's name and path; toString returns the name, which is null until setName is called.
 */
package app.ui.lists;

public class SoundItem {
    
    private String name;
    
    private String path;
    
    private long loadedAt = -1;

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public String toString() {
        return name;
    }
    
}
