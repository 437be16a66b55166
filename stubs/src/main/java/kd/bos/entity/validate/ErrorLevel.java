// Stand-in for the platform: how grave a validation or operation message is.
package kd.bos.entity.validate;

public enum ErrorLevel {
    Info, Warning, Error, FatalError
}
