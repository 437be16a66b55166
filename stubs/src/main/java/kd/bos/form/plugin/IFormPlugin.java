// Stand-in for the platform: a plug-in of a form (the object a close callback returns to).
package kd.bos.form.plugin;

public interface IFormPlugin {
}
