/*
 * Sends each attachment URL of a bill to a remote certificate-recognition service and turns the
 * replies into per-file results, each with a summary message and warnings. getRecognizeFileResult
 * is the entry point. invokeRecognitionService builds one plain map per URL holding status,
 * fields, certificate type, bill id, file id and any error text. recognize then converts those
 * maps, comparing names read from the document with the bill's employee name. Birth certificates
 * are checked against father and mother names, and every other type against a single name field.
 * The two static helpers read the submit and audit switches from system parameters.
 */
package kd.wtc.wtbs.business.agent;

import com.alibaba.fastjson.JSONObject;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.hr.hbp.common.util.guava.ImmutableMapUtil;
import kd.wtc.wtbs.common.ai.agent.AIFileRecognizeResult;
import kd.wtc.wtbs.common.util.SystemParamQueryUtil;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCCollections;

/**
 * AI文件识别服务
 *
 * <p>该服务类用于处理AI文件识别功能，包括识别各类证明文件并提取关键信息、
 * 验证文件信息与员工信息是否一致，以及生成识别结果消息等核心业务逻辑。
 *
 * <p>主要功能：
 * <ul>
 *     <li>调用识别服务对附件进行识别</li>
 *     <li>根据不同证件类型进行信息提取和验证</li>
 *     <li>构建识别结果消息，包含识别状态、错误信息等</li>
 *     <li>支持多种证件类型识别，如出生医学证明、结婚证、疾病诊断证明等</li>
 * </ul>
 */
public class AIFileRecoginizeService {

    /** 识别文件实体标识 */
    private static final String RECOGNIZE_ENTITY = "wtbd_aifilerecord";
    /** 状态字段标识 */
    private static final String FIELD_STATUS = "status";
    /** 响应数据字段标识 */
    private static final String FIELD_RESPONSE_DATA = "responsedata";
    /** 证书类型字段标识 */
    private static final String FIELD_CERT_TYPE = "certtype";
    /** 单据ID字段标识 */
    private static final String FIELD_BILL_ID = "billid";
    /** 文件ID字段标识 */
    private static final String FIELD_FILE_ID = "fileuid";
    /** 名称字段标识 */
    private static final String ENTITY_FIELD_NAME = "name";
    /** 日志对象 */
    public static final Log LOG = LogFactory.getLog(AIFileRecoginizeService.class);

    /**
     * 文件类型映射表，key为证件类型标识，value为类型名称
     */
    private final Map<String, String> fileTypeMap = ImmutableMapUtil.ofEntries(
            new AbstractMap.SimpleEntry<>("birthCertificate", ResManager.loadKDString("出生医学证明", "AIFileRecoginizeService_9", "wtc-wtbs-business")),
            new AbstractMap.SimpleEntry<>("marriageCertificate", ResManager.loadKDString("结婚证", "AIFileRecoginizeService_10", "wtc-wtbs-business")),
            new AbstractMap.SimpleEntry<>("diagnosisCertificate", ResManager.loadKDString("疾病诊断证明", "AIFileRecoginizeService_11", "wtc-wtbs-business")),
            new AbstractMap.SimpleEntry<>("medicalRecord", ResManager.loadKDString("病历", "AIFileRecoginizeService_12", "wtc-wtbs-business")),
            new AbstractMap.SimpleEntry<>("sickNote", ResManager.loadKDString("病假单", "AIFileRecoginizeService_13", "wtc-wtbs-business")),
            new AbstractMap.SimpleEntry<>("medicalCertificate", ResManager.loadKDString("入院证明", "AIFileRecoginizeService_14", "wtc-wtbs-business")),
            new AbstractMap.SimpleEntry<>("dischargeCertificate", ResManager.loadKDString("出院证明", "AIFileRecoginizeService_15", "wtc-wtbs-business")),
            new AbstractMap.SimpleEntry<>("testRequestForm", ResManager.loadKDString("检查申请单", "AIFileRecoginizeService_16", "wtc-wtbs-business")),
            new AbstractMap.SimpleEntry<>("examinationReport", ResManager.loadKDString("检查报告单", "AIFileRecoginizeService_17", "wtc-wtbs-business")),
            new AbstractMap.SimpleEntry<>("prenatalCareRecord", ResManager.loadKDString("产检本", "AIFileRecoginizeService_18", "wtc-wtbs-business")),
            new AbstractMap.SimpleEntry<>("ultrasoundExaminationReport", ResManager.loadKDString("超声检查报告单", "AIFileRecoginizeService_19", "wtc-wtbs-business")));

    /**
     * 获取AI文件识别服务实例
     *
     * @return AIFileRecoginizeService 实例对象
     */
    public static AIFileRecoginizeService getInstance() {
        // Returns a fresh instance on every call, so each caller gets its own type-name table and
        // no state carries over from one recognition run to the next.
        return new AIFileRecoginizeService();
    }

    /**
     * 获取文件识别结果
     * <p>
     * 根据文件URL列表和单据动态对象，触发识别服务并构建识别结果（AIFileRecognizeResult）对象
     * 此方法为上层接口，主要负责参数校验和结果结构转换
     * <ul>
     *     <li>1. 检查传入参数（附件url列表和单据动态对象）是否为空，若为空则直接返回空结果</li>
     *     <li>2. 调用invokeRecognitionService方法触发识别服务，获取识别结果原始数据</li>
     *     <li>3. 若识别结果为空，返回空结果</li>
     *     <li>4. 调用recognize方法根据识别结果构建识别结果（AIFileRecognizeResult）对象</li>
     * </ul>
     *
     * <p>
     *
     * @param urls    文件URL列表，包含附件ID和URL的元组，不能为空
     * @param bill    单据动态对象，包含单据相关信息，不能为空
     * @return 识别结果列表与原始识别数据JSON字符串的元组，若输入无效或识别数据为空则返回空列表和null
     */
    public Tuple<List<AIFileRecognizeResult>, String> getRecognizeFileResult(List<Tuple<String, String>> urls, DynamicObject bill) {
        // Null or empty input returns before any remote call. The second element is null here,
        // whereas a run that produces maps carries their JSON text.
        if (urls == null || urls.isEmpty() || bill == null) {
            return Tuple.of(Collections.emptyList(), null);
        }

        List<Map<String, Object>> attList = invokeRecognitionService(urls, bill);

        // This is empty only when every URL was null or empty, because invokeRecognitionService
        // adds a map for every other URL even when the call throws.
        if (WTCCollections.isEmpty(attList)) {
            return Tuple.of(Collections.emptyList(), null);
        }

        // The raw maps are serialized with fastjson. The text holds the status, fields,
        // certificate type, bill id, file id and any error message for each file, in input order.
        return Tuple.of(recognize(attList, bill), JSONObject.toJSONString(attList));
    }

    /**
     * 调用识别服务处理文件列表
     * <p>
     * 遍历文件URL列表，调用外部识别服务对每个文件进行识别，并将处理结果封装为Map对象后返回
     * <ul>
     *     <li>1. 初始化结果集合，获取单据的主键值</li>
     *     <li>2. 遍历每个文件的URL及其关联信息</li>
     *     <li>3. 调用外部AI识别服务获取识别结果</li>
     *     <li>4. 根据识别结果或异常情况填充状态信息、类型信息和错误信息</li>
     *     <li>5. 使用finally块确保每个文件处理结果都会被添加到结果集合中</li>
     * </ul>
     *
     * <p>
     *
     * @param urls    文件URL列表，包含文件名/ID和对应的URL地址，不能为空
     * @param bill    单据动态对象，包含单据相关信息，不能为空
     * @return List<Map<String, Object>>    文件识别结果列表，每个Map包含文件处理状态、类型、错误信息等
     */
    private List<Map<String, Object>> invokeRecognitionService(List<Tuple<String, String>> urls, DynamicObject bill) {
        // The capacity is only a hint; the list can end up shorter than urls because blank URLs
        // are skipped.
        List<Map<String, Object>> attList = new ArrayList<>(urls.size());
        Object pkValue = bill.getPkValue();
        // Each tuple's key is taken as the file uid and its value as the URL sent to the service.
        for (Tuple<String, String> att : urls) {
            String url = att.getValue();
            if (url == null || url.isEmpty()) {
                // The skip happens before the try, so for a blank URL no map is built, the finally
                // block does not run, and that file gets no result at all.
                continue;
            }
            Map<String, Object> map = new HashMap<>();
            try {
                // The service is looked up by the names passed here and called with a null first
                // argument and the URL. The reply is cast unchecked, so a different return type
                // surfaces as an exception caught below.
                CustomApiResult<Map<String, Object>> result =
                        (CustomApiResult<Map<String, Object>>) DispatchServiceHelper.invokeBizService("hros", "hraic",
                                "ICertificateRecognitionService", "recognitionCertificate", new Object[]{null, url});
                map.put(FIELD_STATUS, result.isStatus());
                // On success only the "fields" list and "certificateType" are kept. If data is
                // null, the map has status true but neither key, which recognize later reads as a
                // type with no name and no fields.
                if (result.isStatus()) {
                    Map<String, Object> data = result.getData();
                    if (data != null) {
                        Object fieldsData = data.get("fields");
                        map.put(FIELD_RESPONSE_DATA, fieldsData);
                        map.put(FIELD_CERT_TYPE, data.get("certificateType"));
                    }
                } else {
                    // On a reported failure the whole payload is stored and no "errorMsg" key is
                    // set, so buildFailureResult adds only the generic retry message.
                    map.put(FIELD_RESPONSE_DATA, result.getData());
                    map.put(FIELD_CERT_TYPE, "");
                }
            } catch (Exception e) {
                // Any exception, including a failed cast or a null result, marks the file as
                // failed and keeps the exception message under "errorMsg" for buildFailureResult
                // to inspect.
                map.put(FIELD_STATUS, Boolean.FALSE);
                map.put(FIELD_RESPONSE_DATA, "");
                map.put(FIELD_CERT_TYPE, "");
                map.put("errorMsg", e.getMessage());
            } finally {
                // This runs after both branches, so every map that reaches the list carries the
                // bill primary key and the file uid, even when the call threw.
                map.put(FIELD_BILL_ID, pkValue);
                map.put(FIELD_FILE_ID, att.getKey());
                attList.add(map);
            }
        }
        return attList;
    }

    /**
     * 识别文件并生成识别结果
     * <p>
     * 根据附件列表和单据动态对象，构建识别结果对象列表。对每个附件进行状态判断和信息提取，
     * 生成包含识别状态、类型、内容和错误信息的AIFileRecognizeResult对象。
     * <ul>
     *     <li>1. 检查附件列表是否为空，若为空则直接返回空列表</li>
     *     <li>2. 获取当前员工信息作为验证依据</li>
     *     <li>3. 遍历每个附件，根据识别状态和证件类型构建相应的结果对象</li>
     *     <li>4. 根据识别成功状态和证件类型调用相应的处理方法生成结果</li>
     *     <li>5. 将处理结果添加到结果列表中并返回</li>
     * </ul>
     *
     *
     * @param attList  附件列表，包含文件识别状态和提取信息，不能为null
     * @param bill     单据动态对象，包含动态属性信息，不能为null
     * @return List<AIFileRecognizeResult> 识别结果列表，包含每个附件的识别结果信息，若输入为空则返回空列表
     */
    public List<AIFileRecognizeResult> recognize(List<Map<String, Object>> attList, DynamicObject bill) {
        if (attList == null || attList.isEmpty()) {
            return Collections.emptyList();
        }
        // Read once per run. getEmployeeName returns an empty string rather than null when the
        // bill has no employee or no name.
        String applyEmployee = getEmployeeName(bill);
        List<AIFileRecognizeResult> results = new ArrayList<>(attList.size());
        for (Map<String, Object> att : attList) {
            if (att == null) {
                continue;
            }
            // Maps built by invokeRecognitionService always contain a Boolean status, and the
            // unboxing cast relies on that. Maps passed in from elsewhere must carry it too.
            boolean status = (boolean) att.get(FIELD_STATUS);
            if (!status) {
                AIFileRecognizeResult result = buildFailureResult(att);
                // The file uid is set here rather than in the builders, so failure and success
                // results are tagged the same way.
                result.setFileUID((String) att.get(FIELD_FILE_ID));
                results.add(result);
                continue;
            }
            String certType = (String) att.get(FIELD_CERT_TYPE);
            // An unknown or missing type gives a null name, which is passed into the message
            // templates as it is.
            String certTypeName = fileTypeMap.get(certType);
            AIFileRecognizeResult result = buildSuccessResult(certType, certTypeName, att, applyEmployee);
            result.setFileUID((String) att.get(FIELD_FILE_ID));
            results.add(result);
        }
        return results;
    }

    /**
     * 判断错误信息是否为系统错误
     * <p>
     * 根据错误信息内容判断该错误是否为系统错误，目前通过判断是否包含"证件类型不在预设列表"来识别系统错误
     *
     * @param error 错误信息字符串
     * @return boolean 如果是系统错误返回true，否则返回false
     */
    private boolean isSystemError(String error) {
        // Null or empty text is treated as an ordinary failure.
        if (error == null || error.isEmpty()) {
            return false;
        }
        // The phrase is loaded in the current language, so a message counts as a system error only
        // if it contains that exact localized text.
        return error.contains(ResManager.loadKDString("证件类型不在预设列表", "AIFileRecoginizeService_20", "wtc-wtbs-business"));
    }

    /**
     * 构建失败识别结果
     * <p>
     * 当文件识别失败时，构建对应的识别结果对象，其中包含错误信息和错误提示。
     * <ul>
     *     <li>1. 初始化错误信息列表</li>
     *     <li>2. 检查原始识别结果中是否包含错误信息</li>
     *     <li>3. 如果存在错误信息，则检查是否为系统错误并添加相应提示</li>
     *     <li>4. 添加通用识别失败提示</li>
     *     <li>5. 构建并返回识别失败结果对象</li>
     * </ul>
     *
     * <p>
     *
     * @param att 原始识别结果Map，包含识别失败时的相关信息，不能为null
     * @return AIFileRecognizeResult 构建的识别失败结果对象，包含失败状态和错误信息
     */
    private AIFileRecognizeResult buildFailureResult(Map<String, Object> att) {
        List<String> errors = new ArrayList<>(2);
        // Only exceptions caught in invokeRecognitionService put "errorMsg". Failures reported by
        // the service itself go straight to the generic message.
        if (att.containsKey("errorMsg")) {
            String errMsg = String.valueOf(att.get("errorMsg"));
            // Example: an exception message containing the preset-list phrase yields two errors,
            // the invalid-preset-format text followed by the retry text. Any other message yields
            // only the retry text.
            if (isSystemError(errMsg)) {
                errors.add(recogizeFail());
            }
        }
        errors.add(recogizeError());
        // Failure results have status false and a content list holding one empty string, never an
        // empty list.
        return buildResultItem(false, "", errors);
    }

    /**
     * 构建成功识别结果
     * <p>
     * 根据证件类型调用相应的处理方法来构建识别成功的结果对象：
     * <ul>
     *     <li>对于出生医学证明类型，调用buildBirthCertResult方法构建结果</li>
     *     <li>对于其他类型证件，调用buildGeneralCertResult方法构建结果</li>
     * </ul>
     *
     * @param certType        证件类型标识
     * @param certTypeName    证件类型名称
     * @param att            包含识别结果数据的映射
     * @param currentUserName 当前用户姓名，用于校验身份
     * @return AIFileRecognizeResult 识别结果对象
     */
    private AIFileRecognizeResult buildSuccessResult(String certType, String certTypeName,
            Map<String, Object> att, String currentUserName) {
        // Only the exact key "birthCertificate" takes the two-parent path. Every other value,
        // including null, goes to the single-name check.
        if ("birthCertificate".equals(certType)) {
            return buildBirthCertResult(certTypeName, att, currentUserName);
        }
        return buildGeneralCertResult(certTypeName, att, currentUserName);
    }

    /**
     * 构建出生证识别结果
     * <p>
     * 构建出生证识别结果，包括父母姓名等信息的识别结果，
     * 并根据识别字段的有效性与当前用户信息进行比对，生成相应的识别结果描述。
     *
     * @param certTypeName 证件类型名称
     * @param att 包含识别结果数据的映射
     * @param currentUserName 当前用户姓名
     * @return 识别结果对象
     */
    private AIFileRecognizeResult buildBirthCertResult(String certTypeName, Map<String, Object> att,
            String currentUserName) {
        // Names are collected in the order the fields appear in the response, not in this key
        // order, so names.get(0) is whichever parent field the service listed first.
        List<String> fieldKeys = Arrays.asList("fatherName", "motherName");
        Tuple<Boolean, List<String>> validResult = isFieldValid(att, fieldKeys);
        boolean allFieldValid = validResult.getKey();
        List<String> names = validResult.getValue();

        String content;
        // The message depends on how many valid names were read: none, one, or two or more. With
        // more than two, only the first two appear.
        if (names.isEmpty()) {
            content = recogizeSuccessNoName(certTypeName);
        } else if (names.size() == 1) {
            content = recogizeSuccessSingle(certTypeName, names.get(0));
        } else {
            content = recogizeSuccess(certTypeName, names.get(0), names.get(1));
        }
        List<String> errorMsg = new ArrayList<>(2);
        // allFieldValid reflects every field in the response, not only the parent names, so one
        // unreadable unrelated field still adds the obscured-text warning.
        if (!allFieldValid) {
            errorMsg.add(recogizeFieldFail());
        }
        // && binds tighter than ||, so the mismatch warning is added when at least one name was
        // read and none equals the employee name, or when the name passed in is null. Example:
        // names [A, B] with employee B gives no warning. Names [A] with employee B gives one. No
        // names gives none.
        if (!names.isEmpty() && !names.contains(currentUserName) || currentUserName == null) {
            errorMsg.add(recogizeFieldNotSame());
        }
        return buildResultItem(true, content, errorMsg);
    }

    /**
     * 构建一般证件识别结果
     * <p>
     * 构建一般证件识别结果，包含证件类型和识别出的姓名信息，
     * 同时对比识别出的姓名与当前用户信息，生成相应的提示信息。
     *
     * <p>
     *
     * @param certTypeName 证件类型名称
     * @param att 证件识别结果数据映射
     * @param currentUserName 当前用户姓名
     * @return 构建的识别结果项
     */
    private AIFileRecognizeResult buildGeneralCertResult(String certTypeName, Map<String, Object> att,
            String currentUserName) {
        // The general path reads only fields keyed "name".
        List<String> fieldKeys = Collections.singletonList(ENTITY_FIELD_NAME);
        Tuple<Boolean, List<String>> validResult = isFieldValid(att, fieldKeys);
        boolean allFieldValid = validResult.getKey();
        List<String> names = validResult.getValue();

        String content;
        if (names.isEmpty()) {
            content = recogizeSuccessNoName(certTypeName);
        } else {
            // If several valid "name" fields exist, only the first is shown and compared.
            content = recogizeSuccess(certTypeName, names.get(0));
        }
        List<String> errorMsg = new ArrayList<>(2);
        if (!allFieldValid) {
            errorMsg.add(recogizeFieldFail());
        }
        // This uses the same precedence as the birth-certificate check, but only the first name
        // must equal the employee name exactly. An empty employee name with a name read therefore
        // always warns.
        if (!names.isEmpty() && !names.get(0).equals(currentUserName) || currentUserName == null) {
            errorMsg.add(recogizeFieldNotSame());
        }
        return buildResultItem(true, content, errorMsg);
    }

    /**
     * 构建识别结果项
     * <p>
     * 根据传入的参数构建一个识别结果对象。
     *
     * @param success 识别操作是否成功，true表示成功，false表示失败
     * @param content 识别结果内容，用于描述识别结果的具体信息
     * @param errorMsg 错误信息列表，包含识别过程中可能出现的错误信息，如果识别结果为{@code true}，则该参数可以为空
     * @return 返回一个AIFileRecognizeResult对象，包含识别操作的状态、结果内容和错误信息
     */
    private AIFileRecognizeResult buildResultItem(boolean success, String content, List<String> errorMsg) {
        // Content and errors go into one map under the keys "content" and "errorMsg". The error
        // list is stored as passed, and content is wrapped in an immutable single-element list.
        AIFileRecognizeResult item = new AIFileRecognizeResult();
        item.setStatus(success);
        Map<String, List<String>> msg = new HashMap<>();
        msg.put("content", Collections.singletonList(content));
        msg.put("errorMsg", errorMsg);
        item.setMsg(msg);
        return item;
    }

    /**
     * 获取员工姓名
     * <p>
     * 从单据中获取员工对象，并返回员工姓名
     *
     * @param bill 单据对象
     * @return 员工姓名
     */
    private String getEmployeeName(DynamicObject bill) {
        // Reads the bill's "employee" reference and its "name". A missing reference or name
        // becomes an empty string, so the equality checks never get null from here.
        DynamicObject employee = bill.getDynamicObject("employee");
        if (employee == null) {
            return "";
        }
        String name = employee.getString(ENTITY_FIELD_NAME);
        return name != null ? name : "";
    }

    /**
     * 判断指定字段是否有效并提取其值
     * <p>
     * 该方法遍历响应数据中的字段列表，检查每个字段是否有效，并提取指定字段的值。
     * <ul>
     *     <li>1. 获取响应数据列表并检查其是否为空</li>
     *     <li>2. 遍历字段列表，检查每个字段是否有效</li>
     *     <li>3. 对于指定的字段键，如果字段有效则提取其值</li>
     *     <li>4. 返回包含验证结果和提取值的元组</li>
     * </ul>
     *
     * @param att 包含响应数据的Map对象
     * @param fieldKeys 需要提取值的字段键列表
     * @return 包含布尔值和字符串列表的元组，布尔值表示所有字段是否有效，字符串列表包含提取的字段值
     */
    private Tuple<Boolean, List<String>> isFieldValid(Map<String, Object> att, List<String> fieldKeys) {
        // The response data is taken to be the list of field maps saved under "responsedata".
        // Through recognize this method is reached only for successful results, where that list
        // was stored.
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> fields = (List<Map<String, Object>>) att.get(FIELD_RESPONSE_DATA);
        if (fields == null || fields.isEmpty()) {
            // No fields counts as not all valid, so callers show the no-name message with the
            // obscured-text warning and no mismatch warning.
            return Tuple.of(false, Collections.emptyList());
        }

        boolean allFieldValid = true;
        List<String> values = new ArrayList<>(fieldKeys.size());
        for (Map<String, Object> field : fields) {
            if (field == null) {
                continue;
            }
            Object isValidObj = field.get("isValid");
            // A missing isValid flag counts as invalid.
            boolean isValid = isValidObj != null && (boolean) isValidObj;
            // The flag is accumulated across all fields, so a single invalid field makes the whole
            // result false.
            allFieldValid &= isValid;

            Object fieldKeyObj = field.get("fieldKey");
            String fieldKey = fieldKeyObj.toString();
            // Invalid fields with a wanted key are left out of the names but still clear
            // allFieldValid, and null values are skipped. Example: fields [{fieldKey name, isValid
            // true, value X}, {fieldKey date, isValid false}] return (false, [X]).
            if (fieldKeys.contains(fieldKey) && isValid) {
                Object valueObj = field.get("value");
                if (valueObj != null) {
                    values.add(valueObj.toString());
                }
            }
        }
        return Tuple.of(allFieldValid, values);
    }

    /**
     * 获取提交时系统查询的结果
     * <p>
     * 通过系统参数查询工具类，根据应用编号和查询键获取系统参数的值
     *
     * @return 系统参数查询的结果，类型为Boolean
     */
    public static Boolean getSubmitSystemQuery() {
        // Returns whatever the "submitrecognize" parameter of app "wtp" holds, cast to Boolean. A
        // null value passes through as null.
        return (Boolean) SystemParamQueryUtil.getValueByAppNumAndKey("wtp", "submitrecognize");
    }

    /**
     * 获取审核系统查询的结果
     * <p>
     * 通过调用系统参数查询工具类，根据应用编号和查询键获取审核系统的值
     *
     * @return 返回审核系统查询的结果，为Boolean类型
     */
    public static Boolean getAuditSystemQuery() {
        // The same lookup for the "auditrecognize" parameter; the two switches are read
        // independently on each call.
        return (Boolean) SystemParamQueryUtil.getValueByAppNumAndKey("wtp", "auditrecognize");
    }

    // 以下是国际化资源相关方法，用于生成不同场景下的提示信息

    /**
     * 生成识别成功的提示信息
     *
     * @param type 证明类型名称
     * @param name 关联人员姓名
     * @return 国际化提示信息
     */
    private static String recogizeSuccess(String type, String name) {
        // The name fills {0} and the type fills {1}, so the arguments are passed name first even
        // though the method takes the type first.
        return ResManager.loadKDString("您上传的文件为{0}的《{1}》。", "AIFileRecoginizeService_1", "wtc-wtbs-business",
                name, type);
    }

    /**
     * 生成无匹配人员的识别成功提示信息
     *
     * @param type 证明类型名称
     * @return 国际化提示信息
     */
    private static String recogizeSuccessNoName(String type) {
        return ResManager.loadKDString("您上传的文件为《{0}》。", "AIFileRecoginizeService_2", "wtc-wtbs-business",
                type);
    }

    /**
     * 生成父母双方识别成功的提示信息
     *
     * @param type 证明类型名称
     * @param fatherName 父亲姓名
     * @param motherName 母亲姓名
     * @return 国际化提示信息
     */
    private static String recogizeSuccess(String type, String fatherName, String motherName) {
        // Here the type is {0}, and the two names follow in the order given.
        return ResManager.loadKDString("您上传的文件为《{0}》，父亲/母亲姓名{1}/{2}。", "AIFileRecoginizeService_3",
                "wtc-wtbs-business", type, fatherName, motherName);
    }

    /**
     * 生成单亲识别成功的提示信息
     *
     * @param type 证明类型名称
     * @param name 父亲或母亲姓名
     * @return 国际化提示信息
     */
    private static String recogizeSuccessSingle(String type, String name) {
        // Used when exactly one valid parent name was read, with no indication of which parent it
        // is.
        return ResManager.loadKDString("您上传的文件为《{0}》，父亲/母亲姓名{1}。", "AIFileRecoginizeService_4",
                "wtc-wtbs-business", type, name);
    }

    /**
     * 生成字段识别失败的提示信息
     *
     * @return 国际化提示信息
     */
    private static String recogizeFieldFail() {
        // Added whenever any recognized field is invalid or the field list is empty.
        return ResManager.loadKDString("附件部分文字被遮挡无法识别。", "AIFileRecoginizeService_5", "wtc-wtbs-business");
    }

    /**
     * 生成字段信息不一致的提示信息
     *
     * @return 国际化提示信息
     */
    private static String recogizeFieldNotSame() {
        // Added when a read name does not match the bill's employee, or when the employee name
        // passed in is null.
        return ResManager.loadKDString("上传文件相关人员信息与当前员工信息不一致。", "AIFileRecoginizeService_6",
                "wtc-wtbs-business");
    }

    /**
     * 生成识别失败的提示信息
     *
     * @return 国际化提示信息
     */
    private static String recogizeFail() {
        // Follows only an exception whose message isSystemError accepts, and always comes before
        // the retry message.
        return ResManager.loadKDString("您上传的文件未被识别为有效的预设附件文件标准格式。",
                "AIFileRecoginizeService_7", "wtc-wtbs-business");
    }

    /**
     * 生成识别错误的提示信息
     *
     * @return 国际化提示信息
     */
    private static String recogizeError() {
        // Appended to every failure result as its last error.
        return ResManager.loadKDString("附件识别失败,请重新上传。", "AIFileRecoginizeService_8",
                "wtc-wtbs-business");
    }

}
