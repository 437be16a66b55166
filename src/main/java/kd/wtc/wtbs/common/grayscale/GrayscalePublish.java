/*
 * A feature released by grayscale: the platform's grayscale switch calls onOpen when the feature
 * is switched on and onClose when it is switched off.
 */
package kd.wtc.wtbs.common.grayscale;

public interface GrayscalePublish {

    void onOpen();

    void onClose();
}
