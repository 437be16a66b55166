// Stand-in for the platform: what a bill form on a mobile page is opened with (the bill
// parameters; mobile pages add nothing the stand-in keeps apart).
package kd.bos.bill;

public class MobileBillShowParameter extends BillShowParameter {

    private static final long serialVersionUID = 1L;
}
