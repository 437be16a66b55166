// Stand-in for the platform: the four sides of a control's border in its style (see BoxSides).
package kd.bos.metadata.form;

public class Border extends BoxSides {
}
