package free.manga.reader.model;

import java.io.Serializable;

/**
 * A category of stories; the name is also the key that the server's category lists take.
 */
public class MyCategory implements Serializable {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
