/*
 * Hands out the task converter and task repository for a given task category. Each lookup fetches
 * the task object factory bean from the application context and sets the category on it before any
 * converter or repository is requested from it. The request-based overload also copies the
 * request's source and trial flag onto that same factory.
 */
package kd.wtc.wtbs.business.helper;

import kd.wtc.wtbs.business.task.WTCTaskObjectFactory;
import kd.wtc.wtbs.business.task.WTCTaskObjectFactoryImpl;
import kd.wtc.wtbs.business.task.common.WTCTaskRequest;
import kd.wtc.wtbs.business.task.converter.WTCTaskConverter;
import kd.wtc.wtbs.business.task.repository.WTCTaskRepository;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;

public class WTCTaskInstanceHelper {

    public static WTCTaskConverter getConverter(final String category) {
        return WTCTaskInstanceHelper.getObjectFactory(category).getConverter();
    }

    public static WTCTaskRepository getRepository(final String category) {
        final WTCTaskObjectFactory objectFactory = WTCTaskInstanceHelper.getObjectFactory(category);
        return objectFactory.getRepository();
    }

    public static WTCTaskObjectFactory getObjectFactory(WTCTaskRequest request) {
        // The category is set first, inside the string overload. Source and trial are then set on
        // the same factory instance, so its later getConverter or getRepository calls see all
        // three values.
        final WTCTaskObjectFactory wtcTaskObjectFactory = WTCTaskInstanceHelper.getObjectFactory(request.getCategory());
        wtcTaskObjectFactory.setTaskSource(request.getSource());
        wtcTaskObjectFactory.setTrial(request.isTrial());
        return wtcTaskObjectFactory;
    }

    public static WTCTaskObjectFactory getObjectFactory(final String category) {
        // The category must be set on the factory before getConverter or getRepository is called.
        // The other methods of this class always keep that order.
        WTCTaskObjectFactory wtcTaskObjectFactory = (WTCTaskObjectFactory) WTCAppContextHelper.getBean(WTCTaskObjectFactoryImpl.class);
        wtcTaskObjectFactory.setTaskCategory(category);
        return wtcTaskObjectFactory;
    }

}
