// Stand-in for the platform: the metadata of an image control (image key, size, radius).
package kd.bos.metadata.form.control;

import java.util.Map;

import kd.bos.metadata.form.ControlAp;

public class ImageAp extends ControlAp<ImageAp> {

    private String imageKey;
    private String imgWidth;
    private String imgHeight;
    private String radius;
    private boolean clickable;

    public void setImageKey(String imageKey) {
        this.imageKey = imageKey;
    }

    public void setImgWidth(String imgWidth) {
        this.imgWidth = imgWidth;
    }

    public void setImgHeight(String imgHeight) {
        this.imgHeight = imgHeight;
    }

    public void setRadius(String radius) {
        this.radius = radius;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    @Override
    protected String getType() {
        return "image";
    }

    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> map = super.createControl();
        map.put("imageKey", imageKey);
        map.put("imgW", imgWidth);
        map.put("imgH", imgHeight);
        map.put("radius", radius);
        map.put("clickable", clickable);
        return map;
    }
}
