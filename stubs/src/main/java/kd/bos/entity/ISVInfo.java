// Stand-in for the platform: the developer (ISV) this environment develops as: its id and name.
package kd.bos.entity;

public class ISVInfo {

    private final String id;
    private final String name;

    public ISVInfo(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
