/*
 * Builds permission checks for time-attendance pages: a query filter limiting rows to the admin
 * orgs the current user may see, a check of whether a view's data rights were cancelled, and a
 * per-record check that the user may still read a given row. Super users are let through in both
 * the org filter and the record check. The record check and the view check both show the same
 * confirm message on the given view when access is lost, so callers only act on the returned
 * boolean.
 */
package kd.wtc.wtbs.business.util;

import java.util.HashMap;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.auth.WTCDataPermissionServiceImpl;
import kd.wtc.wtbs.business.web.WTCInvokeServiceHelper;

/**
 * 权限相关工具
 */
public class WTCPermUtils {

    private static final Log LOG = LogFactory.getLog(WTCPermUtils.class);



    /**
     * 获取权限高级过滤的管理组织的过滤条件
     *
     * @param appId          应用ID
     * @param entityId       表单标识
     * @param permKey        操作权限项ID
     * @param permItemId     权限项ID
     * @param adminOrgIdField 指定管理组织标识
     * @return 管理组织过滤条件
     */
    public static QFilter getPermAdminOrgIdsQFilter(String appId, String entityId, String permKey, String permItemId, String adminOrgIdField) {
        //如果是超级管理员，使用较为简单的过滤条件
        if (WtbsBusinessUtils.isSuperUser()) {
            // Super users skip the authorization lookup; the "<> 0" condition keeps every row that
            // has a non-zero admin org, matching the all-orgs case below.
            return new QFilter(adminOrgIdField, "<>", 0L);
        }
        // The result carries either an all-orgs flag or the explicit list of admin org ids the
        // user is granted for this app, entity and permission item.
        AuthorizedOrgResult authorizedOrgResult = WTCInvokeServiceHelper.getAuthorizedAdminOrgSet(appId, entityId, permItemId, permKey);
        List<Long> hasPermOrgs = authorizedOrgResult.getHasPermOrgs();
        // The size is guarded against a null list so the log line itself cannot throw.
        LOG.info("WTCPermUtils.getPermAdminOrgIds authorizedOrgResult.isHasAllOrgPerm: {}, hasPermOrgs.size: {}",
                authorizedOrgResult.isHasAllOrgPerm(), hasPermOrgs != null ? hasPermOrgs.size() : 0);
        // With all-org permission the same broad "<> 0" filter is returned; otherwise rows are
        // limited to the granted org ids through an "in" condition.
        return authorizedOrgResult.isHasAllOrgPerm() ? new QFilter(adminOrgIdField, "<>", 0L) : new QFilter(adminOrgIdField, "in", authorizedOrgResult.getHasPermOrgs());
    }


    /**
     * 用于判断视图授权有没有发生变化，授权发生变化时提示用户
     * @param authView 授权视图
     * @param showView 提示所在视图
     * @return true 授权已发生变化
     */
    public static boolean isViewAuthChanged(IFormView authView,IFormView showView){
        // With no view to inspect there is nothing to compare, so the rights are reported as
        // unchanged and no message is shown.
        if(null==authView){
            return false;
        }
        // The cancel-data-right flag on the view's show parameter is the only signal read here;
        // when it is set, the user is told to reopen the page.
        boolean isChanged = authView.getFormShowParameter().isCancelDataRight();
        if (isChanged) {
            showView.showConfirm(ResManager.loadKDString("您的数据权限已发生变更，无法继续操作。请重新打开页面。",
                            "WTCPermUtils_0", "wtc-wtbs-business"),MessageBoxOptions.OK );
        }
        return isChanged;
    }


    /**
     * 数据权限校验
     * 打开页面前获取主键进行静默查询，通过对比查询结果布尔值，判断用户对该数据是否有数据权限
     * return true 校验不通过，没有权限  false 校验通过，有数据权限
     */
    public static boolean noDataPermission(long dataPkId, String entityNumber, String appId, IFormView showView,String permItemId) {
        // An id of zero or less, or an empty entity number, skips the check and reports that
        // permission is present.
        if (dataPkId <= 0 || HRStringUtils.isEmpty(entityNumber)) {
            return false;
        }
        if(PermissionServiceHelper.isSuperUser(RequestContext.get().getCurrUserId())){
            return false;
        }
        // When no permission item id is passed, a fixed default item id is used for the data rule
        // lookup.
        permItemId=HRStringUtils.isEmpty(permItemId)?"47150e89000000ac":permItemId;
        QFilter filter = new QFilter("id", "=", dataPkId);
        // A null rule means the user has no row restriction on this entity, so only the id
        // condition is queried.
        QFilter permFilter = WTCDataPermissionServiceImpl.getInstance().getDataRule(RequestContext.get().getCurrUserId(), appId, entityNumber, permItemId, new HashMap<>(0));
        if (permFilter != null) {
            filter.and(permFilter);
            LOG.info("WTCPermUtils.getNoDataPermissionQFilter:{}", permFilter.toString());
        }
        HRBaseServiceHelper helper= new HRBaseServiceHelper(entityNumber);
        // The row comes back only if it exists and also passes the user's data rule, so a null
        // result covers both a deleted row and a lost permission.
        DynamicObject data = helper.queryOne("id",new QFilter[]{filter});
        //查询不到 说明没有数据权限
        if(null==data){
            // The message is optional: callers may pass a null view and rely on the return value
            // alone.
            if(null!=showView){
                showView.showConfirm(ResManager.loadKDString("您的数据权限已发生变更，无法继续操作。请重新打开页面。",
                        "WTCPermUtils_0", "wtc-wtbs-business"),MessageBoxOptions.OK );
            }

            return true;
        }else{
            return false;
        }

    }




}
