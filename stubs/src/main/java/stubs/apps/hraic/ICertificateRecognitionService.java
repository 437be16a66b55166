// Stand-in for app hraic: certificate recognition. It reads the document at the URL; a document
// here is a JSON text of what is printed on it: {"certificateType": ..., "fields": [{"fieldKey",
// "value", "isValid"}]}. A document that cannot be read gives a failed result; a certificate type
// outside the app's preset list is refused with an exception, as the app does.
package stubs.apps.hraic;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.exception.KDBizException;
import kd.bos.openapi.common.result.CustomApiResult;

public class ICertificateRecognitionService {

    private static final List<String> PRESET_TYPES = Arrays.asList("birthCertificate", "marriageCertificate",
            "diagnosisCertificate", "medicalRecord", "sickNote", "medicalCertificate", "dischargeCertificate",
            "testRequestForm", "examinationReport", "prenatalCareRecord", "ultrasoundExaminationReport");

    public CustomApiResult<Map<String, Object>> recognitionCertificate(Object param, String url) {
        JSONObject document;
        try {
            document = JSON.parseObject(read(url));
        } catch (IOException | RuntimeException e) {
            return CustomApiResult.fail("400", "document cannot be read: " + url);
        }
        String type = document == null ? null : document.getString("certificateType");
        if (!PRESET_TYPES.contains(type)) {
            throw new KDBizException("证件类型不在预设列表：" + type);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("certificateType", type);
        data.put("fields", document.getJSONArray("fields"));
        return CustomApiResult.success(data);
    }

    private static String read(String url) throws IOException {
        Path path = url.contains(":/") ? Paths.get(URI.create(url)) : Paths.get(url);
        return new String(Files.readAllBytes(path), StandardCharsets.UTF_8);
    }
}
