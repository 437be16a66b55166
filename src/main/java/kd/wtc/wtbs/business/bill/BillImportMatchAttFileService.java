/*
 * Matches an imported bill row to one of a person's attendance files by the row's dates, and warns
 * when those dates fall in more than one file. matchAttFile looks at every date against every file
 * range and picks the file to return. When the covering file numbers differ, setAcrossAttFileMsg
 * writes a row error to the ImportLog. That error names the bill type, a time field label and the
 * org number read from the row's main entity.
 */
package kd.wtc.wtbs.business.bill;

import com.alibaba.fastjson.JSONObject;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.InitImportDataEventArgs;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.dto.ImportLog;
import kd.wtc.wtbs.business.attfile.AbstractMatchAttFileService;
import kd.wtc.wtbs.business.web.file.AttFileQueryHelper;
import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;
import kd.wtc.wtbs.common.util.WTCDateUtils;

public class BillImportMatchAttFileService extends AbstractMatchAttFileService {

	/**
	 * Bill type name used in the warning text and to choose the time field label.
	 */
	private final String billTypeName;

	public BillImportMatchAttFileService( String matchAttFilePersonNumKey, String matchAttFileDateKey,
										  String attFileTargetKey, String billTypeName ) {
		super( matchAttFilePersonNumKey, matchAttFileDateKey, attFileTargetKey );
		this.billTypeName = billTypeName;
	}

	/**
	 * 业务单据跨多档案校验 - 重写
	 * 1.按单据日期匹配人员档案
	 * 2.日期跨多个档案时写入导入日志提示
	 * @param rowDateList 日期
	 * @param personAttFileModel 人员档案
	 * @param rowData 行数据
	 * @param eventObj ImportLog或者InitImportDataEventArgs
	 * @return 返回档案或者空
	 */
	@Override
	public AttFileQueryHelper.AttFileBo matchAttFile(List<Date> rowDateList,
													 List<AttFileQueryHelper.AttFileBo> personAttFileModel, Object rowData, Object eventObj) {
		// Example: dates [d1, d2], file A covers d1 and file B covers d2; when
		// useStartDateCheckBill() is true A is returned, otherwise B, and in both cases the row is
		// flagged as spanning files.
		boolean acrossAttFileBo = false;
		String attFileNum = null;
		AttFileQueryHelper.AttFileBo attFileNumObj = null;
		boolean useStartDate = useStartDateCheckBill();
		for ( Date rowDate : rowDateList ) {
			for ( AttFileQueryHelper.AttFileBo attFileBo : personAttFileModel ) {
				if ( WTCDateUtils.betweenDay( rowDate, attFileBo.getStartDate(), attFileBo.getEndDate() ) ) {
					// When useStartDateCheckBill() is true the first covering file is kept;
					// otherwise each later covering file replaces it, so the last match wins.
					if ( !useStartDate || attFileNumObj == null ) {
						attFileNumObj = attFileBo;
					}

					// Only the first covering file's number is kept for comparison; any later
					// covering file with a different number sets the spanning flag.
					if ( attFileNum == null ) {
						attFileNum = attFileBo.getAttFileNumber();
					} else {
						if ( !attFileNum.equals( attFileBo.getAttFileNumber() ) ) {
							acrossAttFileBo = true;
						}
					}
				}
			}
		}
		if ( acrossAttFileBo ) {
			setAcrossAttFileMsg(rowData, eventObj);
		}
		// null when no date lies within any file's range.
		return attFileNumObj;
	}

	/**
	 * 设置日志提示
	 * @param rowData 行数据
	 * @param eventObj ImportLog或者InitImportDataEventArgs
	 */
	private void setAcrossAttFileMsg(Object rowData, Object eventObj){
		// Acts only for ImportBillData rows with an ImportLog or InitImportDataEventArgs, but
		// writes a row log only when eventObj is an ImportLog.
		if(rowData instanceof ImportBillData &&
				(eventObj instanceof ImportLog || eventObj instanceof InitImportDataEventArgs)){
			boolean useStartDate = useStartDateCheckBill();
			ImportBillData importBillData = (ImportBillData)rowData;
			String org = null;
			// org stays null unless the row's main entity has an "org" object, in which case its
			// "number" is used.
			if(importBillData.getData() != null && importBillData.getMainEntityId() != null){
				JSONObject mainEntity = importBillData.getData().getJSONObject(importBillData.getMainEntityId());
				if(mainEntity != null && mainEntity.get("org") != null){
					JSONObject orgObj = mainEntity.getJSONObject("org");
					if(orgObj != null){
						org = orgObj.getString("number");
					}
				}
			}
			//日期数据校验
			if(eventObj instanceof ImportLog){
				//计算时间字段
				String timeField = ResManager.loadKDString("日期", "BillCommonService_9", "wtc-wtbs-business");

				//请假出差按照参数设置
				if(HRStringUtils.equalsAny(billTypeName,
						BillTypeEnum.EVECTIONBILL.getBillName(), BillTypeEnum.VACATIONBILL.getBillName())){
					// For the two bill types named here, the label follows
					// useStartDateCheckBill(), either the start or the end time; every other bill
					// type uses the date label.
					timeField = useStartDate ? ResManager.loadKDString("开始时间", "CalcReportConstants_5", "wtc-wtbs-business")
							: ResManager.loadKDString("结束时间", "CalcReportConstants_6", "wtc-wtbs-business");
				}
				String errorMsg = BillUnifyKDStringHelper.notOrgAttFile(
						billTypeName, timeField, org);
				ImportLog importLog = (ImportLog)eventObj;
				// The error covers the row range startIndex to endIndex on the row's sheet.
				importLog.writeRowLog(importBillData.getSheetName(),
						importBillData.getStartIndex(), importBillData.getEndIndex(),
						errorMsg);
			}
		}
	}
}
