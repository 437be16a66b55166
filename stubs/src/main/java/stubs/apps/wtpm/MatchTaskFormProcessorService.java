// Stand-in for app wtpm: its form processor of card-match tasks (category wtpm_match). From the
// business parameters (attFileBoIds, startDate, endDate, optional extParams) it reads the attendance files, builds the
// task request (one detail row per file), has the framework shard and save the task, saves the
// task's match result row, and returns the task form. Another app's calculation-like task is built
// the same way by a subclass that names its category and its result row.
package stubs.apps.wtpm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.CloseCallBack;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.caltask.common.WTCTaskRequestStd;
import kd.wtc.wtbs.business.formtask.TaskFormProcessorService;
import kd.wtc.wtbs.business.formtask.WTCTaskForm;
import kd.wtc.wtbs.business.task.base.WTCDistributeTaskHelper;

public class MatchTaskFormProcessorService implements TaskFormProcessorService {

    static final String CATEGORY = "wtpm_match";

    private final String category;
    private final String source;
    private final String caption;
    private final String resultEntity;
    private final String resultTaskField;

    public MatchTaskFormProcessorService() {
        this(CATEGORY, "wtpm_cardmatch", "Card match", "wtpm_matchresult", "task");
    }

    protected MatchTaskFormProcessorService(String category, String source, String caption, String resultEntity,
                                            String resultTaskField) {
        this.category = category;
        this.source = source;
        this.caption = caption;
        this.resultEntity = resultEntity;
        this.resultTaskField = resultTaskField;
    }

    @Override
    @SuppressWarnings("unchecked")
    public WTCTaskForm genTaskForm(Object params) {
        Map<String, Object> businessParams = (Map<String, Object>) params;
        List<Long> attFileBoIds = (List<Long>) businessParams.getOrDefault("attFileBoIds", Collections.emptyList());
        WTCTaskRequestStd request = new WTCTaskRequestStd();
        request.setTaskId(ID.genLongId());
        request.setCategory(category);
        request.setAppId(category.substring(0, category.indexOf('_')));
        request.setVersion("1");
        request.setSource(source);
        request.setDesc(caption);
        request.setCreatorId(RequestContext.get().getCurrUserId());
        request.setTimeoutInSecond(3600);
        request.setStartDate((Date) businessParams.get("startDate"));
        request.setEndDate((Date) businessParams.get("endDate"));
        request.setParams(requestParams(businessParams));
        request.setExtParams((Map<String, Object>) businessParams.get("extParams"));

        WTCTaskForm taskForm = new WTCTaskForm();
        taskForm.setTaskRequest(request);
        taskForm.setCaption(caption);
        // a form start shows the progress ball, whose closing comes back to the starter
        taskForm.setCloseCallBack(new CloseCallBack(getClass().getName(), category));
        DynamicObject[] attFiles = new HRBaseServiceHelper("wtp_attfilebase").query("id,boid,employee,org",
                new QFilter[]{new QFilter("boid", "in", attFileBoIds)});
        if (attFiles.length == 0) {
            taskForm.setErrMsg("No attendance file to match.");
            return taskForm;
        }
        List<Map<String, Object>> detail = new ArrayList<>(attFiles.length);
        for (DynamicObject attFile : attFiles) {
            Map<String, Object> row = new HashMap<>();
            row.put("attFileId", attFile.getLong("id"));
            row.put("attFileBoId", attFile.getLong("boid"));
            row.put("attPersonId", attFile.getLong("employee"));
            row.put("org", attFile.getLong("org"));
            detail.add(row);
        }
        request.setDetail(detail);
        taskForm.setSubTaskDispatchRequestList(WTCDistributeTaskHelper.shardingSaveAndSlimReqStd(request));

        HRBaseServiceHelper resultHelper = resultHelper(businessParams);
        DynamicObject result = resultHelper.generateEmptyDynamicObject();
        result.set(resultTaskField, request.getTaskId());
        result.set("startdate", request.getStartDate());
        result.set("enddate", request.getEndDate());
        result.set("creator", request.getCreatorId());
        resultHelper.saveOne(result);
        return taskForm;
    }

    /** The task request's own parameters, which the main task's callbacks read back; none here. */
    protected Map<String, Object> requestParams(Map<String, Object> businessParams) {
        return new HashMap<>();
    }

    /** The data service of the entity the task's result row is saved in. */
    protected HRBaseServiceHelper resultHelper(Map<String, Object> businessParams) {
        return new HRBaseServiceHelper(resultEntity);
    }

    @Override
    public String onStartDistributeFailed(Object params, WTCTaskForm taskForm) {
        return "The card match task is running already.";
    }
}
