// Stand-in for the platform: the four sides of a control's padding in its style (see BoxSides).
package kd.bos.metadata.form;

public class Padding extends BoxSides {
}
