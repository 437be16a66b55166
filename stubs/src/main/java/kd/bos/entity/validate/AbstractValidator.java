// Stand-in for the platform: a validator of an operation: the bill entities it checks, the key of
// the entity it reports on, the operation's options and the validation context, as the host
// hands them over before validate runs, and the result its messages go to.
package kd.bos.entity.validate;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.ExtendedDataEntity;

public abstract class AbstractValidator {

    private String entityKey;
    private ExtendedDataEntity[] dataEntities;
    private OperateOption option;
    private ValidateContext validateContext;
    private final ValidateResult validateResult = new ValidateResult();

    /** The host's part: what the validator checks, before validate is called. */
    public void initialize(ExtendedDataEntity[] dataEntities, OperateOption option, ValidateContext validateContext) {
        this.dataEntities = dataEntities;
        this.option = option;
        this.validateContext = validateContext;
    }

    public abstract void validate();

    public String getEntityKey() {
        return entityKey;
    }

    public void setEntityKey(String entityKey) {
        this.entityKey = entityKey;
    }

    public ExtendedDataEntity[] getDataEntities() {
        return dataEntities;
    }

    public OperateOption getOption() {
        return option;
    }

    public ValidateContext getValidateContext() {
        return validateContext;
    }

    public ValidateResult getValidateResult() {
        return validateResult;
    }

    /** An error about the row (a bill or an entry row of it), on the bill's id. */
    public void addErrorMessage(ExtendedDataEntity dataEntity, String message) {
        validateResult.addErrorInfo(new ValidationErrorInfo("", dataEntity.getBillPkId(), 0, dataEntity.getRowIndex(),
                entityKey, "", message, ErrorLevel.Error));
    }
}
