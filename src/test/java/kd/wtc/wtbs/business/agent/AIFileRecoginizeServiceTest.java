/*
 * Exercises AIFileRecoginizeService with recognition results written as JSON files in a temporary
 * directory, and with a leave bill whose employee name the results are compared against. document
 * writes one result file and returns its file URI. bill saves an employee and a leave bill for
 * that employee, then reloads the bill. messages reads one list of a result's messages by kind,
 * "content" or "errorMsg".
 */
package kd.wtc.wtbs.business.agent;

import static kd.wtc.wtbs.business.StoreRows.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.param.AppParam;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.wtc.wtbs.business.HostTest;
import kd.wtc.wtbs.common.ai.agent.AIFileRecognizeResult;
import kd.wtc.wtbs.common.util.Tuple;

class AIFileRecoginizeServiceTest extends HostTest {

    @TempDir
    Path dir;

    /**
     * Single quotes in json become double quotes, so fixtures can be written inside Java strings.
     * The returned URI is the URL the service receives for the file.
     */
    private String document(String name, String json) throws IOException {
        Path file = dir.resolve(name);
        Files.write(file, json.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
        return file.toUri().toString();
    }

    /**
     * The bill is reloaded so its employee is read back from storage, as it would be for a stored
     * bill.
     */
    private static DynamicObject bill(String employeeName) {
        DynamicObject employee = save("hrpi_employee", "name", employeeName);
        DynamicObject bill = save("wtabm_vaapply", "employee", employee);
        return BusinessDataServiceHelper.loadSingle(bill.getPkValue(), "wtabm_vaapply");
    }

    private static List<String> messages(AIFileRecognizeResult result, String kind) {
        return result.getMsg().get(kind);
    }

    @Test
    void documentsAreRecognizedAndComparedWithTheBillsEmployee() throws IOException {
        // f4 has an empty URL and f6 points to a file that is never written. So six uploads give
        // five results: f4 is dropped, while f6 still yields a failure entry.
        List<Tuple<String, String>> urls = Arrays.asList(
                Tuple.of("f1", document("marriage.json", "{certificateType:'marriageCertificate',"
                        + "fields:[{fieldKey:'name',value:'Wang Fang',isValid:true}]}")),
                Tuple.of("f2", document("birth.json", "{certificateType:'birthCertificate',fields:["
                        + "{fieldKey:'fatherName',value:'Li Ming',isValid:true},{fieldKey:'motherName',value:'Wang Fang',isValid:true},"
                        + "{fieldKey:'birthDate',isValid:false}]}")),
                Tuple.of("f3", document("sick.json", "{certificateType:'sickNote',fields:[{fieldKey:'name',value:'Zhao Lei',isValid:true}]}")),
                Tuple.of("f4", ""),
                Tuple.of("f5", document("passport.json", "{certificateType:'passport',fields:[]}")),
                Tuple.of("f6", dir.resolve("missing.json").toUri().toString()));

        Tuple<List<AIFileRecognizeResult>, String> answer =
                AIFileRecoginizeService.getInstance().getRecognizeFileResult(urls, bill("Wang Fang"));

        List<AIFileRecognizeResult> results = answer.getKey();
        // Result 0 names Wang Fang, the bill's employee, so it has content and no error.
        assertEquals(5, results.size());
        assertEquals(Collections.singletonList("您上传的文件为Wang Fang的《结婚证》。"), messages(results.get(0), "content"));
        assertTrue(messages(results.get(0), "errorMsg").isEmpty());
        assertEquals(Collections.singletonList("您上传的文件为《出生医学证明》，父亲/母亲姓名Li Ming/Wang Fang。"),
                messages(results.get(1), "content"));
        // The birthDate field is marked invalid, which adds the obscured-text error. The mother's
        // name still matches the employee, so no mismatch message appears.
        assertEquals(Collections.singletonList("附件部分文字被遮挡无法识别。"), messages(results.get(1), "errorMsg"));
        // The sick note names Zhao Lei, not Wang Fang, so it carries the mismatch message.
        assertEquals(Collections.singletonList("上传文件相关人员信息与当前员工信息不一致。"), messages(results.get(2), "errorMsg"));
        // An unknown certificate type keeps its file uid and is marked failed. It gets two
        // messages in this order: the not-a-preset-format message, then the general failure
        // message.
        AIFileRecognizeResult unknownType = results.get(3);
        assertEquals("f5", unknownType.getFileUID());
        assertFalse(unknownType.isStatus());
        assertEquals(Arrays.asList("您上传的文件未被识别为有效的预设附件文件标准格式。", "附件识别失败,请重新上传。"),
                messages(unknownType, "errorMsg"));
        assertEquals(Collections.singletonList("附件识别失败,请重新上传。"), messages(results.get(4), "errorMsg"));
        // The answer's second part is a JSON array with one entry per result. Index 2 is the sick
        // note, whose certtype comes from its certificateType.
        assertEquals("sickNote", JSON.parseArray(answer.getValue()).getJSONObject(2).getString("certtype"));
    }

    @Test
    void nothingToRecognizeGivesAnEmptyResult() {
        // A null URL is skipped. With nothing recognized, the JSON part is null rather than an
        // empty array, and an empty list with no bill gives the same.
        Tuple<List<AIFileRecognizeResult>, String> none = AIFileRecoginizeService.getInstance()
                .getRecognizeFileResult(Collections.singletonList(Tuple.of("f1", null)), bill("Wang Fang"));
        assertTrue(none.getKey().isEmpty());
        assertNull(none.getValue());
        assertNull(AIFileRecoginizeService.getInstance().getRecognizeFileResult(Collections.emptyList(), null).getValue());
    }

    /**
     * A failed raw result whose errorMsg is null still receives the general failure message
     * instead of no message.
     */
    @Test
    void aRecognitionErrorWithoutMessageGivesAFailureResult() {
        Map<String, Object> failed = new HashMap<>();
        failed.put("status", Boolean.FALSE);
        failed.put("fileuid", "f1");
        failed.put("errorMsg", null);

        List<AIFileRecognizeResult> results = AIFileRecoginizeService.getInstance()
                .recognize(Collections.singletonList(failed), bill("Wang Fang"));

        assertFalse(results.get(0).isStatus());
        assertEquals(Collections.singletonList("附件识别失败,请重新上传。"), messages(results.get(0), "errorMsg"));
    }

    @Test
    void recognitionSwitchesAreTheWtpParametersOfTheRootOrg() {
        // The parameter is stored for an org numbered "root" under the app numbered "wtp". Only
        // submitrecognize is set, so the audit switch reads as null, not false.
        long root = ((Number) save("bos_org", "number", "root").getPkValue()).longValue();
        String wtp = save("bos_devportal_bizapp", "number", "wtp").getString("id");
        SystemParamServiceHelper.setAppParameter(new AppParam(wtp, root), "submitrecognize", Boolean.TRUE);

        assertEquals(Boolean.TRUE, AIFileRecoginizeService.getSubmitSystemQuery());
        assertNull(AIFileRecoginizeService.getAuditSystemQuery());
    }
}
