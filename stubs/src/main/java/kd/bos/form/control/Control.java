// Stand-in for the platform: a control of a form, known to its view by its key.
package kd.bos.form.control;

public class Control {

    private String key;

    public Control() {
    }

    public Control(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
