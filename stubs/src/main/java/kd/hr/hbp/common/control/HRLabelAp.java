// Stand-in for the platform: the HR platform's label metadata, built by key with a font size.
package kd.hr.hbp.common.control;

import kd.bos.metadata.form.control.LabelAp;

public class HRLabelAp extends LabelAp {

    public static class Builder {

        private final HRLabelAp label = new HRLabelAp();

        public Builder(String key) {
            label.setKey(key);
        }

        public Builder setFontSize(int fontSize) {
            label.setFontSize(fontSize);
            return this;
        }

        public HRLabelAp build() {
            return label;
        }
    }
}
