// Stand-in for the platform: where a validation message points (entity key, row, field) with its
// text, prompt type and full text.
package kd.bos.entity.validate;

public class FieldPos {

    private final String entityKey;
    private final int rowIndex;
    private final String fieldKey;
    private final String message;
    private final int promptType;
    private String fullMsg;

    public FieldPos(String entityKey, int rowIndex, String fieldKey, String message, int promptType) {
        this.entityKey = entityKey;
        this.rowIndex = rowIndex;
        this.fieldKey = fieldKey;
        this.message = message;
        this.promptType = promptType;
    }

    public void setFullMsg(String fullMsg) {
        this.fullMsg = fullMsg;
    }
}
