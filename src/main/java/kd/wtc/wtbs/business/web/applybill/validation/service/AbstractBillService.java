/*
 * Base for check services that each work on one bill entry. The constructor validates the
 * parameters, then unpacks the entry, bill, operator and derived values into protected fields that
 * subclasses use directly. Subclasses add their own setup by overriding initData, which runs last.
 * Each instance serves exactly one entry row, because its fields are fixed at construction.
 */
package kd.wtc.wtbs.business.web.applybill.validation.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.business.web.applybill.validation.model.BillEntryValidationParams;
import kd.wtc.wtbs.business.web.applybill.validation.model.BillValidationParams;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.enums.bill.unify.BillSourceTypeEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;

public abstract class AbstractBillService {
    /**
     * Shared by all subclasses; their log output appears under BillPlanRuleBaseService's name.
     */
    protected static final Log LOG = LogFactory.getLog(BillPlanRuleBaseService.class); // 日志输出
    protected DynamicObject billDy; //主表数据包
    protected DynamicObject entryDy; // 分录数据包
    protected WtcAbstractUnityBillOperator check; // 统一单据操作服务类
    protected long attFileBoId;  //考勤档案bofId
    protected ApplyBillCheckEnum checkEnum;  // 业务
    protected UnifyBillApplyAttr applyAttr; //申请属性
    protected UnifyBillEnum unifyBillEnum; //业务委托的单据枚举
    protected long entryId; //分录Id
    protected long billId; // 主表Id
    protected int rowIndex; // 行号
    protected boolean onlyCalApplyTime; // 是否只计算时间
    protected BillValidationParams params; // 校验参数
    protected boolean isBatch; // 是否是批量处理
    protected long typeId; // 单据类型ID

    /**
     * Requires params, its entry parameters, the operator and the entry row to be non-null;
     * otherwise a KDBizException is thrown before any field is set.
     */
    protected AbstractBillService(BillValidationParams params){
        // 检查参数
        this.checkParams(params);
        this.params = params;
        BillEntryValidationParams entryValidationParams= params.getEntryValidationParams();
        this.entryDy = entryValidationParams.getBillEntryDy();
        this.check = params.getCheck();
        // 以下数据部分业务是没有的
        this.billDy = entryValidationParams.getBillDy(); //主表单据信息业务中不一定传入
        // The ids stay 0 when the matching row is absent; billDy is not covered by checkParams and
        // may be null.
        if (this.entryDy != null) {
            this.entryId = this.entryDy.getLong("id"); //分录Id
        }
        if (this.billDy != null) {
            this.billId = this.billDy.getLong("id"); // 主表Id
        }

        this.attFileBoId = entryValidationParams.getAttFileBoId(); // 考勤档案bofId
        this.checkEnum = params.getCheckEnum(); // 校验枚举
        this.unifyBillEnum = this.check.getUnifyBillEnum(); // 业务委托的单据枚举
        this.rowIndex = entryValidationParams.getRowIndex(); // 行号
        this.onlyCalApplyTime = params.isOnlyCalApplyTime(); // 是否只校验申请时间
        // The operator's info context must be non-null here; only the apply attribute itself may
        // be null.
        this.applyAttr = this.check.getInfoContext().getApplyAttr();
        BillSourceTypeEnum sourceType = applyAttr != null ? applyAttr.getSourceType() : null;
        // True only for the BATCH source type; a missing apply attribute counts as not batch.
        this.isBatch  = BillSourceTypeEnum.BATCH == sourceType; // 是否是批量处理
        // Without a check enum typeId is 0; otherwise it is the base data id of the type field
        // that checkEnum names in the entry.
        this.typeId = this.entryDy == null || this.checkEnum == null ? 0: WTCDynamicObjectUtils.getBaseDataId(this.entryDy, this.checkEnum.getType()); // 类型Id
        // Called last so every field above is already filled. Java runs a subclass's own field
        // initializers only after this constructor returns, so overrides must not rely on them.
        this.initData(params);
    }

    protected void initData(BillValidationParams params){}


    /**
     * The checks run in order, so the first missing piece decides the message; the entry
     * parameters are tested before their row is read.
     */
    private void checkParams(BillValidationParams params){
        if (params == null) {
            String failMsg = ResManager.loadKDString("校验参数初始化不完整，请检查。","AbstractBillService_0","wtc-wtabm-business");
            throw new KDBizException(failMsg);
        }

        if (params.getEntryValidationParams() == null) {
            String failMsg = ResManager.loadKDString("分录校验参数初始化不完整，请检查。","AbstractBillService_1","wtc-wtabm-business");
            throw new KDBizException(failMsg);
        }

        if (params.getCheck() == null) {
            String failMsg = ResManager.loadKDString("统一服务对象初始化不完整，请检查。","AbstractBillService_2","wtc-wtabm-business");
            throw new KDBizException(failMsg);
        }

        if (params.getEntryValidationParams().getBillEntryDy() == null) {
            String failMsg = ResManager.loadKDString("未传入待校验的分录信息，请检查。","AbstractBillService_3","wtc-wtabm-business");
            throw new KDBizException(failMsg);
        }
    }
}
