// Stand-in for the platform: what a form on a mobile page is opened with (the form parameters;
// mobile pages add nothing the stand-in keeps apart).
package kd.bos.form;

public class MobileFormShowParameter extends FormShowParameter {

    private static final long serialVersionUID = 1L;
}
