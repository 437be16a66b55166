// Stand-in for the platform: the four sides of a control's margin in its style (see BoxSides).
package kd.bos.metadata.form;

public class Margin extends BoxSides {
}
