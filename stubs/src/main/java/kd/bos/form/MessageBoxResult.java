// Stand-in for the platform: the button a user pressed on a message box.
package kd.bos.form;

public enum MessageBoxResult {
    Yes, No;

    public int getValue() {
        return ordinal();
    }
}
