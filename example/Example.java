// The start: does the host's part and no more. It sets the request context, saves a rounding area
// into the stand-in's store through the platform's API, then calls the rounding job as another app
// would, and prints what the project's code computed. Usage: Example.java [value] [step] [mode]
import java.math.BigDecimal;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.round.RoundCalculateService;

public class Example {

    public static void main(String[] args) {
        RequestContext context = RequestContext.getOrCreate();
        context.setCurrUserId(1L);
        context.setOrgId(100L);
        context.setAccountId("demo");

        HRBaseServiceHelper areas = new HRBaseServiceHelper("wtbd_roundarea");
        DynamicObject area = areas.generateEmptyDynamicObject();
        area.set("step", new BigDecimal(args.length > 1 ? args[1] : "0.5"));
        area.set("roundmode", args.length > 2 ? args[2] : "up");
        areas.saveOne(area);
        Long areaId = (Long) area.getPkValue();

        BigDecimal value = new BigDecimal(args.length > 0 ? args[0] : "7.1");
        Map<String, Object> result = RoundCalculateService.roundCalculate(areaId, value);
        System.out.println("round " + value + " by area " + areaId + " (step " + area.get("step") + ", "
                + area.get("roundmode") + "): " + result.get("resultValue"));
    }
}
